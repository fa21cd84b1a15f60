/*
 * Binds SubStoreList items to card rows in a RecyclerView, showing each title and loading its
 * picture through the shared ImageLoader. Tapping a row opens the GeneralCategory activity with
 * that item's id passed under the "ID" extra. The list passed to the constructor is held by
 * reference, so the owner can fill it later and call notifyDataSetChanged to refresh the rows.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore;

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
import com.norrivel.mh.phasht.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubStoreListAdapter extends RecyclerView.Adapter<SubStoreListAdapter.Holder> {
    View view;
    Context context;
    /**
     * One Bundle is reused for every click; each tap overwrites "ID" before the bundle is attached
     * to a new Intent.
     */
    Bundle bundle = new Bundle();
    List<SubStoreList> items;
    ImageLoader image_loader = ImageLoader.getInstance();

    Intent intent;

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView title;
        public int id;
        public String Weblog;
        public CardView cardView;

        public Holder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.image_subStore);
            title = (TextView) itemView.findViewById(R.id.Tittle_SubStore);
            cardView = (CardView) itemView.findViewById(R.id.cardView_SubStore);
        }
    }

    /**
     * The list is not copied, so later changes by the caller show up once the caller notifies the
     * adapter.
     */
    public SubStoreListAdapter(List<SubStoreList> items, Context applicationContext) {
        this.items = items;
        context = applicationContext;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_substore, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        holder.title.setText(items.get(position).getTitle());
        // The image is fetched by its URI string and set on the holder's ImageView when it
        // arrives.
        image_loader.displayImage(items.get(position).getPic_store(), holder.pic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle.putInt("ID", items.get(position).getId());
                intent = new Intent(context, GeneralCategory.class);
                // Starting an activity from a non-Activity context, such as the application
                // context substore passes in, requires FLAG_ACTIVITY_NEW_TASK.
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
}
