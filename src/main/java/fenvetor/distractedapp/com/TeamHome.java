/*
 * Shows one team's home screen: the header bar takes the team's name, color and logo, and a grid
 * gets a square button for each configured team option. Each button's tag holds its option's index
 * in _appOptions. A tap looks up that option's "message" value and calls the private method of
 * that name by reflection, which starts the matching activity with the team's AppKey. The handler
 * methods are reached only that way, so their names and single int parameter must match the
 * configuration.
 */
package fenvetor.distractedapp.com;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.ConfigHelpers;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

public class TeamHome extends BaseActivity
{ 
	private List<Map<String, Object>> _appOptions;
	Team curTeam;
	String currAppKey; 
	AppRepo teams; 

	protected int getLayoutResourceId()
	{
		return R.layout.teamhome;
	}

	protected View getRootLayoutView() {return findViewById(R.id.rootLayout);}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The team key passed by the caller; getTeam resolves it, and the header reads from the
		// result.
		currAppKey = getIntent().getStringExtra("AppKey");
		teams = application.getAppRepo();
		curTeam = teams.getTeam(currAppKey);

		HeaderBar hBar = (HeaderBar)findViewById(R.id.headerBar);
		hBar.setViewTitle("");
		hBar.setTeamName(curTeam.getName());
		hBar.setBackgroundColor(curTeam.getTeamColor1());
		hBar.setTeamLogo(curTeam.getTeamLogo());
	    hBar.loadHeaderBar();
	   	    
	    _appOptions = teams.getTeamOptions();

