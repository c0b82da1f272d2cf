/*
 * Activity that streams a team's tracks, or one live radio entry, through a single MediaPlayer.
 * onCreate builds the musics list from the MusicType extra, wires the play, previous and next
 * buttons and starts the first item with playSong. playSong resets the player and prepares it
 * asynchronously. onPrepared then records the duration, starts playback and begins the one-second
 * seek bar refresh. The buttons and setMusic share curMusic and totalMusics to track the current
 * index and the list size, and the player is stopped and released in onDestroy.
 */
package fenvetor.distractedapp.com;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import fenvetor.distractedapp.com.model.MusicModel;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.Team;

public class MusicView extends BaseActivity implements View.OnTouchListener, 
	MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{

	private ImageButton buttonPlayPause;
	private SeekBar seekBarProgress;
	private MediaPlayer mediaPlayer;
	/**
	 * Track length read in onPrepared. It stays 0 until the first track is prepared and is the
	 * base for the seek and progress percentages.
	 */
	private int mediaFileLengthInMilliseconds;
	private final Handler handler = new Handler();
	private ImageView imgbackGround;
	private Team curTeam;
	private ArrayList<MusicModel>  musics;
	private int curMusic;
	private int totalMusics;
	private AppRepo teams;
	private String _musicType;

    @Override
    protected int getLayoutResourceId(){
        return R.layout.teammusic;
    }

    @Override
    protected View getRootLayoutView() {
        return findViewById(R.id.rootMusic);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

		String currAppKey = getIntent().getStringExtra("AppKey");	
		_musicType = getIntent().getStringExtra("MusicType");		
		
		teams = application.getAppRepo();
		
		imgbackGround =(ImageView) findViewById(R.id.imgMusic);
		
		curTeam = teams.getTeam(currAppKey);
				
		if (curTeam.getTeamLogo()!=null)
			imgbackGround.setImageBitmap(curTeam.getTeamLogo());

		HeaderBar hBar = (HeaderBar) findViewById(R.id.headerBar);
		
		hBar.setViewTitle("Music & Radio");
		hBar.setTeamName(curTeam.getName());
		hBar.setBackgroundColor(curTeam.getTeamColor1());
		hBar.setTeamLogo(curTeam.getTeamLogo());
		hBar.loadHeaderBar();
		
		seekBarProgress = (SeekBar) findViewById(R.id.seekbarMusic); 
		seekBarProgress.setMax(99);
		seekBarProgress.setOnTouchListener(this);
		
		// Any MusicType other than "Music" plays a one-entry list holding the team's live radio
		// URL.
		if (_musicType.equals("Music"))
		{
			musics = curTeam.getMusic();	
		}
		else
		{
			MusicModel ms = new MusicModel();
			ms.setName("Live Radio");
			ms.setUrl(curTeam.getRadioLiveUrl());
			musics = new ArrayList<MusicModel>();
			musics.add(ms);
		}
		
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		buttonPlayPause = (ImageButton) findViewById(R.id.imgPlay);
		buttonPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handlePlayClick();
			}
		});
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.imgPrev);
		prevButton .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Previous wraps from the first track to the last. playSong gets the new index
				// before curMusic is updated to it.
				if (curMusic>0)
				{
					playSong(curMusic-1);	
					curMusic = curMusic-1;
				}
				else
				{
					playSong(totalMusics-1);
					curMusic= totalMusics-1;
				}
			}
		});
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.imgNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Next wraps from the last track back to the first, e.g. with 3 tracks index 2
				// moves to 0.
				if (curMusic< totalMusics-1)
				{
					playSong(curMusic+1);
					curMusic =curMusic+1;
				}
				else
				{
					playSong(0);
					curMusic =0;
				}
			}
		});

		Handler myHandler = new Handler();
		Runnable myRunnable = new Runnable(){

			@Override
			public void run() {
				if (totalMusics==1& curMusic==0)
				{
					handlePlayClick();
				}
			}
		};

		curMusic = 0;
		// totalMusics must be set before playSong, since setMusic uses it to enable or disable the
		// previous and next buttons.
		totalMusics = musics.size();
		playSong(curMusic);
	}	
	
	@Override 
	public void onDestroy()
	{
		super.onDestroy();
		// Stops and releases the player after the base teardown. The player cannot be used again
		// after release.
		mediaPlayer.stop();
		mediaPlayer.release();
	}
	
	public void playSong(int songIndex) {
		try 
		{			
			// reset returns the player to its idle state so a new data source can be set even
			// while another track plays or prepares. Playback itself starts later in onPrepared.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(musics.get(songIndex).getUrl());
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
			
			buttonPlayPause.setImageResource(R.drawable.pause2);
			setMusic(songIndex);
		    primarySeekBarProgressUpdater();
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	  public void onPrepared(MediaPlayer play) {
	    
	    mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
	    mediaPlayer.start();
	    primarySeekBarProgressUpdater();
	  }
	 
	  public void handlePlayClick() 
	  {
		  // Toggles between pause and resume and swaps the button icon to match. Resuming restarts
		  // the seek bar refresh loop, which stops while paused.
		  if(mediaPlayer.isPlaying()) 
		  {
			  if (mediaPlayer != null) 
			  {
	            mediaPlayer.pause();
	            buttonPlayPause.setImageResource(R.drawable.play2);
	          }
	      } 
		  else 
		  {
		        if (mediaPlayer != null) 
		        {
		   
		          mediaPlayer.start();          
		          buttonPlayPause.setImageResource(R.drawable.pause2);
		          primarySeekBarProgressUpdater();
		        }
	      }
   }
	  
	 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v.getId() == R.id.seekbarMusic)
		{
			if(mediaPlayer.isPlaying())
			{
				SeekBar sb = (SeekBar)v;
				// Seeks only while playing. The target is the track length in hundredths times the
				// bar's progress, e.g. a length of 200000 ms and progress 50 give 2000 * 50 =
				// 100000 ms. Returning false lets the seek bar handle the touch too.
				int playPositionInMilliseconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
				mediaPlayer.seekTo(playPositionInMilliseconds);
			}
		}
		return false;
	}

	@Override 
	public void onCompletion(MediaPlayer mp) {
		
		buttonPlayPause.setImageResource(R.drawable.play2);
	}	 
	  
	@Override 
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		// percent is the buffered share of the stream, shown as the seek bar's secondary progress.
		seekBarProgress.setSecondaryProgress(percent);
	}
    
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		showToast("There was errror in streaming music");
		// Resets the player after showing the message. Returning false makes MediaPlayer call
		// onCompletion, which switches the button back to the play icon.
		mp.reset();
	    return false;
	  }
	
	
	private void showToast(String message)
	{
	    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	    toast.show();

	}
	
	
	/**
	 * Reschedules itself every second, but only while playing. After a pause the loop ends until
	 * play or onPrepared calls it again (playSong's call comes before the player is prepared).
	 */
	private void primarySeekBarProgressUpdater() 
	{
		try
		{
	        // Sync the seek bar with playback, refreshing every second while playing

	        float curPosition = mediaPlayer.getCurrentPosition();
	        
			// Float division gives the played share as a percentage, e.g. 30000 of 120000 ms sets
			// progress 25.
			seekBarProgress.setProgress((int) ((curPosition/ mediaFileLengthInMilliseconds)*100f)); 

			if (mediaPlayer.isPlaying()) 
			{
				Runnable notification = new Runnable() {
					public void run() {
					  primarySeekBarProgressUpdater();	
					}
				};				
				handler.postDelayed(notification, 1000);	
			}		   
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void setMusic(int index)
	{
		MusicModel ms =musics.get(index);
		TextView musicName = (TextView)findViewById(R.id.txtMusicName);
		musicName.setText(ms.getName());
		
		TextView musicUrl = (TextView)findViewById(R.id.txtMusicUrl);
		musicUrl.setText(ms.getUrl());
		
		ImageView prevButton = (ImageView) findViewById(R.id.imgPrev);
		ImageView nextButton = (ImageView) findViewById(R.id.imgNext);
		
		// The previous button is disabled on the first track and next on the last. The seek bar is
		// then cleared and given a range of 100 for the new track.
		if (index==0)
			prevButton.setEnabled(false);
		else
			prevButton.setEnabled(true);
		
		if (index==totalMusics-1)
			nextButton.setEnabled(false);
		else
			nextButton.setEnabled(true);
		
		seekBarProgress.setProgress(0);
		seekBarProgress.setSecondaryProgress(0);
		seekBarProgress.setMax(100);
	}
}
