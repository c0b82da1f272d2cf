/*
 * Holds two thumbnail strings, sqDefault and hqDefault, with plain getters and setters and no
 * checks; either stays null until set.
 */
package fenvetor.distractedapp.com.model;

/*
 * Thumbnail model object
 * */
public class Thumbnail {
    private String sqDefault;
    private String hqDefault;

    public void setSqDefault(String sqDefault) {
        this.sqDefault = sqDefault;
    }

    public String getSqDefault() {
        return sqDefault;
    }

    public void setHqDefault(String hqDefault) {
        this.hqDefault = hqDefault;
    }

    public String getHqDefault() {
        return hqDefault;
    }

}
