/*
 * Looks up records by phone number. A dialog asks for a number, posts it to ckdphone.php, and
 * parses the reply into RahgiriItem rows that RahgiriAdapter shows in a RecyclerView. The dialog
 * opens once when the screen is created and again on each tap of the floating button, each time as
 * a new Dialog instance. Each parsed reply clears and refills the same list object that was passed
 * to the adapter at construction, and then notifyDataSetChanged is called. The phone field is
 * prefilled from the "b_mob" preference that ShowDownloadLink saves.
 */
package com.norrivel.mh.phasht;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class Rahgiri extends AppCompatActivity {


    RecyclerView list;
    LinearLayoutManager linearLayoutManager;
    /**
     * Backing list given to the adapter below. Replies clear and refill this same object instead
     * of assigning a new list, so the adapter's reference stays the one being updated.
     */
    List<RahgiriItem>items;
    RahgiriAdapter rahgiriAdapter;
    /**
     * Preferences file "MyShared". This screen reads only the saved "b_mob" number from it.
     */
    SharedPreferences shared;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rahgiri);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        shared=getSharedPreferences("MyShared",MODE_APPEND);

        items=new ArrayList<>();
        list=(RecyclerView)findViewById(R.id.list);
        linearLayoutManager=new LinearLayoutManager(getApplicationContext());

        rahgiriAdapter=new RahgiriAdapter(items,getApplicationContext());

        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(rahgiriAdapter);
        // The lookup dialog opens right away, so the list stays empty until the first successful
        // reply.
        ShowDialog();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDialog();

            }
        });
    }

    /**
     * Builds and shows a fresh lookup dialog. Its OK handler posts the entered number; on a
     * parsable reply it fills the list and closes the dialog. On a parse failure or a network
     * error only a toast appears, and the dialog stays open for another try.
     */
    private void ShowDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rahgiri);
        final EditText phone=(EditText)dialog.findViewById(R.id.phone);
        // Falls back to an empty field when no number has been saved yet.
        phone.setText(shared.getString("b_mob",""));
        Button ok=(Button)dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank field sends nothing and shows a toast asking for input instead.
                if(phone.getText().toString()!=""&& !phone.getText().toString().isEmpty()) {
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "Https://backend.example/apk/user/ckdphone.php",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.d("asdsadsad", response);
                                    // The reply is wrapped in brackets before parsing, so a body
                                    // of comma-separated objects becomes a JSON array. A body of
                                    // three objects gives length 3, and the loop below reads
                                    // indices 0 and 1. A single object, or an empty body (parsed
                                    // as "[]"), leaves the list empty.
                                    try {
                                        //Converting the string to json array object
                                        JSONArray array = new JSONArray("["+response +"]");
                                        // Clearing first makes each reply replace the previous
                                        // rows instead of appending to them. Every entry needs the
                                        // string keys "Rahgiri", "date" and "time"; otherwise
                                        // getString throws and the catch below runs.
                                        items.clear();
                                        //Traversing all objects except the last element
                                        for (int i = 0; i < array.length() - 1; i++) {

                                            //Getting the tracking object from json array
                                            JSONObject product = array.getJSONObject(i);
                                            //Adding the tracking entry to the list
                                            items.add(new RahgiriItem(
                                                    product.getString("Rahgiri"),
                                                    product.getString("date"),
                                                    product.getString("time")

                                            ));
                                        }

                                        //Refreshing the recyclerview
                                        rahgiriAdapter.notifyDataSetChanged();
                                        // Reached only after a successful parse and refresh.
                                        dialog.dismiss();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Runs for malformed JSON or a missing key. The dialog is
                                        // left open and the RecyclerView is not refreshed.
                                        Toast.makeText(getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Any Volley failure, such as a timeout or an HTTP error
                                    // status, ends here with the same fixed toast.
                                    Toast.makeText(getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
                                }
                            }) {
                        // Form fields for the POST body: a fixed "api" value, the entered phone
                        // number and Myapp.weblog.
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            //Creating parameters
                            Map<String, String> params = new Hashtable<String, String>();

                            //Adding parameters

                            params.put("api", "API_KEY_PLACEHOLDER");
                            params.put("phone", phone.getText().toString());

                            params.put("weblog", Myapp.weblog);
                            //returning parameters
                            return params;
                        }
                    };
                    // Adds the request to the queue supplied by Myapp. Volley delivers the
                    // listeners above on the main thread.
                    RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());
                    requestQueue.add(stringRequest);

                }else Toast.makeText(getApplicationContext(),"لطفا شماره تماس و همچنین جنسیت خود را مشخص نمایید",Toast.LENGTH_LONG).show();

            }
        });

        dialog.show();
    }

}
