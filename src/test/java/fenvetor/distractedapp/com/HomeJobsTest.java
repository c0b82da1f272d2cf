/*
 * Drives Home and Teamdraw under Robolectric the way a user would, by tapping buttons and wheels,
 * then checks the toasts, started intents, stored favourites and icon resources that result. Most
 * tests begin with home(), which stores SMO as the free team before Home opens, so SMO opens
 * without any purchase. Purchases are faked by giving the app an Inventory that owns a single SKU.
 * Alert tests first clear the server's records and store a registration id, then wait until the
 * expected number of calls has been recorded before reading the last one.
 */
package fenvetor.distractedapp.com;

import static fenvetor.distractedapp.com.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.Inventory;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;
import standin.StandInServer;

/**
 * Home's purchases, favourites and alerts, and Teamdraw's shake, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest
{
	/**
	 * The Robolectric application is the app's GlobalApp; its repo supplies the teams and its
	 * inventory decides what is bought.
	 */
	private final GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();

	@Test
	public void opensOnlyFreeOrBoughtTeamsUntilRestoreDropsPurchases()
	{
		Home home = home();
		assertEquals("SMO", open(home, "SMO"));
		// With nothing bought, IRS is locked: no TeamHome starts, a toast explains why, and Home
		// stays open.
		assertNull(open(home, "IRS"));
		assertEquals("This team is locked. Buy a team pack in the store to open it.", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		app.setInventory(bought("packone"));
		assertEquals("IRS", open(home, "IRS"));
		Settings settings = Follow(new Intent("fenvetor.distractedapp.com.Settings"));
		settings.findViewById(R.id.btnRestore).performClick();
		NextStarted(settings); // the restore restarts Settings
		// After the restore the earlier purchase no longer counts, so IRS is locked again.
		assertNull(open(home, "IRS"));
	}

	@Test
	public void packCoversEachListedNameDespiteSplitSpacesOrAllWhenUnlimited()
	{
		Home home = home();
		app.setInventory(bought("packone"));
		// packone lists HBG but not PRC, while packallteams opens any team.
		assertEquals("first listed", "HBG", open(home, "HBG"));
		assertNull("not listed", open(home, "PRC"));
		app.setInventory(bought("packallteams"));
		assertEquals("unlimited", "PRC", open(home, "PRC"));
	}

	@Test
	public void favouriteButtonAddsAndRemovesChosenTeam()
	{
		Home home = home();
		choose(home, "DSV");
		home.findViewById(R.id.btnAddFav).performClick();
		// The favourite is stored through LocalConfigHelper and reads back as a one-element list.
		assertEquals(List.of("DSV"), new LocalConfigHelper(app).GetAllFavourites());
		assertEquals(R.drawable.favoriteicon, icon(home, R.id.imgFav));
		choose(home, "SMO");
		// The icon follows whichever team the wheels show, not the last tap.
		assertEquals(R.drawable.defavicon, icon(home, R.id.imgFav));
		choose(home, "DSV");
		home.findViewById(R.id.btnAddFav).performClick();
		// A second tap on a team that is already a favourite removes it.
		assertEquals(List.of(), new LocalConfigHelper(app).GetAllFavourites());
		assertEquals(R.drawable.defavicon, icon(home, R.id.imgFav));
	}

	@Test
	public void alertButtonSubscribesChosenTeamWithRegistrationId()
	{
		StandInServer server = alertServer();
		Home home = home();
		home.findViewById(R.id.btnSetAlert).performClick();
		// The arguments are package, registration id, team key, sound flag and sound file; the
		// first tap subscribes with sound off.
		assertEquals("[\"fenvetor.distractedapp.com\",\"REG-6\",\"SMO\",false,\"applause.aiff\"]",
				lastCall(server, "SubscribeToAppClassWithParameters", 1));
		assertEquals(R.drawable.notificationonsoundofficon, icon(home, R.id.imgAlert));
	}

	@Test
	public void alertCycleGoesOnWithSoundThenOffForChosenTeamOnly()
	{
		StandInServer server = alertServer();
		Home home = home();
		Team owls = app.getAppRepo().getTeam("SMO");
		home.findViewById(R.id.btnSetAlert).performClick();
		home.findViewById(R.id.btnSetAlert).performClick();
		// The second tap subscribes again with the sound flag true, so the second recorded call is
		// read.
		assertTrue(lastCall(server, "SubscribeToAppClassWithParameters", 2).contains("\"SMO\",true"));
		assertTrue(owls.getAlertSoundStatus());
		assertEquals(R.drawable.notificationonsoundonicon, icon(home, R.id.imgAlert));

		choose(home, "DSV");
		// Alert state is kept per team key, so DSV shows off while SMO keeps on-with-sound.
		assertEquals(R.drawable.notificationoffsoundofficon, icon(home, R.id.imgAlert));
		choose(home, "SMO");
		assertEquals(R.drawable.notificationonsoundonicon, icon(home, R.id.imgAlert));

		home.findViewById(R.id.btnSetAlert).performClick();
		// The third tap unsubscribes, closing the cycle off, on, on with sound, off.
		assertEquals("[\"fenvetor.distractedapp.com\",\"REG-6\",\"SMO\"]", lastCall(server, "UnsubscribeAppClass", 1));
		assertFalse(owls.getAlertSoundStatus());
		assertEquals(R.drawable.notificationoffsoundofficon, icon(home, R.id.imgAlert));
	}

	@Test
	public void shakeSpinsWheelToAFreeTeamThatHomeShowsAsFavourite()
	{
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<Teamdraw> drawing = Robolectric.buildActivity(Teamdraw.class).setup();
		Teamdraw draw = drawing.get();
		for (int i = 0; i < 3; i++)
		{
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { 30f, 5f, 9.8f }).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
		LocalConfigHelper config = new LocalConfigHelper(app);
		// The spin has ended once a free team is stored.
		RunUntil("the spin to stop", () -> !config.GetFreeTeam().isEmpty());
		String shown = ((TextView) draw.findViewById(R.id.team_name)).getText().toString();
		assertEquals(app.getAppRepo().getTeam(config.GetFreeTeam()).getName(), shown);

		// Teamdraw then starts Home, which shows the drawn team as a favourite.
		Home home = Follow(NextStarted(draw));
		assertEquals(R.drawable.favoriteicon, icon(home, R.id.imgFav));
		drawing.pause();
		assertTrue("the shake listener stops with the screen", shadowOf(sensors).getListeners().isEmpty());

		// With a team already stored, Teamdraw starts Home once and nothing after it.
		Teamdraw again = Follow(new Intent("fenvetor.distractedapp.com.Teamdraw"));
		assertNotNull(NextStarted(again));
		assertNull("one Home for a stored team", NextStarted(again));
	}

	/** Home as it opens once Summit Owls is the free team. */
	private Home home()
	{
		new LocalConfigHelper(app).AddFreeTeam("SMO");
		return Follow(new Intent("fenvetor.distractedapp.com.Home"));
	}

	/** Taps the wheels until they show the team, as a user does. */
	private void choose(Home home, String key)
	{
		Team team = app.getAppRepo().getTeam(key);
		// At most nine taps: the league wheel turns until the league matches, then the team wheel
		// turns until the name matches.
		for (int i = 0; i < 9; i++)
		{
			TextView league = home.findViewById(R.id.league_name);
			TextView name = home.findViewById(R.id.team_name);
			if (name.getText().toString().equals(team.getName()))
				return;
			boolean inLeague = league.getText().toString().equals(team.getLeague());
			home.findViewById(inLeague ? R.id.wheelTeam : R.id.wheelLeague).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("the wheels never showed " + key);
	}

	/** Chooses the team and taps select: the AppKey of the TeamHome started, or null. */
	private String open(Home home, String key)
	{
		choose(home, key);
		home.findViewById(R.id.btnSelTeam).performClick();
		Intent started = NextStarted(home);
		// Null when nothing started, as for a locked team.
		if (started == null)
			return null;
		assertEquals("fenvetor.distractedapp.com.TeamHome", started.getAction());
		return started.getStringExtra("AppKey");
	}

	private static Inventory bought(String sku)
	{
		return new Inventory()
		{
			@Override
			public boolean hasPurchase(String id)
			{
				// Only the one SKU counts as bought.
				return id.equals(sku);
			}
		};
	}

	private StandInServer alertServer()
	{
		StandInServer server = Server();
		server.clearRecords();
		new LocalConfigHelper(app).UpdateGCMRegId("REG-6");
		return server;
	}

	private static String lastCall(StandInServer server, String method, int count)
	{
		// Waits for at least count calls, then requires exactly count, so an extra call fails the
		// test.
		RunUntil(count + " " + method, () -> server.calls(method).size() >= count);
		List<String> calls = server.calls(method);
		assertEquals(count, calls.size());
		return calls.get(count - 1);
	}

	private static int icon(Home home, int id)
	{
		// The drawable resource the icon was created from, read through its Robolectric shadow.
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
