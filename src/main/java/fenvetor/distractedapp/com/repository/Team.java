package fenvetor.distractedapp.com.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fenvetor.distractedapp.com.model.MusicModel;

/*
 * One team of the config: its settings are read from the team's map, the logo and cheerleader
 * images are held in memory, and the alert state is kept in the app's preferences
 * */
public class Team {

    private String _key;
    private Map<String, Object> _teamConfig;
    private Application _appState;

    private Bitmap _teamLogo;
    private List<String> _cheerLeaderImages;

    public Team(String key, Map<String, Object> map, Application app) {
        _key = key;
        _teamConfig = map;
        _appState = app;
    }

    public String getKey() {
        return _key;
    }

    public String getName() {
        return ConfigHelpers.GetValue("name", _teamConfig);
    }

    public String getLeague() {
        return ConfigHelpers.GetValue("league", _teamConfig);
    }

    public int getTeamColor1() {
        return parseColor(ConfigHelpers.GetValue("color1", _teamConfig));
    }

    public int getTeamColor2() {
        return parseColor(ConfigHelpers.GetValue("color2", _teamConfig));
    }

    /**
     * Tokens such as {TEAM.WIKI.URL} mapped to the team's URLs.
     */
    public Map<String, Object> getUrlDict() {
        return ConfigHelpers.GetDictForKey("urls", _teamConfig);
    }

    public String getBlogUrl() {
        return ConfigHelpers.GetValue("blog.url", _teamConfig);
    }

    public String getTwitterId() {
        return ConfigHelpers.GetValue("twitter.id", _teamConfig);
    }

    public String getFacebookId() {
        return ConfigHelpers.GetValue("facebook.id", _teamConfig);
    }

    public String getNewsKeywords() {
        return ConfigHelpers.GetValue("news.keywords", _teamConfig);
    }

    public String getYouTubeId() {
        return ConfigHelpers.GetValue("youtube.id", _teamConfig);
    }

    public String getDefWallPaperUrl() {
        return ConfigHelpers.GetValue("wallpaper.url", _teamConfig);
    }

    public String getDefWallPaperRegex() {
        return ConfigHelpers.GetValue("wallpaper.regex", _teamConfig);
    }

    public String getCheerWallPaperUrl() {
        return ConfigHelpers.GetValue("cheer.wallpaper.url", _teamConfig);
    }

    public String getCheerWallPaperRegex() {
        return ConfigHelpers.GetValue("cheer.wallpaper.regex", _teamConfig);
    }

    public String getVideoUrl() {
        return ConfigHelpers.GetValue("videos.url", _teamConfig);
    }

    public String getVideoRegex() {
        return ConfigHelpers.GetValue("videos.regex", _teamConfig);
    }

    public String getNFLKey() {
        return ConfigHelpers.GetValue("nfl.key", _teamConfig);
    }

    public String getRadioLiveUrl() {
        return ConfigHelpers.GetValue("radio.live.url", _teamConfig);
    }

    public String getLogoUrl() {
        return ConfigHelpers.GetValue("logo.url", _teamConfig);
    }

    /**
     * A new list from the "music" entries, each a map with "name" and "url"; entries that are not
     * maps are skipped.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<MusicModel> getMusic() {
        ArrayList<MusicModel> result = new ArrayList<MusicModel>();
        Object music = _teamConfig != null ? _teamConfig.get("music") : null;

        if (music instanceof List) {
            for (Object entry : (List<Object>) music) {
                if (entry instanceof Map) {
                    Map<String, Object> m = (Map<String, Object>) entry;
                    MusicModel ms = new MusicModel();
                    ms.setName(ConfigHelpers.GetValue("name", m));
                    ms.setUrl(ConfigHelpers.GetValue("url", m));
                    result.add(ms);
                }
            }
        }
        return result;
    }

    /**
     * Null until ImageManager has fetched the logo at getLogoUrl().
     */
    public Bitmap getTeamLogo() {
        return _teamLogo;
    }

    public void setTeamLogo(Bitmap teamLogo) {
        _teamLogo = teamLogo;
    }

    public List<String> getCheerLeaderImages() {
        return _cheerLeaderImages;
    }

    public void setCheerLeaderImages(List<String> cheerLeaderImages) {
        _cheerLeaderImages = cheerLeaderImages;
    }

    /**
     * The alert state kept for this team: 0 off, 1 on, 2 on with sound.
     */
    public int getAlertState() {
        return getPreferences().getInt("PF_ALERT_" + _key, 0);
    }

    public void setAlertState(int state) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("PF_ALERT_" + _key, state);
        editor.commit();
    }

    /**
     * True when alerts are on with sound.
     */
    public boolean getAlertSoundStatus() {
        return getAlertState() == 2;
    }

    private SharedPreferences getPreferences() {
        return _appState.getApplicationContext().getSharedPreferences("PROFOOTBAL_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * "#RRGGBB" (or "#AARRGGBB") as a colour int; black when the text is no colour.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (Exception e) {
            return Color.BLACK;
        }
    }
}
