package fenvetor.distractedapp.com.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;

import fenvetor.distractedapp.com.R;

/*
 * Static helpers shared by the app
 * */
public class Utils {

    private static final String TAG = "ProFootball";

    /**
     * A brace quantifier: {n}, {n,} or {n,m}.
     */
    private static final Pattern C_Quantifier = Pattern.compile("\\{\\d+(,\\d*)?\\}");

    public static boolean IsNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static void Trace(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * The body of a GET on url as UTF-8 text, following redirects; "" on any failure or an error
     * status. Blocks for up to about 10 s per step, so call it off the UI thread.
     */
    public static String GetHttpResponse(String url) {
        if (IsNullOrEmpty(url))
            return "";

        HttpURLConnection conn = null;
        try {
            URL target = new URL(url);
            // HttpURLConnection does not follow a redirect to another protocol, so hops are
            // followed here.
            for (int hop = 0; hop < 5; hop++) {
                conn = (HttpURLConnection) target.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setInstanceFollowRedirects(false);

                int code = conn.getResponseCode();
                if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
                    target = new URL(target, conn.getHeaderField("Location"));
                    conn.disconnect();
                    continue;
                }
                if (code >= 400)
                    return "";

                return ReadText(conn.getInputStream());
            }
        } catch (Exception e) {
            Trace("GetHttpResponse " + url + ": " + e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return "";
    }

    /**
     * The whole stream as UTF-8 text; the stream is closed.
     */
    public static String ReadText(InputStream stream) throws IOException {
        Reader reader = new InputStreamReader(stream, "UTF-8");
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * The page re-serialised by Jsoup, so that regular expressions always see one form of it.
     */
    public static String PrettyHTML(String html) {
        if (IsNullOrEmpty(html))
            return "";

        return Jsoup.parse(html).outerHtml();
    }

    /**
     * The config keeps its expressions XML-escaped; this turns the entities back into characters.
     */
    public static String ConvertToJavaRegex(String regex) {
        if (IsNullOrEmpty(regex))
            return "";

        return regex.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /**
     * Escapes every brace that is not part of a {n}, {n,} or {n,m} quantifier, since Java rejects
     * such braces. Characters already escaped stay as they are.
     */
    public static String RegexEscape(String regex) {
        if (IsNullOrEmpty(regex))
            return "";

        StringBuilder result = new StringBuilder();
        Matcher quantifier = C_Quantifier.matcher(regex);
        int i = 0;
        while (i < regex.length()) {
            char c = regex.charAt(i);
            if (c == '\\' && i + 1 < regex.length()) {
                result.append(c).append(regex.charAt(i + 1));
                i += 2;
            } else if (c == '{' && i > 0 && quantifier.region(i, regex.length()).lookingAt()) {
                result.append(quantifier.group());
                i = quantifier.end();
            } else {
                if (c == '{' || c == '}')
                    result.append('\\');
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }

    /**
     * A config icon name to a drawable name: "iconNews.png" gives "iconnews" and
     * "icon-news@2x.png" gives "icon_news".
     */
    public static String convertToAndroidImageName(String imageName) {
        if (IsNullOrEmpty(imageName))
            return "";

        String name = imageName.trim().toLowerCase(Locale.US);
        int dot = name.lastIndexOf('.');
        if (dot > -1)
            name = name.substring(0, dot);
        name = name.replace("@2x", "").replace("@3x", "");
        return name.replace('-', '_');
    }

    /**
     * The R.drawable id of that name, -1 when there is none.
     */
    public static int getResourceId(String name) {
        if (IsNullOrEmpty(name))
            return -1;

        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void complain(String message, Context context) {
        Trace("complain: " + message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the image the view shows to a new file in the app's cache and returns the file:
     * JPEG for type "jpg" or "jpeg", PNG otherwise. A type that is no plain extension gives
     * ".png". The file is returned even when writing failed, in which case it may not exist.
     */
    public static File SaveImageFile(ImageView imageView, String type) {
        String ext = IsNullOrEmpty(type) ? "png" : type.trim().toLowerCase(Locale.US);
        if (!ext.matches("[a-z0-9]{1,5}"))
            ext = "png";
        boolean jpeg = ext.equals("jpg") || ext.equals("jpeg");

        Context context = imageView.getContext();
        File file = new File(context.getCacheDir(), "shared_image_" + System.currentTimeMillis() + "." + ext);

        try {
            Bitmap bitmap = null;
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable)
                bitmap = ((BitmapDrawable) drawable).getBitmap();

            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(Math.max(1, imageView.getWidth()),
                        Math.max(1, imageView.getHeight()), Bitmap.Config.ARGB_8888);
                imageView.draw(new Canvas(bitmap));
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Trace("SaveImageFile: " + e);
        }
        return file;
    }

    /**
     * An imgurl value made usable: URL-decoded, and with http:// when it has no scheme.
     */
    public static String FixUrl(String url) {
        if (IsNullOrEmpty(url))
            return "";

        String result = url.trim();
        try {
            result = URLDecoder.decode(result, "UTF-8");
        } catch (Exception e) {
            // Left as it was when it is not valid URL encoding.
        }

        if (result.startsWith("//"))
            result = "http:" + result;
        else if (!IsNullOrEmpty(result) && !result.contains("://"))
            result = "http://" + result;

        return result;
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour on: 90000 gives "1:30".
     */
    public static String GetStringDuration(long milliseconds) {
        long seconds = Math.max(0, milliseconds) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);

        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
