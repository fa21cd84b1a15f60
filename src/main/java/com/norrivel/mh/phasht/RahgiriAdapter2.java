/*
 * Binds RahgiriItem2 orders to cardview_cartlistitem1 cards. Each card shows the title, quantity,
 * price and a status label, and the picture URL is loaded into the image view. The list is held by
 * reference, so the owning activity changes it in place and calls notifyDataSetChanged to update
 * the cards.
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

class RahgiriAdapter2 extends RecyclerView.Adapter<RahgiriAdapter2.Holder> {
    List<RahgiriItem2> items;
    Context context;
    /**
     * Universal Image Loader singleton. displayImage loads the picture asynchronously into the
     * target view.
     */
    ImageLoader image_loader = ImageLoader.getInstance();

    public RahgiriAdapter2(List<RahgiriItem2> items, Context context) {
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
        // Quantity is converted with String.valueOf and placed after a fixed label.
        holder.number.setText("تعداد: "+ String.valueOf(items.get(position).getNumber()));
        holder.price.setText("قیمت: "+items.get(position).getPrice()+" تومان");
        String s="";
        // Status codes "1" to "5" map to fixed labels. Any other string leaves s empty, so status
        // "7" shows only the prefix below followed by nothing.
        switch (items.get(position).getStatus()){
            case "1":
                s="معلق";
                break;
            case "2":
                s="آماده ارسال";
                break;
            case "3":
                s="ارسال شده";
                break;
            case "4" :
                s="توزیع شده";
                break;
            case "5" :
                s="انصرافی";
                break;
        }

        holder.status.setText("وضعیت سفارش: "+s);

        // Loads the URL from getPic into the card's image view.
        image_loader.displayImage(items.get(position).getPic(),holder.pic);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        TextView title,number,status,price;
        ImageView pic;
        public Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            number = (TextView) itemView.findViewById(R.id.number);
            pic=(ImageView)itemView.findViewById(R.id.pic);
            price=(TextView)itemView.findViewById(R.id.price);
            // Status text goes into the view whose id is post.
            status=(TextView)itemView.findViewById(R.id.post);
        }

    }
}
