/*
 * Lists the products of one category. onCreate shows the passed title, binds an empty list to
 * SubStoreListAdapter, and POSTs the category id to posts.php. The response body is wrapped in
 * brackets and parsed. Each object becomes a SubStoreList whose price already carries the currency
 * word, appended to the shared list before the adapter is refreshed. Failures show a toast.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Category.SubCategory;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.SubStoreList;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.SubStoreListAdapter;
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
 * A category's products: extras "id" (category id) and "Tittle" (its name); a tap opens the product.
 */
public class SubCategory extends AppCompatActivity {
    RecyclerView recyclerview;
    List<SubStoreList> items;
    /**
     * The adapter holds the same list object as items. Rows appended in onResponse show once
     * notifyDataSetChanged runs.
     */
    SubStoreListAdapter adapter;
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory);
        title = (TextView) findViewById(R.id.title_subcategory);
        title.setText(getIntent().getStringExtra("Tittle"));
        recyclerview = (RecyclerView) findViewById(R.id.Recycler_subcategory);
        recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        items = new ArrayList<>();
        adapter = new SubStoreListAdapter(items, getApplicationContext());
        recyclerview.setAdapter(adapter);
        // Without an "id" extra, getIntExtra returns 0, and the request goes out with catid "0".
        sendData(getIntent().getIntExtra("id", 0));
    }

    /**
     * catId is final so the anonymous request's getParams can read it when Volley builds the body.
     */
    private void sendData(final int catId) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/apk/user/posts.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // the response is a list of objects without brackets; its last entry is skipped
                    JSONArray jsonArray = new JSONArray("[" + s + "]");
                    // Example: three objects in the body give length 3, so rows 0 and 1 are added.
                    // A single object adds none.
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Value becomes the displayed price with a space and the unit appended.
                        // For example, "25000" is stored as "25000" plus the currency word.
                        items.add(new SubStoreList(jsonObject.getInt("Id"), jsonObject.getString("Weblog"),
                                jsonObject.getString("Title"), jsonObject.getString("Value") + " " + "تومان", jsonObject.getString("Pic")));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // A bad field stops parsing. Earlier rows stay in items but are not shown
                    // until the adapter is next notified.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new Hashtable<>();
                param.put("api", "YOUR_API_KEY");
                // The id is sent as text, so 0 becomes "0".
                param.put("catid", String.valueOf(catId));
                param.put("weblog", Myapp.weblog);
                return param;
            }
        };
        Myapp.getRequestQueue(getApplicationContext()).add(request);
    }
}
