/*
 * Lets a user pick a team by spinning a name-sorted wheel, by shaking the phone or by tapping
 * spin. When the wheel stops, the team under it is saved as both the free team and a favourite,
 * and Home opens. If a free team is already stored, onCreate and onResume forward straight to Home
 * instead, and the forwarded flag stops the two from opening it twice on the same start. The shake
 * detector listens while the screen is visible and is unregistered in onPause.
 */
package fenvetor.distractedapp.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.ShakeDetector;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

public class Teamdraw extends BaseActivity
{
	private boolean scrolling = false;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    private WheelView whlTeams;
    // Set when onCreate has just started Home, so the onResume that follows starts no second one.
    private boolean forwarded;
    AppRepo tms;
    
    protected int getLayoutResourceId() {
		return R.layout.teamdraw;
	}
    protected View getRootLayoutView() {return findViewById(R.id.rootLayout);}
    public void onCreate(Bundle savedInstanceState)
    {
    	try{
        super.onCreate(savedInstanceState);        
        
        tms = application.getAppRepo();
        
        LocalConfigHelper config = new LocalConfigHelper(application);
        // Whitespace is stripped first, so a value of only spaces counts as no free team.
        String _freeTeam = config.GetFreeTeam().replaceAll("\\s", "");
        if(!Utils.IsNullOrEmpty(_freeTeam))
		{  
        	Intent i = new Intent("fenvetor.distractedapp.com.Home"); 
        	startActivity(i);
        	forwarded = true;
		}
        else
        {
        	whlTeams = (WheelView) findViewById(R.id.wheelTeam);
        	whlTeams.setEnabled(false);
        	updateTeams(0); 
        	mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        	
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
          
              public void onShake(int count)
              {
                handleShakeEvent(count);   
              }
            });
            mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);	
			whlTeams.addScrollingListener(new OnWheelScrollListener()
			{				
				@Override
				public void onScrollingStarted(WheelView wheel)
				{
					scrolling = true;					
				}				
				@Override
				public void onScrollingFinished(WheelView wheel)
				{
					// Wheel positions follow the list given to the adapter in updateTeams; this
					// lookup picks the same team only while getAllTeams returns that list in the
					// same sorted order.
					Team curTeam = tms.getAllTeams().get(wheel.getCurrentItem());
					String appKey = curTeam.getKey();
					LocalConfigHelper config = new LocalConfigHelper(application);
					config.AddFreeTeam(appKey);
					config.AddFavourite(appKey);
					Intent i = new Intent("fenvetor.distractedapp.com.Home");
					startActivity(i);
					
				}
			});	
			final Button btnSpin = (Button)findViewById(R.id.btnSpin);
	    	btnSpin.setOnClickListener(new View.OnClickListener()
	        { 
	            @Override 
	            public void onClick(View v)
	            {  
	            	handleShakeEvent(0);
	            } 
	    	});
        }
    	}catch(Exception ex)
    	{
    		// Any setup error is reported through Utils.complain rather than thrown.
    		Utils.complain(ex.getMessage(), this);
    	}
    }
    @Override
	protected void onResume()
	{
		super.onResume();
		LocalConfigHelper config = new LocalConfigHelper(application);
        String _freeTeam = config.GetFreeTeam().replaceAll("\\s", "");
        // Skipped once right after onCreate forwarded, then the flag is cleared so a later return
        // to this screen forwards again.
        if(!Utils.IsNullOrEmpty(_freeTeam) && !forwarded)
		{  
        	Intent i = new Intent("fenvetor.distractedapp.com.Home"); 
        	startActivity(i);
		}
        forwarded = false;
        // The shake listener runs only while this screen is shown.
        if (mSensorManager != null)
        	mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
	}
    @Override
	protected void onPause()
	{
		super.onPause();
		// mSensorManager is null when onCreate forwarded, so there is then no listener to remove.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(mShakeDetector);
	}
	private class TeamAdapter extends AbstractWheelTextAdapter
    {
        private List<Team> teams;
        protected TeamAdapter(Context context, List<Team> teamList)
        {
            super(context, R.layout.team_item, 0); 
            teams = teamList;
            setItemTextResource(R.id.team_name);           
        }
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
        	View view = super.getItem(index, cachedView, parent); 
            TextView teamName = (TextView) view.findViewById(R.id.team_name);
            teamName.setTypeface(application.getFontRegular(), Typeface.NORMAL);
            // Tags the row's text view with the team key beside the displayed name.
            teamName.setTag(teams.get(index).getKey());
            return view;
        }
        @Override
        public int getItemsCount()
        {
            return teams.size();
        }
        @Override
        protected CharSequence getItemText(int index)
        {
        return teams.get(index).getName();
        }
    }

	
	private void handleShakeEvent(int count) {
		int noOfTeams = tms.getAllTeams().size();
		int min = 1, max = noOfTeams;
		Random random = new Random();
		// A random whole number from 1 to the team count inclusive; for example, with 32 teams
		// nextInt(32) gives 0 to 31, and adding 1 gives 1 to 32. With no teams, nextInt(0) throws.
		// The wheel scrolls that many items over 1000 ms, jumps to the first item, then scrolls a
		// second random amount over 2000 ms.
		int position = random.nextInt(max - min + 1) + min;
		whlTeams.scroll(position, 1000);
		whlTeams.setCurrentItem(0);
		 
		position = random.nextInt(max - min + 1) + min; 
		whlTeams.scroll(position, 2000);
		scrolling = false;  
	}

	private void updateTeams(int teamIndex)
    {
        List<Team> teams = tms.getAllTeams();
        // Sorts the list in place by name before handing it to the adapter.
        Collections.sort(teams, new TeamComparator());
        whlTeams.setViewAdapter(new TeamAdapter(this,teams));
        whlTeams.setCurrentItem(teamIndex);
    }	
	public static class TeamComparator implements Comparator<Team>
    {
        @Override
        public int compare(Team lhs, Team rhs)
        {
            // String.compareTo orders by character code, so uppercase names sort before lowercase
            // ones.
            return lhs.getName().compareTo(rhs.getName());
        }
    }  
}
