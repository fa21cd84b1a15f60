/*
 * Fragment that lists the shops the user follows. onCreateView builds a RecyclerView whose
 * FavAdapter is given the items list the fragment fills, starts the first load with SetDefault and
 * wires pull-to-refresh with Refresh. SetDefault posts the saved userp value with action "shops"
 * through the app's shared Volley queue. On success it appends one StoreList per returned object
 * and notifies the adapter. The loading flag is set before each request and cleared in both
 * listeners, so a swipe only reloads when no request is in flight.
 */
package com.norrivel.mh.phasht.drawer.drawer.FollowedStores;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norrivel.mh.phasht.FavAdapter;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.Store.StoreList;
import com.norrivel.mh.phasht.MainActivity;
import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedStores extends Fragment {
    View view;
    RecyclerView recyclerview ;
    LinearLayoutManager linearLayoutManager;
    FavAdapter adapter;
    List<StoreList> items;
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences shared;
    Bundle bundle = new Bundle();
    /**
     * True from the moment a request is queued until its success or error listener finishes.
     */
    boolean loading = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_followed_store, container, false);
        MainActivity.fragment_home_state = 0;
        // Read in getParams for the userp value; a missing key is sent as an empty string.
        shared = getActivity().getSharedPreferences("MyShared",Context.MODE_APPEND);
        recyclerview = view.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext() );
        recyclerview.setLayoutManager(linearLayoutManager);
        items = new ArrayList<>();
        adapter = new FavAdapter(items, getActivity().getApplicationContext(),"shops");
        recyclerview.setAdapter(adapter);
        // Refresh runs after the view is inflated, because it looks up the swipe layout on that
        // view.
        SetDefault();
        Refresh();
        return view;

    }

    private void SetDefault() {
        loading = true;
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/apk/favorite.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // the response is a list of objects without brackets; its last entry is skipped
                    JSONArray jArray = new JSONArray("[" + response + "]");
                    // Example: a response holding three objects gives a length of 3, so indices 0
                    // and 1 become items.
                    for (int i = 0; i < jArray.length() - 1; i++) {
                        JSONObject jo = jArray.getJSONObject(i);
                        // Every followed shop gets 1 as its last StoreList argument instead of a
                        // value from the response.
                        items.add(new StoreList(jo.getString("Weblog"), jo.getString("Title"), jo.getString("Pic"), 1));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Listeners can fire after the fragment has left its activity, when
                    // getActivity returns null, so the toast is skipped then.
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                }
                // Cleared after either parsing outcome, so a failed parse does not block later
                // refreshes.
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
                loading = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new Hashtable<String, String>();
                map.put("api", "YOUR_API_KEY");
                map.put("userp", shared.getString("userp",""));
                map.put("action", "shops");
                return map;
            }
        };

        RequestQueue queue = Myapp.getRequestQueue(getActivity().getApplicationContext());
        queue.add(request);
    }
    private void Refresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.Refresh_store);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a load is ignored, which keeps two responses from appending into
                // the same list.
                if (loading == false) {
                    items.clear();
                    SetDefault();
                }
                // The spinner is hidden at once and does not wait for the request to finish.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }
}
