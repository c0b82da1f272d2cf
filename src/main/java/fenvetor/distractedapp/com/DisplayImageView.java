package fenvetor.distractedapp.com;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.IntentHelper;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

import rssparser.profootball.distractedapp.com.ImageManager;
import rssparser.profootball.distractedapp.com.Item;

/**
 * Shows one image full size, its URL handed over through IntentHelper "imageUrl" (NewsView also
 * hands its item as "postImgObject"). The image can be made the wallpaper or shared.
 */
public class DisplayImageView extends BaseActivity
{
	private String imageUrl;
	private String currAppKey;
	private Team curTeam;
	private AppRepo teams;
	private Item postItem;
	private String mimetype;
	private ImageView displayImage;

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.newsimageview;
	}

	@Override
	protected View getRootLayoutView()
	{
		return findViewById(R.id.rootnewsimageview);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		imageUrl = (String) IntentHelper.getObjectForKey("imageUrl");
		if (imageUrl == null)
			imageUrl = "";
		postItem = (Item) IntentHelper.getObjectForKey("postImgObject");
		// Read once, so a later view of a wallpaper does not share this item.
		IntentHelper.addObjectForKey(null, "postImgObject");
		currAppKey = getIntent().getStringExtra("AppKey");
		teams = application.getAppRepo();

		if (!Utils.IsNullOrEmpty(currAppKey))
		{
			curTeam = teams.getTeam(currAppKey);

			HeaderBar hBar = (HeaderBar) findViewById(R.id.headerBar);
			hBar.setViewTitle("");
			hBar.setTeamName(curTeam.getName());
			hBar.setBackgroundColor(curTeam.getTeamColor1());
			hBar.setTeamLogo(curTeam.getTeamLogo());
			hBar.loadHeaderBar();
		}

		displayImage = (ImageView) findViewById(R.id.displayimage);
		// The row's image is shown at once when the item already has it.
		if (postItem != null && postItem.getFeedImage() != null)
		{
			displayImage.setImageBitmap(postItem.getFeedImage());
		}
		// Without a URL, ImageManager looks for the item's image.
		if (!Utils.IsNullOrEmpty(imageUrl) || postItem != null)
		{
			Display display = getWindowManager().getDefaultDisplay();
			new ImageManager().download(imageUrl, displayImage, postItem != null ? postItem.getTitle() : "", application,
					currAppKey, ImageManager.ImageType.News, postItem, display.getWidth(), display.getHeight(), 1);
		}

		// The type is the text after the last dot of the URL, as NewsView takes it.
		if (!Utils.IsNullOrEmpty(imageUrl))
			mimetype = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
		else
			mimetype = "png";

		findViewById(R.id.btnSetWallpaper).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setAsWallpaper();
			}
		});

		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NewsView.ShareImage(DisplayImageView.this, displayImage, mimetype, postItem, curTeam, teams);
			}
		});
	}

	private void setAsWallpaper()
	{
		Drawable drawable = displayImage.getDrawable();
		if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null)
		{
			Toast.makeText(this, "The image has not loaded yet", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		try
		{
			WallpaperManager.getInstance(this).setBitmap(bitmap);
			Toast.makeText(this, "Wallpaper set", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(this, "There was an error in setting the wallpaper", Toast.LENGTH_SHORT).show();
		}
	}
}
