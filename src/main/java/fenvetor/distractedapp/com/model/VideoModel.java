/*
 * Pairs a video's address with the address of its thumbnail image; both are plain strings with no
 * checks and stay null until set.
 */
package fenvetor.distractedapp.com.model;

/*
 * Video model object
 * */
public class VideoModel {
    private String _thumbImageUrl;
    private String _videoUrl;

    public void setThumbImageUrl(String thumbImageUrl) {
        this._thumbImageUrl = thumbImageUrl;
    }

    public String getThumbImageUrl() {
        return this._thumbImageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this._videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return this._videoUrl;
    }
}
