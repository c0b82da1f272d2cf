package rssparser.profootball.distractedapp.com;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Reads the RSS 2.0 feed at a URL with Jsoup's XML parser.
 */
public class Reader {
	private String _url;

	public Reader(String url) {
		_url = url;
	}

	/**
	 * The channel's items, in feed order. Blocks on the
	 * network, so call it off the UI thread. On any failure the feed holds what was read, most
	 * often nothing.
	 */
	public Feed fetchFeed() {
		Feed feed = new Feed();
		try {
			Document doc = Jsoup.connect(_url).ignoreContentType(true)
					.timeout(10000).parser(Parser.xmlParser()).get();

			for (Element element : doc.select("item")) {
				feed.addItem(new Item(element));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feed;
	}
}
