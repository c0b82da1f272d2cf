package fenvetor.distractedapp.com;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Inventory;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import fenvetor.distractedapp.com.repository.AppRepo;
import fenvetor.distractedapp.com.repository.ConfigHelpers;
import fenvetor.distractedapp.com.repository.JsonHelper;
import fenvetor.distractedapp.com.repository.LocalConfigHelper;
import fenvetor.distractedapp.com.repository.ServerErrorReporter;
import fenvetor.distractedapp.com.repository.Utils;

/**
 * The application: holds the loaded config and the AppRepo built from it. Both are static, so a
 * detached instance (SplashScreen's new GlobalApp()) loads them for the whole app; the AppRepo is
 * always built from the real application, ctx.getApplicationContext().
 * After a crash ACRA shows a toast and then hands over to the default handler
 * (forceCloseDialogAfterToast), instead of exiting the process itself.
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text,
		forceCloseDialogAfterToast = true)
public class GlobalApp extends Application
{
	/**
	 * The file in the app's files folder holding the config of the last download; the bundled
	 * asset has the same name.
	 */
	private static final String C_ConfigFile = "config.json";

	private static volatile Map<String, Object> _config;
	private static volatile AppRepo _appRepo;

	private Inventory _inventory;

	@Override
	public void onCreate()
	{
		super.onCreate();
		ACRA.init(this);
		ACRA.getErrorReporter().setReportSender(new ServerErrorReporter(this));
		InitializeApp(this, false);
	}

	public Map<String, Object> GetConfiguration()
	{
		return _config;
	}

	public AppRepo getAppRepo()
	{
		return _appRepo;
	}

	/**
	 * false: the config stored by the last download, else the bundled one. true: the quick load when
	 * nothing is loaded, then the config downloaded from "config.url" (kept and stored when it
	 * parses), then GCM registration when needed. Both end with a new AppRepo.
	 */
	public void InitializeApp(Context ctx, boolean fullReload)
	{
		Application app = (Application) ctx.getApplicationContext();
		if (!fullReload || _config == null)
		{
			_config = LoadConfig(app);
		}
		if (fullReload)
		{
			String text = Utils.GetHttpResponse(ConfigHelpers.GetValue("config.url", _config));
			Map<String, Object> downloaded = ParseConfig(text);
			if (downloaded != null)
			{
				StoreConfig(app, text);
				_config = downloaded;
			}
		}
		_appRepo = new AppRepo(app);
		if (fullReload)
		{
			RegisterGCM(app);
		}
	}

	public void ClearAll()
	{
		_config = null;
		_appRepo = null;
	}

	public Typeface getFontRegular()
	{
		return Typeface.DEFAULT;
	}

	/**
	 * The purchases held; asks the billing again when none are held (null drops them).
	 */
	public Inventory getInventory()
	{
		if (_inventory == null)
		{
			_inventory = new IabHelper(this).queryInventory();
		}
		return _inventory;
	}

	public void setInventory(Inventory inventory)
	{
		_inventory = inventory;
	}

	private Map<String, Object> LoadConfig(Application app)
	{
		Map<String, Object> config = null;
		File stored = new File(app.getFilesDir(), C_ConfigFile);
		if (stored.exists())
		{
			try
			{
				config = ParseConfig(Utils.ReadText(new FileInputStream(stored)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (config == null)
		{
			try
			{
				config = ParseConfig(Utils.ReadText(app.getAssets().open(C_ConfigFile)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return config;
	}

	/**
	 * The config read from JSON text, or null when the text is not a JSON object with entries.
	 */
	private static Map<String, Object> ParseConfig(String text)
	{
		if (Utils.IsNullOrEmpty(text))
			return null;
		try
		{
			Map<String, Object> config = new Gson().fromJson(text, new TypeToken<Map<String, Object>>() {}.getType());
			if (config != null && !config.isEmpty())
				return config;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private static void StoreConfig(Application app, String text)
	{
		try
		{
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(app.getFilesDir(), C_ConfigFile)), "UTF-8");
			try
			{
				writer.write(text);
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Registers with GCM when no registration id is stored for this app version, stores id and
	 * version and checks the device in with the push server.
	 */
	private void RegisterGCM(Application app)
	{
		try
		{
			LocalConfigHelper lConfig = new LocalConfigHelper(app);
			int appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			if (!Utils.IsNullOrEmpty(lConfig.GetGCMRegId()) && lConfig.GetAppVersion() == appVersion)
				return;

			String senderId = ConfigHelpers.GetValue("gcm.sender.id", _config);
			String regId = GoogleCloudMessaging.getInstance(app).register(senderId);
			if (Utils.IsNullOrEmpty(regId))
				return;
			lConfig.UpdateGCMRegId(regId);
			lConfig.UpdateAppVersion(appVersion);
			JsonHelper.DeviceCheckIn(_appRepo.getPushServer(), regId, Build.MANUFACTURER + " " + Build.DEVICE,
					Build.MODEL, "Android " + Build.VERSION.RELEASE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
