package com.norrivel.mh.phasht.Home.Home.GeneralCategory;

/**
 * One related product row as parsed from the server's Id, Weblog, Title, Value and Pic fields.
 */
public class genralist {
    int Id;
    String Weblog, Title, Value, Pic;

    public genralist(int id, String weblog, String title, String value, String pic) {
        Id = id;
        Weblog = weblog;
        Title = title;
        Value = value;
        Pic = pic;
    }

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getValue() {
        return Value;
    }

    public String getPic() {
        return Pic;
    }
}
