package com.norrivel.mh.phasht.Home.Home.GeneralCategory;

import com.norrivel.mh.phasht.Home.Home.TabHost.Home.MainList;

/**
 * One related product of the product page: the same row as the home feed's.
 */
public class genralist extends MainList {

    public genralist(int id, String weblog, String title, String value, String pic) {
        super(id, weblog, title, value, pic);
    }
}
