/*
 * Binds the fragment's store list to cards. Each card shows the title and either the picture
 * loaded by the shared Universal Image Loader instance or the bundled logo. A tap opens the
 * substore screen with the store's fields as extras. The list is the fragment's own instance, so
 * rows appear only after the fragment changes it and notifies this adapter.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Store.Store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.substore;
import com.norrivel.mh.phasht.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.Holder> {

    View view;
    List<StoreList> items;
    /**
     * One Bundle is reused by every click, and each click overwrites the same four keys before the
     * bundle is copied into the intent.
     */
    Bundle bundle = new Bundle();
    Intent intent;
    Context context;
    ImageLoader image_loader=ImageLoader.getInstance();


    public StoreListAdapter(List<StoreList> items, Context applicationContext) {
        this.items = items;
        context = applicationContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_store, parent, false);
        return new StoreListAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        // A null or empty picture falls back to the logo, which also replaces any image left on a
        // recycled card.
        if (items.get(position).getPic() != "" && items.get(position).getPic() != null && !items.get(position).getPic().isEmpty()) {
            image_loader.displayImage(items.get(position).getPic(), holder.pic);
        }
        else
            holder.pic.setImageResource(R.drawable.logo);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putString("Weblog", items.get(position).getWeblog());
                // The title is sent under the key "Titlle", so the receiving screen must read that
                // exact key.
                bundle.putString("Titlle", items.get(position).getTitle());
                bundle.putInt("Fav", items.get(position).getFav());
                bundle.putString("Pic", items.get(position).getPic());
                intent = new Intent(context, substore.class);
                // Needed because context is the application context, and starting an activity from
                // outside an activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView title;
        public CardView cardView;

        /**
         * Looks up the three views once per inflated card, so binding does not search the layout
         * again.
         */
        public Holder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.image_store);
            title = (TextView) itemView.findViewById(R.id.tv_title_store);
            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }
    }
}
