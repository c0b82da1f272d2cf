package fenvetor.distractedapp.com.model;

/*
 * Video search item model object
 * */
public class YoutubeModel {
    /**
     * Gson fills these by their declared names, which are the keys of the video search items.
     * The duration is whole seconds as text.
     */
    private String id;
    private String title;
    private String updated;
    private String uploader;
    private String duration;
    private Thumbnail thumbnail;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUpdated() {
        return updated;
    }

    public String getUploader() {
        return uploader;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * An item without a thumbnail gives an empty one, so its URLs read as null.
     */
    public Thumbnail getThumbnail() {
        return thumbnail != null ? thumbnail : new Thumbnail();
    }
}
