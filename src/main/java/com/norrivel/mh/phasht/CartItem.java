/*
 * A mutable cart row: product id and count as ints; title, price, picture and post as strings. The
 * cart adapters read it, and CartAdapter raises or lowers Number in place after each tap.
 */
package com.norrivel.mh.phasht;

public class CartItem {
    /**
     * Number is the quantity shown as the count. It stays 0 until setNumber is called.
     */
    int ID, Number;
    String Title, Price, Pic, Post;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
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

    public String getPic() {
        return Pic;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public String getPost() {
        return Post;
    }

    public void setPost(String post) {
        Post = post;
    }
}
