package fenvetor.distractedapp.com.model;

/*
 * Music model object
 * */
public class MusicModel {
    /**
     * A track or stream name and its URL; each stays null until set.
     */
    private String _name;
    private String _url;

    public void setName(String name) {
        this._name = name;
    }

    public String getName() {
        return this._name;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getUrl() {
        return this._url;
    }
}
