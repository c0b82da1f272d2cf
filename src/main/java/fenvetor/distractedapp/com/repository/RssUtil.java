/*
 * Builds content lists for a team key from URLs and templates held in the GlobalApp's AppRepo and
 * the Team it returns. GetFeed picks its source by NewsType. News items come from push server JSON
 * mapped from NewsModel, Blog items come from GetBlogRssFeed, and Twitter, Facebook and web news
 * come from an RSS Reader fetch on a template whose "%@" placeholders are filled in order.
 * GetYoutubeVideos fills a search URL and reads the data.items array with Gson, GetWallPaperImages
 * picks a wallpaper URL from the stored cheerleader setting for ImageUtils, and GetVideos scrapes
 * a page with the team's regex. GetFeed, GetYoutubeVideos and GetWallPaperImages catch any
 * exception, print it and return what was built so far.
 */
package fenvetor.distractedapp.com.repository;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.ImageUtils;
import fenvetor.distractedapp.com.model.BlogModel;
import fenvetor.distractedapp.com.model.NewsModel;
import fenvetor.distractedapp.com.model.NewsType;
import fenvetor.distractedapp.com.model.VideoModel;
import fenvetor.distractedapp.com.model.YoutubeModel;

import rssparser.profootball.distractedapp.com.Feed;
import rssparser.profootball.distractedapp.com.Item;
import rssparser.profootball.distractedapp.com.MediaContent;
import rssparser.profootball.distractedapp.com.Reader;

public class RssUtil {
	private GlobalApp _application;

	public RssUtil(GlobalApp application) {
		this._application = application;
	}

