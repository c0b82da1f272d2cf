/*
 * Drives each team media screen end to end under Robolectric. press opens TeamHome for a team,
 * clicks the grid button with the given title and follows the activity that the click starts. Each
 * test then waits with RunUntil for the background loads to fill the screen before it asserts on
 * rows, URLs and players. Shadow hooks, such as ShadowMediaMetadataRetriever frames and
 * ShadowMediaPlayer media info and create listeners, are registered before press, because the
 * activity builds its players and thumbnails while it starts. MediaRulesTest and NewsJobsTest
 * reuse items, shows, scrollToEnd and searches.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import fenvetor.distractedapp.com.model.VideoModel;
import fenvetor.distractedapp.com.repository.IntentHelper;
import standin.StandInServer;

/**
 * The team media jobs as a user runs them: TeamHome's button, the activity it starts, against the
 * stand-in server: wallpapers, videos, video search, music and radio, team links.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest
{
	/**
	 * Every expected URL in these tests is built on this prefix. The app's configured media URLs
	 * must resolve to this host and port for the equality checks to pass.
	 */
	static final String S = "http://localhost:18080/";

	/** Opens the team's TeamHome, presses the button of that title and starts what it asks for. */
	static <T extends Activity> T press(String team, String title)
	{
		// The AppKey extra selects the team, and that decides which buttons the grid shows: for
		// example, SMO has a Wiki button.
		TeamHome home = Follow(new Intent("fenvetor.distractedapp.com.TeamHome").putExtra("AppKey", team));
		GridLayout grid = (GridLayout) home.findViewById(R.id.btnGrid);
		// Buttons are matched by their visible text, and the first match wins. A missing title
		// ends in the AssertionError below rather than a null result.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((Button) grid.getChildAt(i)).getText().toString().equals(title))
			{
				// The click only queues a start intent on home. NextStarted takes it and Follow
				// launches it. The result is cast to whatever activity type the caller assigns it
				// to, so a wrong variable type fails at the call site.
				grid.getChildAt(i).performClick();
				return Follow(NextStarted(home));
			}
		throw new AssertionError("no button " + title);
	}

	static List<Object> items(AbsListView list)
	{
		// Items are read by position up to getCount and null entries are skipped, so rows without
		// a model stay out of the compared lists.
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getAdapter().getItem(i) != null)
				items.add(list.getAdapter().getItem(i));
		return items;
	}

	static boolean shows(View row, int imageId)
	{
		// An imageId of 0 means the row itself is the ImageView, as in the wallpaper grid cells;
		// otherwise the image is looked up inside the row. A non-null drawable counts as loaded.
		return ((ImageView) (imageId == 0 ? row : row.findViewById(imageId))).getDrawable() != null;
	}

	@Test
	public void wallpapersShowTheTeamsImagesAndOpenThem()
	{
		Server();
		WallPaperView walls = press("HBG", "Wallpapers");
		GridView grid = (GridView) walls.findViewById(R.id.gridview);
		// Child 1 is checked because both wallpapers must be present. Images load asynchronously,
		// which is why RunUntil is used instead of a direct check.
		RunUntil("the wallpapers", () -> grid.getChildCount() > 1 && shows(grid.getChildAt(1), 0));
		assertEquals(List.of(S + "img/wall/hbg-1.png", S + "img/wall/hbg-2.png"), items(grid));
		// Position 1 is the second wallpaper, hbg-2.png. The viewer receives it through
		// IntentHelper under imageUrl rather than as an intent extra.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		DisplayImageView shown = Follow(NextStarted(walls));
		assertEquals(S + "img/wall/hbg-2.png", IntentHelper.getObjectForKey("imageUrl"));
		RunUntil("the full image", () -> shows(shown.findViewById(R.id.displayimage), 0));

		// Turning on cheerleader mode in Settings before the next press makes the Cheerleaders
		// grid list the team's cheer images.
		Settings settings = Follow(new Intent("fenvetor.distractedapp.com.Settings"));
		settings.findViewById(R.id.tBtnCheerLeader).performClick();
		WallPaperView cheer = press("HBG", "Cheerleaders");
		GridView cheerGrid = (GridView) cheer.findViewById(R.id.gridview);
		RunUntil("the cheerleader pictures", () -> cheerGrid.getCount() > 0);
		assertEquals(List.of(S + "img/cheer/hbg-sideline.png", S + "img/cheer/hbg-halftime.png"), items(cheerGrid));
	}

	@Test
	public void videosListTheTeamsLinksAndPlayThem()
	{
		StandInServer server = Server();
		// Clearing the request log lets the page check below see only the fetch made by this test.
		server.clearRecords();
		String first = S + "media/hbg-kickoff-return.mp4";
		// A frame is registered only for the first URL, so only that video can produce a
		// thumbnail. This is why the test waits for row 0's thumbnail alone.
		ShadowMediaMetadataRetriever.addFrame(first, new HashMap<String, String>(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Videos videos = press("HBG", "Videos");
		ListView list = (ListView) videos.findViewById(R.id.videolistView);
		RunUntil("the video rows", () -> list.getCount() > 1);
		// Calendar.MONTH is zero-based, so adding 1 and formatting with %02d gives the page name;
		// in March this is page-03.html.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Exactly one page request shows that the video page is fetched once when the list opens.
		assertEquals(List.of(String.format("GET /videos/page-%02d.html", month)), MediaRulesTest.pages(server));
		List<String> urls = new ArrayList<String>();
		for (Object v : items(list))
			urls.add(((VideoModel) v).getVideoUrl());
		assertEquals(List.of(first, S + "media/hbg-training-camp.mp4", S + "media/hbg-press-conference.mp4"), urls);
		RunUntil("the first row's thumbnail", () -> shows(list.getChildAt(0), R.id.thumb));

		// Clicking row 0 is expected to load the first video's URL into VideoPlay's VideoView and
		// start it at once.
		list.performItemClick(list.getChildAt(0), 0, 0);
		VideoPlay play = Follow(NextStarted(videos));
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.videoView));
		assertEquals(first, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// After scrolling, the last child is the loading row, and tapping it must start no
		// activity.
		scrollToEnd(list);
		Tap(list.getChildAt(list.getChildCount() - 1));
		assertNull("the loading row opens nothing", NextStarted(videos));

		// An empty VideoModel under postobj, followed by a direct start of VideoPlay, covers the
		// case with no playable URL: a toast appears instead of playback.
		IntentHelper.addObjectForKey(new VideoModel(), "postobj");
		Robolectric.buildActivity(VideoPlay.class, new Intent().putExtra("AppKey", "HBG")).setup();
		assertEquals("Can not play this video", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoSearchListsResultsPageByPage()
	{
		StandInServer server = Server();
		server.clearRecords();
		Youtube youtube = press("HBG", "YouTube");
		ListView list = (ListView) youtube.findViewById(R.id.youtubelistView);
		// The test waits for the thumbnail as well as the count so that the row's text views are
		// bound before they are read.
		RunUntil("the first page", () -> list.getCount() > 1 && shows(list.getChildAt(0), R.id.thumb));
		View row = list.getChildAt(0);
		assertEquals("Harbor Gulls highlights week 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("HarborGullsOfficial", ((TextView) row.findViewById(R.id.author)).getText().toString());
		// The time text is the feed's timestamp as it stands, and the duration is shown as m:ss.
		assertEquals("2024-11-19T18:00:00.000Z", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("1:37", ((TextView) row.findViewById(R.id.duration)).getText().toString());
		// The count of 11 is a first page of 10 results plus the loading row at the end.
		assertEquals(11, list.getCount());

		// Scrolling to the end asks for the next page. The second page holds 2 results, which
		// takes the count from 11 to 13.
		scrollToEnd(list);
		RunUntil("the second page", () -> list.getCount() == 13);
		scrollToEnd(list);
		// The third page is empty, so the count stays at 13. The only sign that it returned is the
		// third search request together with loadingMore being cleared.
		RunUntil("the empty third page", () -> !youtube.loadingMore && searches(server).size() == 3);
		// One more scroll after an empty page must not fetch again; the count of three searches
		// below confirms it.
		scrollToEnd(list);
		RunUntil("nothing loading", () -> !youtube.loadingMore);
		Tap(list.getChildAt(list.getChildCount() - 1));
		assertNull("the loading row opens nothing", NextStarted(youtube));
		List<String> searches = searches(server);
		assertEquals(3, searches.size());
		assertTrue(searches.get(0), searches.get(0).startsWith("GET /videos/search?q=Harbor+Gulls+-jersey%7Cmashup%7Clive%7C"));
		// start-index follows the number of results already loaded, counted from one: 11 after ten
		// results, 13 after twelve.
		assertTrue(searches.get(1), searches.get(1).contains("&start-index=11&max-results=10&"));
		assertTrue(searches.get(2), searches.get(2).contains("&start-index=13&max-results=10&"));

		// Back at the top, row 0 opens an ACTION_VIEW intent whose vnd.youtube URI carries the
		// video id.
		list.setSelection(0);
		RunUntil("the top", () -> list.getFirstVisiblePosition() == 0);
		Tap(list.getChildAt(0));
		Intent open = NextStarted(youtube);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("vnd.youtube://HBGvid0001x", open.getDataString());
	}

	@Test
	public void musicPlaysTheTeamsListWithItsControls()
	{
		Server();
		String fight = S + "media/hbg-fight-song.mp3", march = S + "media/hbg-victory-march.mp3";
		// MediaInfo(10000, 100) gives each track a 10-second duration and a 100 ms preparation
		// delay, so preparation completes only after the looper runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fight), new MediaInfo(10000, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(march), new MediaInfo(10000, 100));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener captures each player as it is created. The test uses players.get(0)
		// throughout, including for the second song, so the activity is expected to reuse a single
		// player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MusicView music = press("HBG", "Music");
		MediaPlayer player = players.get(0);
		TextView name = (TextView) music.findViewById(R.id.txtMusicName);
		SeekBar seek = (SeekBar) music.findViewById(R.id.seekbarMusic);
		RunUntil("the first song to play", player::isPlaying);
		assertEquals("Harbor Gulls Fight Song", name.getText().toString());
		assertEquals(DataSource.toDataSource(fight), shadowOf(player).getDataSource());
		RunUntil("the seek bar to follow", () -> seek.getProgress() > 0);

		View play = music.findViewById(R.id.imgPlay);
		// imgPlay toggles playback. Pausing stops the player and swaps the icon to play2, which is
		// the resource the drawable is checked against.
		play.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play2, shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());
		// Two idle seconds pass while paused, and the progress read afterwards is the baseline
		// that the resumed seek bar must exceed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int paused = seek.getProgress();
		play.performClick();
		assertTrue(player.isPlaying());
		RunUntil("the seek bar to follow again", () -> seek.getProgress() > paused);

		long now = SystemClock.uptimeMillis();
		// A touch at half the seek bar's width maps to half of the 10000 ms duration, so the
		// player receives a pending seek to 5000.
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, 1, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seek.getWidth() / 2f, 1, 0));
		assertEquals(5000, shadowOf(player).getPendingSeek());

		// With two tracks, Next wraps from the last track to the first and Prev wraps back the
		// other way. Next, Next, Prev therefore ends on the Victory March.
		music.findViewById(R.id.imgNext).performClick();
		assertEquals("Harbor Gulls Victory March", name.getText().toString());
		music.findViewById(R.id.imgNext).performClick();
		assertEquals("Harbor Gulls Fight Song", name.getText().toString());
		music.findViewById(R.id.imgPrev).performClick();
		assertEquals("Harbor Gulls Victory March", name.getText().toString());
		RunUntil("the second song to play", player::isPlaying);
		assertEquals(DataSource.toDataSource(march), shadowOf(player).getDataSource());
	}

	@Test
	public void radioPlaysTheLiveStreamAndToastsItsErrors()
	{
		Server();
		MediaInfo radio = new MediaInfo(60000, 100);
		// The stream has a 60-second duration and an error scheduled 500 ms into playback, with
		// MEDIA_ERROR_IO as the extra code.
		radio.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(S + "media/hbg-radio.mp3"), radio);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MusicView music = press("HBG", "Radio");
		RunUntil("the radio to play", () -> players.get(0).isPlaying());
		assertEquals("Live Radio", ((TextView) music.findViewById(R.id.txtMusicName)).getText().toString());
		// The scheduled error must reach the activity, which shows this toast and stops the
		// player.
		RunUntil("the stream to fail", () -> "There was errror in streaming music".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(players.get(0).isPlaying());
	}

	@Test
	public void teamLinksOpenInTheWebView()
	{
		Server();
		ProWebView schedule = press("HBG", "Schedule");
		// The schedule URL carries the team key in its path, while the wiki URL carries the team's
		// full name with the space left as it is.
		assertEquals(S + "teams/HBG/schedule.html", shadowOf((WebView) schedule.findViewById(R.id.webView1)).getLastLoadedUrl());
		ProWebView wiki = press("SMO", "Wiki");
		assertEquals(S + "wiki/Summit Owls", shadowOf((WebView) wiki.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** Scrolls from the top to the end of the list, as a user's swipe does, and lets it lay out. */
	static void scrollToEnd(ListView list)
	{
		// Starting from the top makes every call begin from the same place.
		list.setSelection(0);
		RunUntil("the top", () -> list.getFirstVisiblePosition() == 0);
		// The target is captured before scrolling, so rows appended by a newly loaded page do not
		// move it.
		int end = list.getCount() - 1;
		RunUntil("the end", () -> {
			// Each step scrolls half the list's height, and the loop ends once the last position
			// is visible.
			list.scrollListBy(list.getHeight() / 2);
			return list.getLastVisiblePosition() >= end;
		});
	}

	static List<String> searches(StandInServer server)
	{
		// Keeps only the video search requests from the server's log, in the order they were made.
		List<String> searches = new ArrayList<String>();
		for (String r : server.requests())
			if (r.startsWith("GET /videos/search"))
				searches.add(r);
		return searches;
	}
}
