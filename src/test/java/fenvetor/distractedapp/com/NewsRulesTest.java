/*
 * Checks how feed items are read and shown. feed() starts the local server and asks RssUtil for a
 * team's feed, and the tests compare the parsed Item fields. Dates are checked through fetched
 * feeds and also by building an Item straight from one parsed item element. The last test hands a
 * built Item to NewsView through IntentHelper and reads the description and date views.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.parser.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenvetor.distractedapp.com.model.NewsType;
import fenvetor.distractedapp.com.repository.IntentHelper;
import fenvetor.distractedapp.com.repository.RssUtil;
import rssparser.profootball.distractedapp.com.Item;

/**
 * The rules under the news jobs: the two blog forms, feed dates (RFC 822 pubDates, the push
 * server's news dates) and NewsView's cut of long descriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsRulesTest
{
	/**
	 * Common start of the article links asserted below; each test appends the story id.
	 */
	static final String STORY = "http://localhost:18080/articles/story.html?id=";

	/**
	 * Starts the server before each fetch, always passes 1 and 11 as the last two arguments, and
	 * keeps only the items.
	 */
	static List<Item> feed(NewsType type, String team)
	{
		Server();
		return new RssUtil((GlobalApp) RuntimeEnvironment.getApplication()).GetFeed(type, team, 1, 11).getItems();
	}

	@Test
	public void blogReadsAtomEntriesElseRssItems()
	{
		// HBG's blog comes in the entry form and DSV's below in the item form; index 1 is the
		// second entry.
		Item atom = feed(NewsType.Blog, "HBG").get(1);
		assertEquals("Harbor Gulls blog: the case for the run game", atom.getTitle());
		assertEquals("Harbor Gulls Blogger", atom.getAuthor());
		assertEquals(STORY + "hbg-blog-2", atom.getLink());
		assertEquals("http://localhost:18080/img/news/coach.png", atom.getMediaContent().getUrl());
		// Built from a UTC instant, so the check does not depend on the JVM's time zone.
		assertEquals(Date.from(Instant.parse("2024-11-18T18:00:00Z")), atom.getPubDate());

		List<Item> rss = feed(NewsType.Blog, "DSV");
		assertEquals(4, rss.size());
		Item item = rss.get(2);
		assertEquals("Desert Vipers blog: mailbag", item.getTitle());
		assertEquals("Desert Vipers Blogger", item.getAuthor());
		assertEquals(STORY + "dsv-blog-3", item.getLink());
		assertEquals("http://localhost:18080/img/news/trophy.png", item.getMediaContent().getUrl());
		assertEquals("Desert Vipers blog: mailbag. A longer look at the Desert Vipers.", item.getCleanDescription());
	}

	@Test
	public void pubDatesReadBothRfc822FormsAndNothingElse()
	{
		// Each row pairs an input with the expected UTC instant, or null when it must not parse;
		// with the +0100 offset, 15:00 local becomes 14:00 UTC.
		String[][] cases = { { "Tue, 19 Nov 2024 15:00:00 GMT", "2024-11-19T15:00:00Z" },
				{ "19 Nov 2024 15:00:00 +0100", "2024-11-19T14:00:00Z" }, { "2024-11-19 15:00", null }, { "", null } };
		for (String[] c : cases)
		{
			// Jsoup's XML parser keeps tag case, so pubDate is found under its written name; the
			// item carries only a title and the date under test.
			Item item = new Item(Jsoup.parse("<item><title>t</title><pubDate>" + c[0] + "</pubDate></item>", "", Parser.xmlParser())
					.selectFirst("item"));
			// The input is the message, so a failure names its row.
			assertEquals(c[0], c[1] == null ? null : Date.from(Instant.parse(c[1])), item.getPubDate());
		}
	}

	@Test
	public void newsDatesParseAndABadOneEndsTheBatch()
	{
		List<Item> items = feed(NewsType.News, "BADDATE");
		assertEquals(2, items.size());
		assertNull(items.get(0).getPubDate());
		assertEquals("Dated", items.get(1).getTitle());
		// Compared as a wall-clock string in the default time zone, not as an instant.
		assertEquals("2024-11-20 11:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(items.get(1).getPubDate()));
	}

	@Test
	public void newsViewCutsALongDescriptionAndHidesAMissingDate()
	{
		Item item = new Item(null);
		item.setTitle("Long");
		item.setDescription("<p>" + "x".repeat(600) + "</p>");
		// Registered before the activity is built, since setup() runs onCreate at once.
		IntentHelper.addObjectForKey(item, "postobj");
		NewsView view = Robolectric.buildActivity(NewsView.class, new Intent("fenvetor.distractedapp.com.NewsView")
				.putExtra("AppKey", "HBG").putExtra("Position", "0")).setup().get();
		// 600 characters go in and the first 500 come out, plus the marker; the paragraph tags do
		// not count towards the cut.
		assertEquals("x".repeat(500) + "[....]", ((TextView) view.findViewById(R.id.txtNewsDescr)).getText().toString());
		// The item's date was never set, so the date view is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.txtNewsDate).getVisibility());
	}
}