	public Feed GetFeed(NewsType type, String teamKey, int start, int end) {
		String feedUrl = "";
		String jsonUrl = "";
		Feed result = new Feed();

		try {
			AppRepo teams = _application.getAppRepo();
			// Only the WebNews case checks for a null team; in Blog, Twitter and Facebook a null
			// team throws inside the try, and an empty Feed is returned.
			Team curTeam = teams.getTeam(teamKey);

			switch (type) {
			case News:
				jsonUrl = teams.getPushServer();
				break;
			case Blog:
				feedUrl = curTeam.getBlogUrl();
				break;
			case Twitter:
				feedUrl = teams.getTeamTwitterUrl();
				// replaceFirst reads its replacement as a regex replacement string, so a '$' or
				// '\' in the id is treated specially, not copied literally.
				feedUrl = feedUrl.replaceFirst("%@", curTeam.getTwitterId());
				break;
			case Facebook:
				feedUrl = teams.getTeamFaceBookUrl();
				feedUrl = feedUrl.replaceFirst("%@", curTeam.getFacebookId());
				break;
			case WebNews:
				feedUrl = teams.getSearchQueryTemplate();
				feedUrl = feedUrl
						.replaceFirst(
								"%@",
								curTeam != null ? curTeam.getNewsKeywords()
										: teams.getLeagueNewsKeywords());
				// The second "%@" takes end as a count; for example, template "q=%@&num=%@" with
				// keywords "Bears" and end 20 gives "q=Bears&num=20".
				feedUrl = feedUrl.replaceFirst("%@", Integer.toString(end));
				break;
			default:
				break;
			}

			// Only News sets jsonUrl, and the other listed types set only feedUrl, so at most one
			// of the two branches below runs; the default type returns an empty Feed.
			if (!Utils.IsNullOrEmpty(jsonUrl)) {
				String bundle = teams.getBundle();
				String jsonResponse = JsonHelper.GetNewsList(jsonUrl, bundle,
						teamKey, start, end);
				Type listOfNewsObj = new TypeToken<ArrayList<NewsModel>>() {
				}.getType();
				Gson gson = new GsonBuilder().create();
				if (!Utils.IsNullOrEmpty(jsonResponse)) {

					// CRLF pairs are stripped before parsing, and the array is turned back into
					// text so Gson can map it onto NewsModel.
					jsonResponse = jsonResponse.replaceAll("\r\n", "");
					JSONArray j = new JSONArray(jsonResponse);
					ArrayList<NewsModel> proNews = gson.fromJson(j.toString(),
							listOfNewsObj);

					for (NewsModel news : proNews) {
						Item it = new Item(null);
						it.setAuthor(news.getAuthor());
						it.setTitle(news.getTitle());
						it.setDescription(news.getText());
						it.setLink(news.getUrl());

						MediaContent mc = new MediaContent(null);
						mc.setUrl(news.getImageUrl());
						it.setMediaContent(mc);
						it.setGuid(String.valueOf(news.getArticleID()));

						if (!Utils.IsNullOrEmpty(news.getDate())) {
							// Dates must look like "yyyy-MM-dd HH:mm:ss". A ParseException goes to
							// the outer catch, so the returned Feed keeps only the items added
							// before the bad one.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date pubDate = formatter.parse(news.getDate());
							it.setPubDate(pubDate);
						}

						result.addItem(it);
					}

				}
			}

			if (!Utils.IsNullOrEmpty(feedUrl)) {
				if (type == NewsType.Blog) {
					ArrayList<BlogModel> blogs = GetBlogRssFeed(teamKey,
							start, end);
					// The Feed is replaced by blog items. GetBlogRssFeed reads the team's blog URL
					// itself, so feedUrl here only decides whether this branch runs.
					result = new Feed();
					for (BlogModel blg : blogs) {
						Item it = new Item(null);
						it.setAuthor(blg.getAuthor());
						it.setDescription(blg.getContent());
						it.setLink(blg.getLink());
						if (!Utils.IsNullOrEmpty(blg.getPublished())) {
							// This inner try differs from News: a date that fails to parse only
							// leaves that item without a pubDate and does not end the loop.
							try {
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ssZ");
								// An RSS pubDate has the form Item reads. An Atom date drops its
								// fraction of a second, and its "Z" or "+hh:mm" becomes "+hhmm".
								Date pubDate = Item.ParseDate(blg.getPublished());
								it.setPubDate(pubDate != null ? pubDate : formatter.parse(blg
										.getPublished().replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
										.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2")));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						it.setTitle(blg.getTitle());

						MediaContent mc = new MediaContent(null);
						mc.setUrl(blg.getImgUrl());
						it.setMediaContent(mc);
						result.addItem(it);
					}

				} else {
					// The templates hold "&amp;" as an escaped separator; it is turned back into a
					// raw '&' before the fetch.
					feedUrl = feedUrl.replaceAll("&amp;", "&");
					// The fetched Feed replaces the result. In the next step, start 3 on 10 items
					// clears indexes 0 and 1 and keeps 8, start 0 or 1 keeps all, and a start past
					// the count leaves none; end is not applied here.
					result = new Reader(feedUrl).fetchFeed();
					// Like the push server, keep the items from position start on, counted from 1.
					result.getItems().subList(0, Math.min(Math.max(start, 1) - 1, result.getItemCount())).clear();

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public ArrayList<YoutubeModel> GetYoutubeVideos(String appKey, int start,
			int end) {
		// These fixed parameters are appended after the search term fills the first placeholder
		// and before start and the count fill the next two.
		String androidExtra = "&category=Sports&lr=en&v=2&safeSearch=strict&alt=jsonc";

		ArrayList<YoutubeModel> result = new ArrayList<YoutubeModel>();
		try {
			AppRepo teams = _application.getAppRepo();
			String youTubeUrl = teams.getYoutubeUrl();
			String searchTerm;
			// The search term is the team's YouTube id, then the team name if that is empty, or
			// the league keywords when no key is given.
			if (!Utils.IsNullOrEmpty(appKey)) {
				Team curTeam = teams.getTeam(appKey);
				searchTerm = curTeam.getYouTubeId();
				if (Utils.IsNullOrEmpty(searchTerm)) {
					searchTerm = curTeam.getName();
				}
			} else {
				searchTerm = teams.getLeagueNewsKeywords();
			}

			// build the omission string
			String noiseKeyWords = "";
			for (String keyWord : teams.getYoutubeNoiseKeyWords()) {
				keyWord = keyWord.trim();
				// Words with an inner space or containing "watch" are skipped and the rest are
				// joined with '|'; for example, ["clip", " full game ", "watched"] gives "clip".
				if (keyWord.indexOf(" ") != -1
						|| keyWord.indexOf("watch") != -1)
					continue;

				if (Utils.IsNullOrEmpty(noiseKeyWords)) {
					noiseKeyWords = keyWord.trim();
				} else {
					noiseKeyWords = noiseKeyWords + "|" + keyWord.trim();
				}
			}
			// add the noise words as exclusion words
			if (!Utils.IsNullOrEmpty(noiseKeyWords)) {
				// URLEncoder turns spaces into '+' and '|' into %7C, so "Bears -clip|recap"
				// becomes "Bears+-clip%7Crecap"; with no noise words, the term is inserted without
				// encoding.
				searchTerm = URLEncoder.encode(searchTerm + " -"
						+ noiseKeyWords, "utf-8");
			}

			youTubeUrl = youTubeUrl.replaceFirst("%@", searchTerm);
			youTubeUrl += androidExtra;
			youTubeUrl = youTubeUrl
					.replaceFirst("%@", Integer.toString(start));
			// The third placeholder takes a count, not an end index; for example, start 1 and end
			// 26 request 25 videos.
			youTubeUrl = youTubeUrl.replaceFirst("%@",
					Integer.toString(end - start));
			Utils.Trace(youTubeUrl);
			String response = Utils.GetHttpResponse(youTubeUrl);

			Type listOfNewsObj = new TypeToken<ArrayList<YoutubeModel>>() {
			}.getType();

			// A null or empty response already fails here, so an empty list is returned through
			// the catch.
			JSONObject json = new JSONObject(response);
			JSONArray jsonArray = json.getJSONObject("data").getJSONArray(
					"items");

			// Converting JSON array to Java List
			Gson gson = new GsonBuilder().create();
			if (!Utils.IsNullOrEmpty(response))
				result = gson.fromJson(jsonArray.toString(), listOfNewsObj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public ArrayList<String> GetWallPaperImages(String appKey) {
		ArrayList<String> wallImages = new ArrayList<String>();
		try {
			LocalConfigHelper dbHelper = new LocalConfigHelper(_application);
			// GetSettings may write default settings if none are stored.
			Boolean isCheerLeaderMode = dbHelper.GetSettings()
					.getCheerLeaderMode();

			AppRepo teams = _application.getAppRepo();
			Team curTeam = teams.getTeam(appKey);

			String imageUrl;
			if (isCheerLeaderMode) {
				imageUrl = curTeam.getCheerWallPaperUrl();
			} else {
				imageUrl = curTeam.getDefWallPaperUrl();
			}

			if (!Utils.IsNullOrEmpty(imageUrl)) {

				ImageUtils imgUtils = new ImageUtils(_application);

				// When the chosen URL is empty, the empty list is returned without calling
				// ImageUtils.
				wallImages = imgUtils.GetWallPaperImagesFromUrl(imageUrl,
						curTeam);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wallImages;
	}

	public ArrayList<BlogModel> GetBlogRssFeed(String appKey, int start, int end) {
		AppRepo teams = _application.getAppRepo();
		// This lookup runs outside the try, so a null team or other failure here reaches the
		// caller; GetFeed catches it.
		Team curTeam = teams.getTeam(appKey);
		String feedUrl = curTeam.getBlogUrl();

		ArrayList<BlogModel> result = new ArrayList<BlogModel>();
		try {

			// ignoreContentType lets Jsoup accept the feed whatever content type the server
			// reports.
			Document doc = Jsoup.connect(feedUrl).ignoreContentType(true)
					.get();
			// Atom "entry" elements are read first; RSS "item" elements are read only when there
			// are no entries.
			Elements entries = doc.select("entry");

			if (entries.size() > 0) {
				for (Element ent : entries) {
					BlogModel blog = new BlogModel();
					if (ent != null) {
						if (ent.select("published").first() != null) {
							blog.setPublished(ent.select("published")
									.first().text());
						}
						if (ent.select("updated").first() != null) {
							blog.setUpdated(ent.select("updated").first()
									.text());
						}
						if (ent.select("title").first() != null) {
							blog.setTitle(ent.select("title").first()
									.text());
						}
						Element content = ent.select("content").first();
						if (content != null) {
							// When the content holds escaped HTML, text() gives the markup itself,
							// and the parse below finds its first img for the thumbnail.
							blog.setContent(content.text());
						}

						if (!Utils.IsNullOrEmpty(blog.getContent())) {
							Document doc1 = Jsoup.parse(blog.getContent());
							Element img = doc1.select("img").first();
							if (img != null) {
								blog.setImgUrl(img.attr("src"));
							}
						}

						Element lnk = ent.select("link").first();
						if (lnk != null) {
							// Atom links carry the URL in href, while the RSS branch below takes
							// the link element's text.
							blog.setLink(lnk.attr("href"));
						}
						if (ent.select("name").first() != null) {
							blog.setAuthor(ent.select("name").first()
									.text());
						}

						result.add(blog);
					}
				}
			} else {
				// check if the blog is having the <item> tag
				Elements items = doc.select("item");
				if (items.size() > 0) {
					for (Element ent : items) {
						BlogModel blog = new BlogModel();
						if (ent != null) {
							if (ent.select("pubDate").first() != null) {
								blog.setPublished(ent.select("pubDate")
										.first().text());
							}

							if (ent.select("updated").first() != null) {
								blog.setUpdated(ent.select("updated")
										.first().text());
							}
							if (ent.select("title").first() != null) {
								blog.setTitle(ent.select("title").first()
										.text());
							}
							Element content = ent.select("description")
									.first();
							if (content != null) {
								blog.setContent(content.text());
							}

							if (!Utils.IsNullOrEmpty(blog.getContent())) {
								Document doc1 = Jsoup.parse(blog
										.getContent());
								Element img = doc1.select("img").first();
								if (img != null) {
									blog.setImgUrl(img.attr("src"));
								}
							}

							Element lnk = ent.select("link").first();
							if (lnk != null) {
								blog.setLink(lnk.text());
							}
							// "dc|creator" is Jsoup's selector syntax for the namespaced
							// dc:creator element.
							if (ent.select("dc|creator").first() != null) {
								blog.setAuthor(ent.select("dc|creator")
										.first().text());
							}

							result.add(blog);
						}
					}

				}
			}

		} catch (IOException e) {
			// Only IOException is caught; any other exception from parsing reaches the caller.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * There is no catch here, so network or regex failures reach the caller; start and end are not
	 * applied to the result.
	 */
	public List<VideoModel> GetVideos(String appKey, int start, int end) {
		List<String> arrVideos = new ArrayList<String>();
		List<VideoModel> videos = new ArrayList<VideoModel>();
		AppRepo teams = _application.getAppRepo();
		Team curTeam = teams.getTeam(appKey);
		String videoUrl = curTeam.getVideoUrl();

		if (!Utils.IsNullOrEmpty(videoUrl)) {
			if (videoUrl.indexOf("{MONTH}") > -1) {
				Calendar now = Calendar.getInstance();
				// Calendar months start at 0, so one is added and the result is zero-padded,
				// giving "03" for March; the month name follows the default locale.
				int month = now.get(Calendar.MONTH) + 1;
				String monthStr = (month < 10) ? "0" : "";
				monthStr += month;
				String monthName = new SimpleDateFormat("MMMM")
						.format(now.getTime());

				videoUrl = videoUrl.replaceAll("\\{MONTH\\}", monthStr);
				videoUrl = videoUrl.replaceAll("\\{MONTH-NAME\\}", monthName);
			} else {
				// The team key placeholder is filled only when the URL has no {MONTH} placeholder;
				// the unescaped dots in this pattern match any character.
				videoUrl = videoUrl.replaceAll("\\{TEAM.NFL.KEY\\}",
						curTeam.getNFLKey());
			}
			String response = Utils.PrettyHTML(Utils.GetHttpResponse(videoUrl));

			String videoregex = Utils.RegexEscape(Utils
					.ConvertToJavaRegex(curTeam.getVideoRegex()));			

			// Create a pattern from the team's video regular expression
			Matcher tagmatch = Pattern.compile(videoregex,
					Pattern.CASE_INSENSITIVE).matcher(
					response);
			while (tagmatch.find()) {
				if (!Utils.IsNullOrEmpty(tagmatch.group(0))) {
					String url = tagmatch.group(0);
					// A match without "http" is treated as relative and appended to the full page
					// URL, so a match "clip.mp4" becomes that URL followed by "clip.mp4".
					if (url.indexOf("http") == -1)
						url = videoUrl + url;

					arrVideos.add(url);
				}
			}
		}

		int length = arrVideos.size();
		// Each non-empty match becomes one VideoModel in match order; a URL matched twice appears
		// twice.
		for (int i = 0; i < length; i++) {
			if (!Utils.IsNullOrEmpty(arrVideos.get(i))) {
				VideoModel vid = new VideoModel();
				vid.setVideoUrl(arrVideos.get(i));
				videos.add(vid);
			}
		}
		return videos;
	}
}
