package rssparser.profootball.distractedapp.com;

import org.jsoup.nodes.Element;

/**
 * The media:thumbnail of a feed item; only its url is kept, read as MediaContent reads it.
 */
public class MediaThumbnail extends MediaContent {
	public MediaThumbnail(Element element) {
		super(element);
	}
}
