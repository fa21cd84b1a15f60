/*
 * Shows a paged, searchable list of stores fetched by POST requests and passed to StoreListAdapter
 * through a list this fragment owns and changes. The default listing asks for one page at a time
 * and advances the page counter on each response. The scroll listener asks for the next page when
 * the last row comes into view. A search replaces the list with the results of a single query and
 * sets sload, which stops scroll paging until the search box is cleared. The loading flag is
 * raised before each request and cleared on its response or error, and the button, refresh and
 * scroll paths each check it before starting another request.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Store.Store;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrivel.mh.phasht.Home.Home.TabHost.Category.Category.FragmentCategory;
import com.norrivel.mh.phasht.Home.Home.TabHost.Home.Home;
import com.norrivel.mh.phasht.Home.Home.TabHost.Search.FragmentSearch;
import com.norrivel.mh.phasht.MainActivity;
import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStore extends Fragment {

    /**
     * Read in SetDefault's parameters for the "userp" value, so it must be set before the first
     * request is sent.
     */
    SharedPreferences shared;
    RecyclerView recyclerview;
    SwipeRefreshLayout swipeRefreshLayout;
    View view;
    /**
     * Shared by reference with the adapter, so every add or clear must be followed by a notify
     * call before the list redraws.
     */
    List<StoreList> items;
    StoreListAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    ProgressBar progressBar;
    LinearLayout layout_category, layout_home, layout_search;
    /**
     * Both are refreshed on each scroll event to decide whether the last row is on screen.
     */
    int lastVisibleItem, totalItemCount;
    EditText Search_content;
    ImageButton search;
    String searchText;
    /**
     * loading is true while a request is in flight; sload is true while search results are shown,
     * and it blocks scroll paging.
     */
    boolean loading = false,sload=false;
    /**
     * Next page to ask for in the default listing: it starts at 1, rises after each response, and
     * goes back to 1 on a refresh or a cleared search.
     */
    int page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_store, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_store);

        MainActivity.fragment_home_state = 0;
        shared = getContext().getSharedPreferences("MyShared", Context.MODE_APPEND);
        recyclerview = (RecyclerView) view.findViewById(R.id.recycle_store);
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerview.setLayoutManager(linearLayoutManager);
        items = new ArrayList<>();
        adapter = new StoreListAdapter(items, getActivity().getApplicationContext());
        recyclerview.setAdapter(adapter);
        // No rows exist yet, so this is RecyclerView.NO_POSITION (-1); the scroll listener
        // overwrites it before it is used.
        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page when the last adapter row is visible: with 10 items and
                // position 9 on screen, 10 <= 10 holds. It is skipped while a request runs or
                // while search results are shown.
                if (!loading && totalItemCount <= (lastVisibleItem + 1) && !sload) {
                    loading = true;
                    SetDefault();
                }
            }
        });
        Search_content = (EditText) view.findViewById(R.id.search_content);
        // A NullPointerException from a missing tab view ends this block and leaves any later tab
        // listeners unset, but the rest of onCreateView still runs.
        try {
            Search_content = (EditText) view.findViewById(R.id.search_content);
            layout_category = (LinearLayout) view.findViewById(R.id.layer_category);
            layout_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new FragmentCategory();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replaces whatever is in content_frame with the category tab, without adding
                    // a back stack entry.
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                }
            });
            layout_home = (LinearLayout) view.findViewById(R.id.layer_home);
            layout_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new Home();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                }
            });
            layout_search = (LinearLayout) view.findViewById(R.id.layer_search);
            layout_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = new FragmentSearch();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Starts the first default page request, so the list and adapter above must already exist
        // when its response arrives.
        SetDefault();
        // Wires pull-to-refresh on the view inflated above.
        Refresh();
        search = (ImageButton) view.findViewById(R.id.search_store);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = Search_content.getText().toString();
                // Nothing happens while a request is in flight. Non-empty text empties the list
                // and switches to search mode. Empty text leaves search mode, restarts at page 1
                // and reloads the default listing.
                if (!searchText.isEmpty() && !loading) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                    sload=true;
                    sendDataForSearch(searchText);
                }
                else if (searchText.isEmpty() && !loading){
                    sload = false;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    page=1;
                    SetDefault();
                }
            }
        });

        return view;
    }

    /**
     * Requests the page held in page and appends its stores to items. Both the success and error
     * callbacks clear loading and hide the progress bar. Only the success callback advances page,
     * so after a network error the next call asks for the same page again.
     */
    private void SetDefault() {
        loading = true;
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop-api.example/apk/shops.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Raised before parsing, so a response that fails to parse still moves on: if
                    // page 1 fails, the next request asks for page 2.
                    page++;
                    // the response is wrapped into an array; its last entry is skipped
                    JSONArray jsonArray = new JSONArray("[" + response + "]");
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        items.add(new StoreList(jsonObject.getString("Weblog"), jsonObject.getString("Title"), jsonObject.getString("Pic"), jsonObject.getInt("Favorite")));
                    }
                    // An empty response becomes "[]", whose length is 0, so no redraw is
                    // requested.
                    if (jsonArray.length() != 0)
                        adapter.notifyDataSetChanged();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // The fragment may be detached by the time the response arrives, so the toast
                    // is shown only while an activity is attached.
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                }
                loading = false;
                progressBar.setVisibility(View.INVISIBLE);
            }
        }, error -> {
            if (getActivity() != null)
                Toast.makeText(getActivity().getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
            loading = false;
            progressBar.setVisibility(View.INVISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> MyData = new Hashtable<String, String>();
                MyData.put("pagen", String.valueOf(page));
                MyData.put("api", "YOUR_API_KEY");
                MyData.put("userp", shared.getString("userp", ""));
                return MyData;
            }
        };
        RequestQueue myRequest = Myapp.getRequestQueue(getContext());
        myRequest.add(request);
    }

    /**
     * Sends one search request and appends its results to items, with no paging. Empty text goes
     * to SetDefault instead, which is how a refresh with an empty search box reloads the default
     * listing.
     */
    private void sendDataForSearch(final String text) {
        if (text == "" || text.isEmpty() || text == null) {
            SetDefault();
        }
        else {
            loading = true;
            StringRequest request = new StringRequest(Request.Method.POST, "https://shop-api.example/apk/shops.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray jsonArray = new JSONArray("[" + response + "]");
                        // As in SetDefault, the final array entry is not read: length 3 adds
                        // entries 0 and 1, and length 1 adds none.
                        for (int i = 0; i < jsonArray.length() - 1; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            items.add(new StoreList(jsonObject.getString("Weblog"), jsonObject.getString("Title"), jsonObject.getString("Pic"), jsonObject.getInt("Favorite")));
                        }
                        // This test uses the array length, not the number of rows added, so a
                        // response that parses to one entry notifies the adapter and shows no
                        // not-found toast.
                        if (jsonArray.length() != 0) {
                            adapter.notifyDataSetChanged();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        }
                        else
                            Toast.makeText(getActivity().getApplicationContext(), "فروشگاهی یافت نشد", Toast.LENGTH_LONG).show();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                            Toast.makeText(getActivity().getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                    }
                    loading = false;
                }
            }, error -> {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
                loading = false;
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Only the search term is sent, with no page or userp parameter, so this path
                    // has no paging.
                    Map<String, String> MyData = new Hashtable<String, String>();
                    MyData.put("search", text);
                    MyData.put("api", "YOUR_API_KEY");
                    return MyData;
                }
            };
            RequestQueue myRequest = Myapp.getRequestQueue(getContext());
            myRequest.add(request);
            // Hidden as soon as the request is queued, not when its response arrives.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pull-to-refresh restarts from page 1 with an empty list and re-runs the current query, or
     * the default listing when the search box is empty. It does nothing while a request runs, and
     * the spinner is stopped at once either way, so it never waits for the response.
     */
    private void Refresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.Refresh_store);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    if (Search_content.getText().toString() == "" || Search_content.getText().toString().equals("")) {
                        // sload stays set when the box still has text, so a refreshed search
                        // remains outside scroll paging.
                        sload = false;
                    }
                    page = 1;
                    items.clear();
                    adapter.notifyDataSetChanged();
                    sendDataForSearch(Search_content.getText().toString());
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
