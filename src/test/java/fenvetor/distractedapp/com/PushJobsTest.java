/*
 * Covers both push jobs: registration during the full reload that the splash starts, counted by
 * the server's Checkin calls, and a GCM message turned into a notification. deliver() takes a
 * message the way the device would: a broadcast run on the main looper, then the service the
 * receiver started, run by hand, and last the notification posted under GcmIntentService's id.
 * Each team's alert state decides whether that notification carries sound and vibration.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenvetor.distractedapp.com.repository.GcmIntentService;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;
import standin.StandInServer;

/**
 * Push registration at the full reload, and a GCM message turned into the team's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest
{
	private final GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();

	@Test
	public void fullReloadRegistersOncePerAppVersionAndChecksIn()
	{
		// Records are cleared so that only this test's Checkin calls are counted.
		StandInServer server = Server();
		server.clearRecords();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		RunUntil("the splash to finish", splash::isFinishing);
		LocalConfigHelper config = new LocalConfigHelper(app);
		String regId = config.GetGCMRegId();
		// register() hashes the package name with the sender ids, so the id is the same on every
		// run.
		assertFalse(regId.isEmpty());
		assertEquals(1, config.GetAppVersion());
		assertEquals(1, server.calls("Checkin").size());
		// The id appears in the Checkin payload as a quoted JSON string.
		assertTrue(server.calls("Checkin").get(0).contains("\"" + regId + "\""));

		app.InitializeApp(app, true);
		assertEquals("registered for this version", 1, server.calls("Checkin").size());
		// Stored version 0 is older than the app's version 1, so the next reload registers again
		// and the count goes to two.
		config.UpdateAppVersion(0);
		app.InitializeApp(app, true);
		assertEquals("registered for an older version", 2, server.calls("Checkin").size());
	}

	@Test
	public void gcmMessagePostsTeamNotificationThatOpensTheNewsOfTheTeamShown() throws Exception
	{
		Server();
		Team owls = app.getAppRepo().getTeam("SMO");
		owls.setAlertState(2);
		Notification n = deliver("SMO");
		// The %@ in the message text is replaced by the team's name.
		assertEquals("Summit Owls scored", shadowOf(n).getContentText().toString());
		assertNotNull(n.sound);
		assertNotNull(n.vibrate);
		app.getAppRepo().getTeam("HBG").setAlertState(2);
		// Every message is posted under the same id, so the notification sent here is HBG's, the
		// latest one.
		deliver("HBG").contentIntent.send();
		News news = Follow(shadowOf(app).getNextStartedActivity());
		assertEquals("the tap opens the team shown", "Harbor Gulls - News",
				((TextView) news.findViewById(R.id.txtHBTeamName)).getText().toString());

		// Alert state 2 gave sound and vibration; state 1 gives neither.
		owls.setAlertState(1);
		n = deliver("SMO");
		assertNull("alerts on without sound", n.sound);
		assertNull(n.vibrate);
	}

	@Test
	public void gcmErrorsAndMessagesWithoutTextStillPostANotification()
	{
		Server();
		Notification n = deliver(message("SMO").putExtra("message_type", "send_error"));
		// A send_error message shows the extras bundle's text after the prefix.
		assertTrue(shadowOf(n).getContentText().toString().startsWith("Send error: Bundle["));
		Intent bare = message("SMO");
		bare.removeExtra("Message");
		assertNull(shadowOf(deliver(bare)).getContentText());
	}

	private Intent message(String team)
	{
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("AppClass", team).putExtra("Message", "%@ scored").putExtra("ArticleID", "7")
				.putExtra("Sound", "/raw/applause");
	}

	private Notification deliver(String team)
	{
		return deliver(message(team));
	}

	/** A message as the GCM host delivers it, through the receiver and the service it starts. */
	private Notification deliver(Intent message)
	{
		app.sendBroadcast(message);
		// Idling the main looper runs the receiver; Robolectric records the service start without
		// running the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("the receiver started no service", started);
		// Runs the service's work at once, on this thread.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
	}
}
