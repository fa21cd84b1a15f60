/*
 * Binds each genralist row to a picture, a title and a price followed by the currency word. A tap
 * starts GeneralCategory with that row's id under the "ID" extra. The adapter only reads items.
 * One Bundle field carries the id for every tap.
 */
package com.norrivel.mh.phasht.Home.Home.GeneralCategory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivel.mh.phasht.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Related products of the product page; a tap opens that product.
 */
public class generalListAdapter extends RecyclerView.Adapter<generalListAdapter.Holder> {
    List<genralist> items;
    Activity activity;
    /**
     * All rows share this Bundle. Each tap overwrites "ID" before attaching it to the intent, so
     * the id sent is the one from the row just tapped.
     */
    Bundle bundle = new Bundle();
    ImageLoader image_loader = ImageLoader.getInstance();

    public generalListAdapter(List<genralist> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView title, price;

        public Holder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.image_general);
            title = (TextView) itemView.findViewById(R.id.title_general);
            price = (TextView) itemView.findViewById(R.id.price_general);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_general, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        // getValue returns MainList's price string. The unit is appended here, so the price must
        // arrive without one.
        holder.price.setText(items.get(position).getValue() + " تومان");
        image_loader.displayImage(items.get(position).getPic(), holder.pic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("ID", items.get(position).getId());
                // The activity context lets the new screen start in the current task without extra
                // flags.
                Intent intent = new Intent(activity, GeneralCategory.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
