/*
 * Shows the cart's rows, each with a title and a count, and lets the user change the count with
 * plus and minus buttons. Each tap first calls Myapp, then changes the in-memory CartItem and
 * redraws only that row. The adapter changes the list it was handed in place, so the caller's list
 * sees the new counts and any removed rows.
 */
package com.norrivel.mh.phasht;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrivel.mh.phasht.Other.Myapp;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {
    /**
     * This is the caller's own list. The minus handler removes entries from it, so it must be a
     * mutable list.
     */
    public List<CartItem> items;
    Context context;

    public CartAdapter(List<CartItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_cart, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.title.setText(items.get(position).getTitle());
        holder.number.setText("تعداد: " + String.valueOf(items.get(position).getNumber()));
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time. A row
                // removed above this one shifts the positions, so a captured one could point at
                // the wrong item.
                int p = holder.getAdapterPosition();
                CartItem item = items.get(p);
                // Myapp is called with the product's id and title before the shown count is
                // raised. For example, a count of 2 becomes 3, and then only row p is redrawn.
                Myapp.Add_cart(item.getID(), item.getTitle(), context);
                item.setNumber(item.getNumber() + 1);
                notifyItemChanged(p);
            }
        });
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = holder.getAdapterPosition();
                CartItem item = items.get(p);
                Myapp.Del_cart(item.getID(), context);
                // Del_cart drops the row when its count was 1
                if (item.getNumber() == 1) {
                    // A count of 1 means this tap empties the row, so it leaves the list.
                    // notifyItemRemoved shifts the rows below it up. A count of 3 would instead
                    // drop to 2 and stay.
                    items.remove(p);
                    notifyItemRemoved(p);
                } else {
                    item.setNumber(item.getNumber() - 1);
                    notifyItemChanged(p);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four cardview_cart views once for each inflated row, so binding does not search
     * the view tree again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView title, number;
        Button plus, minus;

        public Holder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            number = (TextView) itemView.findViewById(R.id.number);
            plus = (Button) itemView.findViewById(R.id.plus);
            minus = (Button) itemView.findViewById(R.id.minus);
        }
    }
}
