/*
 * Lists RahgiriItem rows with labelled code, date and time. A tap starts Rahgiri2 with that row's
 * code in the "rahgiri" extra. The context passed in is used to start the activity.
 */
package com.norrivel.mh.phasht;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RahgiriAdapter extends RecyclerView.Adapter<RahgiriAdapter.Holder> {
    List<RahgiriItem> items;
    Context context;

    public RahgiriAdapter(List<RahgiriItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rahgiri, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.rahgiri.setText("کد رهگیری: " + items.get(position).getRahgiri());
        holder.date.setText("تاریخ: " + items.get(position).getDate());
        holder.time.setText("ساعت: " + items.get(position).getTime());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Rahgiri2.class);
                // The position is read at tap time, so the code sent matches the row tapped even
                // after the list shifts.
                intent.putExtra("rahgiri", items.get(holder.getAdapterPosition()).getRahgiri());
                // The given context need not be an Activity. Starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the three cardview_rahgiri text views for each inflated row.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView rahgiri, date, time;

        public Holder(View itemView) {
            super(itemView);
            rahgiri = (TextView) itemView.findViewById(R.id.rahgiri);
            date = (TextView) itemView.findViewById(R.id.date);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
