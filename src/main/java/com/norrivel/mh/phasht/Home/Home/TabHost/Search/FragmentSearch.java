/*
 * Product search tab. A button tap trims the entered term and rejects an empty one with an error
 * on the field. Otherwise it clears the shown results and POSTs the term to posts.php. The
 * bracket-wrapped response is parsed into SubStoreList rows with the currency word appended to
 * each price, and the adapter is refreshed. A toast reports no match, a bad response or a network
 * error while the fragment is attached.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.SubStoreList;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.SubStoreListAdapter;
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

/**
 * Product search: the products whose title matches the entered term; a tap opens the product.
 */
public class FragmentSearch extends Fragment {
    View view;
    EditText Search_content;
    Button search;
    RecyclerView recyclerview;
    List<SubStoreList> items;
    SubStoreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        // 0 tells MainActivity's Back to return to Home from this tab.
        MainActivity.fragment_home_state = 0;
        Search_content = (EditText) view.findViewById(R.id.search_content);
        recyclerview = (RecyclerView) view.findViewById(R.id.recycle_search);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        items = new ArrayList<>();
        adapter = new SubStoreListAdapter(items, getActivity().getApplicationContext());
        recyclerview.setAdapter(adapter);
        search = (Button) view.findViewById(R.id.search_product);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and
                // triggers the field error.
                String s = Search_content.getText().toString().trim();
                if (s.isEmpty()) {
                    Search_content.setError("عبارتی برای جستجو وارد نکرده اید");
                } else {
                    // Old results are cleared and redrawn before the request, so a new search
                    // starts from an empty list instead of adding to the last one.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    sendDataForSearch(s);
                }
            }
        });
        return view;
    }

    /**
     * text is final so getParams can send it once Volley builds the request body.
     */
    private void sendDataForSearch(final String text) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/apk/user/posts.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // the response is a list of objects without brackets; its last entry is skipped
                    JSONArray jsonArray = new JSONArray("[" + s + "]");
                    // Example: a body of two objects gives length 2, so only the first is added.
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        items.add(new SubStoreList(jsonObject.getInt("Id"), jsonObject.getString("Weblog"),
                                jsonObject.getString("Title"), jsonObject.getString("Value") + " " + "تومان", jsonObject.getString("Pic")));
                    }
                    adapter.notifyDataSetChanged();
                    // The check runs after the loop. A body whose only object is skipped by the
                    // loop also counts as no match and shows the toast.
                    if (items.isEmpty() && getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), "محصولی یافت نشد", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    // A missing field stops the loop. Rows parsed before it stay in items without
                    // a refresh.
                    e.printStackTrace();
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
                params.put("api", "YOUR_API_KEY");
                // The trimmed term goes to the server unchanged. Matching happens server side.
                params.put("search", text);
                params.put("weblog", Myapp.weblog);
                return params;
            }
        };
        Myapp.getRequestQueue(getContext()).add(request);
    }
}
