/*
 * Wraps the configuration map that GlobalApp supplies and hands out its values through lazily
 * cached getters. The constructor reads the map and its teams section once. Each getter then reads
 * its key through ConfigHelpers on first use and keeps the result in a field, so later calls skip
 * the lookup. Team objects are built from the teams section and reused by getAllLeagues and
 * getTeam, while keyword lists are parsed anew on every call. Nothing is synchronized, so
 * concurrent first calls may each do the lookup.
 */
package fenvetor.distractedapp.com.repository;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import fenvetor.distractedapp.com.GlobalApp;
import fenvetor.distractedapp.com.model.SpecialPackageModel;

/*
 * Read actual configuration and provide fast access
 * */
public class AppRepo {

    /**
     * Config key of the section that maps each team key to its settings map.
     */
    private final String C_TeamIdentifier = "teams.data";

    private Map<String, Object> _config;
    private Map<String, Object> _teamConfig;

    private ArrayList<String> _allLeagues;
    private List<Team> _allTeams;

    private List<Map<String, Object>> _teamOptions;
    private List<Map<String, Object>> _homeOptions;

    private Map<String, Object> _messageDict;

    private List<String> _cheerLeaderImages;

    private String _appName;
    private String _pushServer;
    private String _searchQueryTemplate;
    private String _leagueNewsKeywords;
    private String _imageSearchQueryTemplate;
    private String _youtubeUrl;
    private String _teamWikiUrl;
    private String _teamFaceBookUrl;
    private String _teamTwitterUrl;
    private String _cheerLeaderModeUrl;
    private String _cheerLeaderModeKeyWords;
    private int _newArticleBatchNo;
    private String _googlePlayAppId;
    private String _googlePlayUri;
    private String _googlePlayWebUri;
    private List<SpecialPackageModel> _specialPackage;
    private int _newArticleMax;

    String _bundle;

    private Application _appState;

    /**
     * The Application must be a GlobalApp because it is cast to read the configuration. Both maps
     * are set only here.
     */
    public AppRepo(Application gApp) {

        _appState = gApp;

        _config = ((GlobalApp) _appState).GetConfiguration();
        _teamConfig = ConfigHelpers.GetDictForKey(C_TeamIdentifier, _config);
    }

    public Map<String, Object> GetConfig() {
        return _config;
    }

    /**
     * Reads "app.bundle.override" on first use. A null or empty result is not cached, so a missing
     * key is looked up again on every call; every string getter below follows the same rule.
     */
    public String getBundle() {
        if (Utils.IsNullOrEmpty(_bundle))
            _bundle = ConfigHelpers.GetValue("app.bundle.override", _config);

        return _bundle;
    }

    public List<String> getCheerLeaderImages() {
        return _cheerLeaderImages;
    }

    public void setCheerLeaderImages (List<String> cheerLeaderImages) {
        _cheerLeaderImages = cheerLeaderImages;
    }

    /**
     * Returns the "TeamsSelect" list under "app.options", found by scanning the entries. If the
     * key is absent, the field stays null, null is returned and the scan repeats on the next call.
     * The value must be an ArrayList, or the cast throws ClassCastException.
     */
    public List<Map<String, Object>> getHomeOptions() {

        if (_homeOptions == null) {
            Map<String, Object> c = ConfigHelpers.GetDictForKey("app.options", _config);

            String toSearch = "TeamsSelect";

            for (Map.Entry<String, Object> entry : c.entrySet()) {
                if (toSearch.equals(entry.getKey())) {
                    _homeOptions = (ArrayList<Map<String, Object>>) entry.getValue();
                    break;
                }
            }
        }

        return _homeOptions;
    }

    /**
     * Works like getHomeOptions, but for the "Root" entry.
     */
    public List<Map<String, Object>> getTeamOptions() {

        if (_teamOptions == null) {
            Map<String, Object> c = ConfigHelpers.GetDictForKey("app.options", _config);

            String toSearch = "Root";

            for (Map.Entry<String, Object> entry : c.entrySet()) {
                if (toSearch.equals(entry.getKey())) {
                    _teamOptions = (ArrayList<Map<String, Object>>) entry.getValue();
                    break;
                }
            }
        }

        return _teamOptions;
    }

