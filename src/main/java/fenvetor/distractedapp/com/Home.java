package fenvetor.distractedapp.com;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.Inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import fenvetor.distractedapp.com.model.SpecialPackageModel;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.JsonHelper;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

/**
 * Picks a league and one of its teams on two wheels. A team opens (TeamHome) when it is the free
 * team or a held purchase covers it; the chosen team can also be made a favourite and have its
 * alerts cycled off, on, on with sound. Without a free team this screen hands over to Teamdraw.
 */
public class Home extends BaseActivity
{
	/**
	 * imgAlert's picture for each alert state: off, on, on with sound.
	 */
	private static final int[] C_AlertIcons = { R.drawable.notificationoffsoundofficon,
			R.drawable.notificationonsoundofficon, R.drawable.notificationonsoundonicon };

	private WheelView whlLeague;
	private WheelView whlTeam;
	private ImageView imgFav;
	private ImageView imgAlert;
	private AppRepo tms;
	private String _freeTeam;
	private List<String> _leagues;
	/**
	 * The team wheel's teams, and the league wheel position they were taken for.
	 */
	private List<Team> _teams = new ArrayList<Team>();
	private int _teamsLeague = -1;

	protected int getLayoutResourceId()
	{
		return R.layout.home;
	}

	protected View getRootLayoutView() {return findViewById(R.id.rootLayout);}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Whitespace is stripped as Teamdraw does, so an all-whitespace value counts as no team.
		_freeTeam = new LocalConfigHelper(application).GetFreeTeam().replaceAll("\\s", "");
		if (Utils.IsNullOrEmpty(_freeTeam))
		{
			// Teamdraw opens Home again once a team is drawn.
			startActivity(new Intent("fenvetor.distractedapp.com.Teamdraw"));
			finish();
			return;
		}

		tms = application.getAppRepo();
		_leagues = tms.getAllLeagues();
		imgFav = (ImageView) findViewById(R.id.imgFav);
		imgAlert = (ImageView) findViewById(R.id.imgAlert);
		whlTeam = (WheelView) findViewById(R.id.wheelTeam);
		whlLeague = (WheelView) findViewById(R.id.wheelLeague);
		whlLeague.setViewAdapter(new NameAdapter(this, _leagues, R.layout.league_item, R.id.league_name));

		// Opens on the free team and its league.
		Team free = tms.getTeam(_freeTeam);
		whlLeague.setCurrentItem(free != null ? Math.max(0, _leagues.indexOf(free.getLeague())) : 0);
		updateTeams(_freeTeam);

