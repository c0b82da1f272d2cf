/*
 * Binds a list of VideoModel objects to rows that show only a thumbnail. The constructor creates
 * this adapter's own ImageManager and looks up the Team for a non-empty app key. getView reuses
 * rows through a ViewHolder tag. It shows the team logo when one is cached, then requests a
 * thumbnail for the video URL.
 */
package fenvetor.distractedapp.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.R;
import fenvetor.distractedapp.com.model.VideoModel;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

import rssparser.profootball.distractedapp.com.FeedImageSource;
import rssparser.profootball.distractedapp.com.ImageManager;

public class VideoListAdapter extends BaseAdapter {
	private Activity activity;
	private List<VideoModel> data   ;
	private ImageManager imgManager;
	private static LayoutInflater inflater = null;	
	private ViewHolder holder;
	
	private GlobalApp _application;
	private Team _curTeam;
	private String _appKey;

	public VideoListAdapter(Activity a,ArrayList<VideoModel> videos,GlobalApp application, String appKey) {		
		activity = a;
		data = videos;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_application = application;
		_appKey = appKey;
		// A separate ImageManager per adapter, not one taken from a feed.
		imgManager = new ImageManager();
		if(!Utils.IsNullOrEmpty(appKey)){
			_curTeam = _application.getAppRepo().getTeam(appKey);
		}
	}
	
	public void Add(VideoModel item)
	{
		data.add(item);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows; Add and getItem need a non-null list.
		return data!=null?data.size():0;
	}

	@Override
	public VideoModel getItem(int position) {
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
		if(convertView==null)
		{
			vi = inflater.inflate(R.layout.videorow, null);
			holder = new ViewHolder();
			holder.image = (ImageView)vi.findViewById(R.id.thumb);
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder)vi.getTag();
		
		VideoModel vid = data.get(position);
		String videoUrl = vid.getVideoUrl();
	
		// The cached logo is set first, so it shows until the thumbnail download delivers an
		// image.
		if(_curTeam != null && _curTeam.getTeamLogo() !=null){
			holder.image.setImageBitmap(_curTeam.getTeamLogo());
		} 
		// An empty URL skips the download, leaving the logo or whatever image the recycled row
		// already had.
		if(!Utils.IsNullOrEmpty(videoUrl) ){
			imgManager.download(videoUrl, holder.image, "", _application, _appKey, ImageManager.ImageType.Videothumbnail, null ,200,200,1);
		}  		
		return vi;
	}
	
	public static class ViewHolder
	{
		public ImageView image;		
	}
}
