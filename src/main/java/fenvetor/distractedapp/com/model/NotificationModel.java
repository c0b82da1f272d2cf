/*
 * Holds the fields of one push message as plain strings, with getters and setters and no checks.
 * GcmIntentService fills it from a GCM bundle's AppClass, Message, Badge, MessageClass, ArticleID
 * and Sound keys, or sets only the message for GCM's own error reports. Any field may stay null.
 */
package fenvetor.distractedapp.com.model;

/*
 * Push notification model object
 * */
public class NotificationModel {
	private String _message;
	private String _appClass;
	private String _sound;
	private String _messageClass;
	private String _articleID;
	private String _badge;

	public void setMessage(String message) {
		_message = message;
	}

	public String getMessage() {
		return _message;
	}

	public void setAppClass(String appClass) {
		_appClass = appClass;
	}

	public String getAppClass() {
		return _appClass;
	}

	public void setSound(String sound) {
		_sound = sound;
	}

	public String getSound() {
		return _sound;
	}

	public void setMessageClass(String messageClass) {
		_messageClass = messageClass;
	}

	public String getMessageClass() {
		return _messageClass;
	}

	public void setArticleID(String articleID) {
		_articleID = articleID;
	}

	public String getArticleID() {
		return _articleID;
	}

	public void setBadge(String badge) {
		_badge = badge;
	}

	public String getBadge() {
		return _badge;
	}
}
