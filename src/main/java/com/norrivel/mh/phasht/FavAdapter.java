/*
 * Binds a list of StoreList entries to store cards, showing each title with its picture loaded by
 * Universal Image Loader, or a logo when there is no picture. Tapping a card opens GeneralCategory
 * with the entry's Fav value as ID when type is "posts". It opens substore with the entry's
 * weblog, title, Fav and picture when type is "shops". Any other type makes taps do nothing.
 */
package com.norrivel.mh.phasht;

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

import com.norrivel.mh.phasht.Home.Home.GeneralCategory.GeneralCategory;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.Store.StoreList;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.substore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavAdapter extends RecyclerView.Adapter<FavAdapter.Holder> {
    List<StoreList> items;
    Context context;
    View view;
    Intent intent;
    /**
     * One bundle is reused for every click and passed as extras to each activity started from this
     * adapter.
     */
    Bundle bundle = new Bundle();
    ImageLoader image_loader = ImageLoader.getInstance();
    /**
     * Selects which screen a tapped card opens; it is set once in the constructor.
     */
    String type="";
    public class Holder extends RecyclerView.ViewHolder{
        public TextView title ;
        public ImageView pic;
        public CardView cardView;
        public Holder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.image_store);
            title = (TextView) itemView.findViewById(R.id.tv_title_store);
            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }
    }
    public FavAdapter(List<StoreList> items, Context applicationContext,String type) {
        this.items = items;
        this.context = applicationContext;
        this.type = type;

    }

    @Override
    public FavAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated into the parent without attaching it, as RecyclerView requires.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_store, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(FavAdapter.Holder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());

        // Falls back to the logo for a null or empty picture, so a recycled holder does not keep
        // another entry's image.
        if(items.get(position).getPic() != "" && items.get(position).getPic()!= null && !items.get(position).getPic().isEmpty())
            image_loader.displayImage(items.get(position).getPic(), holder.pic);
        else
            holder.pic.setImageResource(R.drawable.logo);


        // The listener captures the position it was bound with and looks up the entry again when
        // clicked.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type.equals("posts") || type =="posts"  ){
                    bundle.putInt("ID",items.get(position).getFav());
                    Intent intent = new Intent(context,GeneralCategory.class);
                    // NEW_TASK is needed because the activity is started from the stored context
                    // rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }else if (type.equals("shops") || type =="shops"  ){
                    // Passes the store's weblog, title, Fav and picture under the keys the
                    // substore screen reads.
                    bundle.putString("Weblog",items.get(position).getWeblog());
                    bundle.putString("Titlle",items.get(position).getTitle());
                    bundle.putInt("Fav",items.get(position).getFav());
                    bundle.putString("Pic",items.get(position).getPic());
                    intent = new Intent(context, substore.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
