/*
 * Finds image URLs by scraping HTML. The search methods fill a URL template from AppRepo, fetch
 * the page with Utils.GetHttpResponse, cut out the text from the last <div id="ires"> to the next
 * </div>, parse it with Jsoup and take the imgurl= value from the href of each image's parent
 * link. The cheerleader search keeps its result list in _imageUrls and on the repo or team, so
 * later calls index into that list without fetching. Other methods read the first img src from an
 * HTML fragment or collect regex matches from a wallpaper page. Errors in the image methods are
 * printed and an empty string is returned.
 */
package fenvetor.distractedapp.com;

import android.annotation.SuppressLint;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

@SuppressLint("DefaultLocale")
public class ImageUtils {

	private GlobalApp _application;
	/**
	 * Cheerleader image list shared across calls on this instance. It is null until the first
	 * GetGoogleCheerLeaderImage call loads it from the repo, the team or a scrape. Once it is
	 * non-empty it is reused whatever appKey is passed later.
	 */
	List<String> _imageUrls ;
	
	public ImageUtils(GlobalApp application)
	{
		_application = application;	
		_imageUrls = null;
	}
		
	public String GetGoogleImage(String keyWord)
	{

		String imageUrl="";
		try
		{
			AppRepo teams = _application.getAppRepo();
			String googleUrl = teams.getImageSearchQueryTemplate();
			List<String> noiseWords = teams.getNoiseKeyWords();
			
			for (String noise : noiseWords)
			{
				// Each noise word is used as a regular expression, so every match of it is removed
				// from the keyword.
				keyWord = keyWord.replaceAll(noise, "");
			}		
			// %@ in the template marks where the URL-encoded keyword goes. The escaped &amp; from
			// the configured template is then turned back into a plain &.
			googleUrl = googleUrl.replace("%@",  URLEncoder.encode(keyWord, "utf-8"));
			googleUrl = googleUrl.replaceAll("&amp;", "&");
			String response =Utils.GetHttpResponse(googleUrl);
			
			// lastIndexOf gives -1 when the block is absent, so the startPt>0 check below skips
			// parsing. endPt is searched from startPt, so the block ends at the first </div> after
			// it.
			int startPt = response.lastIndexOf("<div id=\"ires\">");
			int endPt = response.indexOf("</div>", startPt);
			
			if (startPt>0 && endPt >0)
			{
			    Document doc1 = Jsoup.parse(response.substring(startPt,endPt));		  
				if (doc1.select("img") != null)
				{
					imageUrl = doc1.select("img").first().parent().attr("href");
					
					String imageRef = "imgurl=";
					
					// Example: an href of ?imgurl=abc&h=1 gives the text after imgurl= up to the
					// next &, which is abc.
					int startPosition = imageUrl.indexOf(imageRef) + imageRef.length();
					int endPosition   = imageUrl.indexOf("&", startPosition);
					
					imageUrl = imageUrl.substring(startPosition, endPosition);
				}				
		    }   
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return imageUrl;
	}
	
	/**
	 * Returns the image for a slide position, wrapping past the end of the cached list. With no
	 * cached list, it scrapes a search page, caches every URL found and returns the one at the
	 * position, wrapped the same way.
	 */
	public String GetGoogleCheerLeaderImage(String appKey, Integer position)
	{
		String imageUrl="";
		try
		{
			AppRepo teams = _application.getAppRepo();
			Team curTeam = null;
			String clKeyword="";

			if (Utils.IsNullOrEmpty(appKey))
			{
				if (_imageUrls==null)
					_imageUrls = teams.getCheerLeaderImages();
			}
			else
			{
				curTeam = teams.getTeam(appKey);	
				if (_imageUrls==null)
					_imageUrls = curTeam.getCheerLeaderImages();
			}
			if (_imageUrls!=null && _imageUrls.size()>0)
			{
				if (_imageUrls.size()> position)
				{
					imageUrl = _imageUrls.get(position);
				}
				else
				{
					// Wraps a position past the end of the list. With 3 cached URLs, position 7
					// gives quot 2 and index 7-6 = 1, the same as 7 % 3.
					int quot = position / _imageUrls.size();
					imageUrl =  _imageUrls.get(position-(_imageUrls.size()*quot));
				}
			}
			else
			{
				String googleUrl = teams.getCheerLeaderModeUrl();
				clKeyword = teams.getCheerLeaderModeKeyWords();
				if (!Utils.IsNullOrEmpty(appKey))
				{
					// The literal word cheerleader in the template is replaced by the configured
					// keywords, followed by the team's news keywords when a team is given.
					googleUrl = googleUrl.replace("cheerleader",  clKeyword+curTeam.getNewsKeywords());
				}
				else
				{
					googleUrl = googleUrl.replace("cheerleader",  clKeyword);
				}

				googleUrl = googleUrl.replaceAll("&amp;", "&");
				String response =Utils.GetHttpResponse(googleUrl);

				int startPt = response.lastIndexOf("<div id=\"ires\">");
				int endPt = response.indexOf("</div>", startPt);

				if (startPt>0 && endPt >0)
				{
					// A fresh list replaces _imageUrls only when the result block was found. Each
					// extracted URL is added, and the list is stored on the repo when there is no
					// appKey or on the team otherwise.
					_imageUrls = new ArrayList<String>();
					Document doc1 = Jsoup.parse(response.substring(startPt,endPt));	
					Elements images = doc1.select("img") ;
					for (Element image: images)
					{
						imageUrl = image.parent().attr("href");

						String imageRef = "imgurl=";

						int startPosition = imageUrl.indexOf(imageRef) + imageRef.length();
						int endPosition   = imageUrl.indexOf("&", startPosition);

						imageUrl = imageUrl.substring(startPosition, endPosition);
						_imageUrls.add(imageUrl);

						if (Utils.IsNullOrEmpty(appKey))
						{
							teams.setCheerLeaderImages(_imageUrls);
						}
						else
						{
							curTeam.setCheerLeaderImages(_imageUrls);
						}

					}
					// Picks the URL for the position with the same wrap-around as the cached path.
					if (_imageUrls.size() > 0)
						imageUrl = _imageUrls.get(position % _imageUrls.size());
				}
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return imageUrl;
	}	
	public String GetImageFromDesc(String desc)
	{
		String imageUrl="";
		try
		{
			// Takes the src of the first img in the description. With no img, the exception is
			// caught and an empty string is returned.
			imageUrl = Jsoup.parseBodyFragment(desc).select("img").first().attr("src");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}			 	
		
		return imageUrl;
	}
	@SuppressLint("DefaultLocale")
	public ArrayList<String> GetWallPaperImagesFromUrl(String url, Team curTeam)
	{
		ArrayList<String> result = new ArrayList<String>();
		String response =Utils.GetHttpResponse(url);
		response = Utils.PrettyHTML(response);	 
		LocalConfigHelper lConfig = new LocalConfigHelper(_application);
		// The cheer leader mode setting chooses which of the team's two configured wallpaper
		// regexes is used.
		Boolean isCheerLeaderMode = lConfig.GetSettings().getCheerLeaderMode();
		String regex  = ""; 
		
		if (isCheerLeaderMode)
			regex  =  curTeam.getCheerWallPaperRegex();
		else
			regex  =  curTeam.getDefWallPaperRegex();

		
		Pattern htmltag = Pattern.compile(Utils.RegexEscape(Utils.ConvertToJavaRegex(regex)));
		
		Matcher tagmatch = htmltag.matcher(response);
				
		// Each full match is added in the order found, so a page with no match gives an empty
		// list.
		while (tagmatch.find()) {
		      result.add(tagmatch.group());
	    }
		
		return result;
	}

}
