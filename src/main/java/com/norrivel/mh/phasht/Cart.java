/*
 * Collects a buyer's delivery details for the cart held by Myapp, then hands off to Cart2.
 * onCreate shows the stored cart items in a list, fills the text fields from the MyShared
 * preferences, and asks city.php for province names to fill the first spinner; choosing a province
 * sends a second request for that province's cities. The two spinners share the items and items1
 * lists with their adapters, so every change to a list must be followed by notifyDataSetChanged.
 * The OK button checks the required fields, saves them back to the preferences and starts Cart2
 * with the B_Off text as an extra.
 */
package com.norrivel.mh.phasht;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Cart extends AppCompatActivity {

    RecyclerView list;
    /**
     * Cart rows come from Myapp.getCarts and are handed to CartAdapter; the OK check reads
     * adapter.items, not this field, to require a non-empty cart.
     */
    List<CartItem> items_list;
    LinearLayoutManager layoutManager;
    CartAdapter adapter;
    SharedPreferences shared;
    /**
     * Backs the province spinner over the items list; entry 0 is a prompt, so only positions above
     * 0 are real provinces.
     */
    ArrayAdapter<String> dataAdapter;
    /**
     * Backs the city spinner over items1, with the same prompt-at-0 rule as the province adapter.
     */
    ArrayAdapter<String> dataAdapter1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        list = (RecyclerView)findViewById(R.id.list);

        items_list = Myapp.getCarts(getApplicationContext());

        layoutManager = new LinearLayoutManager(getApplicationContext());
        adapter = new CartAdapter(items_list, getApplicationContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        // Each text field starts from the value saved on the last successful OK press, or empty if
        // none was saved; the spinners are not restored here because their lists arrive later from
        // the server.
        shared = getSharedPreferences("MyShared",Context.MODE_APPEND);
        final AppCompatEditText B_Off = (AppCompatEditText)findViewById(R.id.B_Off);
        final AppCompatEditText B_Name = (AppCompatEditText)findViewById(R.id.B_Name);
        B_Name.setText(shared.getString("b_name",""));
        final AppCompatEditText B_Family = (AppCompatEditText)findViewById(R.id.B_Family);
        B_Family.setText(shared.getString("b_family",""));
        final AppCompatEditText B_Mob = (AppCompatEditText)findViewById(R.id.B_Mob);
        B_Mob.setText(shared.getString("b_mob",""));


        final AppCompatSpinner B_Ostan = (AppCompatSpinner)findViewById(R.id.B_Ostan);
        // Index 0 holds a prompt that the validation and the province listener both treat as no
        // choice; server names are appended after it, so a province's list index matches its
        // spinner position.
        final List<String> items = new ArrayList<String>();
        items.add("لطفا استان را انتخاب نمایید");
        dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        B_Ostan.setAdapter(dataAdapter);

        final AppCompatSpinner B_City = (AppCompatSpinner)findViewById(R.id.B_City);
        final List<String> items1 = new ArrayList<String>();
        items1.add("لطفا شهر را انتخاب نمایید");
        dataAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items1);
        B_City.setAdapter(dataAdapter1);

        final AppCompatEditText B_PostalCode = (AppCompatEditText)findViewById(R.id.B_PostalCode);
        B_PostalCode.setText(shared.getString("b_post",""));
        final AppCompatEditText B_Address = (AppCompatEditText)findViewById(R.id.B_Address);
        B_Address.setText(shared.getString("b_address",""));
        final AppCompatEditText B_Detail = (AppCompatEditText)findViewById(R.id.B_Detail);
        B_Detail.setText(shared.getString("b_detail",""));


        Button B_OK = (Button)findViewById(R.id.B_OK);
        B_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field but B_Off and B_Detail must be non-empty, both spinners must be off
                // their prompt entry, and the cart must hold at least one item; otherwise only a
                // toast is shown.
                if(!B_Name.getText().toString().equals("") && !B_Family.getText().toString().equals("") && !B_Mob.getText().toString().equals("") && B_Ostan.getSelectedItemPosition() != 0 && B_City.getSelectedItemPosition() != 0 && !B_PostalCode.getText().toString().equals("") && !B_Address.getText().toString().equals("") && adapter.items.size() != 0) {

                    final ProgressDialog p_dialog = new ProgressDialog(Cart.this);
                    p_dialog.setMessage("در حال ارسال سفارش....");
                    p_dialog.show();

                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("b_name", B_Name.getText().toString());
                    editor.putString("b_family", B_Family.getText().toString());
                    editor.putString("b_mob", B_Mob.getText().toString());
                    editor.putString("b_post", B_PostalCode.getText().toString());
                    editor.putString("b_address", B_Address.getText().toString());
                    editor.putString("b_detail", B_Detail.getText().toString());
                    // The spinner positions index straight into items and items1 because each
                    // adapter displays exactly those lists.
                    editor.putString("b_ostan", items.get(B_Ostan.getSelectedItemPosition()));
                    editor.putString("b_city", items1.get(B_City.getSelectedItemPosition()));
                    // commit writes synchronously, so the values are stored before Cart2 starts.
                    editor.commit();

                    p_dialog.dismiss();
                    // Finishing before starting Cart2 drops this screen from the back stack, so
                    // going back from Cart2 does not return here.
                    finish();
                    Intent intent = new Intent(Cart.this,Cart2.class);
                    intent.putExtra("B_Off",B_Off.getText().toString());
                    startActivity(intent);
                }
                else
                    Toast.makeText(getApplicationContext(), "وارد کردن تمامی موارد الزامیست", Toast.LENGTH_LONG).show();
            }
        });

        // Loads the province names once per onCreate and appends them to items after the prompt.
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/apk/user/city.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // the response is wrapped into an array; its last entry is skipped
                    JSONArray jsonArray = new JSONArray("["+s+"]");
                    // Wrapping the body in brackets turns a comma-separated run of objects into
                    // one array: a body of three objects gives length 3, and this loop reads
                    // indexes 0 and 1.
                    for(int i=0;i<jsonArray.length()-1;i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        items.add(jsonObject.getString("ostan"));
                    }
                    // The ArrayAdapter works on the items list itself, so notifying it is enough
                    // to show the appended names.
                    dataAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed province load shows Myapp.weblog followed by a generic error toast; the
                // spinner keeps only its prompt.
                Toast.makeText(getApplicationContext(), Myapp.weblog,Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes these pairs into the POST body; Hashtable throws on a null
                // value, so Myapp.weblog must be set before the request is sent.
                Map<String,String> params = new Hashtable<String, String>();
                params.put("api","API_KEY_PLACEHOLDER");
                params.put("weblog",Myapp.weblog);
                return params;
            }
        };
        RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());
        requestQueue.add(request);

        B_Ostan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // A spinner reports its first selection too, so position 0 can arrive on setup as
                // well as when the user picks the prompt; both cases clear the cities without a
                // request.
                if(position!=0) {
                    StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/apk/user/city.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // An answer for a province that is no longer selected (a late one after
                            // a quick change) is dropped, so it cannot overwrite the current cities.
                            if (B_Ostan.getSelectedItemPosition() != position) return;
                            try {
                                // The city list is rebuilt from scratch with the prompt at index
                                // 0, so no city from an earlier province remains.
                                items1.clear();
                                items1.add("لطفا شهر را انتخاب نمایید");
                                JSONArray jsonArray = new JSONArray("[" + s + "]");
                                for (int i = 0; i < jsonArray.length() - 1; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    items1.add(jsonObject.getString("city"));
                                }
                                dataAdapter1.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new Hashtable<String, String>();
                            params.put("api", "API_KEY_PLACEHOLDER");
                            params.put("weblog", Myapp.weblog);
                            // Uses the same endpoint as the province list, adding the name at the
                            // captured position, so the request asks for the province picked when
                            // the listener fired.
                            params.put("ostan", items.get(position));
                            return params;
                        }
                    };
                    RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());
                    requestQueue.add(request);
                }
                else
                {
                    // Going back to the province prompt leaves only the city prompt, so no city of
                    // the previous province can be submitted.
                    items1.clear();
                    items1.add("لطفا شهر را انتخاب نمایید");
                    dataAdapter1.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