		GridLayout grid = (GridLayout) findViewById(R.id.btnGrid);
		int pos = 0;
		for (Map<String, Object> option : _appOptions)
		{
			String text = ConfigHelpers.GetValue("title", option);
			String iconName = ConfigHelpers.GetValue("button", option);
			iconName = Utils.convertToAndroidImageName(iconName);
			String cell = ConfigHelpers.GetValue("cell", option);
			
			final Button btn = (Button) getLayoutInflater().inflate(
					R.layout.buttontemplate, null);
			
			Display display = getWindowManager().getDefaultDisplay(); 
			// A third of the display width; for example, a 1080 px wide display gives 360 px
			// square buttons and 180 px icons.
			int width = display.getWidth()/3;		
			btn.setText(text);
			int iconResId = Utils.getResourceId(iconName);
			// Only options with a known icon are checked against the cheerleader setting: with the
			// mode on, "-sexy" options are skipped, and with it off, "sexy" ones are.
			if(iconResId != -1)
			{
			boolean cheerLeaderMode = new LocalConfigHelper(application).GetSettings().getCheerLeaderMode();
			if ((cheerLeaderMode && cell.equals("-sexy"))|| (!cheerLeaderMode && cell.equals("sexy")))
			{
				// keep the tag in step with the option index
				pos++;
				continue;
			}
			Bitmap bit = BitmapFactory.decodeResource(getResources(), iconResId);
			int bitmapwidth = width / 2;
			Drawable top = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bit, bitmapwidth, bitmapwidth, false));
			btn.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
			}
			 
		    grid.addView(btn, width, width);
		    // pos grows once per option, skipped ones included, so the tag equals the index that
		    // handleButtonClick passes to _appOptions.get.
		    btn.setTag(pos);
		    btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int index = Integer.parseInt(v.getTag().toString());
					handleButtonClick(index);
				}

			});
			pos++;
		}
	} 

	// Calls the handler method named by the option's "message" value
	private void handleButtonClick(int index)
	{
		Map<String, Object> option = _appOptions.get(index);
		String methodName = ConfigHelpers.GetValue("message", option);
		try
		{
			// getDeclaredMethod finds private methods of this class, and a call from inside the
			// class needs no access change; a missing name or wrong signature is only printed, so
			// the tap does nothing.
			Class<?> cls = Class.forName("fenvetor.distractedapp.com.TeamHome");
			Class[] argTypes = new Class[] { int.class };
			Method method = cls.getDeclaredMethod(methodName, argTypes);

			method.invoke(this, index);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/** News View **/
	private void prepareToLoadUnifiedNews(int index)
	{
		Intent i = new Intent("fenvetor.distractedapp.com.News");
		i.putExtra("AppKey", currAppKey);
		i.putExtra("NewsType","News");
		startActivity(i);
	} 
	/** Web News **/
	private void prepareForLoadData(int index)
	{ 
		Intent i = new Intent("fenvetor.distractedapp.com.News");
		i.putExtra("AppKey", currAppKey);
		i.putExtra("NewsType","WebNews");
		startActivity(i);		
	}
	private void prepareForLoadDataFromUrl(int index)
	{
		Map<String, Object> option = _appOptions.get(index); 
		String url = ConfigHelpers.GetValue("url", option);
		String newsType = "";
		// Maps the placeholder URL to a NewsType for the News screen; any other value leaves it
		// empty.
		if (url.equals("{TEAM.FACEBOOK.URL}"))
			newsType = "Facebook";
		else if (url.equals("{TEAM.TWITTER.URL}"))
			newsType = "Twitter";
		else if (url.equals("{TEAM.BLOG.URL}"))
			newsType = "Blog";
		Intent i = new Intent("fenvetor.distractedapp.com.News");
		i.putExtra("AppKey", currAppKey);
		i.putExtra("NewsType",newsType);
		startActivity(i);
	}
	/** Wall Paper **/
	private void wallpaperSegue(int index)
	{
		Map<String, Object> option = _appOptions.get(index); 
		Intent i = null;
		// The "videos.url" cell opens the Videos screen; every other cell opens the wallpaper
		// view.
		if (ConfigHelpers.GetValue("cell", option).equals("videos.url"))
		{
			i = new Intent("fenvetor.distractedapp.com.Videos");
			
		}
		else
			i = new Intent("fenvetor.distractedapp.com.WallPaperView");
		if (i != null)
		{
			i.putExtra("AppKey", currAppKey);
			startActivity(i);
		}
	}
	/** Music Player **/
	private void listenUrl(int index)
	{
		Intent i = new Intent("fenvetor.distractedapp.com.MusicView");
		i.putExtra("AppKey", currAppKey);
		i.putExtra("MusicType","Radio");
		startActivity(i);		
	}
	private void musicPlayerSegue(int index)
	{
		Intent i = new Intent("fenvetor.distractedapp.com.MusicView");
		i.putExtra("AppKey", currAppKey);
		i.putExtra("MusicType","Music");
		startActivity(i);
	}
	/** Videos**/
	private void prepareToLoadVideos(int index)
	{
		Intent i = new Intent("fenvetor.distractedapp.com.Youtube");
		i.putExtra("AppKey", currAppKey);
		i.putExtra("NewsType","You Tube");
		startActivity(i);
	}
	/** Set Url **/
	private void setUrl(int index)
	{
		Map<String, Object> option = _appOptions.get(index);
		String url = ConfigHelpers.GetValue("url", option);
		Map<String, Object> urlDict = curTeam.getUrlDict();
		// The option's url value is a key into the team's URL map. When the wiki key has no entry,
		// the repository's wiki template gets its first "%@" replaced with the team name.
		String webUrl = ConfigHelpers.GetValue(url, urlDict);
		if (Utils.IsNullOrEmpty(webUrl) &&
				url.equals("{TEAM.WIKI.URL}"))
		{
			webUrl = teams.getTeamWikiUrl();
			webUrl = webUrl.replaceFirst("%@", curTeam.getName());
		}
		Intent i = new Intent("fenvetor.distractedapp.com.ProWebView");
		i.putExtra("AppKey", currAppKey);
		i.putExtra("UrlToOpen", webUrl);
		startActivity(i);
	}


}