		whlLeague.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				updateTeams("");
			}
		});
		whlTeam.addScrollingListener(new OnWheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				showTeamState();
			}
		});

		findViewById(R.id.btnSelTeam).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openTeam();
			}
		});
		findViewById(R.id.btnAddFav).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleFavourite();
			}
		});
		findViewById(R.id.btnSetAlert).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cycleAlert();
			}
		});
	}

	/**
	 * Fills the team wheel with the teams of the league the league wheel stands on, sorted as
	 * Teamdraw sorts them, and stands it on selectKey's team (else the first).
	 */
	private void updateTeams(String selectKey)
	{
		_teamsLeague = whlLeague.getCurrentItem();
		String league = _teamsLeague < _leagues.size() ? _leagues.get(_teamsLeague) : "";
		_teams = new ArrayList<Team>();
		for (Team t : tms.getAllTeams())
		{
			if (league.equals(t.getLeague()))
				_teams.add(t);
		}
		Collections.sort(_teams, new Teamdraw.TeamComparator());

		List<String> names = new ArrayList<String>();
		int index = 0;
		for (int i = 0; i < _teams.size(); i++)
		{
			names.add(_teams.get(i).getName());
			if (_teams.get(i).getKey().equals(selectKey))
				index = i;
		}
		whlTeam.setViewAdapter(new NameAdapter(this, names, R.layout.team_item, R.id.team_name));
		whlTeam.setCurrentItem(index);
		showTeamState();
	}

	/**
	 * The team the wheels stand on, or null when the league has none. The team wheel is refilled
	 * first when the league wheel was moved since.
	 */
	private Team getChosenTeam()
	{
		if (whlLeague.getCurrentItem() != _teamsLeague)
			updateTeams("");
		int index = whlTeam.getCurrentItem();
		return index >= 0 && index < _teams.size() ? _teams.get(index) : null;
	}

	private void showTeamState()
	{
		Team team = getChosenTeam();
		if (team == null)
			return;
		boolean favourite = new LocalConfigHelper(application).GetAllFavourites().contains(team.getKey());
		imgFav.setImageResource(favourite ? R.drawable.favoriteicon : R.drawable.defavicon);
		int state = team.getAlertState();
		imgAlert.setImageResource(C_AlertIcons[state >= 0 && state < C_AlertIcons.length ? state : 0]);
	}

	private void openTeam()
	{
		Team team = getChosenTeam();
		if (team == null)
			return;
		if (_freeTeam.equals(team.getKey()) || isPurchased(team))
		{
			Intent i = new Intent("fenvetor.distractedapp.com.TeamHome");
			i.putExtra("AppKey", team.getKey());
			startActivity(i);
		}
		else
		{
			Toast.makeText(this, tms.getMessage("not.purchased"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Whether a bought pack covers the team: an unlimited one, or one that lists the team's name
	 * (the pack's names are lowercased and keep the spaces of the split).
	 */
	private boolean isPurchased(Team team)
	{
		Inventory inventory = application.getInventory();
		if (inventory == null)
			return false;
		String name = team.getName().trim().toLowerCase();
		for (SpecialPackageModel p : tms.getSpecialPackages())
		{
			if (!inventory.hasPurchase(p.getPackageId()))
				continue;
			if (p.getIsUnlimited())
				return true;
			for (String listed : p.getTeams())
			{
				if (listed.trim().equals(name))
					return true;
			}
		}
		return false;
	}

	private void toggleFavourite()
	{
		Team team = getChosenTeam();
		if (team == null)
			return;
		LocalConfigHelper config = new LocalConfigHelper(application);
		if (config.GetAllFavourites().contains(team.getKey()))
			config.RemoveFavourite(team.getKey());
		else
			config.AddFavourite(team.getKey());
		showTeamState();
	}

	/**
	 * Moves the team's alerts on to the next state (off, on, on with sound, off) and tells the push
	 * server in the background.
	 */
	private void cycleAlert()
	{
		Team team = getChosenTeam();
		if (team == null)
			return;
		int state = (team.getAlertState() + 1) % C_AlertIcons.length;
		team.setAlertState(state);
		showTeamState();
		String regId = new LocalConfigHelper(application).GetGCMRegId();
		new alertTask(team.getKey(), state).execute(tms.getPushServer(), regId);
	}

	private class alertTask extends AsyncTask<String, Void, String>
	{
		private String _appKey;
		private int _state;

		alertTask(String appKey, int state)
		{
			_appKey = appKey;
			_state = state;
		}

		/**
		 * args: the push server URL and the GCM registration id.
		 */
		@Override
		protected String doInBackground(String... args)
		{
			if (_state == 0)
				return JsonHelper.UnsubscribeTeamForNotification(args[0], _appKey, args[1]);
			return JsonHelper.SubscribeTeamForNotification(args[0], _appKey, args[1], _state == 2, "");
		}
	}

	/**
	 * Wheel adapter over a list of names, in the given item layout and text view.
	 */
	private class NameAdapter extends AbstractWheelTextAdapter
	{
		private List<String> names;
		private int textId;

		protected NameAdapter(Context context, List<String> nameList, int itemResource, int itemTextResource)
		{
			super(context, itemResource, itemTextResource);
			names = nameList;
			textId = itemTextResource;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent)
		{
			View view = super.getItem(index, cachedView, parent);
			if (view != null)
			{
				TextView name = (TextView) view.findViewById(textId);
				name.setTypeface(application.getFontRegular());
			}
			return view;
		}

		@Override
		public int getItemsCount()
		{
			return names.size();
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			return names.get(index);
		}
	}
}
