/*
 * Shows one feed item for a team. onCreate reads the item passed through IntentHelper and the team
 * key from the intent, then styles the header and image panel in the team's colors. It fills in
 * the title, date, author and description, and picks an image source before ImageManager loads the
 * image. The chosen image URL and its file extension are kept in fields, so the click handlers can
 * later open the article page, open the image full-screen, or share the shown bitmap through the
 * static ShareImage. Cheerleader mode, read from local settings, swaps the article image for a
 * cheerleader picture chosen by position.
 */
package fenvetor.distractedapp.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.IntentHelper;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

import rssparser.profootball.distractedapp.com.ImageManager;
import rssparser.profootball.distractedapp.com.Item;

public class NewsView extends BaseActivity {
        /**
         * Index from the "Position" extra, left at 0 when the extra is missing; it selects the
         * cheerleader image.
         */
        private int _position;
        private AppRepo teams;
        private Team curTeam;
        private boolean _cheerLeaderMode;
        private String currAppKey;
        /**
         * Written by loadingTask's background step and read in its onPostExecute; null until a URL
         * parses.
         */
        private URL url = null;
        private Item newsItem;
        /**
         * Empty unless onCreate finds an image URL; openWebImage hands it on, and its extension
         * becomes mimetype.
         */
        String imgUrl = "";
        String mimetype;
        private ImageView newsImage;

        @Override
    protected int getLayoutResourceId() { return R.layout.newsview; }
    @Override
    protected View getRootLayoutView() {
		return findViewById(R.id.rootnewsview);
	}

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The item comes through IntentHelper's key store rather than as an intent extra, so it
        // must be registered under "postobj" before this activity starts; every field lookup below
        // relies on it.
        newsItem = (Item)IntentHelper.getObjectForKey("postobj");
    	currAppKey = getIntent().getStringExtra("AppKey");
        if(!Utils.IsNullOrEmpty(getIntent().getStringExtra("Position")))
    	{
    		// Integer.parseInt throws NumberFormatException if the extra is not a decimal integer.
    		_position = Integer.parseInt(getIntent().getStringExtra("Position"));
    	}
    	teams = application.getAppRepo();
    	_cheerLeaderMode = new LocalConfigHelper(application).GetSettings().getCheerLeaderMode();
    	//find the current team by appKey
    	if(!Utils.IsNullOrEmpty(this.currAppKey))
    	{
    		// curTeam stays null when no key is given; the logo check further down guards against
    		// that.
    		this.curTeam = teams.getTeam(currAppKey);
    		
    		//set the title, background color and the logo
    		HeaderBar hBar = (HeaderBar)this.findViewById(R.id.headerBar);
    		hBar.setViewTitle("");
    		hBar.setTeamName(curTeam.getName());
    		hBar.setBackgroundColor(curTeam.getTeamColor1()); //sets the background color of the view
    		hBar.setTeamLogo(curTeam.getTeamLogo()); //sets the team logo
    		hBar.loadHeaderBar(); //displays the header bar

            LinearLayout newsImgLayout = (LinearLayout)this.findViewById(R.id.newsLayout);
            int imageHeight=newsImgLayout.getHeight();
            // Eight radii, one x/y pair for each of the four corners, all 5 pixels.
            float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
            RoundRectShape mRShape = new RoundRectShape(outerR, null, null);
                    ShapeDrawable mDrawable = new ShapeDrawable(mRShape);
            // Both gradient ends use the team's second color, so the panel gets one flat color;
            // CLAMP keeps that color past the gradient's height.
            LinearGradient shader = new LinearGradient(0,0,0, imageHeight, curTeam.getTeamColor2(), curTeam.getTeamColor2(), Shader.TileMode.CLAMP);
            mDrawable.getPaint().setShader(shader);
            newsImgLayout.setBackgroundDrawable(mDrawable);
    	}

    	
    	//get the title, description etc
		TextView title = (TextView)this.findViewById(R.id.txtnewsTitle);
		title.setText(newsItem.getTitle());
		
