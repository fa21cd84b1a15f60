/*
 * Holds one store row parsed from the listing or search response (its Weblog, Title, Pic and
 * Favorite keys). The adapter reads it through the getters to draw a card and to fill the extras
 * of the store screen it opens.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Store.Store;

public class StoreList {
    public String weblog;
    public String title;
    public String pic;
    public int Fav;

    public StoreList(String weblog, String title, String pic, int fav) {
        this.weblog = weblog;
        this.title = title;
        this.pic = pic;
        Fav = fav;
    }

    public String getWeblog() {
        return weblog;
    }

    public void setWeblog(String weblog) {
        this.weblog = weblog;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getFav() {
        return Fav;
    }

    public void setFav(int fav) {
        Fav = fav;
    }
}
