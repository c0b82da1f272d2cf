/*
 * Drives Settings from HBG's TeamHome and checks each button's job by what it leaves behind:
 * stored config, toasts, the next started activity or the calls the local server recorded.
 * openSettings() clicks the header button and follows the intent, asserting that Settings opened,
 * so each test starts there. Background work is waited for with RunUntil. The last test sends a
 * crash through ACRA and through ServerErrorReporter directly, stopping the server and starting it
 * again.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.android.vending.billing.Inventory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSenderException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.ServerErrorReporter;
import standin.StandInServer;

/**
 * Settings (reached by the header bar's button), its jobs, the feedback screen and crash reports,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
	@Test
	public void headerButtonOpensSettingsFromEveryScreenTeamHomeOpens()
	{
		TeamHome home = teamHome();
		openSettings(home);
		// Each title is a grid button on TeamHome; its click starts a screen that must itself open
		// Settings.
		for (String title : new String[] { "News", "Wallpapers", "Videos", "YouTube", "Music", "Wiki" })
		{
			click(home, title);
			openSettings(Follow(NextStarted(home)));
		}
	}

	@Test
	public void cheerleaderToggleIsSavedAndTeamHomeGridFollowsIt()
	{
		ToggleButton toggle = (ToggleButton) openSettings(teamHome()).findViewById(R.id.tBtnCheerLeader);
		// Cheerleader mode is off on a fresh install.
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertEquals("Settings Updated", ShadowToast.getTextOfLatestToast());
		// A new TeamHome reads the saved mode: Cheerleaders takes the place of Wallpapers in its
		// grid.
		List<String> titles = titles(teamHome());
		assertTrue(titles.contains("Cheerleaders"));
		assertFalse(titles.contains("Wallpapers"));

		toggle = (ToggleButton) openSettings(teamHome()).findViewById(R.id.tBtnCheerLeader);
		assertTrue("the saved state is shown again", toggle.isChecked());
		toggle.performClick();
		titles = titles(teamHome());
		assertFalse(titles.contains("Cheerleaders"));
		assertTrue(titles.contains("Wallpapers"));
	}

	@Test
	public void rateOpensStoreAppElseWebStoreElseSaysMarketIsMissing()
	{
		Settings settings = openSettings(teamHome());
		// Robolectric now fails a start that no activity resolves, as a device does, so with no
		// store or browser app nothing starts and Settings shows the toast.
		shadowOf(settings.getApplication()).checkActivities(true);
		settings.findViewById(R.id.btnRate).performClick();
		assertNull(NextStarted(settings));
		assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

		install("org.example.browser", "http");
		settings.findViewById(R.id.btnRate).performClick();
		assertEquals("http://localhost:18080/store?id=fenvetor.distractedapp.com", NextStarted(settings).getDataString());

		// With both apps present the market URI wins, so the store app is tried before the web
		// store.
		install("com.android.vending", "market");
		settings.findViewById(R.id.btnRate).performClick();
		assertEquals("market://details?id=fenvetor.distractedapp.com", NextStarted(settings).getDataString());
	}

	@Test
	public void resetClearsFavouritesAndSettingsAndReopens()
	{
		Settings settings = openSettings(teamHome());
		LocalConfigHelper config = new LocalConfigHelper(settings.getApplication());
		config.AddFavourite("HBG");
		config.AddFavourite("SMO");
		settings.findViewById(R.id.tBtnCheerLeader).performClick();
		// Two favourites and the switched-on mode give reset something to clear.
		settings.findViewById(R.id.btnResetDefault).performClick();
		assertEquals("Setting updated to default", ShadowToast.getTextOfLatestToast());
		assertEquals(new ArrayList<String>(), config.GetAllFavourites());
		assertFalse(config.GetSettings().getCheerLeaderMode());
		// Settings finishes and starts itself again, and the new one shows the default.
		assertTrue(settings.isFinishing());
		Settings reopened = Follow(NextStarted(settings));
		assertFalse(((ToggleButton) reopened.findViewById(R.id.tBtnCheerLeader)).isChecked());
	}

	@Test
	public void updateReloadsConfigFromStandInAndFetchesTeamLogos()
	{
		StandInServer server = Server();
		Settings settings = openSettings(teamHome());
		GlobalApp app = (GlobalApp) settings.getApplication();
		AppRepo before = app.getAppRepo();
		// Cleared after setup, so the request list holds only what the update fetched.
		server.clearRecords();
		settings.findViewById(R.id.btnUpdateConfig).performClick();
		RunUntil("the update", () -> "Configuration updated succesfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.requests().contains("GET /config.json"));
		assertTrue("the downloaded config is kept", new File(app.getFilesDir(), "config.json").isFile());
		AppRepo after = app.getAppRepo();
		// The update swaps in a new AppRepo rather than changing the old one.
		assertNotSame(before, after);
		// The logos may still be loading when the toast shows, so they are waited for separately.
		RunUntil("the team logos", () -> after.getAllTeams().stream().allMatch(t -> t.getTeamLogo() != null));
	}

	@Test
	public void restoreDropsHeldPurchasesAndReopens()
	{
		Settings settings = openSettings(teamHome());
		GlobalApp app = (GlobalApp) settings.getApplication();
		Inventory held = app.getInventory();
		settings.findViewById(R.id.btnRestore).performClick();
		assertEquals("Your purchases restored", ShadowToast.getTextOfLatestToast());
		// A different Inventory object shows that the purchases were queried again; with the
		// billing library here it still holds none.
		assertNotSame("the billing is asked again", held, app.getInventory());
		assertTrue(settings.isFinishing());
		assertEquals(Settings.class, Follow(NextStarted(settings)).getClass());
	}

	@Test
	public void contactOpensFeedbackThatIsSentAsEvent17AndThanked()
	{
		StandInServer server = Server();
		Settings settings = openSettings(teamHome());
		settings.findViewById(R.id.btnContact).performClick();
		UserFeedbackView feedback = Follow(NextStarted(settings));
		// Cleared after the feedback screen opens, so only the sends are counted.
		server.clearRecords();
		// The first send has no text.
		feedback.findViewById(R.id.btnSend).performClick();
		// The send task runs in the background; the next task of the serial executor runs after it.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		RunUntil("the empty send", done::get);

		((EditText) feedback.findViewById(R.id.txtFeedback)).setText("Love the wheel");
		feedback.findViewById(R.id.btnSend).performClick();
		RunUntil("the thanks", () -> "Thanks for the feedback".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one ReportEvent: the empty send posted nothing, and the text went as the package
		// name, an empty second field, the text and event 17.
		assertEquals(List.of("[\"fenvetor.distractedapp.com\",\"\",\"Love the wheel\",17]"), server.calls("ReportEvent"));
	}

	@Test
	public void uncaughtExceptionIsReportedToPushServerAsEvent18() throws Exception
	{
		StandInServer server = Server();
		// ACRA is the default handler, so an uncaught exception reaches it.
		assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
		// The crash goes on to the default handler, ACRA's, as in the app. ACRA's own threads end here:
		// after its toast it hands the crash to the handler it replaced, and in tests there is none.
		ThreadGroup group = new ThreadGroup("crashing")
		{
			@Override
			public void uncaughtException(Thread t, Throwable e)
			{
				// Threads started from the crasher inherit this group, so the name check lets only
				// the crasher's exception go on.
				if (t.getName().equals("crasher"))
					super.uncaughtException(t, e);
			}
		};
		Thread crasher = new Thread(group, () -> { throw new IllegalStateException("Crash for the report"); }, "crasher");
		// A daemon thread cannot hold the JVM open after the tests.
		crasher.setDaemon(true);
		crasher.start();
		// The crash report ends with event 18 and carries the exception's message.
		RunUntil("the crash report", () -> server.calls("ReportEvent").stream()
				.anyMatch(p -> p.contains("Crash for the report") && p.endsWith(",18]")));

		CrashReportData report = new CrashReportData();
		report.put(ReportField.STACK_TRACE, "Sent before send returns");
		ServerErrorReporter sender = new ServerErrorReporter((GlobalApp) RuntimeEnvironment.getApplication());
		// No wait is needed: the call is recorded before send() returns.
		sender.send(report);
		assertTrue(server.calls("ReportEvent").stream().anyMatch(p -> p.contains("Sent before send returns")));
		// With the server stopped, send() must throw ReportSenderException; a quiet return would
		// let ACRA drop the report.
		server.stop();
		try
		{
			sender.send(report);
			fail("ACRA deletes a report that the push server did not take");
		}
		catch (ReportSenderException kept) {}
		finally
		{
			// Started again whatever happens, so later tests find the server up.
			Server();
		}
	}

	private static TeamHome teamHome()
	{
		Server();
		// Resolved through the manifest from the action name, for team HBG.
		return Follow(new Intent("fenvetor.distractedapp.com.TeamHome").putExtra("AppKey", "HBG"));
	}

	private static Settings openSettings(Activity from)
	{
		from.findViewById(R.id.btnHBTeamSettings).performClick();
		Activity opened = Follow(NextStarted(from));
		// The message names the screen whose button failed to open Settings.
		assertEquals("from " + from.getClass().getSimpleName(), Settings.class, opened.getClass());
		return (Settings) opened;
	}

	private static List<String> titles(TeamHome home)
	{
		GridLayout grid = (GridLayout) home.findViewById(R.id.btnGrid);
		List<String> titles = new ArrayList<String>();
		// Every child must be a Button; the grid's order is kept.
		for (int i = 0; i < grid.getChildCount(); i++)
			titles.add(((Button) grid.getChildAt(i)).getText().toString());
		return titles;
	}

	private static void click(TeamHome home, String title)
	{
		GridLayout grid = (GridLayout) home.findViewById(R.id.btnGrid);
		// A title not in the grid gives index -1, getChildAt returns null and the click throws.
		grid.getChildAt(titles(home).indexOf(title)).performClick();
	}

	/** Installs an app whose activity views URIs of the scheme. */
	private static void install(String pkg, String scheme)
	{
		ComponentName activity = new ComponentName(pkg, pkg + ".View");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// Without the default category the filter would not match an implicit intent passed to
		// startActivity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The scheme decides which rate intent this app receives: http for the web store, market
		// for the store app.
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(activity, filter);
	}
}
