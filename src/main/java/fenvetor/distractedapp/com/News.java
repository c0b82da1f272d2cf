/*
 * Activity listing items of one feed type for a team, loaded in batches through RssUtil. A
 * background loadingTask fetches articles newsArticleStart to newsArticleEnd into feed. Then, on
 * the UI thread, it creates the list adapter on the first load or appends the new items. For Blog
 * one load runs from onCreate; for other types a footer row is added and the scroll listener
 * starts each load when the visible rows reach the list end, up to newsArticleMax. loadingMore
 * stops overlapping loads, and the progress dialog shown in onCreate is dismissed after each load.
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

import fenvetor.distractedapp.com.adapter.NewsListAdapter;
import fenvetor.distractedapp.com.model.NewsType;
import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.IntentHelper;
import fenvetor.distractedapp.com.repository.RssUtil;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

import rssparser.profootball.distractedapp.com.Feed;
import rssparser.profootball.distractedapp.com.Item;

public class News extends BaseActivity {
	
	private Feed feed = new Feed();
	private NewsListAdapter adapter;
	ListView lv1;
	private String currAppKey;
	private NewsType newsType;
	private Team curTeam;
	private AppRepo teams;
	/**
	 * Batch size and maximum article number come from AppRepo. Start and end give the range
	 * requested by the next load, beginning at 1 to the batch size.
	 */
	private int newsArticleBatch;
	private int newsArticleStart;
	private int newsArticleEnd;
	private int newsArticleMax;
	ProgressDialog ShowProgress ;
	boolean loadingMore ;

    @Override
    protected int getLayoutResourceId(){
        return R.layout.news;
    }

    @Override
    protected View getRootLayoutView() {
        return findViewById(R.id.listView1);
    }
	
    class loadingTask extends AsyncTask <String, Void, String>
    {
	    @Override
	    protected String doInBackground(String... urls) 
	    {    	
	    	loadNews();
	    	return "";
	    }
	    
	    private void loadNews()
	    {
	        RssUtil rssUtil = new RssUtil(application);     
	        
	        // Replaces the shared feed field in the background; onPostExecute reads it after this
	        // returns.
	        feed =  rssUtil.GetFeed(newsType, currAppKey, newsArticleStart, newsArticleEnd );	      

	    }

	    @Override
	    protected void onPostExecute(String s) 
	    {
	    	loadingMore = false;
	    	// The first load creates the adapter from the whole feed. Later loads append each item
	    	// and refresh the list only when the feed has items.
	    	if (adapter ==null)
	    	{		        
		        adapter = new NewsListAdapter (News.this,feed, application, currAppKey);
		        lv1.setAdapter(adapter);
	    	}	
	    	else
	    	{
	    		if (feed!=null)
	    		{
	    			if (feed.getItemCount()>0 )
	    			{
			    		for (Item itm: feed.getItems())	    		
			    		{
			    			adapter.Add(itm);
			    		}
	    				adapter.notifyDataSetChanged();
	    			}
	    		}		 
	    	}
	    	// Dismissed after every load, including the ones started from scrolling.
	    	ShowProgress.dismiss()	;
	    }
    }  

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	    
				
		 lv1 = (ListView) findViewById(R.id.listView1);
		 currAppKey = getIntent().getStringExtra("AppKey");	
		 String newsT = getIntent().getStringExtra("NewsType");
		 // valueOf throws if the NewsType extra does not name a NewsType constant.
		 newsType = NewsType.valueOf(newsT);    
		 String viewTitle = "";
		 
		//Set title of the view
		switch (newsType)
		{
			case News:  	        	
				viewTitle = "News";
				break;
			case Blog: 	        	
				viewTitle = "Blog";
				break;
			case Twitter: 	        	
				viewTitle = "Twitter";
				break;
			case Facebook: 	        	
				viewTitle = "Facebook";
				break;
			case WebNews: 	        	
				viewTitle = "Web News";
				break;
			default:
				break;					
		}
	   			 
		 teams = application.getAppRepo();
		 
		//Show header
		if (!Utils.IsNullOrEmpty(currAppKey))
		{
			// The header bar is set up only when an app key is given; otherwise curTeam stays
			// null.
			curTeam = teams.getTeam(currAppKey);
		
			HeaderBar hBar = (HeaderBar) findViewById(R.id.headerBar);
			
			hBar.setViewTitle(viewTitle);
			hBar.setTeamName(curTeam.getName());
			hBar.setBackgroundColor(curTeam.getTeamColor1());
			hBar.setTeamLogo(curTeam.getTeamLogo());
			hBar.loadHeaderBar(); 
		}
		
		 
		 newsArticleBatch =teams.getNewArticleBatchNo();
		 newsArticleMax =teams.getNewArticleMax();
		 newsArticleStart = 1;
		 newsArticleEnd = newsArticleBatch;
		 
		 lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// The tapped item is stored under the key postobj for the next activity, and
	            	// the position is passed as a string.
	            	IntentHelper.addObjectForKey(adapter.getItem(position),"postobj");	        
	                Intent i = new Intent("fenvetor.distractedapp.com.NewsView");
	                i.putExtra("AppKey", currAppKey);
	                i.putExtra("NewsType", newsType);
	                i.putExtra("Position",Integer.toString(position));
	                
	                startActivity(i);
	            }
	        });
		 
		 lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
			    @Override  
			    public void onScrollStateChanged(AbsListView view, int scrollState) 
		    	{
			    }

			    @Override
			    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		    	{
			    	if (newsType != NewsType.Blog)
			    	{
				       // Loads the next batch when the row after the last visible one reaches the
				       // item count, no load is running and that row is within the maximum. For
				       // example, batch 10 and lastInScreen 25 request articles 25 to 35.
				       int lastInScreen = firstVisibleItem + visibleItemCount;
				       if((lastInScreen >= totalItemCount) && !(loadingMore)&& lastInScreen <=newsArticleMax)
				        {
				        	loadingMore = true;
				        	newsArticleStart = lastInScreen;
				        	newsArticleEnd = newsArticleStart + newsArticleBatch;
				        	new loadingTask().execute("");
				        } 
			    	}
			    }
			});
		 
		 ShowProgress = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		 
	      if (newsType != NewsType.Blog)
	      {
		      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			  View footerView =  inflater.inflate(R.layout.listfooter, null, false);
			  // The footer is added with no data and is not selectable.
			  lv1.addFooterView(footerView, null, false);
	      }
	      else
	      {
	         // Blog feeds load once here and are excluded from scroll loading.
	         new loadingTask().execute("");
	      }
	}
}
