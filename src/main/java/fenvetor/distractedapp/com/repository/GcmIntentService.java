/*
 * Handles incoming GCM intents on the IntentService worker thread and turns them into a system
 * notification. onHandleIntent sorts each intent by GCM message type. Send errors and
 * deleted-message reports become a plain-text notification. Regular messages are read field by
 * field into a NotificationModel and posted with the team name, an optional sound, lights and a
 * tap action. Every notification uses the same id, so a new one replaces the one shown before, and
 * the wake lock from GcmBroadcastReceiver is released after each intent is handled.
 */
package fenvetor.distractedapp.com.repository;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.R;
import fenvetor.distractedapp.com.model.NotificationModel;

/*
 * Implements GCM functionality
 * */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    String TAG = "GCM";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An intent with empty extras posts nothing but still reaches the wake-lock release below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; message types not
             * handled here are ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(
                    messageType)) {
                sendNotification("Deleted messages on server: "
                        + extras.toString());
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(
                    messageType)) {
                // This loop represents the service doing some work.
                for (int i=0; i<5; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
                sendNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    // Put the message into a notification and post it.
    private void sendNotification(String msg) {

        // Null or empty text posts nothing. The title is the configured app name, and the same
        // text fills both the collapsed line and the expanded big-text view.
        if (!Utils.IsNullOrEmpty(msg)) {
            mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            GlobalApp _app = (GlobalApp)getApplication();
            AppRepo tms = _app.getAppRepo();

            // The text is GCM's own plain report, shown as the message.
            NotificationModel messageData = new NotificationModel();
            messageData.setMessage(msg);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.profootballicon)
                            .setContentTitle(tms.getAppName())
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageData.getMessage()))
                            .setContentText(messageData.getMessage());

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }


    /**
     * Reads the message fields by their GCM keys; a missing key leaves that field null.
     */
    private void sendNotification(Bundle msg) {

        if (msg != null) {
            mNotificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);

            NotificationModel messageData = new NotificationModel ();

            GlobalApp _app = (GlobalApp)getApplication();
            AppRepo tms = _app.getAppRepo();

            messageData.setAppClass(msg.getString("AppClass"));
            messageData.setMessage(msg.getString("Message"));
            messageData.setBadge(msg.getString("Badge"));
            messageData.setMessageClass(msg.getString("MessageClass"));
            messageData.setArticleID(msg.getString("ArticleID"));
            messageData.setSound(msg.getString("Sound"));

            String message = messageData.getMessage();

            // AppClass is the team key. When it matches a team, every "%@" in the text becomes the
            // team name, so "%@ won" with team name Hawks gives "Hawks won".
            Team curTeam = tms.getTeam(messageData.getAppClass());
            if (curTeam != null && message != null) {
                message = message.replaceAll("%@", curTeam.getName());
            }

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.profootballicon)
                            .setContentTitle(tms.getAppName())
                            .setStyle(bigTextStyle)
                            .setTicker(message)
                    .setContentText(message);

            // Load sound
            if (!Utils.IsNullOrEmpty(messageData.getSound()) && curTeam != null && curTeam.getAlertSoundStatus()) {
                // The sound plays only when the message names one, the team is known and its alert
                // sound setting is on. The sound value is appended straight after the package
                // name, so it must carry its own leading path, such as "/raw/name".
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + messageData.getSound());
                mBuilder.setSound(soundUri);

                // Android reads this pattern as wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate
                // 300 ms.
                mBuilder.setVibrate(new long[]{0,100,200,300});
            }

            // Green, on 300 ms and off 1000 ms.
            mBuilder.setLights(Color.GREEN, 300, 1000);

            // With an article id, a tap opens the News action for the message's team.
            // FLAG_UPDATE_CURRENT with request code 0 overwrites the extras of any earlier pending
            // intent, so the latest team wins, and the notification is not cancelled on tap.
            if (! Utils.IsNullOrEmpty(messageData.getArticleID())) {

                // Instead of startActivity use the following
                Intent i = new Intent("fenvetor.distractedapp.com.News");
                i.putExtra("AppKey", messageData.getAppClass());
                i.putExtra("NewsType", "News");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(false);
            }
            else {

                // Without an article id, an empty intent serves as the content, delete and
                // full-screen action, and the notification clears itself when tapped.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);

                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setDeleteIntent(pendingIntent);
                mBuilder.setFullScreenIntent(pendingIntent, true);
                mBuilder.setAutoCancel(true);
            }

            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }

}
