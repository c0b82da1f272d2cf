/*
 * Lists a team's YouTube videos and fetches one more page from RssUtil each time the list is
 * scrolled to its end. The scroll listener sets the youTubeStart/youTubeEnd window and starts
 * loadingTask, whose result replaces videos. onPostExecute either builds the adapter from the
 * first page or appends the new page to it. loadingMore keeps a second request from starting while
 * one is pending, and loadfailed, set when a later page comes back empty, stops paging. Tapping a
 * row opens that video's id through a vnd.youtube URI.
 */
package fenvetor.distractedapp.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import fenvetor.distractedapp.com.adapter.YoutubeListAdapter;
import fenvetor.distractedapp.com.model.YoutubeModel;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.RssUtil;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

public class Youtube extends BaseActivity {

    private String currAppKey;

    private YoutubeListAdapter adapter;

    private Team curTeam;
    private AppRepo teams;

    /**
     * Holds only the most recently fetched page; the adapter keeps the rows already shown.
     */
    public ArrayList<YoutubeModel> videos;

    ListView lv1;

    /**
     * Page size, taken from the repository's new-article batch setting.
     */
    private int youTubeBatch;

    /**
     * Scrolling asks for another page only while the last visible position is at most this value.
     */
    private int youTubeMax;

    /**
     * Together with youTubeEnd, the positions passed to GetYoutubeVideos for the next page; start
     * counts from 1 here.
     */
    private int youTubeStart;

    private int youTubeEnd;

    /**
     * Set when a page after the first comes back null or empty; no further page is then requested.
     */
    private boolean loadfailed;

    ProgressDialog ShowProgress;
    boolean loadingMore;

    @Override
    protected int getLayoutResourceId(){
        return R.layout.youtube;
    }


    @Override
    protected View getRootLayoutView(){
        return findViewById(R.id.youtubelistView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.lv1 = (ListView) findViewById(R.id.youtubelistView);
        this.videos = new ArrayList<>();
        this.currAppKey = getIntent().getStringExtra("AppKey");
        String viewTitle = "YouTube Videos";

        this.teams = this.application.getAppRepo();
        if (!Utils.IsNullOrEmpty(this.currAppKey)){
            this.curTeam = this.teams.getTeam(this.currAppKey);

            HeaderBar hBar = (HeaderBar) this.findViewById(R.id.headerBar);
            hBar.setViewTitle(viewTitle);
            hBar.setTeamName(this.curTeam.getName());
            hBar.setBackgroundColor(this.curTeam.getTeamColor1());
            hBar.setTeamLogo(this.curTeam.getTeamLogo());
            hBar.loadHeaderBar();
        }

        youTubeBatch = this.teams.getNewArticleBatchNo();
        youTubeMax = this.teams.getNewArticleMax();
        // Replaced by the scroll listener before any fetch, since loadingTask is started only from
        // there.
        youTubeStart = 1;
        youTubeEnd = this.youTubeBatch;

        this.lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                //Open the selected video in the YouTube app
                String videoId = adapter.getItem(position).getId();
                // ACTION_VIEW with a vnd.youtube URI opens the id in an app that handles that
                // scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
                startActivity(intent);
                // Applies the given enter and leave animations to this screen switch.
                overridePendingTransition(R.anim.animation_leave, R.anim.animation_enter);

            }

        });

        this.lv1.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Requests a page only when the last visible position has reached the list end, no
                // request is pending, paging has not failed and the position is within youTubeMax.
                if (!loadfailed && (lastInScreen >= totalItemCount) && !loadingMore && lastInScreen <= youTubeMax) {
                    loadingMore = true;
                    // An empty list starts at 1; otherwise the page starts at lastInScreen.
                    // Example: first visible 3 with 8 visible gives 11, so with a batch of 10 the
                    // request covers 11 to 21.
                    if(lastInScreen == 0){
                        youTubeStart = 1;
                    }else{
                        youTubeStart = lastInScreen;
                    }
                    youTubeEnd = youTubeStart + youTubeBatch;

                    // Every page triggers its own fetch.
                    new loadingTask().execute("");
                }
            }

        });

        ShowProgress = ProgressDialog.show(this, "", "Loading. Please wait...", true);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View footerView =  inflater.inflate(R.layout.listfooter, null, false);

        // Non-selectable footer row, included in totalItemCount for the end-of-list check.
        this.lv1.addFooterView(footerView, null, false);

    }



    class loadingTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urls) {

            loadNews();
            return "";
        }

        private void loadNews() {
            RssUtil rssUtil = new RssUtil(application);
            // Runs off the UI thread and replaces videos with the page for the current start and
            // end.
            videos = rssUtil.GetYoutubeVideos(currAppKey, youTubeStart, youTubeEnd);
        }

        @Override
        protected void onPostExecute(String s) {
            // Cleared first so the next scroll to the end can request again, whether or not this
            // page had items.
            loadingMore = false;
            if (adapter == null) {
                // The first result builds the adapter whatever its size; later results are
                // appended instead.
                adapter = new YoutubeListAdapter(Youtube.this, videos, application, currAppKey);

                lv1.setAdapter(adapter);


            } else if(videos != null && videos.size() > 0){
                for (YoutubeModel vid : videos) {
                    adapter.Add(vid);
                }
                adapter.notifyDataSetChanged();
            }else {
                // An empty or null later page ends paging.
                loadfailed = true;
            }
            // Dismissed after every page; calls after the first dismissal have no visible effect.
            ShowProgress.dismiss();

        }
    }


}