    /**
     * Builds one Team per entry of the teams section, keyed by the entry key. A non-empty cached
     * list is returned as is. If any entry fails, the trace is printed and the teams built so far
     * are returned without caching, so the next call rebuilds from scratch.
     */
    public List<Team> getAllTeams() {
        List<Team> m = new ArrayList<Team>();

        if (_allTeams != null && _allTeams.size() > 0) return _allTeams;

        try {
            for (Map.Entry<String, Object> entry : _teamConfig.entrySet()) {
                Team t = new Team(entry.getKey(), (Map<String, Object>) entry.getValue(), _appState);
                m.add(t);
            }

            _allTeams = m;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return m;
    }

    /**
     * Collects each team's league once, in the order first met; for example, teams in leagues A,
     * B, A give [A, B]. An empty result is stored but not reused, so it is rebuilt on the next
     * call.
     */
    public ArrayList<String> getAllLeagues() {

        ArrayList<String> m = new ArrayList<String>();

        if (_allLeagues != null && _allLeagues.size() > 0) return _allLeagues;

        List<Team> ts = getAllTeams();

        for (Team t : ts) {
            String cur = t.getLeague();
            if (!m.contains(cur))
                m.add(cur);
        }

        _allLeagues = m;

        return m;
    }

    /**
     * Returns the first team whose key equals teamKey. It returns null for a null or empty key or
     * when nothing matches; the search runs linearly over getAllTeams.
     */
    public Team getTeam (String teamKey) {

        Team result = null;

        if (Utils.IsNullOrEmpty(teamKey))
            return result;

        List<Team> ts = getAllTeams();

        for (Team t : ts) {
            if (teamKey.equals(t.getKey())) {
                result = t;
                break;
            }
        }

        return result;
    }

    public String getAppName() {
        if (Utils.IsNullOrEmpty(_appName))
            _appName = ConfigHelpers.GetValue("app.name", _config);

        return _appName;
    }

    public String getCheerLeaderModeUrl() {
        if (Utils.IsNullOrEmpty(_cheerLeaderModeUrl))
            _cheerLeaderModeUrl = ConfigHelpers.GetValue("cheerleader.onlymode.url", _config);

        return _cheerLeaderModeUrl;
    }

    public String getSearchQueryTemplate() {
        if (Utils.IsNullOrEmpty(_searchQueryTemplate))
            _searchQueryTemplate = ConfigHelpers.GetValue("search.query.template", _config);

        return _searchQueryTemplate;
    }

    public String getLeagueNewsKeywords() {
        if (Utils.IsNullOrEmpty(_leagueNewsKeywords))
            _leagueNewsKeywords = ConfigHelpers.GetValue("league.news.keywords", _config);

        return _leagueNewsKeywords;
    }

    public String getCheerLeaderModeKeyWords() {
        if (Utils.IsNullOrEmpty(_cheerLeaderModeKeyWords))
            _cheerLeaderModeKeyWords = ConfigHelpers.GetValue("no.photo.keyword", _config);

        return _cheerLeaderModeKeyWords;
    }

    public String getImageSearchQueryTemplate() {
        if (Utils.IsNullOrEmpty(_imageSearchQueryTemplate))
            _imageSearchQueryTemplate = ConfigHelpers.GetValue("image.search.query.template", _config);

        return _imageSearchQueryTemplate;
    }

    public String getPushServer () {
        if (Utils.IsNullOrEmpty(_pushServer))
            _pushServer = ConfigHelpers.GetValue("push.server", _config);

        return _pushServer;
    }

    public String getTeamWikiUrl() {
        if (Utils.IsNullOrEmpty(_teamWikiUrl))
            _teamWikiUrl = ConfigHelpers.GetValue("wiki.mask", _config);

        return _teamWikiUrl;
    }

    public String getTeamFaceBookUrl() {
        if (Utils.IsNullOrEmpty(_teamFaceBookUrl))
            _teamFaceBookUrl = ConfigHelpers.GetValue("facebook.mask", _config);

        return _teamFaceBookUrl;
    }

    public String getTeamTwitterUrl() {
        if (Utils.IsNullOrEmpty(_teamTwitterUrl))
            _teamTwitterUrl = ConfigHelpers.GetValue("twitter.mask", _config);

        return _teamTwitterUrl;
    }

    /**
     * Parses "noise.keywords" on every call by turning brackets into spaces and splitting on
     * commas, without trimming, so "[a,b]" gives " a" and "b ".
     */
    public ArrayList<String> getNoiseKeyWords () {
        ArrayList<String> m = new ArrayList<String>();
        Collections.addAll(m, ConfigHelpers.GetValue("noise.keywords", _config)
                .replace('[', ' ').replace(']',' ').split(","));

        return m;
    }

    /**
     * Zero marks the value as not yet read, so a configured 0 is parsed again on each call. A
     * non-numeric value throws NumberFormatException.
     */
    public int getNewArticleBatchNo () {

        if (_newArticleBatchNo == 0) {
            _newArticleBatchNo = Integer.parseInt(ConfigHelpers.GetValue("articles.news.batch.number", _config));
        }

        return _newArticleBatchNo;
    }

    /**
     * Uses the same zero-as-unread caching as getNewArticleBatchNo, for
     * "articles.news.max.number".
     */
    public int getNewArticleMax () {

        if (_newArticleMax == 0) {
            _newArticleMax = Integer.parseInt(ConfigHelpers.GetValue("articles.news.max.number", _config));
        }

        return _newArticleMax;
    }

    public String getYoutubeUrl() {
        if (Utils.IsNullOrEmpty(_youtubeUrl))
            _youtubeUrl = ConfigHelpers.GetValue("youtube.mask", _config);

        return _youtubeUrl;
    }

    /**
     * Parses "bad.video.keywords" the same way as getNoiseKeyWords, then appends fixed words in
     * capital and lower-case forms.
     */
    public ArrayList<String> getYoutubeNoiseKeyWords () {
        ArrayList<String> m = new ArrayList<String>();
        Collections.addAll(m, ConfigHelpers.GetValue("bad.video.keywords", _config)
                .replace('[', ' ').replace(']',' ').split(","));

        m.add("live");
        m.add("Live");
        m.add("stream");
        m.add("Stream");
        m.add("Streaming");
        m.add("Stream");
        m.add("jersey");
        m.add("jerseys");
        m.add("Jersey");
        m.add("Jerseys");

        return m;
    }

    /**
     * Parsed on each call the same way as getNoiseKeyWords.
     */
    public ArrayList<String> getHideUrlElements () {
        ArrayList<String> m = new ArrayList<String>();
        Collections.addAll(m, ConfigHelpers.GetValue("hide.url.elements", _config)
                .replace('[', ' ').replace(']',' ').split(","));

        return m;
    }

    public String getGooglePlayAppId() {
        if (Utils.IsNullOrEmpty(_googlePlayAppId))
            _googlePlayAppId = ConfigHelpers.GetValue("android.googleplay.Appid", _config);

        return _googlePlayAppId;
    }

    public String getGooglePlayUri() {
        if (Utils.IsNullOrEmpty(_googlePlayUri))
            _googlePlayUri = ConfigHelpers.GetValue("android.googleplay.Uri", _config);

        return _googlePlayUri;
    }

    public String getGooglePlayWebUri() {
        if (Utils.IsNullOrEmpty(_googlePlayWebUri))
            _googlePlayWebUri = ConfigHelpers.GetValue("android.googleplay.WebUri", _config);

        return _googlePlayWebUri;
    }

    /**
     * Built once from "special.packs", and each child key becomes a package name. Its "teams"
     * string is lowercased, stripped of brackets and split on commas. "unlimited" is true only for
     * a case-insensitive "true". The "id" inside "iap" loses its underscores and is lowercased, so
     * "Pack_One" gives "packone". The list is cached even when empty, and setSpecialPackages
     * replaces it.
     */
    public List<SpecialPackageModel> getSpecialPackages() {

        if (_specialPackage == null) {

            _specialPackage = new ArrayList<SpecialPackageModel>();

            Map<String, Object> c = ConfigHelpers.GetDictForKey("special.packs", _config);

            for (Map.Entry<String, Object> entry : c.entrySet()) {

                SpecialPackageModel m = new SpecialPackageModel();
                m.setPackageName(entry.getKey());

                Map<String, Object> cc = ConfigHelpers.GetDictForKey(entry.getKey(), c);

                List<String> teams = new ArrayList<String>();
                Collections.addAll(teams, ConfigHelpers.GetValue("teams", cc).toLowerCase().replace('[', ' ').replace(']', ' ').split(","));
                m.setTeams(teams);

                boolean un = Boolean.parseBoolean(ConfigHelpers.GetValue("unlimited", cc));
                m.setIsUnlimited(un);

                Map<String, Object> iap = ConfigHelpers.GetDictForKey("iap", cc);
                String id = ConfigHelpers.GetValue("id", iap).replaceAll("_", "").toLowerCase();
                m.setPackageId(id);

                // Add
                _specialPackage.add(m);
            }

        }

        return _specialPackage;
    }

    public void setSpecialPackages(List<SpecialPackageModel> spclPackage) {
        _specialPackage = spclPackage;
    }

    /**
     * Caches the "message" section on first use; a null section is looked up again on the next
     * call.
     */
    public Map<String, Object> getMessageDict() {
        if (_messageDict == null) {
            _messageDict = ConfigHelpers.GetDictForKey("message", _config);
        }

        return _messageDict;
    }

    /**
     * Finds the map for messageId inside the message section and returns its "message" value.
     */
    public String getMessage (String messageId) {

        Map<String, Object> curMsgDict = ConfigHelpers.GetDictForKey(messageId, getMessageDict());

        return ConfigHelpers.GetValue("message", curMsgDict);
    }
}
