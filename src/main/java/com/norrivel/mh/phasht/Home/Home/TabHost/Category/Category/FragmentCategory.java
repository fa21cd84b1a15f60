/*
 * Category tab. Creating its view marks a non-Home screen for MainActivity's Back handling, builds
 * an empty list bound to the inner CategoryAdapter, and POSTs to category.php. Volley calls
 * onResponse on the main thread. It wraps the body in brackets, parses it and appends one
 * SubStoreList per category (id, title and picture, with empty weblog and price), then refreshes
 * the adapter. Network and parse failures show a toast only while the fragment is attached. A tap
 * on a category starts SubCategory with its id and title.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Category.Category;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivel.mh.phasht.Home.Home.TabHost.Category.SubCategory.SubCategory;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.SubStoreList;
import com.norrivel.mh.phasht.MainActivity;
import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The category list; a tap opens that category's products.
 */
public class FragmentCategory extends Fragment {
    View view;
    RecyclerView recyclerview;
    /**
     * The response callback fills this list and CategoryAdapter reads it. The inner adapter
     * reaches it through the enclosing fragment.
     */
    List<SubStoreList> items;
    CategoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);
        // A value of 0 makes MainActivity's Back show Home instead of leaving the app.
        MainActivity.fragment_home_state = 0;
        recyclerview = (RecyclerView) view.findViewById(R.id.recycle_category);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // The list and adapter exist before the request is queued, so the callback always has
        // somewhere to add rows. Each new view starts a fresh list and fetches again.
        items = new ArrayList<>();
        adapter = new CategoryAdapter();
        recyclerview.setAdapter(adapter);
        SetDefault();
        return view;
    }

    private void SetDefault() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/apk/category.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // the response is a list of objects without brackets; its last entry is skipped
                    JSONArray jsonArray = new JSONArray("[" + s + "]");
                    // Example: a body of three comma-separated objects becomes a three-element
                    // array, and i runs over 0 and 1 only. A body of one object, or an empty body,
                    // adds no rows.
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A missing Id, Title or Pic throws JSONException and ends the loop. Rows
                        // already added stay in items, but notifyDataSetChanged is skipped.
                        items.add(new SubStoreList(jsonObject.getInt("Id"), "", jsonObject.getString("Title"), "", jsonObject.getString("Pic")));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The response can arrive after the fragment is detached. getActivity is then
                    // null, so the toast is skipped.
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                // Volley form-encodes these pairs as the POST body. weblog comes from Myapp's
                // static field when the request is built.
                params.put("api", "YOUR_API_KEY");
                params.put("weblog", Myapp.weblog);
                return params;
            }
        };
        // The call returns at once. Rows appear only when onResponse runs later.
        Myapp.getRequestQueue(getContext()).add(request);
    }

    /**
     * A non-static inner class, so it shares the fragment's items and can call the fragment's
     * startActivity.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
        ImageLoader image_loader = ImageLoader.getInstance();

        class Holder extends RecyclerView.ViewHolder {
            ImageView pic;
            TextView title;

            Holder(View itemView) {
                super(itemView);
                pic = (ImageView) itemView.findViewById(R.id.image_store);
                title = (TextView) itemView.findViewById(R.id.tv_title_store);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_store, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            holder.title.setText(items.get(position).getTitle());
            // SubStoreList keeps the server's Pic value under getPic_store.
            image_loader.displayImage(items.get(position).getPic_store(), holder.pic);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bind-time position stays valid because this fragment only appends to
                    // items.
                    Intent intent = new Intent(getActivity(), SubCategory.class);
                    intent.putExtra("id", items.get(position).getId());
                    intent.putExtra("Tittle", items.get(position).getTitle());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
