package fenvetor.distractedapp.com;

import android.app.ProgressDialog;
import android.graphics.Picture;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.ArrayList;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

/**
 * Displays the web page given in "UrlToOpen", with the team header when an AppKey is present.
 */
public class ProWebView extends BaseActivity {

	WebView swebview;
	private String weblink;
	AppRepo teams;
	Team curTeam;
	ProgressDialog ShowProgress;
	String scrollPos;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.prowebview;
	}

	@Override
	protected View getRootLayoutView() {
		return findViewById(R.id.webView1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.teams = application.getAppRepo();
        String currAppKey = getIntent().getStringExtra("AppKey");
        if(!Utils.IsNullOrEmpty(currAppKey))
		{
			this.curTeam = teams.getTeam(currAppKey);

			HeaderBar hBar = (HeaderBar)this.findViewById(R.id.headerBar);
            hBar.setViewTitle("");
			hBar.setTeamName(curTeam.getName());
			hBar.setBackgroundColor(curTeam.getTeamColor1()); //sets the background color of the view
			hBar.setTeamLogo(curTeam.getTeamLogo()); //sets the team logo
			hBar.loadHeaderBar(); //displays the header bar
		}
		
		weblink = getIntent().getStringExtra("UrlToOpen");
		
		//the link may carry a scroll position after "<@>"
		if(weblink.lastIndexOf("<@>")>-1)
		{
			scrollPos = weblink.substring(weblink.lastIndexOf("<@>") + 3);
			weblink = weblink.substring(0, weblink.lastIndexOf("<@>"));
		}
		
		swebview = (WebView) findViewById(R.id.webView1);
		swebview.setWebViewClient(new MyWebViewClient());

		swebview.getSettings().setJavaScriptEnabled(true);
		// This client replaces MyWebViewClient, so the URL override set above no longer applies.
		swebview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
			   
				//remove the configured page elements by class or id
				ArrayList<String> hideElements = teams.getHideUrlElements();
				if(hideElements != null && hideElements.size()>0 )
				{
					String js="";
					for(String element : hideElements)
					{
						element = element.trim();
						// An entry containing "class" is read as "class:name", using the text
						// after the first colon, and only the first element with that class is
						// removed. Any other non-empty entry is taken as an element id.
						if(element.contains("class"))
						{
							int pos = element.indexOf(":") +1;
							String className = element.substring(pos, element.length());
							js +=  " try { document.getElementsByClassName('"  + className + "')[0].parentNode.removeChild(document.getElementsByClassName('"+ className +"')[0]); } catch (e) {}";
						}
						else 
							if(!Utils.IsNullOrEmpty(element))
							{
								js +=  " try { document.getElementById('"  + element + "').parentNode.removeChild(document.getElementById('"+ element +"')); } catch (e) {}";
							}
					}
					// All removals run as one injected script, which needs the JavaScript setting
					// enabled above; an element missing from the page skips only its own removal.
					if(!Utils.IsNullOrEmpty(js))
				    swebview.loadUrl("javascript:(function() { " + js + "})()");
				}	
			}
		});

		ShowProgress = ProgressDialog.show(this, "", "Loading. Please wait...",
				true);

		openURL();

		ShowProgress.show();

	}

	@Override
	protected void onDestroy() {
		ShowProgress.dismiss();
		super.onDestroy();
	}

	private void openURL() {

		// Url Link that is to be displayed
		swebview.loadUrl(weblink);
		// This fires on every new picture, so the hiding of the progress dialog repeats on each
		// redraw; the scroll is made once, on the first.
		swebview.setPictureListener(new WebView.PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {
				weblink = URLDecoder.decode(weblink);
				if (!Utils.IsNullOrEmpty(scrollPos)) {

					int scrollUp = Integer.parseInt(scrollPos);
					swebview.scrollTo(0, scrollUp);
					scrollPos = null;

				}
				ShowProgress.hide();

			}
		});
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;

		}

	}

}
