/*
 * Shows a team's videos as a list that grows as the user scrolls. The first time the list end is
 * reached with no videos held, loadingTask fetches videos through RssUtil on a background thread
 * and stores them in videos. That page and every later one are then cut from this local list by
 * setAdapter, using the youTubeStart/youTubeEnd window that the scroll listener sets. loadingMore
 * blocks new pages while one is pending, and loadfailed stops paging for good. Tapping a row hands
 * its VideoModel to VideoPlay through IntentHelper.
 */
package fenvetor.distractedapp.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import fenvetor.distractedapp.com.adapter.VideoListAdapter;
import fenvetor.distractedapp.com.model.VideoModel;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.IntentHelper;
import fenvetor.distractedapp.com.repository.RssUtil;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

public class Videos extends BaseActivity {

    private String currAppKey;

    private VideoListAdapter adapter;

    private Team curTeam;
    private AppRepo teams;

    /**
     * Filled once by loadingTask and then sliced page by page; its size also bounds the last page.
     */
    public List<VideoModel> videos;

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
     * Together with youTubeEnd, the start (inclusive) and end (exclusive) indexes into videos of
     * the page to add next.
     */
    private int youTubeStart;

    private int youTubeEnd;

    /**
     * Set once an append finds no items; after that the scroll listener never loads again.
     */
    private boolean loadfailed;

    ProgressDialog ShowProgress;
    /**
     * True from the moment a page is requested until setAdapter adds it.
     */
    boolean loadingMore;

    @Override
    protected int getLayoutResourceId(){
        return R.layout.video;
    }


    @Override
    protected View getRootLayoutView(){
        return findViewById(R.id.videolistView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.lv1 = (ListView) findViewById(R.id.videolistView);
        this.videos = new ArrayList<>();
        this.currAppKey = getIntent().getStringExtra("AppKey");
        String viewTitle = "Videos";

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

        this.youTubeBatch = this.teams.getNewArticleBatchNo();
        this.youTubeMax = this.teams.getNewArticleMax();
        // These starting values are replaced by the scroll listener before any page is fetched or
        // sliced.
        this.youTubeStart = 1;
        this.youTubeEnd = this.youTubeBatch;

        this.lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                //Open Video Play Activity
                IntentHelper.addObjectForKey(adapter.getItem(position), "postobj");
                // The tapped row's VideoModel has just been stored under "postobj", where
                // VideoPlay reads it back; the intent is resolved by its action string and carries
                // the team key.
                Intent i = new Intent("fenvetor.distractedapp.com.VideoPlay");
                i.putExtra("AppKey", currAppKey);
                startActivity(i);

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
                // Requests a page only when the last visible position has reached the end of the
                // list, no page is pending, paging has not failed and lastInScreen is still within
                // youTubeMax.
                if (!loadfailed && (lastInScreen >= totalItemCount) && !loadingMore && lastInScreen <= youTubeMax) {
                    loadingMore = true;
                    // With nothing on screen lastInScreen is 0, so paging starts from index 0.
                    if(lastInScreen == 0){
                        youTubeStart = 0;


                    }else{
                        // Indexes into videos count from 0, and lastInScreen counts the footer.
                        // Example: first visible 5 with 6 visible gives lastInScreen 11, so with a
                        // batch of 10 the next page is 10 to 20.
                        youTubeStart = lastInScreen - 1;
                    }
                    youTubeEnd = youTubeStart + youTubeBatch;

                    // Only an empty list triggers the network fetch; once videos are held, later
                    // pages come from the local list without another request.
                    if(videos.size() < 1){
                        new loadingTask().execute("");
                    }else{
                        setAdapter();
                    }

                }
            }

        });

        // The dialog stays up until setAdapter dismisses it after a page is handled.
        ShowProgress = ProgressDialog.show(this, "", "Loading. Please wait...", true);


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View footerView =  inflater.inflate(R.layout.listfooter, null, false);

        // The footer is added as a non-selectable row, so it counts in totalItemCount for the
        // end-of-list check.
        this.lv1.addFooterView(footerView, null, false);

    }


    protected void setAdapter(){
        // When start is at or past the list size nothing is added and loadingMore stays true, so
        // the scroll listener asks for no further pages.
        if(videos.size() > youTubeStart){
            // End is clamped to the list size. With 15 videos and a page of 10 to 20, only items
            // 10 to 14 are added.
            youTubeEnd = Math.min(youTubeEnd, videos.size());

            ArrayList<VideoModel> tempVids = new ArrayList<VideoModel>(videos.subList(youTubeStart, youTubeEnd));
            loadingMore = false;
            // The first page creates the adapter; later pages are appended to it.
            if (adapter == null) {
                adapter = new VideoListAdapter(this, tempVids, application, currAppKey);

                lv1.setAdapter(adapter);


            } else if((tempVids != null) && tempVids.size() > 0){
                for (VideoModel vid : tempVids) {
                    adapter.Add(vid);
                }
                adapter.notifyDataSetChanged();
            }else {
                // An empty slice marks the load as failed and halts paging.
                loadfailed = true;
            }
        }
        // Dismissed on every call, including when nothing was added.
        ShowProgress.dismiss();

    }

    class loadingTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urls) {

            // Runs off the UI thread and replaces videos with the list fetched for the current
            // start and end.
            loadNews();
            return "";
        }

        private void loadNews() {
            RssUtil rssUtil = new RssUtil(application);
            videos = rssUtil.GetVideos(currAppKey, youTubeStart, youTubeEnd);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread once the fetch is done, so the adapter and list view are only
            // touched there.
            setAdapter();

        }
    }

}
