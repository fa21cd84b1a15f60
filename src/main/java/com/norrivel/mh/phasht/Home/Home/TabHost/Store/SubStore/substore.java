/*
 * Shows one store's posts in a list and lets the user follow or unfollow that store. onCreate
 * reads the store's title, image, weblog name and follow flag from the launching intent, builds
 * the adapter around a shared list, and calls sendData, which posts the weblog name to the server
 * and fills that list from the JSON reply. Pull-to-refresh repeats sendData with the same weblog.
 * Tapping the follow button calls setFav at once when a phone number is stored under "userp";
 * otherwise showFavDialog registers the number first and then calls setFav.
 */
package com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class substore extends AppCompatActivity {
    SharedPreferences shared;
    SubStoreListAdapter adapter;
    CircularImageView Pic;
    ImageLoader image_loader = ImageLoader.getInstance();
    /**
     * Replaced in onCreate by the intent extras; Refresh and setFav later read "Weblog" from it.
     */
    Bundle bundle = new Bundle();
    List<SubStoreList> items;
    RecyclerView recyclerview;
    TextView title_substore, fav;
    ProgressBar progressBar;
    /**
     * Current follow state. It chooses the action code setFav sends and is flipped only after the
     * server confirms.
     */
    boolean isfav = false;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substore);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_sub_store);
        // Status bar colouring needs API 21 or higher; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar));
        }
        // These preferences hold "userp", the phone number saved after a successful registration
        // in showFavDialog.
        shared = this.getSharedPreferences("MyShared", MODE_APPEND);
        fav = (TextView) findViewById(R.id.fav);
        title_substore = (TextView) findViewById(R.id.title_substore);
        Pic = (CircularImageView) findViewById(R.id.image_subStore_);
        recyclerview = (RecyclerView) findViewById(R.id.Recycler_substore);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerview.setLayoutManager(linearLayoutManager);
        items = new ArrayList<>();
        // The adapter holds this same items list, so sendData can add to it and call
        // notifyDataSetChanged without handing the adapter a new list.
        adapter = new SubStoreListAdapter(items, getApplicationContext());
        recyclerview.setAdapter(adapter);
        // Expected extras are "Titlle", "Weblog", "Pic" and "Fav", with the keys spelled exactly
        // as written here.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("Titlle");
            title_substore.setText(title);
            sendData(bundle.getString("Weblog"));
            image_loader.displayImage(bundle.getString("Pic"), Pic);
            // getInt yields 0 when "Fav" is absent, which takes the not-followed branch.
            int Fav = bundle.getInt("Fav");
            if (Fav == 1) {
                fav.setText("- دنبال نکردن");
                fav.setBackgroundColor(Color.parseColor("#cccccc"));
                fav.setTextColor(Color.parseColor("#000000"));
                isfav = true;
            } else {
                fav.setText("+ دنبال کردن");
                fav.setBackgroundColor(Color.parseColor("#ff0062"));
                fav.setTextColor(Color.parseColor("#ffffff"));
                isfav = false;
            }
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no number stored, the default empty string comes back and the
                    // registration dialog opens instead of sending the toggle.
                    if (shared.getString("userp", "") == "") {
                        showFavDialog();
                    } else {
                        setFav();
                    }
                }
            });
        } else {
            // Without extras nothing is loaded and the follow button gets no click listener.
            Toast.makeText(this, "خطا در برنامه", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties the list and the visible rows first, so a refresh never shows old posts mixed with
     * new ones.
     */
    private void sendData(final String weblog) {
        items.clear();
        adapter.notifyDataSetChanged();
        StringRequest request = new StringRequest(Request.Method.POST, "http://store-api.example/apk/posts.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONArray jsonArray;
                JSONObject jsonObject;
                try {
                    // the response is a list of objects without the enclosing brackets
                    jsonArray = new JSONArray("[" + s + "]");
                    // the last entry is skipped
                    for (int i = 0; i < jsonArray.length() - 1; i++) {
                        // For example, three parsed entries give indices 0 and 1, so two rows are
                        // added.
                        jsonObject = jsonArray.getJSONObject(i);
                        // The price shown is the "Value" field plus a space and the currency word,
                        // e.g. "1500" becomes "1500 تومان".
                        items.add(new SubStoreList(
                                jsonObject.getInt("Id"),
                                jsonObject.getString("Weblog"),
                                jsonObject.getString("Title"),
                                jsonObject.getString("Value") + " " + "تومان",
                                jsonObject.getString("Pic")
                        ));
                    }
                    // A single notify after the loop. If a field is missing, the JSONException
                    // skips it, and entries parsed before the failure stay in items without a
                    // refresh.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any Volley failure, whatever its cause, shows this connectivity message and
                // leaves the list empty.
                Toast.makeText(getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so a missing "Weblog" extra makes put throw here.
                Map<String, String> params = new Hashtable<>();
                params.put("weblog", weblog);
                params.put("api", "API_KEY_PLACEHOLDER");
                return params;
            }
        };
        RequestQueue queue = Myapp.getRequestQueue(getApplicationContext());
        queue.add(request);
        // The request runs asynchronously, so the progress bar is hidden as soon as the request is
        // queued, not when the reply arrives.
        progressBar.setVisibility(View.INVISIBLE);
        Refresh();
    }

    /**
     * Called at the end of every sendData, so the refresh listener is set again each time; a swipe
     * reloads the same weblog.
     */
    private void Refresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.Refresh_sub_store);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendData(bundle.getString("Weblog"));
                // The spinner is stopped right after queueing the reload rather than when the
                // response lands.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sends action 2 to unfollow when the store is currently followed and action 1 to follow
     * otherwise. Only a "print" value of "1" or "2" in the reply flips the button and isfav. Other
     * values, parse errors and network errors leave the state as it was, with no message.
     */
    public void setFav() {
        int Action;
        if (isfav) {
            Action = 2;
        } else {
            Action = 1;
        }
        // Action is assigned in two branches, so it is not effectively final; the anonymous
        // request needs this final copy.
        final int finalAction = Action;
        StringRequest request = new StringRequest(Request.Method.POST, "http://store-api.example/apk/users.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(s);
                    if (jsonObject.getString("print").equals("1") || jsonObject.getString("print").equals("2")) {
                        Toast.makeText(getApplicationContext(), "لیست دنبال شده ها بروز شد", Toast.LENGTH_LONG).show();
                        // The flip is based on isfav as it stands when the reply arrives, not on
                        // the action code that was sent.
                        if (isfav) {
                            fav.setText("+ دنبال کردن");
                            fav.setBackgroundColor(Color.parseColor("#ff0062"));
                            fav.setTextColor(Color.parseColor("#ffffff"));
                            isfav = false;
                        } else {
                            fav.setText("- دنبال نکردن");
                            fav.setBackgroundColor(Color.parseColor("#cccccc"));
                            fav.setTextColor(Color.parseColor("#000000"));
                            isfav = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new Hashtable<>();
                // The user is identified by the stored phone number and the store by its weblog
                // name from the intent extras.
                params.put("userp", shared.getString("userp", ""));
                params.put("blogname", bundle.getString("Weblog"));
                params.put("action", String.valueOf(finalAction));
                params.put("api", "API_KEY_PLACEHOLDER");
                return params;
            }
        };
        RequestQueue queue = Myapp.getRequestQueue(getApplicationContext());
        queue.add(request);
    }

    /**
     * Registers the user with a phone number and a sex code before the first follow. On a "print"
     * of "1" or "2" it saves the number, closes the dialog and calls setFav, so following
     * completes in one step. Any other reply or a network error leaves the dialog open without
     * feedback.
     */
    public void showFavDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fav);
        final EditText phone = (EditText) dialog.findViewById(R.id.phone);
        final RadioButton man = (RadioButton) dialog.findViewById(R.id.man);
        final RadioButton woman = (RadioButton) dialog.findViewById(R.id.woman);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a non-empty phone number and one checked radio button are required before
                // anything is sent.
                if (phone.getText().toString() != "" && !phone.getText().toString().isEmpty() && (man.isChecked() || woman.isChecked())) {
                    // Sex code 1 stands for man and 2 for woman; woman overrides the default of 1
                    // when checked.
                    int Sex = 1;
                    if (woman.isChecked()) {
                        Sex = 2;
                    }
                    // Sex may be reassigned above, so it is copied into a final variable the
                    // anonymous request can capture.
                    final int finalSex = Sex;
                    StringRequest request = new StringRequest(Request.Method.POST, "Http://store-api.example/apk/users.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(s);
                                if (jsonObject.getString("print").equals("1") || jsonObject.getString("print").equals("2")) {
                                    SharedPreferences.Editor editor = shared.edit();
                                    editor.putString("userp", phone.getText().toString());
                                    // commit writes the number synchronously, so the setFav call
                                    // just below reads the new "userp" when it builds its
                                    // parameters.
                                    editor.commit();
                                    dialog.cancel();
                                    setFav();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new Hashtable<>();
                            params.put("userp", phone.getText().toString());
                            params.put("api", "API_KEY_PLACEHOLDER");
                            params.put("sex", String.valueOf(finalSex));
                            return params;
                        }
                    };
                    RequestQueue queue = Myapp.getRequestQueue(getApplicationContext());
                    queue.add(request);
                } else {
                    // Shown when the phone number or the sex choice is missing; the dialog stays
                    // open so the user can correct it.
                    Toast.makeText(getApplicationContext(), "لطفا شماره تماس و همچنین جنسیت خود را مشخص نمایید", Toast.LENGTH_LONG).show();
                }

            }
        });
        dialog.show();
    }
}
