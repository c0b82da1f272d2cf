package rssparser.profootball.distractedapp.com;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.ImageUtils;
import fenvetor.distractedapp.com.repository.Team;
import fenvetor.distractedapp.com.repository.Utils;

/**
 * Fetches images off the UI thread and shows them on it. Work runs on a small pool shared by all
 * managers. Only the GlobalApp's getAppRepo() is used, so a GlobalApp without a Context (as
 * SplashScreen makes) works too.
 */
public class ImageManager {

	public enum ImageType {
		TeamLogo,
		News,
		CheerLeader,
		Videothumbnail
	}

	private static final ExecutorService _pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageManager");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * The latest request for each view. A result is shown only if its request is still the
	 * latest, so a recycled row never gets the image of the row it showed before.
	 */
	private static final Map<ImageView, Object> _requests = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());

	/**
	 * Fetches the image and, when imageView is given, sets it there scaled to width x height.
	 * sampleSize is the decode sample size (4 for logos, 3 for rows, 1 for full views).
	 * TeamLogo: the logo of the team appKey (url, when given, instead of the configured one),
	 * kept with setTeamLogo. News: url, else the first image of item's description, else an
	 * image searched by title; kept with item.setFeedImage when item is given. CheerLeader: url
	 * holds the position of the cheerleader image. Videothumbnail: a frame of the video at url.
	 * On any failure the view keeps what it shows.
	 */
	public void download(final String url, final ImageView imageView, final String title,
			final GlobalApp app, final String appKey, final ImageType type, final Item item,
			final int width, final int height, final int sampleSize) {
		final Object request = new Object();
		if (imageView != null)
			_requests.put(imageView, request);

		_pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, title, app, appKey, type, item, sampleSize);
				if (bitmap == null || imageView == null)
					return;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						show(imageView, request, bitmap, width, height);
					}
				});
			}
		});
	}

	private static void show(ImageView imageView, Object request, Bitmap bitmap, int width, int height) {
		if (_requests.get(imageView) != request)
			return;

		try {
			if (width > 0 && height > 0)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			imageView.setImageBitmap(bitmap);
			_requests.remove(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Bitmap fetch(String url, String title, GlobalApp app, String appKey,
			ImageType type, Item item, int sampleSize) {
		try {
			switch (type) {
			case TeamLogo:
				Team team = app.getAppRepo().getTeam(appKey);
				if (team == null)
					return null;
				Bitmap logo = decode(Utils.IsNullOrEmpty(url) ? team.getLogoUrl() : url, sampleSize);
				if (logo != null)
					team.setTeamLogo(logo);
				return logo;

			case News:
				String source = url;
				if (Utils.IsNullOrEmpty(source) && item != null && !Utils.IsNullOrEmpty(item.getDescription()))
					source = new ImageUtils(app).GetImageFromDesc(item.getDescription());
				if (Utils.IsNullOrEmpty(source) && !Utils.IsNullOrEmpty(title))
					source = Utils.FixUrl(new ImageUtils(app).GetGoogleImage(title));
				Bitmap image = decode(source, sampleSize);
				if (image != null && item != null)
					item.setFeedImage(image);
				return image;

			case CheerLeader:
				String cheer = new ImageUtils(app).GetGoogleCheerLeaderImage(appKey, Integer.parseInt(url.trim()));
				return decode(Utils.FixUrl(cheer), sampleSize);

			case Videothumbnail:
				return videoFrame(url);

			default:
				return null;
			}
		} catch (Throwable e) {
			// An image that cannot be had, including one too large to decode, is no error.
			Utils.Trace("ImageManager " + type + " " + url + ": " + e);
			return null;
		}
	}

	/**
	 * The image at url decoded with that sample size, null when there is none.
	 */
	private static Bitmap decode(String url, int sampleSize) throws Exception {
		if (Utils.IsNullOrEmpty(url))
			return null;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() >= 400)
				return null;

			InputStream in = conn.getInputStream();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = Math.max(1, sampleSize);
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static Bitmap videoFrame(String url) throws Exception {
		if (Utils.IsNullOrEmpty(url))
			return null;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url, new HashMap<String, String>());
			return retriever.getFrameAtTime();
		} finally {
			retriever.release();
		}
	}
}
