package com.elvetec.burgerconnect;

/**
 * One news item or announcement of a municipality. A list entry carries no content; the content
 * (HTML) comes with the single item.
 */
public class NewsModel {
    /**
     * id and title are required: toNewsModel throws when either is missing from the answer.
     */
    public int id;
    public String title;
    /**
     * HTML shown in the item page's WebView.
     */
    public String content;
    /**
     * Publication date as the backend writes it, e.g. "24-5-2010".
     */
    public String date;
    /**
     * Image shown in the list row, or null when the item has none.
     */
    public String image_url;
}
