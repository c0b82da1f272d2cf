/*
 * Shows a splash layout while the app data loads in a background task. A timer thread finishes the
 * splash and opens Home once loading is done and either five seconds of untouched time have passed
 * or the user has touched the screen. The two volatile flags are the only link between the task,
 * the touch handler and the thread.
 */
package fenvetor.distractedapp.com;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.Team;

import rssparser.profootball.distractedapp.com.ImageManager;

public class SplashScreen extends Activity
{

		protected volatile boolean _active = true;
		protected int _splashTime = 5000; // time to display the splash
											// screen in ms
		volatile boolean _loadcomplete;
		GlobalApp globalapp;
		Thread splashThread;

		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.splash);
			globalapp = new GlobalApp();
			splashThread = new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						int waited = 0;
						try
						{
							// Keeps waiting while loading is unfinished, or while untouched and
							// under the time. For example, loading done at 1200 ms without a touch
							// still waits to 5000 ms, but a touch lets the loop end as soon as
							// loading is done.
							while (!_loadcomplete || (_active && (waited < _splashTime)))
							{
								sleep(100);
								if (_active)
								{
									// Time stops counting after a touch, so waited never reaches
									// the limit that way; only _loadcomplete ends the loop then.
									waited += 100;
								}
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					finally
					{

						// In finally so Home opens even if the sleep is interrupted.
						finish();
						startActivity(new Intent("fenvetor.distractedapp.com.Home"));
					}
				}
			};
			splashThread.start();
			globalapp.InitializeApp(this,false);
			new loadingTask().execute("");
		}

		
		@Override
		protected void onResume()
		{
			super.onResume();
		}
		private class loadingTask extends AsyncTask<String, Void, String>
	    {
	        @Override
	        protected String doInBackground(String... urls)
	        {
	           globalapp.ClearAll();
	           globalapp.InitializeApp(SplashScreen.this,true);           
	           return "";
	        }
	        @Override
	        protected void onPostExecute(String s)
	        {
	     	   // Set before the logo downloads start, so the thread can move on without waiting
	     	   // for them.
	     	   _loadcomplete = true;
		   				AppRepo tms = globalapp.getAppRepo();
		   				ImageManager imgMngr = new ImageManager();
		   				for (Team t : tms.getAllTeams()) {
		   					imgMngr.download("", null, "",
		   							globalapp, t.getKey(),
		   							ImageManager.ImageType.TeamLogo, null, 25, 25, 4);
		   				}
	        }
	    }

		/**
		 * Processes splash screen touch events
		 */
		@Override
		public boolean onTouchEvent(MotionEvent evt)
		{
			if (evt.getAction() == MotionEvent.ACTION_DOWN)
			{
				_active = false;
			}
			return true;
		}
	}
