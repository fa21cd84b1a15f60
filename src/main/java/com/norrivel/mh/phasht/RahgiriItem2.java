/*
 * An immutable row with id, title, count, price, picture and status, all fixed by the constructor.
 * Id is stored but has no getter.
 */
package com.norrivel.mh.phasht;

public class RahgiriItem2 {
    int Id, Number;
    String Title, Price, Pic, Status;

    /**
     * The argument order differs from the field order: title comes before number, so int and
     * String arguments alternate.
     */
    public RahgiriItem2(int id, String title, int number, String price, String pic, String status) {
        Id = id;
        Title = title;
        Number = number;
        Price = price;
        Pic = pic;
        Status = status;
    }

    public String getTitle() {
        return Title;
    }

    public int getNumber() {
        return Number;
    }

    public String getPrice() {
        return Price;
    }

    public String getPic() {
        return Pic;
    }

    public String getStatus() {
        return Status;
    }
}
