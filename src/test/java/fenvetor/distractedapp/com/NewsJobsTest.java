/*
 * Drives each news screen through TeamHome's grid and checks rows, fetch requests, NewsView, the
 * web and image viewers, and cheerleader mode. open builds TeamHome directly after clearing the
 * server's request log, so each screen's requests are counted from zero. It then clicks the named
 * button and follows the started activity. Images are recognised by the colour of their top-left
 * pixel. Two custom shadows keep what Robolectric would otherwise drop: the wallpaper bitmap and
 * the WebView picture listener.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The news jobs as a user runs them from TeamHome's buttons against the stand-in server: the five
 * lists, a row's NewsView, the web page, the image view and cheerleader mode. The stand-in's
 * pictures are solid colours, so a pixel tells which one is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest
{
	/**
	 * These are the pixel colours expected at (0,0) of the quarterback, trophy and stadium
	 * pictures.
	 */
	static final int QUARTERBACK = 0xffc87828, TROPHY = 0xffd2b43c, STADIUM = 0xff5a8c5a;
	/**
	 * A row's id, such as hbg-3, is appended to this prefix to form the article link.
	 */
	static final String STORY = "http://localhost:18080/articles/story.html?id=";

	/** TeamHome as Home opens it for the team, the grid button of that title clicked: the activity started. */
	static <T extends Activity> T open(String team, String button)
	{
		Server().clearRecords();
		TeamHome home = Robolectric.buildActivity(TeamHome.class,
				new Intent("fenvetor.distractedapp.com.TeamHome").putExtra("AppKey", team)).setup().get();
		GridLayout grid = (GridLayout) home.findViewById(R.id.btnGrid);
		// Unlike press in MediaJobsTest, this loop clicks every button with a matching title, and
		// a missing title is not reported here.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((TextView) grid.getChildAt(i)).getText().toString().equals(button))
				grid.getChildAt(i).performClick();
		return Follow(NextStarted(home));
	}

	static ListView rows(News news)
	{
		ListView lv = (ListView) news.findViewById(R.id.listView1);
		// More than one child and more than one adapter entry means at least one real row is
		// present besides the trailing loading row.
		RunUntil("the first rows", () -> lv.getChildCount() > 1 && lv.getAdapter().getCount() > 1);
		return lv;
	}

	static View find(Object in, int id)
	{
		// Lets the helpers read a view either from an activity or from a list row.
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static String text(Object in, int id)
	{
		return ((TextView) find(in, id)).getText().toString();
	}

	/** The colour of the image shown, 0 when none. */
	static int color(Object in, int id)
	{
		Drawable d = ((ImageView) find(in, id)).getDrawable();
		// Only bitmap drawables are sampled. Any other drawable, or no drawable at all, reads as
		// 0.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(0, 0) : 0;
	}

	static void row(ListView lv, int i, String title, String author, String date)
	{
		View r = lv.getChildAt(i);
		assertEquals(title, text(r, R.id.title));
		assertEquals(author, text(r, R.id.author));
		assertEquals(date, text(r, R.id.time));
	}

	/** A feed's GMT time as the device shows it. */
	static String local(String instant)
	{
		// The pattern is formatted in the default time zone, so a feed time of 13:00Z reads 08:00
		// in New York in November.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date.from(Instant.parse(instant)));
	}

	/** HBG's news row i scrolled to the top and clicked; NewsView once it shows that image. */
	static NewsView newsView(int i, int color)
	{
		News news = open("HBG", "News");
		ListView lv = rows(news);
		// After setSelection(i), row i is the first child, so child 0 is the view passed along
		// with position i.
		lv.setSelection(i);
		RunUntil("row " + i + " on top", () -> lv.getFirstVisiblePosition() == i);
		lv.performItemClick(lv.getChildAt(0), i, i);
		NewsView view = Follow(NextStarted(news));
		// Images load in the background. Waiting for the expected colour confirms that the
		// expected source was shown.
		RunUntil("the image of row " + i, () -> color(view, R.id.newsImage) == color);
		return view;
	}

	@Test
	public void newsListsPushNewsInBatchesUpToTheMax()
	{
		((GlobalApp) RuntimeEnvironment.getApplication()).getAppRepo().GetConfig().put("articles.news.max.number", "20");
		News news = open("HBG", "News");
		ListView lv = rows(news);
		row(lv, 0, "Harbor Gulls signs veteran quarterback", "Harbor Gulls Staff", "2024-11-20 11:00");
		RunUntil("the row's image", () -> color(lv.getChildAt(0), R.id.thumb) == QUARTERBACK);

		MediaJobsTest.scrollToEnd(lv);
		// With a maximum of 20, the second batch of 10 brings the list to 20 items plus the
		// footer, 21.
		RunUntil("the next batch", () -> lv.getCount() == 21);
		MediaJobsTest.scrollToEnd(lv);
		// At the maximum, a further scroll must not start loading.
		assertFalse("no load past the max", news.loadingMore);
		Tap(lv.getChildAt(lv.getChildCount() - 1));
		assertNull("the loading row opens nothing", NextStarted(news));
		// The call's arguments end with the batch size 10 and a start offset. The first call
		// starts at 0 and the second at 11.
		String call = "[\"fenvetor.distractedapp.com\",\"\",\"HBG\",10,";
		assertEquals(List.of(call + "0]", call + "11]"), Server().calls("RetrieveUnifiedItemsForClass"));
	}

	/** The list scrolled to its end, once at least that many GETs starting with prefix are in. */
	static void scrollToEnd(News news, String prefix, long fetches)
	{
		MediaJobsTest.scrollToEnd((ListView) news.findViewById(R.id.listView1));
		// The helper waits until loadingMore is clear and the prefix count reaches fetches. A
		// later call therefore waits for the next fetch instead of returning on an earlier one.
		RunUntil("fetch " + fetches, () -> !news.loadingMore
				&& Server().requests().stream().filter(r -> r.startsWith(prefix)).count() >= fetches);
	}

	@Test
	public void webNewsReadsTheSearchFeedForTheTeamsKeywordsAndAddsOnlyNewItems()
	{
		((GlobalApp) RuntimeEnvironment.getApplication()).getAppRepo().GetConfig().put("articles.news.batch.number", "5");
		News news = open("HBG", "Web News");
		ListView lv = rows(news);
		row(lv, 0, "Harbor Gulls: analysis of the last game", "desk@example.invalid (Web Desk)", local("2024-11-20T13:00:00Z"));
		// With a batch of 5, the first fetch asks for num=5 and shows 5 rows plus the footer.
		assertEquals(6, lv.getCount());
		// The feed holds 8 distinct items. The later fetches add only items not yet listed, so the
		// count stops at 9.
		scrollToEnd(news, "GET /search/", 2);
		scrollToEnd(news, "GET /search/", 3);
		assertEquals("the search feed's 8 items once, and the footer", 9, lv.getCount());
		String search = "GET /search/news.xml?q=Harbor+Gulls&num=";
		assertEquals(List.of(search + 5, search + 11),
				Server().requests().stream().filter(r -> r.startsWith("GET /search/")).limit(2).toList());
	}

	@Test
	public void facebookAndTwitterReadTheTeamsFeedsThroughTheirMasksOnce()
	{
		News news = open("HBG", "Facebook");
		ListView lv = rows(news);
		// The team's feed handle appears in the request path.
		assertTrue(Server().requests().contains("GET /feeds/facebook/harborgulls.xml"));
		row(lv, 0, "Harbor Gulls photo album from practice", "Harbor Gulls", local("2024-11-20T15:00:00Z"));
		// A further fetch is awaited, but it adds no post that is already listed.
		scrollToEnd(news, "GET /feeds/", 2);
		assertEquals("the feed's 5 posts once, and the footer", 6, lv.getCount());
		lv = rows(open("HBG", "Twitter"));
		assertTrue(Server().requests().contains("GET /feeds/twitter/HarborGulls.xml"));
		row(lv, 1, "@HarborGulls: Touchdown!", "HarborGulls", local("2024-11-20T14:00:00Z"));
	}

	@Test
	public void blogListsTheTeamsBlogOnceWithItsDatesInTheDevicesZone()
	{
		TimeZone zone = TimeZone.getDefault();
		// The default zone is changed so that dates are shown in New York time. It is restored in
		// finally so that later tests keep their zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try
		{
			ListView lv = rows(open("HBG", "Blog"));
			assertEquals(4, lv.getCount());
			row(lv, 0, "Harbor Gulls blog: notes from the film room", "Harbor Gulls Blogger", "2024-11-19 13:00");
			lv.setSelection(3);
			// Scrolling to the end must not trigger a second blog request.
			RunUntil("the end shown", () -> lv.getLastVisiblePosition() == 3);
			assertEquals(List.of("GET /blogs/hbg.xml"), Server().requests().stream().filter(r -> r.contains("/blogs/")).toList());
			row(rows(open("DSV", "Blog")), 0, "Desert Vipers blog: notes from the film room", "Desert Vipers Blogger", "2024-11-19 10:00");
		}
		finally
		{
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aRowOpensNewsViewWithItsTextImageLinksAndSharing()
	{
		newsView(3, STADIUM); // the item's media URL
		newsView(1, TROPHY); // the first image of its description
		NewsView view = newsView(2, STADIUM); // searched by its title
		assertEquals("Harbor Gulls stadium renovation approved", text(view, R.id.txtnewsTitle));
		assertEquals("2024-11-19 21:00", text(view, R.id.txtNewsDate));
		assertEquals("Harbor Gulls Staff", text(view, R.id.txtNewsAuthor));
		assertEquals("Harbor Gulls stadium renovation approved. Full story from the AFC desk, item 3.", text(view, R.id.txtNewsDescr));
		// The web button and the description open ProWebView with the article link. The image
		// button and the image open DisplayImageView without UrlToOpen.
		for (int id : new int[] { R.id.btnweb, R.id.txtNewsDescr, R.id.btnwebimage, R.id.newsImage })
		{
			view.findViewById(id).performClick();
			Intent next = NextStarted(view);
			boolean web = id == R.id.btnweb || id == R.id.txtNewsDescr;
			assertEquals("fenvetor.distractedapp.com." + (web ? "ProWebView" : "DisplayImageView"), next.getAction());
			assertEquals(web ? STORY + "hbg-3" : null, next.getStringExtra("UrlToOpen"));
		}
		view.findViewById(R.id.btnshare).performClick();
		// The share is wrapped in a chooser whose EXTRA_INTENT holds the ACTION_SEND. Its stream
		// points at a non-empty file of the image.
		Intent share = NextStarted(view).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		assertEquals("Harbor Gulls stadium renovation approved :: shared  with - Distracted Football", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("item 3."));
	}

	/** Robolectric's wallpaper shadow needs a class that Android 15 lacks; this one keeps the bitmap set. */
	@Implements(WallpaperManager.class)
	public static class Wallpaper
	{
		/**
		 * The field is static so the test can read the bitmap after the activity sets it. It holds
		 * the last bitmap set.
		 */
		static Bitmap set;

		@Implementation
		protected void setBitmap(Bitmap b)
		{
			set = b;
		}
	}

	@Test
	@Config(shadows = Wallpaper.class)
	public void displayImageViewShowsSetsAndSharesTheImage()
	{
		NewsView view = newsView(0, QUARTERBACK);
		view.findViewById(R.id.newsImage).performClick();
		DisplayImageView image = Follow(NextStarted(view));
		RunUntil("the image", () -> color(image, R.id.displayimage) == QUARTERBACK);
		image.findViewById(R.id.btnSetWallpaper).performClick();
		assertEquals(QUARTERBACK, Wallpaper.set.getPixel(0, 0));
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
		image.findViewById(R.id.btnShare).performClick();
		Intent share = NextStarted(image).getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("item 1."));
	}

	/** Keeps the picture listener that Robolectric's WebView drops, so the test can draw the page. */
	@Implements(WebView.class)
	public static class PictureWebView extends ShadowWebView
	{
		/**
		 * Holds the last listener passed to setPictureListener, so the test can call onNewPicture
		 * itself.
		 */
		WebView.PictureListener listener;

		@Implementation
		protected void setPictureListener(WebView.PictureListener l)
		{
			listener = l;
		}
	}

	@Test
	@Config(shadows = PictureWebView.class)
	public void webViewLoadsTheLinkHidesElementsAndScrolls()
	{
		NewsView view = newsView(0, QUARTERBACK);
		view.findViewById(R.id.btnweb).performClick();
		ProWebView page = Follow(NextStarted(view));
		WebView web = (WebView) page.findViewById(R.id.webView1);
		assertEquals(STORY + "hbg-1", shadowOf(web).getLastLoadedUrl());
		// onPageFinished is called by hand. The activity answers by loading a javascript URL, read
		// back as the last loaded URL, that removes the ads element and the first banner.
		shadowOf(web).getWebViewClient().onPageFinished(web, STORY + "hbg-1");
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.contains("document.getElementById('ads').parentNode.removeChild(document.getElementById('ads'));"));
		assertTrue(js, js.contains("document.getElementsByClassName('banner')[0].parentNode.removeChild(document.getElementsByClassName('banner')[0]);"));

		// The <@>120 suffix carries a scroll offset. The page loads without the suffix, and the
		// first new picture scrolls to 120.
		page = Robolectric.buildActivity(ProWebView.class, new Intent("fenvetor.distractedapp.com.ProWebView")
				.putExtra("UrlToOpen", STORY + "hbg-1<@>120")).setup().get();
		WebView at = (WebView) page.findViewById(R.id.webView1);
		assertEquals(STORY + "hbg-1", shadowOf(at).getLastLoadedUrl());
		((PictureWebView) Shadow.extract(at)).listener.onNewPicture(at, null);
		assertEquals(120, at.getScrollY());
		// After the user scrolls back to the top, a second picture must not scroll the page again.
		at.scrollTo(0, 0);
		((PictureWebView) Shadow.extract(at)).listener.onNewPicture(at, null);
		assertEquals("a redraw leaves the user's scroll", 0, at.getScrollY());
	}

	@Test
	public void cheerleaderModeShowsCheerleaderImagesByPosition()
	{
		TeamHome home = Robolectric.buildActivity(TeamHome.class,
				new Intent("fenvetor.distractedapp.com.TeamHome").putExtra("AppKey", "HBG")).setup().get();
		// Cheerleader mode is toggled through TeamHome's settings button.
		home.findViewById(R.id.btnHBTeamSettings).performClick();
		Settings settings = Follow(NextStarted(home));
		settings.findViewById(R.id.tBtnCheerLeader).performClick();
		// The image search answers every cheerleader image, hbg-sideline, hbg-halftime, irs-sideline, ...
		int[] cheer = { 0xff6c8abd, 0xffc18700, 0xffaf7878 };
		News news = open("HBG", "News");
		ListView lv = rows(news);
		// Rows 0 to 2 take the first three cheer images in order, by row position.
		RunUntil("cheerleader rows", () -> color(lv.getChildAt(0), R.id.thumb) == cheer[0]
				&& color(lv.getChildAt(1), R.id.thumb) == cheer[1] && color(lv.getChildAt(2), R.id.thumb) == cheer[2]);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		NewsView view = Follow(NextStarted(news));
		// The opened item shows the same cheer image as its row, here the one at position 1.
		RunUntil("the item's cheerleader", () -> color(view, R.id.newsImage) == cheer[1]);
	}
}
