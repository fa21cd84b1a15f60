package com.norrivel.mh.phasht.Home.Home.TabHost.Home;

import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.SubStoreList;

/**
 * One home feed row as parsed from the server's Id, Weblog, Title, Value and Pic fields: a product
 * row like a shop's (SubStoreList), read as value and pic.
 */
public class MainList extends SubStoreList {

    public MainList(int id, String weblog, String title, String value, String pic) {
        super(id, weblog, title, value, pic);
    }

    public String getValue() {
        return getPrice();
    }

    public String getPic() {
        return getPic_store();
    }
}
