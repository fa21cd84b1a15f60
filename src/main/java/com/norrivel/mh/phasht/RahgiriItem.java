/*
 * An immutable row of three strings (code, date and time), set once in the constructor and read by
 * RahgiriAdapter.
 */
package com.norrivel.mh.phasht;

public class RahgiriItem {
    String Rahgiri, Date, Time;

    public RahgiriItem(String rahgiri, String date, String time) {
        Rahgiri = rahgiri;
        Date = date;
        Time = time;
    }

    public String getRahgiri() {
        return Rahgiri;
    }

    public String getDate() {
        return Date;
    }

    public String getTime() {
        return Time;
    }
}
