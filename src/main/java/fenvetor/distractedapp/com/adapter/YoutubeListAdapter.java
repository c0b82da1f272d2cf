/*
 * Binds YouTube video entries to list rows showing the title, update date, uploader, duration and
 * a thumbnail. The constructor creates its own ImageManager and resolves the Team when the app key
 * is non-empty. getView inflates a row only when none is recycled and caches its views in a
 * ViewHolder tag. It fills the text fields and converts the duration to display form. It picks a
 * thumbnail URL and shows the team logo before starting the thumbnail download.
 */
package fenvetor.distractedapp.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.R;
import fenvetor.distractedapp.com.model.YoutubeModel;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

import rssparser.profootball.distractedapp.com.FeedImageSource;
import rssparser.profootball.distractedapp.com.ImageManager;

public class YoutubeListAdapter extends BaseAdapter {
	private Activity activity;
	private List<YoutubeModel> data   ;
	private ImageManager imgManager;
	private static LayoutInflater inflater = null;	
	private ViewHolder holder;
	private GlobalApp _application;
	private Team _curTeam;
	private String _appKey;
	
	public YoutubeListAdapter(Activity a,ArrayList<YoutubeModel> videos, GlobalApp application,String appKey) {
		activity = a;
		data = videos;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_application = application;
		_appKey = appKey;		
		imgManager = new ImageManager();		
		if(!Utils.IsNullOrEmpty(_appKey)){
			_curTeam  = _application.getAppRepo().getTeam(_appKey);
		}	
	}
	/**
	 * Appends to the backing list, which must not be null here even though getCount tolerates
	 * null.
	 */
	public void Add(YoutubeModel item)
	{
		data.add(item);
	}

	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}

	@Override
	public YoutubeModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 
	public FeedImageSource getImageSource()
	{
		return FeedImageSource.MediaContent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row carries its ViewHolder in the tag, which skips the lookups and typeface
		// setup; the duration view keeps its layout font.
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.youtuberow, null);
			holder = new ViewHolder();
			holder.title = (TextView)vi.findViewById(R.id.title);
			holder.author = (TextView)vi.findViewById(R.id.author);
			holder.date = (TextView)vi.findViewById(R.id.time);
			holder.duration = (TextView)vi.findViewById(R.id.duration);
			holder.image = (ImageView)vi.findViewById(R.id.thumb);
			holder.title.setTypeface(_application.getFontRegular());
			holder.author.setTypeface(_application.getFontRegular());
			holder.date.setTypeface(_application.getFontRegular());
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder)vi.getTag();		
		
		YoutubeModel vid = data.get(position);
		
		holder.title.setText(vid.getTitle());
		// The update value is shown as the raw string from the model, with no date formatting.
		if(vid.getUpdated() != null){
			holder.date.setText(vid.getUpdated());
		}
		else
			holder.date.setText("");
		
		holder.author.setText(vid.getUploader());	
		if(!Utils.IsNullOrEmpty(vid.getDuration())){
			// The duration string is read as whole seconds and scaled to milliseconds, so "95"
			// becomes 95000 before formatting; a non-numeric value throws NumberFormatException.
			long durn = Long.parseLong(vid.getDuration())*1000;
			holder.duration.setText(Utils.GetStringDuration(durn));
		}
		else
			holder.duration.setText("");
		
		// The high-quality thumbnail is preferred, with the standard one as a fallback when it is
		// empty; getThumbnail must not return null.
		String thumbNailUrl = vid.getThumbnail().getHqDefault();
		
		if (Utils.IsNullOrEmpty(thumbNailUrl))
			thumbNailUrl = vid.getThumbnail().getSqDefault();
		
		// The logo acts as the image until the thumbnail download supplies one.
		if(_curTeam != null && _curTeam.getTeamLogo() !=null){
			holder.image.setImageBitmap(_curTeam.getTeamLogo());
		} 
		// With no URL from either thumbnail field, no download is started.
		if(!Utils.IsNullOrEmpty(thumbNailUrl)){		
			imgManager.download(thumbNailUrl, holder.image, "", _application, _appKey, ImageManager.ImageType.News,null,50,50,3);				
		}		
		return vi;
	}
	
	public static class ViewHolder
	{
		public TextView title;
		public ImageView image;
		public TextView date;	
		public TextView author;	
		public TextView duration;	
	}
}
