/*
 * Checks the smaller rules beneath the media screens. Utils' regex and duration conversions are
 * tested as pure functions. Paging in RssUtil and in the Videos and Youtube activities is tested
 * against the server that Server() starts. config gives a test the live configuration map, or one
 * team's sub-map under teams.data, so a value can be changed before the code under test reads it.
 * The tests reuse MediaJobsTest's helpers, and pages is used there in turn.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.MediaJobsTest.*;
import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenvetor.distractedapp.com.model.VideoModel;
import fenvetor.distractedapp.com.repository.ConfigHelpers;
import fenvetor.distractedapp.com.repository.RssUtil;
import fenvetor.distractedapp.com.repository.Utils;
import standin.StandInServer;

/**
 * The rules the media jobs rest on: the config's regexes made usable in Java, the video page's
 * month, the paging bounds of the video lists, and the duration text.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest
{
	/** The loaded config (each test's app loads its own), to give a team other values. */
	static Map<String, Object> config(String team)
	{
		Map<String, Object> config = ((GlobalApp) RuntimeEnvironment.getApplication()).GetConfiguration();
		// A null team returns the whole map; otherwise the result is the team's dictionary found
		// under teams.data.
		return team == null ? config : ConfigHelpers.GetDictForKey(team, ConfigHelpers.GetDictForKey("teams.data", config));
	}

	@Test
	public void configRegexesBecomeJavaRegexes()
	{
		// XML entities become characters again. &amp; is handled so that &amp;lt; ends as the
		// literal text &lt; rather than <.
		assertEquals("(?<=src=\")a&b>'", Utils.ConvertToJavaRegex("(?&lt;=src=&quot;)a&amp;b&gt;&apos;"));
		assertEquals("an escaped &lt; stays text", "x&lt;", Utils.ConvertToJavaRegex("x&amp;lt;"));

		// Valid quantifiers such as {1,2}, {3} and {4,} pass unchanged, and other braces are
		// escaped. Placeholders such as {MONTH} or {TEAM.NFL.KEY} therefore match literally.
		assertEquals("a{1,2}b{3}c{4,}\\.png", Utils.RegexEscape("a{1,2}b{3}c{4,}\\.png"));
		assertEquals("page-\\{MONTH\\}x\\{,2\\}\\{y", Utils.RegexEscape("page-{MONTH}x{,2}{y"));
		// A brace that is already escaped, \{, is not escaped a second time.
		assertEquals("\\{2\\}a\\{b", Utils.RegexEscape("{2}a\\{b"));
		assertTrue(Pattern.compile(Utils.RegexEscape("{TEAM.NFL.KEY}-[a-z]{3}")).matcher("{TEAM.NFL.KEY}-irs").matches());
	}

	@Test
	public void videoPagesGetTheMonthOrTheTeamKey()
	{
		StandInServer server = Server();
		server.clearRecords();
		// The overriding URL uses both month placeholders. SimpleDateFormat MMMM gives the month
		// name in the default locale, so in March the page is page-03-March.html.
		config("HBG").put("videos.url", S + "videos/page-{MONTH}-{MONTH-NAME}.html");
		Calendar now = Calendar.getInstance();
		String month = String.format("%02d-%s", now.get(Calendar.MONTH) + 1, new SimpleDateFormat("MMMM").format(now.getTime()));
		RssUtil rss = new RssUtil((GlobalApp) RuntimeEnvironment.getApplication());
		// HBG requests its month page, while the unchanged IRS config requests page-irs.html; each
		// yields 3 videos.
		assertEquals(3, rss.GetVideos("HBG", 0, 10).size());
		assertEquals(3, rss.GetVideos("IRS", 0, 10).size());
		assertEquals(List.of("GET /videos/page-" + month + ".html", "GET /videos/page-irs.html"), pages(server));
	}

	@Test
	public void videoBatchesFollowEachOther()
	{
		StandInServer server = Server();
		// This regex matches every team's .mp4 links, so the single page yields 15 videos, which
		// is more than one batch.
		config("HBG").put("videos.regex", S + "media/[a-z]{3}-[a-z\\-]+\\.mp4");
		server.clearRecords();
		Videos videos = Follow(new Intent("fenvetor.distractedapp.com.Videos").putExtra("AppKey", "HBG"));
		ListView list = (ListView) videos.findViewById(R.id.videolistView);
		// The first batch of 10 plus the loading row gives 11. The next scroll adds the remaining
		// 5, for 16.
		RunUntil("the first batch", () -> list.getCount() == 11);
		scrollToEnd(list);
		RunUntil("the second batch", () -> list.getCount() == 16);
		scrollToEnd(list);
		List<String> urls = new ArrayList<String>();
		for (Object v : items(list))
			urls.add(((VideoModel) v).getVideoUrl().replaceAll(".*/media/|\\.mp4", ""));
		assertEquals(List.of("hbg-kickoff-return", "hbg-training-camp", "hbg-press-conference", "irs-kickoff-return",
				"irs-training-camp", "irs-press-conference", "prc-kickoff-return", "prc-training-camp", "prc-press-conference",
				"dsv-kickoff-return", "dsv-training-camp", "dsv-press-conference", "smo-kickoff-return", "smo-training-camp",
				"smo-press-conference"), urls);
		// Later batches come from the page already fetched rather than from a second request.
		assertEquals("the page is fetched once", 1, pages(server).size());
	}

	@Test
	public void videoSearchUsesTheTeamNameAndStopsAtTheMaximum()
	{
		StandInServer server = Server();
		server.clearRecords();
		// With a maximum of 10 and an empty youtube.id, the query must fall back to the team name
		// and stop after the first page of 10.
		config(null).put("articles.news.max.number", "10");
		config("HBG").put("youtube.id", "");
		Youtube youtube = Follow(new Intent("fenvetor.distractedapp.com.Youtube").putExtra("AppKey", "HBG"));
		ListView found = (ListView) youtube.findViewById(R.id.youtubelistView);
		RunUntil("the first page", () -> found.getCount() == 11);
		scrollToEnd(found);
		RunUntil("nothing loading", () -> !youtube.loadingMore);
		assertEquals("no page past the maximum", 1, searches(server).size());
		assertTrue(searches(server).get(0).startsWith("GET /videos/search?q=Harbor+Gulls+-"));
	}

	static List<String> pages(StandInServer server)
	{
		// Keeps only the video page requests from the server's log, in order.
		List<String> pages = new ArrayList<String>();
		for (String r : server.requests())
			if (r.startsWith("GET /videos/page"))
				pages.add(r);
		return pages;
	}

	@Test
	public void durationsReadAsMinutesAndSeconds()
	{
		// Milliseconds are truncated to whole seconds, so 59999 reads 0:59. Minutes are unpadded
		// below an hour. From 3600000 on, an hour field appears and minutes are padded to two
		// digits.
		assertEquals("0:00", Utils.GetStringDuration(0));
		assertEquals("0:59", Utils.GetStringDuration(59999));
		assertEquals("1:01", Utils.GetStringDuration(61000));
		assertEquals("59:59", Utils.GetStringDuration(3599000));
		assertEquals("1:00:00", Utils.GetStringDuration(3600000));
		assertEquals("1:02:03", Utils.GetStringDuration(3723000));
	}
}
