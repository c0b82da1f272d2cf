/*
 * Keeps the app's local state in one private SharedPreferences file. It holds a free team string,
 * a push registration id, an int app version, a SettingsModel stored as Gson JSON, and a
 * favourites list kept as markup of the form <favourites><team>name</team></favourites>. The
 * favourite methods read that string, parse it with Jsoup, change the parsed tree and write the
 * whole favourites element back. Every write goes through savePreferences, which commits at once.
 * GetSettings writes the defaults back when nothing usable is stored, so a read can also cause a
 * write.
 */
package fenvetor.distractedapp.com.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.model.SettingsModel;

public class LocalConfigHelper {
	private Application _app;
    private SharedPreferences _sharedPreferences;
    private GlobalApp _globalapp;

    public LocalConfigHelper(Application app)
    {
        this._app = app;
        // The cast throws ClassCastException unless the Application passed in is a GlobalApp.
        _globalapp = (GlobalApp)_app;
        _sharedPreferences = _app.getApplicationContext().getSharedPreferences("PROFOOTBAL_PREFERENCES", Context.MODE_PRIVATE);
    }
    
    public String GetFreeTeam()
    {
        // Gives "" when no free team has ever been stored.
        String team = _sharedPreferences.getString("PF_FREETEAM", "");
        return team;
    }

    public void AddFreeTeam(String team)
    {
        savePreferences("PF_FREETEAM", team);
    }

    public ArrayList<String> GetAllFavourites()
    {
    	ArrayList<String> favs = new ArrayList<String>();
        // When the key is missing, the default is an empty container, so the select still finds a
        // favourites element and the list comes back empty.
        String favourites = _sharedPreferences.getString("PF_FAVOURITE_TEAMS", "<favourites></favourites>");
        // Each child's text is one favourite; for example, stored
        // "<favourites><team>Bears</team><team>Jets</team></favourites>" yields ["Bears", "Jets"].
        Elements fav = Jsoup.parse(favourites).select("favourites").first().children();
        if (fav != null) {
            for (Element e : fav) {
                favs.add(e.text());
            }
            return favs;
        }
        return favs;
    }

    public void ClearAllFavourites()
    {
    	// Takes the list first and then removes names one by one, so each removal does its own
    	// read, parse and commit.
    	ArrayList<String> favs = GetAllFavourites();
        for (String fav : favs) {
            RemoveFavourite(fav);
        }
    }

    public void AddFavourite(String favourite)
    {
    	String favourites = _sharedPreferences.getString("PF_FAVOURITE_TEAMS", "<favourites></favourites>");
        Element favParent = Jsoup.parse(favourites).select("favourites").first();
        Elements fav = favParent.children();
        Boolean favExists = false;
        // The name goes in as raw markup that append parses, so characters such as '<' or '&' in
        // it are read as markup, not kept as plain text.
        String favNode = "<team>" + favourite + "</team>";
        if (fav != null)
        {
            for (Element e : fav)
            {
                // Compares against each entry's text, so adding a name already present leaves the
                // tree unchanged, though it is still written back.
                if (favourite.equals(e.text()))
                {
                    favExists = true;
                }
            }
            if (!favExists)
            {
            	favParent.append(favNode);
            }
        }
        else {
        	favParent.append(favNode);
        }
        // Only the favourites element is serialized, not the html/body wrapper Jsoup.parse adds,
        // so the stored string keeps the same shape as the default.
        String s = favParent.outerHtml();
        savePreferences("PF_FAVOURITE_TEAMS", s);
    }
    
    private void savePreferences(String key,String value){
    	SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
    }

    private void savePreferences(String key,int value){
    	SharedPreferences.Editor editor = _sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
    }
    
    public void RemoveFavourite(String favourite)
    {
    	String favourites = _sharedPreferences.getString("PF_FAVOURITE_TEAMS", "<favourites></favourites>");
        Element favParent = Jsoup.parse(favourites).select("favourites").first();
        Elements fav = favParent.children();
        if (fav != null) {
            for (Element e : fav) {
                if (favourite.equals(e.text()))
                {
                    // Only the first matching entry is removed, so a name stored twice needs two
                    // calls.
                    e.remove();
                    break;
                }
            }           
        }
        String s = favParent.outerHtml();
        savePreferences("PF_FAVOURITE_TEAMS", s);
    }

    public void UpdateSettings(SettingsModel settings)
    {
        if (settings != null)
        {
        	Gson gson = new Gson();
        	String setStr = gson.toJson(settings);
        	savePreferences("PF_SETTINGS", setStr);            
        }
        else
        {
        	// Android treats putString with null as removing the key, so the next GetSettings
        	// finds nothing and rebuilds the defaults.
        	savePreferences("PF_SETTINGS", null);
        }
    }

    public void UpdateGCMRegId(String gcmregId)
    {
    	savePreferences("PF_GCM_REGID", gcmregId);
    }

    public String GetGCMRegId()
    {
        return _sharedPreferences.getString("PF_GCM_REGID", "");
    }

    public void UpdateAppVersion(int appVersion)
    {
    	savePreferences("PF_APPVERSION" ,appVersion);
    }

    public int GetAppVersion()
    {
        // -1 means no version has been stored yet.
        return _sharedPreferences.getInt("PF_APPVERSION",-1);
    }

    public SettingsModel GetSettings()
    {
        String setStr = _sharedPreferences.getString("PF_SETTINGS", "");
        SettingsModel result;
        // Stored settings that are missing or too short are replaced by the defaults
        if (Utils.IsNullOrEmpty(setStr) || setStr.length() <= 21)
        {
        	result = GetDefaultSettings();
        	// Writing the defaults back means later reads parse them instead of rebuilding them.
        	UpdateSettings(result);
        }
        else
        {        	
        	Gson gson = new Gson();
            result = gson.fromJson(setStr, SettingsModel.class);
        }
        return result;
    }

    public SettingsModel GetDefaultSettings()
    {
    	SettingsModel defltSet = new SettingsModel();
        // Only cheerleader mode is set here; any other field keeps whatever SettingsModel's
        // constructor gives it.
        defltSet.setCheerLeaderMode(false);
        return defltSet;
    }

    public void SetDefaultSettings()
    {
    	UpdateSettings(GetDefaultSettings());
    }


}
