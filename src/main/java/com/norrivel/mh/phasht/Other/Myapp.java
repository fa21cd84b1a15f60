/*
 * Application subclass that sets up app-wide services once at process start and holds static
 * helpers that screens call. onCreate sets the default font, starts the analytics tracker and the
 * image loader, and copies two string resources into static fields. It then posts a request whose
 * answer fills merchant_id later, so merchant_id stays empty until that reply is parsed. Each cart
 * helper opens a DbHelper database, runs its queries on the cart table (rows keyed by ID, with a
 * Number count and a Name) and closes it before returning, so no connection is held between calls.
 */
package com.norrivel.mh.phasht.Other;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

import com.norrivel.mh.phasht.CartItem;
import com.norrivel.mh.phasht.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import me.garrevo.android.sdk.core.Garrevo;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Myapp extends Application {
    /**
     * Filled from resources in onCreate and sent as the weblog parameter by requests here and in
     * other screens.
     */
    public static String weblog = "";
    public static String name = "";
    /**
     * Stays empty until the POST in onCreate returns JSON with a MerchantID key; a failed request
     * or unparsable reply leaves it empty.
     */
    public static String merchant_id  = "";
    /**
     * Kept on the Application instance and created lazily by getRequestQueue, so it lives as long
     * as the process.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();

        // Calligraphy-wrapped contexts use this font by default; the fontPath attribute lets a
        // layout set another font for one view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("adib_font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );


        Garrevo.with(getApplicationContext()); //call this in Application class
        Garrevo.initTracker(getString(R.string.garrevo)); //initialize a tracker

        // Runs before any activity starts, so every later ImageLoader display call finds the
        // loader initialized.
        initImageLoader(getApplicationContext());
        weblog=getString(R.string.app_name_id);
        name=getString(R.string.app_name_fa);

        // Fetches the payment merchant id for this app from the server
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://shop-api.example/apk/user/zarinpal.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.d("aaaaaa",response);
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when the key is missing; the catch below then
                    // leaves merchant_id unchanged.
                    merchant_id = jObj.getString("MerchantID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley form-encodes this map as the POST body; Hashtable rejects null values,
                // but weblog was set from resources just above.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("api", "YOUR_API_KEY");
                params.put("weblog", weblog);
                return params;
            }
        };

        // Only queued here; Volley delivers the reply on the main thread after onCreate has
        // returned.
        getRequestQueue(getApplicationContext()).add(strReq);

    }

    /**
     * The app's one Volley request queue, made on first use; every request of the app goes
     * through it, so no screen starts dispatcher threads of its own.
     */
    public static RequestQueue getRequestQueue(Context context) {
        // The cast holds only while this class is the application class named in the manifest;
        // otherwise it throws ClassCastException.
        Myapp app = (Myapp) context.getApplicationContext();
        if (app.requestQueue == null)
            app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }

    /**
     * Returns the total quantity over all rows, not the row count, e.g. rows with Number 2 and 3
     * give 5; on an empty table SUM is NULL, which getInt reads as 0.
     */
    public static int cartNo(Context context) {
        DbHelper myDbHelper = new DbHelper(context);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT SUM(Number) as s FROM cart",null);
        mCursor.moveToFirst();
        int number = mCursor.getInt(0);
        mCursor.close();
        db.close();
        return number;
    }


    /**
     * fadeIn runs from 0 to 1000 ms and fadeOut from 1000 to 2000 ms; passing false lets each keep
     * its own interpolator, so a view fades in and then out over about two seconds.
     */
    public static AnimationSet anim(){
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);


        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(1000);
        fadeOut.setDuration(1000);


        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);
        animation.addAnimation(fadeIn);

        return animation;
    }


    /**
     * Adds one unit: inserts a row with Number 1 when no row has this ID, otherwise increments
     * Number, so three calls with ID 7 leave Number 3.
     */
    public static boolean Add_cart(int id, String name, Context context){
        DbHelper myDbHelper = new DbHelper(context);
        SQLiteDatabase db = myDbHelper.getWritableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM cart where ID=" + id,null);
        mCursor.moveToFirst();

        if (mCursor.getCount() == 0) {
            // Name is stored only on insert; a later call with another name for the same ID keeps
            // the first one.
            db.execSQL("INSERT INTO cart (ID,Number,Name) VALUES (?,1,?)", new Object[]{id, name});
            mCursor.close();
            db.close();
        }else {
            db.execSQL("UPDATE cart SET Number=Number+1 WHERE ID=" + id);
            mCursor.close();
            db.close();
        }

        return true;
    }



    /**
     * Inserts a row with the given count directly, without the lookup Add_cart does for an
     * existing row of the same ID.
     */
    public static boolean Add_cart2(int id, String name,int number, Context context){
        DbHelper myDbHelper = new DbHelper(context);
        SQLiteDatabase db = myDbHelper.getWritableDatabase();
            db.execSQL("INSERT INTO cart (ID,Number,Name) VALUES (?,?,?)", new Object[]{id, number, name});
            db.close();
        return true;
    }



    /**
     * Removes one unit: deletes the row when its Number is 1, otherwise decrements it, e.g. 3
     * becomes 2. The first cursor row is read directly, so a row with this ID must exist.
     */
    public static boolean Del_cart(int id, Context context){
        DbHelper myDbHelper = new DbHelper(context);
        SQLiteDatabase db = myDbHelper.getWritableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM cart where ID=" + id,null);
        mCursor.moveToFirst();

        if (mCursor.getInt(mCursor.getColumnIndex("Number")) == 1) {
            db.execSQL("DELETE FROM cart WHERE ID="+ id);
            mCursor.close();
            db.close();
        }else {
            db.execSQL("UPDATE cart SET Number=Number-1 WHERE ID=" + id);
            mCursor.close();
            db.close();
        }
        return true;
    }

    /**
     * Empties the whole cart table in one statement.
     */
    public static boolean ClearCarts(Context context){
        DbHelper myDbHelper = new DbHelper(context);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        db.execSQL("DELETE FROM cart");
        db.close();
        return true;
    }




    /**
     * Maps each cart row to a CartItem in cursor order; the count check skips the loop on an empty
     * table, which then gives an empty list.
     */
    public static List<CartItem> getCarts(Context context){

        List<CartItem> cartlist = new ArrayList<>();

        DbHelper myDbHelper = new DbHelper(context);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM cart",null);
        mCursor.moveToFirst();
        if (mCursor.getCount() != 0) {
            do {
                CartItem cartItem = new CartItem();
                cartItem.setID(mCursor.getInt(mCursor.getColumnIndex("ID")));
                cartItem.setNumber(mCursor.getInt(mCursor.getColumnIndex("Number")));
                cartItem.setTitle(mCursor.getString(mCursor.getColumnIndex("Name")));
                cartlist.add(cartItem);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return cartlist;
    }



    /**
     * When no row matches, the CartItem is returned with no setter called on it; if several rows
     * share the ID, the loop leaves the last one's values.
     */
    public static CartItem getOneCart(int ID,Context context){

        CartItem cartItem = new CartItem();

        DbHelper myDbHelper = new DbHelper(context);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT * FROM cart WHERE ID="+ID,null);
        mCursor.moveToFirst();
        if (mCursor.getCount() != 0) {
            do {
                cartItem.setID(mCursor.getInt(mCursor.getColumnIndex("ID")));
                cartItem.setNumber(mCursor.getInt(mCursor.getColumnIndex("Number")));
                cartItem.setTitle(mCursor.getString(mCursor.getColumnIndex("Name")));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        db.close();
        return cartItem;
    }








    /**
     * Sets the defaults for every display call: empty URIs and failed loads show the logo, images
     * are cached on disk and scaled to the exact view size, decoded as RGB_565 and faded in over
     * 300 ms.
     */
    public static void initImageLoader(Context context) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo)
                .showImageOnFail(R.drawable.logo)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)

                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

}
