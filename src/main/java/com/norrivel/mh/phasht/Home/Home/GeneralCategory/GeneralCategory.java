/*
 * Shows one post's detail screen. On creation it reads the post ID from the launching intent,
 * posts it to the server and fills the price, text, image slider and buttons from the reply. It
 * then asks the same endpoint for posts of the post's first category and lists the other ones in a
 * horizontal RecyclerView. The share, purchase, contact and subcategory buttons get their click
 * handlers only inside that reply, so they do nothing before it arrives. Favorites go through
 * setFav, preceded by showFavDialog when no phone number is stored under "userp"; the dialog calls
 * setFav itself once registration succeeds. All requests go through Myapp's shared queue and carry
 * the same api and weblog parameters.
 */
package com.norrivel.mh.phasht.Home.Home.GeneralCategory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivel.mh.phasht.Cart;
import com.norrivel.mh.phasht.Home.Home.TabHost.Category.SubCategory.SubCategory;
import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.R;
import com.norrivel.mh.phasht.ShowDownloadLink;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Views are bound in initUI before any request is sent, because the response handlers and the Fav
 * listener write to those views.
 */
public class GeneralCategory extends AppCompatActivity {

    RecyclerView recyclerview ;
    LinearLayoutManager linearLayoutManager ;
    /**
     * Backing list of the related-posts adapter. scroll appends to it and then notifies the
     * adapter, so it must stay the same instance handed to generalListAdapter.
     */
    List<genralist> items ;
    generalListAdapter adapter ;

    ImageView pick_store ;
    SliderLayout sliderLayout ;
    /**
     * Image URLs for the slider. sendData appends the split "Allpic" parts and nothing clears the
     * list, and the slider loop walks the whole list.
     */
    ArrayList<String> url ;

    TextSliderView textSliderView ;
    JSONArray jsonArray ;
    TextView off , Real_price , counter ;
    TextView Detail1_substore ;
    ReadMoreTextView descript ;
    TextView name_cat ;
    ImageButton share ;
    TextView number ;
    Button contact_me , shope_online ;
    View More_subcat , More_store ;
    /**
     * Replaced in onCreate by the launching intent's extras. Later clicks add keys to this same
     * bundle before passing it on, so started screens also receive the incoming "ID" and any key
     * an earlier click stored.
     */
    Bundle bundle = new Bundle() ;
    /**
     * Share link from the last parsed post. The report request sends it, so it is still empty if a
     * report goes out before the post loads.
     */
    String ShareLink = "" ;

    ImageButton Fav ;
    /**
     * Set from the server's "Favorite" field and flipped by setFav only after a successful reply;
     * it also picks the action code that setFav sends.
     */
    boolean isfav = false ;

    ImageButton cart ;
    TextView cart_text ;

    /**
     * Post ID from the intent; stays 0 when the extras are empty.
     */
    int id = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView; on API levels below 21 it changes nothing.
        checkVersionStatusBar() ;
        setContentView(R.layout.activity_general_category);

        // Binds the views, including Fav and cart_text, which the listener below and onResume use,
        // so it has to run before them.
        initUI() ;

        // The stored phone number under "userp" is read by the Fav click and by the request
        // parameters, and it is written by showFavDialog.
        shared = getSharedPreferences("MyShared" , Context.MODE_APPEND) ;

        sliderLayout = (SliderLayout)findViewById(R.id.slider_general);

        recyclerview = (RecyclerView)findViewById(R.id.Recycler_General_);
        // Horizontal and not reversed, so related posts scroll sideways in reading order.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false) ;
        url = new ArrayList<>() ;

        recyclerview.setLayoutManager(linearLayoutManager) ;
        items = new ArrayList<>() ;
        // The adapter keeps the items list, and scroll fills it only after the second request
        // returns, so the row starts empty.
        adapter = new generalListAdapter(items , GeneralCategory.this) ;
        recyclerview.setAdapter(adapter);

        bundle = getIntent().getExtras() ;
        // Only with extras does the screen load anything. setFav and scroll later read the same
        // "ID" back from the bundle.
        if (!bundle.isEmpty()){
            id = bundle.getInt("ID") ;
            sendData(bundle.getInt("ID"));
        }

