package fenvetor.distractedapp.com.model;

/*
 * News model object
 * */
public class NewsModel {
    /**
     * Gson fills these by their declared names, which are the keys of the push server's news
     * items. The date is text in "yyyy-MM-dd HH:mm:ss".
     */
    private String author;
    private String title;
    private String text;
    private String url;
    private String imageUrl;
    private long articleID;
    private String date;

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getArticleID() {
        return articleID;
    }

    public String getDate() {
        return date;
    }
}
