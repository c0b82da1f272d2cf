package rssparser.profootball.distractedapp.com;

import org.jsoup.nodes.Element;

/**
 * The media:thumbnail of a feed item; only its url is kept.
 */
public class MediaThumbnail {
	private String _url;

	/**
	 * Reads the url attribute of element; a null element leaves the url null for setUrl.
	 */
	public MediaThumbnail(Element element) {
		if (element != null)
			_url = element.attr("url");
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}
}
