/*
 * Builds the settings screen and wires each button to its own action. The cheerleader toggle saves
 * its state through LocalConfigHelper at once, and the rate button opens a store link with a web
 * fallback. Reset and restore change stored state and then restart this screen. The config button
 * reloads the app data on a background task. The progress dialog is created in onCreate and shared
 * with that task, which dismisses it on the UI thread when loading ends.
 */
package fenvetor.distractedapp.com;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import fenvetor.distractedapp.com.model.SettingsModel;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;

import rssparser.profootball.distractedapp.com.ImageManager;

public class Settings extends BaseActivity
{
	/**
	 * Loaded once in onCreate, then changed and written back by the toggle, so it mirrors what
	 * LocalConfigHelper holds while this screen is open.
	 */
	SettingsModel settings;
    LocalConfigHelper confHelpr;
    /**
     * Built and hidden at once in onCreate so the config button can show it later and loadingTask
     * can dismiss it.
     */
    ProgressDialog ShowProgress;
    /**
     * Returns false instead of throwing when no installed app handles the intent, so the rate
     * button can fall through to its next link.
     */
    private boolean StartActivity(Intent i)
    {
        boolean flag = false;
        try
        {
        	startActivity(i); 
			flag = true;
        }
        catch (ActivityNotFoundException e)
        {
        }
        return flag;
    }	  
    protected int getLayoutResourceId() {
		return R.layout.settings;
	}
    protected View getRootLayoutView() {return findViewById(R.id.rootSetupLayout);}
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
         
        ShowProgress = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        ShowProgress.dismiss();
        
        confHelpr=new LocalConfigHelper(application);
        settings=confHelpr.GetSettings();     
        
        final ToggleButton btnCheerLeader = (ToggleButton) findViewById(R.id.tBtnCheerLeader);
        
        // Shows the stored cheerleader mode when the screen opens.
        btnCheerLeader.setChecked(settings.getCheerLeaderMode());
        
        btnCheerLeader.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v) 
        	{
        		boolean on = ((ToggleButton) v).isChecked();
        		// The whole settings object is saved on each tap; TeamHome reads this flag to
        		// choose between options whose cell is "sexy" or "-sexy".
        		settings.setCheerLeaderMode(on);
        		confHelpr.UpdateSettings(settings);
        		Toast.makeText(Settings.this, "Settings Updated", Toast.LENGTH_SHORT).show();
        	}
        });
        
        final ImageButton btnRate = (ImageButton)findViewById(R.id.btnRate);
        
        btnRate.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Intent.ACTION_VIEW);
	                String googleplayappid = application.getAppRepo().getGooglePlayAppId();
					String googleplaylink = application.getAppRepo().getGooglePlayUri();
					String googleplaywebUri = application.getAppRepo().getGooglePlayWebUri();
	                // Both links are format strings that take the app id; the store link is tried
	                // first, the web link only if no app opens it, and a toast appears when both
	                // fail.
	                intent.setData(Uri.parse(String.format(googleplaylink, googleplayappid)));
	                if (!StartActivity(intent))
	                {
	                    intent.setData(Uri.parse(String.format(googleplaywebUri, googleplayappid)));
	                    if (!StartActivity(intent))
	                        Toast.makeText(Settings.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
	                }                
			}        	
        });
        
        final ImageButton btnResetDefault = (ImageButton)findViewById(R.id.btnResetDefault);
    	btnResetDefault.setOnClickListener(new View.OnClickListener()
    	{
             @Override
             public void onClick(View v)
            {
                 try
                 {
                	 LocalConfigHelper confgHelp=new LocalConfigHelper(application);
                	 confgHelp.ClearAllFavourites();
         			 confgHelp.SetDefaultSettings();
         			 Toast.makeText(Settings.this, "Setting updated to default", Toast.LENGTH_SHORT).show();
         			 // Finishing and restarting with the same intent rebuilds the screen, so the
         			 // toggle shows the default values.
         			 finish();
         			 startActivity(getIntent());
                 }
                 catch(Exception e)
                 {
                	 Toast.makeText(Settings.this, "There was an error in updating settings to default", Toast.LENGTH_SHORT).show();
                 }
            }
    	});
    	final ImageButton btnUpdateConfig = (ImageButton)findViewById(R.id.btnUpdateConfig);    	
    	btnUpdateConfig.setOnClickListener(new View.OnClickListener()
    	{
             @Override
             public void onClick(View v)
            {
                 try
                 {
                     // Shown before the task starts; if starting throws, the catch hides it again,
                     // otherwise onPostExecute does.
                     ShowProgress.show();
                     new loadingTask().execute("");
                 }
                 catch (Exception e)
                 {
                	 ShowProgress.dismiss();
                	 Toast.makeText(Settings.this, "There was an error in updating configuration", Toast.LENGTH_SHORT).show();
                 }
            }
    	});
    	
    	final Button btnContact = (Button)findViewById(R.id.btnContact);
    	btnContact.setOnClickListener(new View.OnClickListener()
        { 
            @Override 
            public void onClick(View v)
            {  
              	Intent i = new Intent("fenvetor.distractedapp.com.UserFeedbackView");
              	startActivity(i);
            } 
        });
    	
    	final ImageButton btnRestore = (ImageButton)findViewById(R.id.btnRestore);
    	btnRestore.setOnClickListener(new View.OnClickListener()
        { 
            @Override 
            public void onClick(View v)
            {  
            	// Clears the in-memory inventory, then restarts this screen the same way reset
            	// does.
            	application.setInventory(null);
            	showToast("Your purchases restored");
        		finish();
        		startActivity(getIntent());      
            } 
        });
    }
    private void showToast(String message)
	{
	    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT); 
	    toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
	    toast.show();
	}
    /**
     * Clears the application state and initializes it again off the UI thread, in that order.
     */
    private class loadingTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... urls)
        {
           application.ClearAll();
           application.InitializeApp(Settings.this,true);           
           return "";
        }

        @Override
        protected void onPostExecute(String s)
        {
     	   // onPostExecute runs on the UI thread, so the dialog and toast are handled here rather
     	   // than in doInBackground; then a 25 by 25 logo download starts for every team in the
     	   // reloaded repository.
     	   ShowProgress.dismiss();
     	   Toast.makeText(Settings.this, "Configuration updated succesfully", Toast.LENGTH_SHORT).show();
	   				AppRepo tms = application.getAppRepo();
	   				ImageManager imgMngr = new ImageManager();
	   				for (Team t : tms.getAllTeams()) {
	   					imgMngr.download("", null, "",
	   							application, t.getKey(),
	   							ImageManager.ImageType.TeamLogo, null, 25, 25, 4);
	   				}
        }
    }
}
