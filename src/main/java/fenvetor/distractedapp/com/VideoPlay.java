/*
 * Plays one video chosen on another screen. init reads the VideoModel stored under "postobj" in
 * IntentHelper and the team key from the "AppKey" extra, and setUI then uses both. setUI fills the
 * header bar from the team when a key is given. It then streams the model's video URL in a
 * VideoView with playback controls, or shows a short toast when the URL is null or empty. After a
 * configuration change the layout is inflated again and setUI runs once more against the new
 * views.
 */
package fenvetor.distractedapp.com;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import fenvetor.distractedapp.com.model.VideoModel;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.IntentHelper;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

public class VideoPlay extends BaseActivity {

    private String currAppKey;
    private VideoModel video;

    private Team curTeam;
    private AppRepo teams;

    @Override
    protected int getLayoutResourceId(){
        return R.layout.videoplay;
    }

    @Override
    protected View getRootLayoutView(){
        return findViewById(R.id.rootvideoplayview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // init must run first, since setUI reads the video and key that init sets.
        init();
        setUI();
    }

    //Initialize Class Members
    private void init(){
        // Reads the object that Videos stores under this key just before it starts this screen;
        // the cast assumes a VideoModel was stored there.
        this.video = (VideoModel) IntentHelper.getObjectForKey("postobj");
        this.currAppKey = getIntent().getStringExtra("AppKey");

    }

    //Set User Interface
    private void setUI(){
        if (!Utils.IsNullOrEmpty(this.currAppKey)){
            this.teams = this.application.getAppRepo();
            this.curTeam = this.teams.getTeam(this.currAppKey);

            HeaderBar hBar = (HeaderBar) this.findViewById(R.id.headerBar);
            hBar.setViewTitle("");
            hBar.setTeamName(this.curTeam.getName());
            hBar.setBackgroundColor(this.curTeam.getTeamColor1());
            hBar.setTeamLogo(this.curTeam.getTeamLogo());
            hBar.loadHeaderBar();
        }

        //Get Video URL
        String videoUrl = this.video.getVideoUrl();

        if(!Utils.IsNullOrEmpty(videoUrl)){
            //Get Video View
            VideoView videoView = (VideoView)findViewById(R.id.videoView);
            //Create media controller
            MediaController mc = new MediaController(this);
            // The controller is anchored to the video view for placement and drives that view as
            // its media player, so its play, pause and seek buttons act on it.
            mc.setAnchorView(videoView);
            mc.setMediaPlayer(videoView);
            //get video url
            Uri video = Uri.parse(videoUrl);
            //Initialize Media component of Video View
            videoView.setMediaController(mc);
            videoView.setVideoURI(video);
            videoView.start();

        }else{
            Toast.makeText(this, "Can not play this video", Toast.LENGTH_SHORT).show();
        }

    }

    // Change UI according to configuration changes (orientation or device)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces every view, so setUI is called to refill the header
        // and attach a new player to the new VideoView.
        setContentView(R.layout.videoplay);
        setUI();

    }
}
