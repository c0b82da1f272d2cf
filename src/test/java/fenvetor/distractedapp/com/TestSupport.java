package fenvetor.distractedapp.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Shared by the tests: the stand-in server, waiting for background work, and following the
 * intents the app starts to the activity that the manifest gives them.
 */
public final class TestSupport
{
	private TestSupport() {}

	public static StandInServer Server()
	{
		return StandInServer.start();
	}

	/**
	 * Runs the main looper, its clock keeping pace with real time, until the condition holds, or
	 * fails after 20 seconds.
	 */
	public static void RunUntil(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try { Thread.sleep(20); } catch (InterruptedException e) { break; }
		}
		fail("timed out waiting for " + what);
	}

	/** A finger's tap on the view, through its window, as the screen delivers it, and what it posts. */
	public static void Tap(View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The next intent that the activity started, or null. */
	public static Intent NextStarted(Activity from)
	{
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the activity that the manifest resolves the intent to, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T Follow(Intent intent)
	{
		assertNotNull("no activity was started", intent);
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("nothing handles " + intent, info);
		try
		{
			Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
			return Robolectric.buildActivity(cls, intent).setup().get();
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}
}
