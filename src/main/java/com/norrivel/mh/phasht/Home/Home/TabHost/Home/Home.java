/*
 * Builds the home tab: a list whose first row is an image slider and whose other rows are product
 * cards loaded from a server one page at a time. onCreateView wires the category and search
 * shortcuts, then calls sliderShow. The slider's POST response fills five parallel string lists,
 * creates the RecyclerView and HomeAdapter, and only then starts the first SetDefault page load
 * and installs pull-to-refresh. SetDefault appends one page to items and advances page. The scroll
 * listener and the refresh handler call it again, both gated by the loading flag so only one page
 * request runs at a time. The slider lists and items are handed to the adapter by reference, so
 * adding to them and notifying the adapter is how the list updates.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrivel.mh.phasht.Home.Home.TabHost.Category.Category.FragmentCategory;
import com.norrivel.mh.phasht.Home.Home.TabHost.Search.FragmentSearch;
import com.norrivel.mh.phasht.MainActivity;
import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

public class Home extends Fragment {
    View view;
    ProgressBar progressBar;
    /**
     * Card rows shown below the header; null until the slider response arrives, so SetDefault and
     * Refresh must not run before that.
     */
    List<MainList> items;
    RecyclerView recyclerview;
    HomeAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The five string lists are parallel: index i of each describes slide i. Pic fills both url
     * and logo, and Weblog fills both nameweblog and titles.
     */
    ArrayList<String> nameweblog;
    ArrayList<String> postid;
    ArrayList<String> url;
    ArrayList<String> logo;
    Bundle bundle = new Bundle();
    ArrayList<String> titles;
    LinearLayoutManager linearLayoutManager;
    int lastVisibleItem;
    /**
     * Next page number to request; starts at 1, advances on each successful page response and is
     * reset to 1 by pull-to-refresh.
     */
    int page = 1;
    /**
     * True while a page request is in flight; both the scroll listener and the refresh handler
     * check it so they do not start a second request.
     */
    boolean loading = false;
    int totalItemCount;
    LinearLayout layout_category;
    LinearLayout layout_store;
    LinearLayout layout_search;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_home);
        progressBar.setVisibility(View.VISIBLE);
        try {
            layout_category = (LinearLayout) view.findViewById(R.id.layer_category);
            layout_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment;
                    fragment = new FragmentCategory();
                    // Swaps the host activity's whole content frame for the category screen; the
                    // transaction is not added to the back stack.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                }
            });

            layout_search = (LinearLayout) view.findViewById(R.id.layer_search);
            layout_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment;
                    fragment = new FragmentSearch();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.commit();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        MainActivity.fragment_home_state = 1;
        nameweblog = new ArrayList<String>();
        postid = new ArrayList<String>();
        url = new ArrayList<String>();
        logo = new ArrayList<String>();
        titles = new ArrayList<String>();
        // Any exception while queuing the slider request is swallowed, leaving the list without an
        // adapter.
        try {
            sliderShow();
        } catch (Exception e) {
        }
        // Volley delivers responses later, so this hides the bar before any data has arrived.
        progressBar.setVisibility(View.INVISIBLE);
        return view;
    }

    private void sliderShow() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://shop.example/apk/slide.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The fragment may be detached by the time the response arrives; return before
                // touching its views or context.
                if (getActivity() == null)
                    return;
                try {

                    // The body is expected to be comma-separated JSON objects without enclosing
                    // brackets, and wrapping it makes it parse as one array. The loop stops at
                    // length()-1, so the final element is not read; for a body of three objects,
                    // only indexes 0 and 1 are added.
                    JSONArray jsonArray = new JSONArray("[" + s + "]");

                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        postid.add(jsonObject.getString("Postid"));
                        nameweblog.add(jsonObject.getString("Weblog"));
                        url.add(jsonObject.getString("Pic"));
                        logo.add(jsonObject.getString("Pic"));
                        titles.add(jsonObject.getString("Weblog"));
                    }
                    // The RecyclerView is set up only here, after the slider data exists, because
                    // the adapter's header row reads those lists.
                    recyclerview = (RecyclerView) view.findViewById(R.id.recycle_home);
                    linearLayoutManager = new LinearLayoutManager(getContext());
                    recyclerview.setLayoutManager(linearLayoutManager);
                    items = new ArrayList<MainList>();
                    adapter = new HomeAdapter(url, nameweblog, postid, logo, titles, items, getActivity());
                    recyclerview.setAdapter(adapter);
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // Loads the next page once the last row is visible. For example, a
                            // header plus 10 cards gives getItemCount 11, and when position 10 is
                            // visible, 11 <= 11 triggers a load.
                            if (!loading && totalItemCount <= (lastVisibleItem + 1)) {
                                SetDefault();
                            }
                        }
                    });
                    // The first page load and pull-to-refresh start only after the adapter exists,
                    // since both use items and adapter.
                    SetDefault();
                    Refresh();
                } catch (JSONException e) {
                    e.printStackTrace();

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
                params.put("api", "YOUR_API_KEY");
                params.put("weblog", Myapp.weblog);
                return params;
            }
        };
        Myapp.getRequestQueue(getContext()).add(stringRequest);
    }

    private void SetDefault() {
        // Set before queuing so that scroll events during the request do not queue duplicates; the
        // success and error listeners both clear it.
        loading = true;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://shop.example/apk/user/posts.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // page advances before parsing, so a body that then fails to parse still moves
                    // the next request on to the following page.
                    page++;
                    JSONArray jsonArray = new JSONArray("[" + s + "]");

                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        items.add(new MainList(
                                jsonObject.getInt("Id"),
                                jsonObject.getString("Weblog"),
                                jsonObject.getString("Title"),
                                jsonObject.getString("Value"),
                                jsonObject.getString("Pic")
                        ));
                    }
                    if (jsonArray.length() != 0) {
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();


                }

                // Reached after both a successful parse and a parse error, which lets scrolling or
                // refresh request again.
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
                loading = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("api", "YOUR_API_KEY");
                // The current page value is read when Volley builds the request body.
                params.put("pagen", String.valueOf(page));
                params.put("weblog", Myapp.weblog);
                return params;
            }
        };
        Myapp.getRequestQueue(getContext()).add(stringRequest);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void Refresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.Refresh_home);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a page is loading does nothing except stop the spinner.
                if (loading != true) {
                    page = 1;
                    // Clearing and notifying before the reload empties the cards at once; the
                    // header remains because the adapter's count always adds one row for it.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    SetDefault();
                }

                // Stops the spinner right away rather than when the reload finishes.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
