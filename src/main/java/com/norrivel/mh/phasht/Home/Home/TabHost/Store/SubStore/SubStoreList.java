/*
 * Plain data holder for one post row in a store's list: an id, a weblog name, a title, a
 * display-ready price string and an image address, read and replaced through getters and setters.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore;

public class SubStoreList {
    int Id;
    String Weblog,Title,Price,Pic_store,Pic_Categotry;

    /**
     * Pic_Categotry is not a constructor argument, so it stays null until setPic_Categotry is
     * called.
     */
    public SubStoreList(int id, String weblog, String title, String price, String pic_store) {
        Id = id;
        Weblog = weblog;
        Title = title;
        Price = price;
        Pic_store = pic_store;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getWeblog() {
        return Weblog;
    }

    public void setWeblog(String weblog) {
        Weblog = weblog;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getPic_store() {
        return Pic_store;
    }

    public void setPic_store(String pic_store) {
        Pic_store = pic_store;
    }

    public String getPic_Categotry() {
        return Pic_Categotry;
    }

    public void setPic_Categotry(String pic_Categotry) {
        Pic_Categotry = pic_Categotry;
    }
}
