package rssparser.profootball.distractedapp.com;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * One feed item. Read from an RSS item element parsed with Jsoup's XML parser, or built with
 * Item(null) and the setters. The description may hold markup; the clean getters give the text
 * without it.
 */
public class Item {
	private String _title;
	private String _link;
	private String _description;
	private String _author;
	private String _guid;
	private Date _pubDate;
	private MediaContent _mediaContent;
	private MediaThumbnail _mediaThumbnail;
	private Bitmap _feedImage;

	/**
	 * Reads title, link, description, author (else dc:creator), pubDate and the first
	 * media:content and media:thumbnail of element. Missing texts read as "", a missing or
	 * unreadable pubDate as null. A null element leaves everything unset.
	 */
	public Item(Element element) {
		if (element == null)
			return;

		_title = GetChildText(element, "title");
		_link = GetChildText(element, "link");
		_description = GetChildText(element, "description");
		_author = GetChildText(element, "author");
		if (_author.length() == 0)
			_author = GetChildText(element, "dc:creator");
		_pubDate = ParseDate(GetChildText(element, "pubDate"));

		Element content = element.select("media|content").first();
		if (content != null)
			_mediaContent = new MediaContent(content);
		Element thumbnail = element.select("media|thumbnail").first();
		if (thumbnail != null)
			_mediaThumbnail = new MediaThumbnail(thumbnail);
	}

	/**
	 * The text of parent's first child element named tag, "" when there is none. Only direct
	 * children count, so a media:title inside media:content is not the item's title.
	 */
	static String GetChildText(Element parent, String tag) {
		for (Element child : parent.children()) {
			if (child.tagName().equalsIgnoreCase(tag))
				return child.text();
		}
		return "";
	}

	/**
	 * An RFC 822 date such as "Tue, 10 Jun 2003 04:00:00 GMT" (the day name may be missing);
	 * null when the text is no such date.
	 */
	public static Date ParseDate(String text) {
		String[] patterns = { "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	/**
	 * The title without markup, "" when there is no title.
	 */
	public String getCleanTitle() {
		return _title != null ? Jsoup.parse(_title).text() : "";
	}

	public String getLink() {
		return _link;
	}

	public void setLink(String link) {
		_link = link;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * The description without markup, "" when there is no description.
	 */
	public String getCleanDescription() {
		return _description != null ? Jsoup.parse(_description).text() : "";
	}

	public String getAuthor() {
		return _author;
	}

	public void setAuthor(String author) {
		_author = author;
	}

	public void setGuid(String guid) {
		_guid = guid;
	}

	public Date getPubDate() {
		return _pubDate;
	}

	public void setPubDate(Date pubDate) {
		_pubDate = pubDate;
	}

	public MediaContent getMediaContent() {
		return _mediaContent;
	}

	public void setMediaContent(MediaContent mediaContent) {
		_mediaContent = mediaContent;
	}

	public MediaThumbnail getMediaThumbnail() {
		return _mediaThumbnail;
	}

	/**
	 * The image ImageManager fetched for this item's row, null until then.
	 */
	public Bitmap getFeedImage() {
		return _feedImage;
	}

	public void setFeedImage(Bitmap feedImage) {
		_feedImage = feedImage;
	}
}
