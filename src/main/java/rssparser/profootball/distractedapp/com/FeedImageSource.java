package rssparser.profootball.distractedapp.com;

/**
 * Which media element of an item a list row takes its image from.
 */
public enum FeedImageSource {
	None,
	MediaContent,
	MediaThumbnail
}
