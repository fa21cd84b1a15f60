/*
 * Shows the cart as a read-only list: title, count, price, post text and a picture for each row.
 * There are no click handlers. Each bind only copies one CartItem's fields into the recycled views
 * and starts the image load.
 */
package com.norrivel.mh.phasht;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CartAdapter1 extends RecyclerView.Adapter<CartAdapter1.Holder> {
    List<CartItem> items;
    Context context;
    /**
     * This is Universal Image Loader's shared singleton. displayImage expects it to be configured
     * with init before the first row is bound.
     */
    ImageLoader image_loader = ImageLoader.getInstance();

    public CartAdapter1(List<CartItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_cartlistitem1, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        holder.number.setText("تعداد: " + String.valueOf(items.get(position).getNumber()));
        // The price is a String and is shown unchanged between the two labels, so any formatting
        // must already be in it.
        holder.price.setText("قیمت: " + items.get(position).getPrice() + " تومان");
        holder.post.setText(items.get(position).getPost());
        // The picture URL loads asynchronously into the recycled ImageView. A view reused for
        // another row gets the newer request.
        image_loader.displayImage(items.get(position).getPic(), holder.pic);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the five cardview_cartlistitem1 views for each inflated row.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView title, number, price, post;
        ImageView pic;

        public Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            number = (TextView) itemView.findViewById(R.id.number);
            price = (TextView) itemView.findViewById(R.id.price);
            post = (TextView) itemView.findViewById(R.id.post);
            pic = (ImageView) itemView.findViewById(R.id.pic);
        }
    }
}
