/*
 * Adapts the home list for a RecyclerView. Position 0 is a header holding an image slider built
 * from five parallel string lists, and each later position shows one MainList card taken from
 * items at that position minus one. The lists are the caller's own instances, so the caller adds
 * to them and calls notifyDataSetChanged to refresh the list. Tapping a slide or card starts
 * GeneralCategory with an ID extra, or starts substore for slides whose post id is "0", with the
 * extras passed through one shared Bundle.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivel.mh.phasht.Home.Home.GeneralCategory.GeneralCategory;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.substore;
import com.norrivel.mh.phasht.R;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ImageLoader image_loader = ImageLoader.getInstance();
    int height;
    Activity activity;
    List<MainList> items;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    ArrayList<String> url;
    ArrayList<String> nameweblog;
    ArrayList<String> postid;
    ArrayList<String> logo;
    ArrayList<String> titles;
    /**
     * Shared by every click handler and never cleared, so keys put by one tap stay in the extras
     * of later launches.
     */
    Bundle bundle = new Bundle();

    public HomeAdapter(ArrayList<String> url, ArrayList<String> nameweblog, ArrayList<String> postid, ArrayList<String> logo, ArrayList<String> titles, List<MainList> items, Activity act) {
        this.url = url;
        this.nameweblog = nameweblog;
        this.postid = postid;
        this.items = items;
        this.activity = act;
        this.logo = logo;
        this.titles = titles;
    }

    @Override
    public int getItemViewType(int position) {
        // Only two view types are produced: the header for position 0 and the card type for every
        // other position.
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_ITEM) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_home, viewGroup, false);
            viewHolder = new ItemViewHolder(view);

        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_item, viewGroup, false);
            viewHolder = new HeaderViewHolder(view);
        } else {
            // Not reached through getItemViewType above, which returns only the two handled types.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).sliderLayout.removeAllSliders();

            for (int i = 0; i < url.size(); i++) {
                DefaultSliderView defaultSliderView = new DefaultSliderView(activity.getApplicationContext());
                // Copy of the loop index for the click listener, which needs a final value to pick
                // the matching entry from each parallel list.
                final int finalI = i;
                defaultSliderView.image(url.get(i)).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        // Post id "0" marks a slide that opens a store page with its weblog name,
                        // title, logo and a Fav of 0. Any other value is parsed as an integer post
                        // id, and a non-numeric value makes Integer.valueOf throw
                        // NumberFormatException.
                        if (postid.get(finalI).equals("0")) {
                            bundle.putString("Weblog", nameweblog.get(finalI));
                            bundle.putString("Titlle", titles.get(finalI));
                            bundle.putInt("Fav", 0);
                            bundle.putString("Pic", logo.get(finalI));
                            Intent intent = new Intent(activity.getApplicationContext(), substore.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        } else {
                            bundle.putInt("ID", Integer.valueOf(postid.get(finalI)));
                            Intent intent = new Intent(activity.getApplicationContext(), GeneralCategory.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }

                    }
                });
                ((HeaderViewHolder) holder).sliderLayout.addSlider(defaultSliderView);
            }
        } else if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).title.setText(getItems(position).getTitle());
            ((ItemViewHolder) holder).price.setText(getItems(position).getValue() + " تومان");
            image_loader.displayImage(getItems(position).getPic(), ((ItemViewHolder) holder).pic);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was bound to find the card whose id
                    // is passed on.
                    bundle.putInt("ID", getItems(position).getId());
                    Intent intent = new Intent(activity.getApplicationContext(), GeneralCategory.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }
    }

    // Position 0 is the slider header, so list items are shifted by one.
    public MainList getItems(int pos) {
        return items.get(pos - 1);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty items list still shows the slider.
        return items.size() + 1;
    }

    /**
     * Holds the image, title and price views of one card, found once when the row is created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView pic;
        public TextView title, price;

        public ItemViewHolder(View itemView) {
            super(itemView);
            pic = (ImageView) itemView.findViewById(R.id.image_goods);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }

    /**
     * Holds the slider view of the header row, whose slides are rebuilt on every bind.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        SliderLayout sliderLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
        }
    }
}