		TextView date = (TextView)this.findViewById(R.id.txtNewsDate);
		date.setVisibility(View.GONE);
		// The date row stays hidden without a publication date; a formatting error is printed and
		// leaves the row shown but not filled by this code.
		if(newsItem.getPubDate()!=null)
        {
            date.setVisibility(View.VISIBLE);
            try {
                SimpleDateFormat outformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                date.setText(outformatter.format(newsItem.getPubDate()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
		
		TextView author = (TextView)this.findViewById(R.id.txtNewsAuthor);
		author.setVisibility(View.GONE);
		if(!Utils.IsNullOrEmpty(newsItem.getAuthor()))
		{
            author.setVisibility(View.VISIBLE);
			author.setText(newsItem.getAuthor());
		}
		TextView descr = (TextView)this.findViewById(R.id.txtNewsDescr);
		//shorten long descriptions
		if(!Utils.IsNullOrEmpty(newsItem.getCleanDescription()) && newsItem.getCleanDescription().length()>500)
		{
			// Example: a 650-character description shows its first 500 characters followed by
			// "[....]"; one of 500 or fewer is shown whole.
			descr.setText(newsItem.getCleanDescription().substring(0, 500) + "[....]");
		}
		else
		{
			descr.setText(newsItem.getCleanDescription());
		}
		
		this.newsImage = (ImageView)this.findViewById(R.id.newsImage);
		
            if(curTeam != null && curTeam.getTeamLogo() != null)
            {
                // The team logo is a placeholder until a feed image or a download replaces it.
                this.newsImage.setImageBitmap(curTeam.getTeamLogo());
            }
		

		// Outside cheerleader mode the item's media URL is used, with its already decoded feed
		// bitmap shown meanwhile; in cheerleader mode ImageUtils supplies a URL for this team and
		// position.
		ImageManager imgMgr = new ImageManager();
		if(!_cheerLeaderMode)
		{
		    if(newsItem.getMediaContent() != null)
		    {
                imgUrl = newsItem.getMediaContent().getUrl();
                if(newsItem.getFeedImage() != null){this.newsImage.setImageBitmap(newsItem.getFeedImage());}
		    }
		}
		else
		{
			//cheerleader mode: get the cheerleader image url
			imgUrl = new ImageUtils(application).GetGoogleCheerLeaderImage(currAppKey, _position);
		}

		// A known URL is downloaded directly. Otherwise, and only with a team key, ImageManager is
		// passed the title or, in cheerleader mode, the position as text, together with the team
		// key and item.
		if(!Utils.IsNullOrEmpty(imgUrl))
        {
            imgMgr.download(imgUrl, newsImage, "", application, "", ImageManager.ImageType.News, null, 300, 100,1);
        }
        else
        {
            if(!Utils.IsNullOrEmpty(currAppKey))
            {
                if(!_cheerLeaderMode)
                {
                    imgMgr.download("", newsImage, newsItem.getTitle(), application, currAppKey, ImageManager.ImageType.News, newsItem, 300, 100,1);
                }
                else
                {
                    imgMgr.download(Integer.toString(_position), newsImage, "", application, currAppKey, ImageManager.ImageType.CheerLeader, newsItem, 300, 100,1);
                }
            }
        }
		
			// The extension after the last dot names the saved file type when sharing, e.g.
			// ".../photo.jpg" gives "jpg"; with no image URL it is "png".
			if(!Utils.IsNullOrEmpty(imgUrl))
			mimetype = imgUrl.substring(imgUrl.lastIndexOf(".")+1);
			else
			mimetype = "png";
		
		// Tapping the image or the image button opens the image full-screen; tapping the
		// description or the web button opens the article link.
		FrameLayout btnweb = (FrameLayout)findViewById(R.id.btnweb); 		
		btnweb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				openWeb();
			}
		});
		
		FrameLayout btnwebImage = (FrameLayout)findViewById(R.id.btnwebimage); 		
		btnwebImage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				openWebImage();
			}
		});
		
		FrameLayout btnshare = (FrameLayout)findViewById(R.id.btnshare);
		btnshare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				shareIt();
			}
		});

		descr.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				openWeb();
			}
		});
		
		newsImage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				openWebImage();
			}
		});
    }
    private void openWeb()
	{
		Intent intent = new Intent("fenvetor.distractedapp.com.ProWebView");			
		intent.putExtra("UrlToOpen", newsItem.getLink());
		intent.putExtra("AppKey", currAppKey);
		startActivity(intent);
	}
	private void openWebImage()
	{
        if(newsItem != null)
        {
            // Both objects are stored in IntentHelper before the activity starts so
            // DisplayImageView can read them; in cheerleader mode the item is left out.
            IntentHelper.addObjectForKey(this.imgUrl,"imageUrl");
            if(!_cheerLeaderMode)
            {
                IntentHelper.addObjectForKey(newsItem,"postImgObject");
            }

            Intent intent = new Intent("fenvetor.distractedapp.com.DisplayImageView");
            intent.putExtra("AppKey", currAppKey);
            startActivity(intent);

            // Must follow startActivity so the zoom animations apply to that transition.
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
	}
	
	private void shareIt() {
		ShareImage(this, newsImage, mimetype, newsItem, curTeam, teams);
	}

	/**
	 * Shares the image shown in image, saved as a file of type mimetype, through the system
	 * chooser: with the item's text when an item is given (a post), else as a wallpaper of team.
	 * DisplayImageView shares with this too.
	 */
	static void ShareImage(Activity a, ImageView image, String mimetype, Item item, Team team, AppRepo teams) {
		// The bitmap is written to a file first because the share intent carries it as a file URI
		// in EXTRA_STREAM.
		File imageFile = Utils.SaveImageFile(image, mimetype);

        if(Utils.IsNullOrEmpty(mimetype))
        {
            mimetype="PNG";
        }
        Intent i = new Intent(Intent.ACTION_SEND);
        SimpleDateFormat outformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Uses the same pattern as the view's date line; the result is empty when there is no item
        // or no date.
        String pubDate = item != null && item.getPubDate() != null ? outformatter.format(item.getPubDate()) : "";
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        i.setType("image/*");


        if(item != null)//its a post so write some description as well.
        {
            // Description, author, date and link are joined with <P> tags, then turned into styled
            // text by Html.fromHtml below.
            String shareBody = item.getCleanDescription();
            shareBody = shareBody +  "<P>" +(item.getAuthor() != null ? item.getAuthor() : "")+"<P>"+ pubDate + "<P>" +item.getLink()+"</P>";
            i.putExtra(Intent.EXTRA_SUBJECT, item.getCleanTitle() + " :: shared  with - " +teams.getAppName());
            i.putExtra(android.content.Intent.EXTRA_TITLE, item.getCleanTitle() + " :: shared  with - "+teams.getAppName());
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>"+shareBody+"</p>"));
        }
        else
        {
            // Without an item, the shared text names the team, or the app when no team is given.
            String shareBody = team != null ? team.getName() : teams.getAppName();
            i.putExtra(Intent.EXTRA_SUBJECT, shareBody);
            i.putExtra(android.content.Intent.EXTRA_TITLE, shareBody);
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p> Wall paper for "+shareBody+"</p>"));
        }
        a.startActivity(Intent.createChooser(i, "Share image using"));
	}
	
	/**
	 * Resolves an image URL in the background and shows the image afterwards. The URL travels
	 * through the url field, not through the returned string, which is always empty.
	 */
	class loadingTask extends AsyncTask<String, Void, String> {
		
		protected String doInBackground(String... imageUrl) {
			String img = imageUrl[0];
			
			// An empty argument falls back to an image search on the item's title, passed through
			// Utils.FixUrl.
			if(Utils.IsNullOrEmpty(img))
    		{
    			ImageUtils imgUtil = new ImageUtils(application);
    			img = Utils.FixUrl(imgUtil.GetGoogleImage(newsItem.getTitle()));
    		}
			try {
			  url = new URL(img);
			} catch (MalformedURLException e) {
			  e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			newsImage.setImageBitmap(Bitmap.createBitmap(bitmap));
			
			
		}
	}
	
}
