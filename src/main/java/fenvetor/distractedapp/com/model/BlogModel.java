/*
 * Plain holder for one blog post: each setter stores its value exactly as given and the matching
 * getter returns it, with no checks, copying or conversion.
 */
package fenvetor.distractedapp.com.model;

/*
 * Blog post model object
 * */
public class BlogModel {
    /**
     * Values as read from the blog feed; each stays null until set.
     */
    private String _published;
    private String _updated;
    private String _title;
    private String _content;
    private String _imgUrl;
    private String _link;
    private String _author;

    /**
     * The date stays text here and is never parsed, so any format is kept; passing null sets the
     * field back to unset.
     */
    public void setPublished(String published) {
        this._published = published;
    }

    public String getPublished() {
        return this._published;
    }

    public void setUpdated(String updated) {
        this._updated = updated;
    }

    public String getUpdated() {
        return this._updated;
    }

    public void setTitle(String title) {
        this._title = title;
    }

    public String getTitle() {
        return this._title;
    }

    /**
     * Stored whole, with no trimming or length limit.
     */
    public void setContent(String content) {
        this._content = content;
    }

    public String getContent() {
        return this._content;
    }

    /**
     * Nothing here checks that the value is a URL; an empty string is kept as it is.
     */
    public void setImgUrl(String imgUrl) {
        this._imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return this._imgUrl;
    }

    public void setLink(String link) {
        this._link = link;
    }

    public String getLink() {
        return this._link;
    }

    public void setAuthor(String author) {
        this._author = author;
    }

    public String getAuthor() {
        return this._author;
    }
}