        // Without a stored phone number the user registers first through showFavDialog, whose
        // success path calls setFav; otherwise the toggle request goes out at once.
        Fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shared.getString("userp" , "") == "")
                    showFavDialog();
                else
                    setFav();
            }
        });

    }

    /**
     * Only finds views and attaches the report and cart handlers; buttons that depend on post data
     * get their handlers in sendData.
     */
    private void initUI()
    {
        share = (ImageButton)findViewById(R.id.share);
        Detail1_substore = (TextView)findViewById(R.id.Detail1_substore);
        off = (TextView)findViewById(R.id.off);
        Real_price = (TextView)findViewById(R.id.Real_price);
        descript = (ReadMoreTextView) findViewById(R.id.descript);
        // Sets the labels that ReadMoreTextView shows after the expanded and the trimmed
        // description. Each label starts with a newline so it sits on its own line.
        descript.setTrimExpandedText("\n بستن ");
        descript.setTrimCollapsedText("\n بیشتر ");
        name_cat = (TextView)findViewById(R.id.name_cat);
        counter =(TextView)findViewById(R.id.counter);
        More_subcat = findViewById(R.id.More_subcat);
        number = (TextView)findViewById(R.id.number);
        contact_me = (Button)findViewById(R.id.contact_me);
        shope_online = (Button) findViewById(R.id.shope_online) ;
        Intent intent = getIntent() ;
        String link = intent.getDataString() ;

        Fav = (ImageButton) findViewById(R.id.Fav) ;


        cart_text = (TextView) findViewById(R.id.cart_text) ;
        cart = (ImageButton) findViewById(R.id.cart) ;
        // The report button needs no post data up front, because showReport reads ShareLink only
        // when its request is built.
        findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReport();
            }
        });

        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With items in the cart this screen is finished, so going back from Cart skips
                // it; with an empty cart it stays on the back stack. Cart is opened in both cases.
                if (Myapp.cartNo(getApplication()) != 0)
                    finish();
                startActivity(new Intent(getApplicationContext() , Cart.class));

            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen comes back to the front, so counts changed on
        // the Cart screen show here.
        cart_text.setText(String.valueOf(Myapp.cartNo(getApplicationContext())));
    }

    /**
     * setStatusBarColor exists from API 21, hence the version check, and the color takes effect
     * only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent-status flag cleared.
     */
    private void checkVersionStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this , R.color.statusbar));
        }
    }


    /**
     * Hold the raw "|"-joined picture list and its parts from the most recent parse.
     */
    String [] splitAray ;
    public String Allpick ;
    /**
     * Posts the post ID and fills the detail screen from the reply, and for each parsed object
     * also calls scroll with its first category ID. A missing key throws JSONException, which ends
     * the loop at that point; network errors are ignored and leave the screen at its layout
     * defaults.
     */
    private void sendData(final int id) {

        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/apk/user/posts.php" , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("asdasd", s) ;
                try {

                    // the response is wrapped in brackets and its last element is skipped
                    jsonArray = new JSONArray("[" + s + "]") ;
                    // For a body of three comma-joined objects the array has length 3 and the loop
                    // reads indexes 0 and 1.
                    for (int i = 0 ; i < jsonArray.length() - 1 ; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // getString throws on a missing key, so each field below depends on its
                        // key being present in the object.
                        Allpick = jsonObject.getString("Allpic") ;
                        Detail1_substore.setText(jsonObject.getString("Title"));
                        // The price is shown with a fixed unit word appended after a space.
                        Real_price.setText(jsonObject.getString("Value") + " تومان");
                        counter.setText(jsonObject.getString("View"));
                        descript.setText(jsonObject.getString("Posttext"));
                        name_cat.setText(jsonObject.getString("Cat1"));
                        ShareLink = jsonObject.getString("Sharelink") ;
                        // An empty "Number" leaves the stock line as the layout defines it.
                        if (!jsonObject.getString("Number").equals(""))
                            number.setText("موجودی: " + jsonObject.getString("Number"));

                        ImageLoader imageLoader = ImageLoader.getInstance();

                        // Any value other than "0" marks the post as a favorite. The gray star is
                        // not set here, so "0" keeps whatever the layout shows.
                        if (!jsonObject.getString("Favorite").equals("0")) {
                            isfav = true ;
                            Fav.setImageResource(R.drawable.star_yellow);
                        }


                        // Buylink picks the purchase mode: "1" adds to the in-app cart, "2" opens
                        // the download screen, and anything else goes to onlineshop. The label set
                        // here and the click handler below follow the same three cases.
                        if (jsonObject.getString("Buylink").equals("1")) {
                            shope_online.setText("افزودن به سبد خرید");
                        }else if (jsonObject.getString("Buylink").equals("2")) {
                            shope_online.setText("خرید فایل");
                        }else {
                            shope_online.setText("ثبت سفارش");
                        }

                        // An empty picture list hides the slider rather than leaving it blank.
                        if (!Allpick.equals("")) {

                            // split takes a regex, so the pipe is escaped. For "a.jpg|b.jpg" it
                            // yields two entries and, on a first parse, two slides.
                            splitAray = Allpick.split("\\|");
                            Collections.addAll(url, splitAray);

                            for (int en = 0 ; en < url.size(); en++) {
                                try {

                                    textSliderView = new TextSliderView(getApplicationContext());
                                    textSliderView.image(url.get(en)).setScaleType(BaseSliderView.ScaleType.Fit);

                                    sliderLayout.addSlider(textSliderView);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            sliderLayout.setVisibility(View.GONE);
                        }

                        // Handlers are set inside the loop and capture this iteration's
                        // jsonObject, so with several objects the last one's data is what the
                        // buttons use.
                        share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // On a JSONException the text stays null or holds only the title
                                // plus newline, and the chooser still opens with it.
                                String shareText = null;
                                try {
                                    shareText = jsonObject.getString("Title");
                                    shareText += "\n" ;
                                    shareText += jsonObject.getString("Sharelink") ;
                                } catch (JSONException e) {
                                    e.printStackTrace() ;
                                }

                                // A plain-text send intent with a fixed subject, shown through a
                                // chooser so the user picks the target app.
                                Intent sharedintent = new Intent(Intent.ACTION_SEND);
                                sharedintent.setType("text/plain") ;
                                sharedintent.putExtra(Intent.EXTRA_SUBJECT , "shop.example") ;
                                sharedintent.putExtra(Intent.EXTRA_TEXT , shareText) ;

                                startActivity(Intent.createChooser(sharedintent , "اشتراک گذاری از طریق :")) ;


                            }
                        });

                        shope_online.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (jsonObject.getString("Buylink").equals("1")) {

                                        // an empty stock ("Number") sets no limit
                                        if (jsonObject.getString("Number").equals("") || Myapp.getOneCart(id, getApplicationContext()).getNumber() < jsonObject.getInt("Number")) {

                                            // Add_cart reports whether the item was added, and
                                            // only then are the badge count and its animation
                                            // refreshed. Example: with "Number" 3 and 2 already in
                                            // the cart, 2 < 3 allows the add; with 3 in the cart
                                            // the stock toast shows instead.
                                            if (Myapp.Add_cart(id,
                                                    jsonObject.getString("Title"), getApplicationContext())) {
                                                cart_text.setText(String.valueOf(Myapp.cartNo(getApplicationContext())));
                                                cart_text.setAnimation(Myapp.anim());

                                            }
                                        }
                                        else
                                            Toast.makeText(GeneralCategory.this, "موجودی نا کافی است", Toast.LENGTH_SHORT).show();

                                    }else if (jsonObject.getString("Buylink").equals("2")) {
                                        // Download mode hands the ID, the shown title and the
                                        // price to ShowDownloadLink and finishes this screen, so
                                        // going back returns past it.
                                        Intent intent = new Intent(getApplicationContext(), ShowDownloadLink.class);
                                        intent.putExtra("id", String.valueOf(id));
                                        intent.putExtra("tt", Detail1_substore.getText().toString());
                                        intent.putExtra("price", jsonObject.getString("Value"));
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Order mode passes the Buylink text itself under "Tittle"
                                        // in the shared bundle.
                                        Intent intent = new Intent(getApplicationContext(), onlineshop.class);
                                        bundle.putString("Tittle", jsonObject.getString("Buylink"));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        contact_me.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Built fresh on each click from the captured post object, so
                                // repeated clicks each open a new dialog.
                                final Dialog dialog = new Dialog(GeneralCategory.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_contact_store);

                                try {
                                    String title = jsonObject.getString("Shopname");
                                    String Number_store = jsonObject.getString("Shopphone");
                                    String Number_phone = jsonObject.getString("Phone");
                                    // The scheme prefix is stripped only for display; the go
                                    // button builds its URL from the raw Domain.
                                    String adress_webstore = jsonObject.getString("Domain").replace("http://", "");
                                    String Adress_store = jsonObject.getString("Address");

                                    TextView Title = (TextView) dialog.findViewById(R.id.title_store_dialog);
                                    TextView number_store = (TextView) dialog.findViewById(R.id.number_store);
                                    TextView number_phone = (TextView) dialog.findViewById(R.id.number_phone);
                                    TextView Adress_webstore = (TextView) dialog.findViewById(R.id.Adress_webstore);
                                    TextView adress_store = (TextView) dialog.findViewById(R.id.adress_store);
                                    Button close = (Button) dialog.findViewById(R.id.close);
                                    Button go = (Button) dialog.findViewById(R.id.go);

                                    // Each contact field falls back to a red placeholder when the
                                    // server sends "0" or an empty string.
                                    if (!title.equals("0") && !title.equals("") && !title.isEmpty()) {
                                        Title.setText(title);
                                    } else {
                                        Title.setTextColor(Color.RED);
                                        Title.setText("بدون نام");
                                    }

                                    if (!Number_store.equals("0") && !Number_store.equals("") && !Number_store.isEmpty()) {
                                        number_store.setText(Number_store);
                                    } else {
                                        number_store.setTextColor(Color.RED);
                                        number_store.setText("بدون شماره");
                                    }

                                    if (!Number_phone.equals("0") && !Number_phone.equals("") && !Number_phone.isEmpty()) {
                                        number_phone.setText(Number_phone);
                                    } else {
                                        number_phone.setTextColor(Color.RED);
                                        number_phone.setText("بدون شماره");
                                    }

                                    if (!adress_webstore.equals("0") && !adress_webstore.equals("") && !adress_webstore.isEmpty()) {
                                        Adress_webstore.setText(adress_webstore);
                                    } else {
                                        Adress_webstore.setTextColor(Color.RED);
                                        Adress_webstore.setText("بدون آدرس");
                                    }

                                    if (!Adress_store.equals("0") && !Adress_store.equals("") && !Adress_store.isEmpty()) {
                                        adress_store.setText(Adress_store);
                                    } else {
                                        adress_store.setTextColor(Color.RED);
                                        adress_store.setText("بدون آدرس");
                                    }

                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });


                                    go.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(), onlineshop.class);
                                            try {
                                                bundle.putString("Tittle", "http://" + jsonObject.getString("Domain"));
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                    // show sits inside the try, so a JSONException on any contact
                                    // key means the dialog is never shown.
                                    dialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        More_subcat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext() , SubCategory.class) ;
                                try {
                                    // Passes the first category's ID and name. The lowercase "id"
                                    // key sits beside the incoming "ID" in the shared bundle.
                                    bundle.putInt("id" ,jsonObject.getInt("Catid1"));
                                    bundle.putString("Tittle" , jsonObject.getString("Cat1"));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Each parsed object starts its own related-posts request, and each reply
                        // appends to the same items list.
                        int catId = jsonObject.getInt("Catid1") ;

                        scroll(catId) ;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are dropped without a message, and the views keep their layout defaults.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Hashtable throws on a null value; the phone read defaults to an empty string
                // when none is stored.
                Map<String , String> param = new Hashtable<>() ;
                param.put("api", "YOUR_API_KEY");
                param.put("postid", String.valueOf(id));
                param.put("userp", shared.getString("userp", ""));
                param.put("weblog", Myapp.weblog);
                return param;
            }
        } ;
        // The shared queue runs the request off the main thread, and Volley delivers the listeners
        // on the main thread, which is why they can touch views directly.
        RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext()) ;
        requestQueue.add(request) ;
    }

    SharedPreferences shared ;
    /**
     * Registers the user's phone and gender. On success it stores the phone and continues with
     * setFav, so the favorite click that opened the dialog still takes effect.
     */
    public void showFavDialog (){
        final Dialog dialog = new Dialog(this) ;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_fav);

        final EditText phone = (EditText)dialog.findViewById(R.id.phone) ;
        final RadioButton man = (RadioButton) dialog.findViewById(R.id.man);
        final RadioButton woman =(RadioButton) dialog.findViewById(R.id.woman) ;
        final Button ok = (Button)dialog.findViewById(R.id.ok) ;

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Requires a non-empty phone and one of the two gender buttons; otherwise only a
                // toast is shown and nothing is sent.
                if (phone.getText().toString() != "" && !phone.getText().toString().isEmpty()
                        && (man.isChecked() || woman.isChecked()) ) {

                    // Woman maps to 2 and anything else to 1; the check above ensures one of the
                    // two buttons is selected.
                    final int sex = woman.isChecked() ? 2 : 1 ;

                    // Registration posts to the same endpoint as setFav, with gender and phone
                    // instead of a post ID and an action.
                    StringRequest request = new StringRequest(Request.Method.POST, "Http://shop.example/apk/users.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {

                            try {
                                JSONObject jsonObject = new JSONObject(s) ;

                                // Replies "1" and "2" both count as success. Any other value
                                // leaves the dialog open and stores nothing.
                                if (jsonObject.getString("print").equals("1") || jsonObject.getString("print").equals("2")) {
                                    SharedPreferences.Editor editor = shared.edit() ;
                                    editor.putString("userp" , phone.getText().toString()) ;
                                    // commit writes synchronously, so the phone is stored before
                                    // setFav reads it back for its parameters.
                                    editor.commit() ;

                                    dialog.cancel() ;

                                    setFav();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        // A network failure leaves the dialog open without any message.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String , String> param = new Hashtable<>();
                            param.put("api" , "YOUR_API_KEY") ;
                            param.put("sex" , String.valueOf(sex)) ;
                            param.put("userp" , phone.getText().toString()) ;
                            param.put("weblog" , Myapp.weblog) ;
                            return param;
                        }
                    };

                    RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext()) ;
                    requestQueue.add(request);

                }else {
                    Toast.makeText(getApplicationContext(), "لطفا شماره تماس و همچنین جنسیت خود را مشخص نمایید", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();
    }

    /**
     * Toggles the favorite on the server, sending action 1 when the post is not a favorite and 2
     * when it is. The local flag and star flip only after a reply of "1" or "2", so a failed
     * request leaves both as they were.
     */
    public void setFav (){

        final int finalAction = isfav ? 2 : 1 ;

        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/apk/users.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s) ;
                    if (jsonObject.getString("print").equals("1") || jsonObject.getString("print").equals("2")) {
                        Toast.makeText(getApplicationContext(), "لیست نشان شده ها بروز شد", Toast.LENGTH_LONG).show();

                        if (isfav){
                            Fav.setImageResource(R.drawable.star_gray_2);
                            isfav = false ;
                        }else {
                            Fav.setImageResource(R.drawable.star_yellow);
                            isfav = true ;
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
                Map<String , String> param = new Hashtable<>() ;
                param.put("api" , "YOUR_API_KEY") ;
                // Reads the post ID from the bundle rather than the id field; both hold the
                // incoming "ID" when extras were present.
                param.put("postid" , String.valueOf(bundle.getInt("ID"))) ;
                param.put("action" , String.valueOf(finalAction)) ;
                param.put("userp" , shared.getString("userp" , "")) ;
                param.put("weblog" , Myapp.weblog) ;

                return param;
            }
        } ;


        RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext()) ;
        requestQueue.add(request);
    }

    /**
     * Collects a reason for reporting the post and sends it with the post's share link.
     */
    public void showReport (){
        final Dialog dialog = new Dialog(GeneralCategory.this) ;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_report);

        final RadioButton ch1 = (RadioButton) dialog.findViewById(R.id.ch1) ;
        final RadioButton ch2 = (RadioButton) dialog.findViewById(R.id.ch2) ;
        final RadioButton ch3 = (RadioButton) dialog.findViewById(R.id.ch3) ;
        final RadioButton ch4 = (RadioButton) dialog.findViewById(R.id.ch4) ;
        final RadioButton ch5 = (RadioButton) dialog.findViewById(R.id.ch5) ;
        final RadioButton ch6 = (RadioButton) dialog.findViewById(R.id.ch6) ;

        final EditText text = (EditText)dialog.findViewById(R.id.text) ;

        final Button close = (Button) dialog.findViewById(R.id.close) ;
        Button go = (Button) dialog.findViewById(R.id.go) ;

        // The free-text field is usable only while the sixth option is checked.
        ch6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    text.setEnabled(true) ;
                }else{
                    text.setEnabled(false);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel() ;
            }
        });


        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With none of the six options selected, a toast asks for a choice and no request
                // is sent.
                if (!ch1.isChecked() && !ch2.isChecked() && !ch3.isChecked() && !ch4.isChecked() && !ch5.isChecked() && !ch6.isChecked()) {
                    Toast.makeText(getApplicationContext(), "لطفا یکی از گزینه ها را انتخاب کنید", Toast.LENGTH_LONG).show();
                }else {
                    String message = "";
                    // Checked in order, the first selected option supplies the message. The sixth
                    // sends the typed text instead of its label, and that text may be empty.
                    if (ch1.isChecked()) {
                        message = ch1.getText().toString() ;
                    }else if (ch2.isChecked()) {
                        message = ch2.getText().toString() ;
                    }else if (ch3.isChecked()) {
                        message = ch3.getText().toString() ;
                    }else if (ch4.isChecked()) {
                        message = ch4.getText().toString() ;
                    }else if (ch5.isChecked()) {
                        message = ch5.getText().toString() ;
                    }else if (ch6.isChecked()) {
                        message = text.getText().toString() ;
                    }

                    // Copied into a final local so that getParams in the anonymous request can
                    // read it.
                    final String finalMessage = message;

                    StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/apk/abuse.php", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                JSONObject jsonObject = new JSONObject(s) ;
                                // Only "1" closes the dialog; any other reply leaves it open so
                                // the user can try again.
                                if (jsonObject.getString("print").equals("1")) {
                                    Toast.makeText(getApplicationContext(), "پیام شما ارسال گردید. با تشکر", Toast.LENGTH_LONG).show();
                                    dialog.cancel() ;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Unlike sendData and setFav, this request tells the user when the
                            // network call fails.
                            Toast.makeText(getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String , String> param = new Hashtable<>() ;
                            param.put("message" , finalMessage) ;
                            param.put("api" , "YOUR_API_KEY") ;
                            param.put("ip" , "192.168.1.1") ;
                            param.put("sharelink" , ShareLink) ;
                            param.put("weblog" , Myapp.weblog) ;
                            return param;
                        }
                    } ;

                    RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext()) ;
                    requestQueue.add(request);
                }

            }
        });

        dialog.show();
    }

    /**
     * Loads posts of the given category and appends each one except the post being shown to the
     * horizontal list.
     */
    private void scroll(final int catId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://shop.example/apk/user/posts.php" , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {

                    JSONArray jsonArray = new JSONArray("[" + s + "]") ;

                    for (int i = 0 ; i < jsonArray.length() - 1 ; i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i) ;

                        // Compares with the incoming "ID", so a post whose Id equals the shown
                        // post is left out of the related list.
                        if (jsonObject.getInt("Id") != bundle.getInt("ID")) {
                            items.add(new genralist(jsonObject.getInt("Id"),
                                    jsonObject.getString("Weblog") ,
                                    jsonObject.getString("Title"),
                                    jsonObject.getString("Value"),
                                    jsonObject.getString("Pic")));
                        }
                    }
                    // A single notify after the loop refreshes the list once for all appended
                    // entries.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply shows a server-error toast, whereas sendData only logs its
                    // parse errors.
                    Toast.makeText(getApplicationContext(), "خطا در سرور", Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(), "اتصال به اینترنت برقرار نیست", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String , String> param = new Hashtable<>() ;
                param.put("api" , "YOUR_API_KEY") ;
                param.put("catid" , String.valueOf(catId)) ;
                param.put("weblog" , Myapp.weblog) ;
                return param ;
            }
        } ;

        RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext()) ;
        requestQueue.add(stringRequest) ;
    }

    /**
     * Wraps the base context with Calligraphy so its font settings apply to views this activity
     * inflates. This has to happen in attachBaseContext, before any layout is set.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
