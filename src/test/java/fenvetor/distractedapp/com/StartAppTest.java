/*
 * Walks a fresh install from the splash to a team's home the way a user would, asserting each hop
 * with NextStarted and Follow and recording the screens reached in path. Background work, namely
 * the splash's reload, the logos and the spin, is waited for with RunUntil. The line printed at
 * the end lists the path and TeamHome's button titles.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;

/**
 * The start job, as a user meets it on a fresh install: SplashScreen, Home, Teamdraw's spin, Home's
 * wheels and TeamHome's grid. Also the README's start command: it prints where the app gets to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest
{
	@Test
	public void startsFromSplashToTeamHome()
	{
		Server();
		List<String> path = new ArrayList<String>();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		path.add("SplashScreen");
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A one-slot array lets the lambda keep the intent it found.
		Intent[] next = new Intent[1];
		RunUntil("the splash to open Home", () -> (next[0] = NextStarted(splash)) != null);
		assertTrue(splash.isFinishing());
		GlobalApp app = (GlobalApp) splash.getApplication();
		AppRepo repo = app.getAppRepo();
		// The logos are waited for before moving on, so the later screens find them loaded.
		RunUntil("the team logos", () -> repo.getAllTeams().stream().allMatch(t -> t.getTeamLogo() != null));

		Home home = Follow(next[0]);
		path.add("Home");
		Teamdraw draw = Follow(NextStarted(home));
		path.add("Teamdraw");
		draw.findViewById(R.id.btnSpin).performClick();
		// The spin ends when a free team is saved, and that team becomes the only favourite.
		RunUntil("the spin to stop", () -> !new LocalConfigHelper(app).GetFreeTeam().isEmpty());
		String free = new LocalConfigHelper(app).GetFreeTeam();
		assertEquals(new ArrayList<String>(List.of(free)), new LocalConfigHelper(app).GetAllFavourites());

		home = Follow(NextStarted(draw));
		path.add("Home");
		WheelView leagues = (WheelView) home.findViewById(R.id.wheelLeague);
		WheelView teams = (WheelView) home.findViewById(R.id.wheelTeam);
		// WheelView wraps the index, so a league missing from the list, index -1, would land on
		// the last league.
		leagues.setCurrentItem(repo.getAllLeagues().indexOf(repo.getTeam(free).getLeague()));
		home.findViewById(R.id.btnSelTeam).performClick();
		Intent open = NextStarted(home);
		assertEquals(free, open.getStringExtra("AppKey"));
		assertTrue(teams.getViewAdapter().getItemsCount() > 0);

		TeamHome teamHome = Follow(open);
		path.add("TeamHome " + repo.getTeam(free).getName());
		GridLayout grid = (GridLayout) teamHome.findViewById(R.id.btnGrid);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
		{
			Button b = (Button) grid.getChildAt(i);
			// Index 1 of the compound drawables is the top one, the button's icon.
			assertNotNull(b.getText() + " has its icon", b.getCompoundDrawables()[1]);
			titles.add(b.getText().toString());
		}
		assertTrue(titles.contains("Wallpapers"));
		assertFalse("cheerleader options stay hidden by default", titles.contains("Cheerleaders"));
		// Printed so that the start command shows how far the app got.
		System.out.println("App path: " + String.join(" -> ", path) + "; buttons: " + titles);
	}
}
