/*
 * Binds the items of a parsed RSS Feed to rows of a list, one title, date, author and image per
 * row. The constructor caches the layout inflater and, when an app key is given, looks up that
 * key's Team in the app repository. getView reuses row views through a ViewHolder stored in the
 * view's tag and fills the text fields. It then shows the team logo, or asks the feed's
 * ImageManager to download one. Finally it downloads either a cheerleader or a news image into the
 * same ImageView, depending on the local settings.
 */
package fenvetor.distractedapp.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.R;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

import rssparser.profootball.distractedapp.com.Feed;
import rssparser.profootball.distractedapp.com.FeedImageSource;
import rssparser.profootball.distractedapp.com.ImageManager;
import rssparser.profootball.distractedapp.com.Item;
import rssparser.profootball.distractedapp.com.MediaContent;
import rssparser.profootball.distractedapp.com.MediaThumbnail;

public class NewsListAdapter extends BaseAdapter 
{
	private Activity activity;
	private Feed data   ;
	/**
	 * Static, so every new adapter overwrites it with the inflater of the activity passed last.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Points at the holder of whichever row getView bound most recently; each call reassigns it.
	 */
	private ViewHolder holder;

	private GlobalApp _application;
	/**
	 * Stays null when the app key is empty or the repository has no team for it.
	 */
	private Team _curTeam;
	private String _appKey;


	public NewsListAdapter(Activity a,Feed d, GlobalApp application, String appKey) 
	{
		activity = a;
		data = d;

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_application = application;
		_appKey = appKey;
		if(!Utils.IsNullOrEmpty(_appKey)){
			_curTeam  = _application.getAppRepo().getTeam(_appKey);
		}
	}

	/**
	 * Appends straight to the feed, so the feed must not be null here, though getCount tolerates a
	 * null feed.
	 */
	public void Add(Item i)
	{
		data.addItem(i);
	}

	@Override
	public int getCount() 
	{
		// A null feed yields zero rows.
		return data!=null?data.getItemCount():0;
	}

	public Item getItem(int position) 
	{
		return data.getItem(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The row ID is just the position, so IDs shift when items are inserted ahead of a row.
		return position;
	}

	/**
	 * Public and overridable, this decides which media element supplies the row image URL.
	 * Returning MediaContent means the None check in getView passes and the MediaContent branch is
	 * taken.
	 */
	public FeedImageSource getImageSource()
	{
		return FeedImageSource.MediaContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi = convertView;
		// Only a fresh row is inflated and wired up; a recycled row brings its ViewHolder in its
		// tag, which skips the findViewById and typeface work.
		if(convertView==null)
		{

			vi = inflater.inflate(R.layout.row, null);

			holder = new ViewHolder();

			holder.title = (TextView)vi.findViewById(R.id.title);
			holder.author = (TextView)vi.findViewById(R.id.author);
			holder.date = (TextView)vi.findViewById(R.id.time);
			holder.title.setTypeface(_application.getFontRegular());
			holder.author.setTypeface(_application.getFontRegular());
			holder.date.setTypeface(_application.getFontRegular());

			holder.image = (ImageView)vi.findViewById(R.id.thumb);

			vi.setTag(holder);
		}
		else
			holder = (ViewHolder)vi.getTag();

		Bitmap logo = BitmapFactory.decodeResource(_application.getResources(),
				R.drawable.profootballicon);
		// Stays empty when the chosen media element is missing from the item.
		String url ="";

		Item item = data.getItem(position);

		// Titles over 200 characters keep their first 200 and gain "....", so a 250-character
		// title shows as 204 characters.
		if (!Utils.IsNullOrEmpty(item.getCleanTitle()) && item.getCleanTitle().length() > 200)
		{
			holder.title.setText(item.getCleanTitle().substring(0,200)+"....");
		}else{
			holder.title.setText(item.getCleanTitle());
		}
		if(item.getPubDate() !=null){
			try {				
				// Formats with the device's default locale and time zone; on an exception the date
				// view keeps whatever text it already had.
				SimpleDateFormat outformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				holder.date.setText(outformatter.format(item.getPubDate()));				
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else{
			// Cleared explicitly because a recycled row may still show the previous item's date.
			holder.date.setText("");
		}
		holder.author.setText(item.getAuthor());	
		FeedImageSource imageSource = getImageSource();
		if (imageSource != FeedImageSource.None)
		{
			switch (imageSource) 
			{
			case MediaContent:
				MediaContent mc = item.getMediaContent();
				if(mc!=null)
				{
					url = mc.getUrl();
				}
				break;
			case MediaThumbnail:
				MediaThumbnail mt = item.getMediaThumbnail();
				if(mt!=null)
				{
					url = mt.getUrl();
				}
				break;
			default:
				break;
			}
		
			// A logo already held by the Team is shown at once; otherwise, if there is an app key,
			// the ImageManager is asked for a team-logo image instead.
			if(_curTeam != null && _curTeam.getTeamLogo() !=null){
				holder.image.setImageBitmap(_curTeam.getTeamLogo());
			}else if(!Utils.IsNullOrEmpty(_appKey)){
				//fetch team image from rss
				data.getImageManager().download("", holder.image, "", _application,_appKey, ImageManager.ImageType.TeamLogo, item,
						25, 25, 4);
			}
			// The image below goes into the same ImageView as the logo, so it is requested after
			// it; in cheerleader mode the row position, as a string, is passed where the news URL
			// otherwise goes.
			LocalConfigHelper config = new LocalConfigHelper(_application);
			//If cheerleader mode is on then show cheerleaders image
			if(config.GetSettings().getCheerLeaderMode()){
				data.getImageManager().download(Integer.toString(position), holder.image, item.getTitle(), _application, _appKey,ImageManager.ImageType.CheerLeader, item,50,50,3);		
			}else{
				data.getImageManager().download(url, holder.image, item.getTitle(), _application, _appKey,ImageManager.ImageType.News, item ,50,50,3);
			}		
		}
					
		return vi;
	}

	public static class ViewHolder
	{
		public TextView detail;
		public TextView title;
		public ImageView image;
		public TextView date;	
		public TextView author;		
	}
}
