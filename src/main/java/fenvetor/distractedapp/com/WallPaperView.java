/*
 * Shows a team's wallpaper images in a grid. onCreate fills the header bar when an app key is
 * given, shows a progress dialog and starts loadingTask. The task fetches the list of image URLs
 * through RssUtil off the UI thread. Back on the UI thread it hands them, with the default
 * display, to an ImageAdapter for the grid and then dismisses the dialog. Tapping an image stores
 * its URL under "imageUrl" through IntentHelper and starts the image display screen with the same
 * app key.
 */
package fenvetor.distractedapp.com;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import fenvetor.distractedapp.com.adapter.ImageAdapter;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.IntentHelper;
import fenvetor.distractedapp.com.repository.RssUtil;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

public class WallPaperView extends BaseActivity {
    private String currAppKey;

    private Team curTeam;
    private AppRepo teams;

    ProgressDialog ShowProgress;

    GridView gridview;

    /**
     * Image URLs from the fetch; the grid adapter and the click handler both index into it by
     * position.
     */
    ArrayList<String> images;

    @Override
    protected int getLayoutResourceId(){
        return R.layout.wallpaperview;
    }

    @Override
    protected View getRootLayoutView(){
        return findViewById(R.id.rootWallpaperview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //Get the current App key
        this.currAppKey = getIntent().getStringExtra("AppKey");
        String viewTitle = "Wall Papers";

        //Get the selected application
        if (!Utils.IsNullOrEmpty(this.currAppKey)){
            this.teams = this.application.getAppRepo();
            this.curTeam = this.teams.getTeam(this.currAppKey);

            HeaderBar hBar = (HeaderBar) this.findViewById(R.id.headerBar);
            hBar.setViewTitle(viewTitle);
            hBar.setTeamName(this.curTeam.getName());
            hBar.setBackgroundColor(this.curTeam.getTeamColor1());
            hBar.setTeamLogo(this.curTeam.getTeamLogo());
            hBar.loadHeaderBar();
        }

        this.gridview = (GridView) findViewById(R.id.gridview);

        this.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                //Open Image Display Screen
                IntentHelper.addObjectForKey(images.get(position), "imageUrl");
                // The tapped URL has just been stored under "imageUrl" for the display screen; the
                // intent is resolved by its action string and carries the team key.
                Intent i = new Intent("fenvetor.distractedapp.com.DisplayImageView");
                i.putExtra("AppKey", currAppKey);
                startActivity(i);

            }

        });

        // Shown before the task starts; onPostExecute dismisses it after the adapter is set.
        ShowProgress = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        new loadingTask().execute("");

    }

    class loadingTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urls) {

            loadNews();
            return "";
        }

        private void loadNews() {
            RssUtil rssUtil = new RssUtil(application);
            // Runs off the UI thread; the grid reads images only after onPostExecute has given it
            // the adapter.
            images = rssUtil.GetWallPaperImages(currAppKey);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the grid gets its adapter only after images has been
            // assigned.
            gridview.setAdapter(new ImageAdapter(WallPaperView.this, images, application, currAppKey,
                    getWindowManager().getDefaultDisplay()));
            ShowProgress.dismiss();
        }
    }


}
