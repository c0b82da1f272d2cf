package fenvetor.distractedapp.com.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import fenvetor.distractedapp.com.GlobalApp;

import rssparser.profootball.distractedapp.com.ImageManager;

/**
 * Grid adapter with one square image cell per URL, a third of the display wide (as TeamHome sizes
 * its cells). Images come from this adapter's own ImageManager.
 */
public class ImageAdapter extends BaseAdapter
{
	private Activity activity;
	private ArrayList<String> data;
	private ImageManager imgManager;

	private GlobalApp _application;
	private String _appKey;
	private int _cellWidth;

	public ImageAdapter(Activity a, ArrayList<String> urls, GlobalApp application, String appKey, Display display)
	{
		activity = a;
		data = urls;
		_application = application;
		_appKey = appKey;
		_cellWidth = display.getWidth() / 3;
		imgManager = new ImageManager();
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty.
		return data != null ? data.size() : 0;
	}

	@Override
	public String getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		if (convertView == null)
		{
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new AbsListView.LayoutParams(_cellWidth, _cellWidth));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else
		{
			imageView = (ImageView) convertView;
			// A recycled cell drops the previous URL's image until its own arrives.
			imageView.setImageDrawable(null);
		}
		imgManager.download(data.get(position), imageView, "", _application, _appKey,
				ImageManager.ImageType.News, null, _cellWidth, _cellWidth, 3);
		return imageView;
	}
}
