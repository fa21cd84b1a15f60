/*
 * Shows the orders for one tracking code. The code arrives as the "rahgiri" intent extra and is
 * posted to rahgiri.php as soon as the activity is created. The reply is parsed into RahgiriItem2
 * rows for RahgiriAdapter2, which holds the same list object; each reply clears and refills that
 * list before notifyDataSetChanged. The parameter name "rahgiri" matches the one ShowDownloadLink
 * uses to send the payment reference ID. Nothing reloads after creation, so reopening the screen
 * repeats the request.
 */
package com.norrivel.mh.phasht;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.norrivel.mh.phasht.Other.Myapp;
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

public class Rahgiri2 extends AppCompatActivity {


    RecyclerView list;
    LinearLayoutManager linearLayoutManager;
    /**
     * The same list object RahgiriAdapter2 keeps as its items, so changes here appear after
     * notifyDataSetChanged.
     */
    List<RahgiriItem2>items;
    RahgiriAdapter2 rahgiriAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rahgiri2);
        this.setTitle("پیگیری سفارشات");
        // Final because the anonymous getParams below reads the "rahgiri" extra from it when the
        // request is sent. The launching intent is expected to carry that extra.
        final Bundle extras=getIntent().getExtras();

        items=new ArrayList<>();
        list=(RecyclerView)findViewById(R.id.list);
        linearLayoutManager=new LinearLayoutManager(getApplicationContext());

        rahgiriAdapter=new RahgiriAdapter2(items,getApplicationContext());

        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(rahgiriAdapter);





        // A single POST fired from onCreate. A failure leaves the list empty and shows a toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "Https://backend.example/apk/user/rahgiri.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("asdsadsad",response);
                        // As in the phone lookup, the reply is wrapped in brackets and the last
                        // array entry is skipped. A body of four order objects yields three rows,
                        // and a single object yields none.
                        try {
                            //Converting the string to json array object
                            JSONArray array = new JSONArray("["+response +"]");
                            // Each object needs "Id" and "Number" as integers (org.json getInt
                            // also accepts numeric strings) and "Title", "Value", "Pic" and
                            // "Status" as strings. A missing or non-numeric field throws and sends
                            // control to the catch.
                            items.clear();
                            //Traversing all objects except the last element
                            for (int i = 0; i < array.length() - 1; i++) {

                                //Getting the order object from json array
                                JSONObject product = array.getJSONObject(i);
                                //Adding the order to the list
                                items.add(new RahgiriItem2(
                                        product.getInt("Id"),
                                        product.getString("Title"),
                                        product.getInt("Number"),
                                        product.getString("Value"),
                                        product.getString("Pic"),
                                        product.getString("Status")

                                ));
                            }

                            //Refreshing the recyclerview
                            rahgiriAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Runs for malformed JSON or a bad field, and the RecyclerView is not
                            // refreshed on this path.
                            Toast.makeText(getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same fixed toast for any Volley failure, network or HTTP status.
                        Toast.makeText(getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new Hashtable<String, String>();

                //Adding parameters

                params.put("api","API_KEY_PLACEHOLDER");
                // Tracking code taken from the launching intent's extras.
                params.put("rahgiri",extras.getString("rahgiri"));

                params.put("weblog", Myapp.weblog);
                //returning parameters
                return params;
            }
        };
        RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

}
