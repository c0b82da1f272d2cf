/*
 * Five fixed content kinds: news, blog, two social feeds and web news.
 */
package fenvetor.distractedapp.com.model;

/*
 * News types
 */
public enum NewsType {
    News,
    Blog,
    Twitter,
    Facebook,
    WebNews
}
