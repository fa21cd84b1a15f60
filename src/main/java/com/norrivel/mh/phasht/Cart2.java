/*
 * Shows the checkout screen for the stored cart. It sends the cart's ids and quantities, the saved
 * province and city, and the discount code to cart.php. From the reply it rebuilds both the stored
 * cart and the on-screen list from Records, and fills the invoice totals from Factor. The button
 * then either posts the order straight to buy.php, or, when any returned record has Buylink "1",
 * starts a ZarinPal payment for the Payment total. The gateway result comes back through
 * onCallbackResultPaymentRequest and then onNewIntent, which verifies the payment and posts the
 * order. The fields finalIds, finalNumbers, sum and pay carry state between these steps.
 */
package com.norrivel.mh.phasht;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrivel.mh.phasht.Other.Myapp;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Cart2 extends AppCompatActivity implements  OnCallbackRequestPaymentListener{
    /**
     * Cart as read from Myapp when the screen opens; it is used only to build the first id and
     * quantity strings.
     */
    List<CartItem>  items;
    /**
     * Backing list for the adapter; it starts empty and is refilled from each cart.php response.
     */
    List<CartItem>  items_list;
    RecyclerView list;
    CartAdapter1 adapter ;
    LinearLayoutManager layoutManager;
    Bundle extra;
    TextView  Allamount,Codoff,Sendvalue,Payment,Offpay,Packing;
    Button btn ;
    SharedPreferences shared;
    /**
     * Comma-terminated lists sent as ids and number in every request; for example, ids 5 and 9
     * with quantities 2 and 1 give "5,9," and "2,1,".
     */
    String finalIds,finalNumbers;
    private ProgressDialog progressDialog;
    /**
     * Payment total parsed from the Factor object; it stays 0 until the cart response arrives, so
     * a tap before then sends amount 0.
     */
    int sum=0;
    /**
     * Set true when any returned record has Buylink "1"; the button handler uses it to choose
     * gateway payment over a direct order.
     */
    Boolean pay =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart2);

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(" ");
        // Not cancellable, so it stays up until a payment callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("منتظر بمانید...");
        // Holds the buyer details under b_ keys; they are read only when request parameters are
        // built.
        shared =  getSharedPreferences("MyShared",Context.MODE_APPEND);
        Allamount = (TextView) findViewById(R.id.Allamount);
        Codoff = (TextView) findViewById(R.id.Codoff);
        Sendvalue = (TextView) findViewById(R.id.Sendvalue);
        Payment = (TextView) findViewById(R.id.Payment);
        Offpay = (TextView) findViewById(R.id.Offpay);
        Packing = (TextView) findViewById(R.id.Packing);
        btn = (Button) findViewById(R.id.B_OK);
        // The starting intent is expected to carry extras, because every getParams reads B_Off
        // from this bundle.
        extra = getIntent().getExtras();
        list = (RecyclerView) findViewById(R.id.list);
        list.setNestedScrollingEnabled(false);
        items = Myapp.getCarts(getApplicationContext());
        items_list = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getApplicationContext());
        // The adapter is bound to the still-empty items_list, so rows appear only after the
        // response fills it and calls notifyDataSetChanged.
        adapter = new CartAdapter1(items_list,getApplicationContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        String ids = "";
        String numbers = "";
        // Every entry adds a trailing comma, and an empty cart leaves both strings empty.
        for (int i=0;i<items.size();i++) {
            ids += items.get(i).getID() + ",";
            numbers += items.get(i).getNumber() + ",";
        }
        // Copied into fields because getParams runs later, when Volley sends the request, and the
        // response handler reassigns these same fields.
        finalIds = ids;
        finalNumbers = numbers;
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop-api.example/apk/user/cart.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("sadasd",response);

                // Clearing first keeps a repeated response from appending duplicate rows.
                items_list.clear();

                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(response);

                    JSONArray jsonArray = jsonObj.getJSONArray("Records");
                    // The stored cart is replaced with the server's records through Add_cart2, so
                    // server-side changes to items or quantities are saved locally.
                    Myapp.ClearCarts(getApplicationContext());
                    // Rebuilt from the server's Id and Number values, so later buy requests send
                    // what the server returned rather than the original cart.
                    finalIds = "";
                    finalNumbers = "";
                    for( int i = 0; i < jsonArray.length()-1; i++ )
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Myapp.Add_cart2(jsonObject.getInt("Id"), jsonObject.getString("Title"), jsonObject.getInt("Number"), getApplicationContext());
                        finalIds += jsonObject.getString("Id")+",";
                        finalNumbers += jsonObject.getString("Number")+",";
                        // One record with Buylink "1" is enough to switch the whole order to
                        // gateway payment and relabel the button.
                        if (jsonObject.getString("Buylink").equals("1")){
                            pay = true;
                            btn.setText("پرداخت");
                        }

                        CartItem item = new CartItem();
                        item.setTitle(jsonObject.getString("Title"));
                        item.setNumber(jsonObject.getInt("Number"));
                        item.setID(jsonObject.getInt("Id"));
                        item.setPrice(jsonObject.getString("Value"));
                        item.setPic(jsonObject.getString("Pic"));
                        // Post is left empty for cart rows.
                        item.setPost("");

                        items_list.add(item);
                    }
                    JSONObject main = jsonObj.getJSONObject("Factor");

                    // Notified once, after all records are added.
                    adapter.notifyDataSetChanged();
                    // The discount row is made visible only when Codoff is non-empty; otherwise it
                    // keeps its layout default.
                    if (!main.getString("Codoff").equals("")){
                        Codoff.setText(main.getString("Codoff")+" %");
                        ((LinearLayout)findViewById(R.id.pps)).setVisibility(View.VISIBLE);
                    }
                    Allamount.setText(main.getString("Allamount")+" تومان");
                    Sendvalue.setText(main.getString("Sendvalue")+" تومان");
                    Payment.setText(main.getString("Payment")+" تومان");
                    // The second discount row is shown unless Offpay is exactly "0".
                    if (!main.getString("Offpay").equals("0")) {
                        Offpay.setText(main.getString("Offpay") + " %");
                        ((LinearLayout) findViewById(R.id.pps1)).setVisibility(View.VISIBLE);
                    }
                    Packing.setText(main.getString("Packing")+" تومان");
                    // Payment must be a plain integer string. This value becomes both the order
                    // amount and the gateway amount.
                    sum = Integer.valueOf(main.getString("Payment"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only shows a toast; the list and totals stay empty.
                Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new Hashtable<String, String>();


                params.put("api","YOUR_API_KEY");
                params.put("weblog",Myapp.weblog);
                params.put("ids",finalIds);
                params.put("number",finalNumbers);
                params.put("ostan",shared.getString("b_ostan",""));
                params.put("city",shared.getString("b_city",""));
                params.put("codoff",extra.getString("B_Off"));

                return params;

            }
        };
        RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());
        requestQueue.add(request);

        // Taps are not blocked while the cart request is pending, so pay and sum may still hold
        // their initial values.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                   if (pay){
                       myPayment();

                   }else{
                       // Direct order without a gateway, sent with the same ids, quantities and
                       // buyer details as the paid path.
                       StringRequest request = new StringRequest(Request.Method.POST, "https://shop-api.example/apk/user/buy.php", new Response.Listener<String>() {
                           @Override
                           public void onResponse(String response) {
                               try {
                                   JSONObject json = new JSONObject(response);


                                   // A print value of "1" is the only reply treated as success;
                                   // any other value, or unparsable JSON, shows the failure toast.
                                   if (json.getString("print").equals("1")) {

                                       final AlertDialog alertDialog = new AlertDialog.Builder(
                                               Cart2.this).create();


                                       // Setting Dialog Title
                                       alertDialog.setTitle("پیام!");


                                       // Setting Dialog Message
                                       alertDialog.setMessage("سفارش شما با موفقیت ثبت شد");


                                       // Setting OK Button
                                       alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int which) {
                                               dialog.dismiss();
                                               // The screen closes only when the user confirms the
                                               // dialog.
                                               finish();
                                           }
                                       });

                                       // Showing Alert Message
                                       alertDialog.show();
                                       // The stored cart is cleared as soon as the dialog is
                                       // shown, before the user presses OK.
                                       Myapp.ClearCarts(getApplicationContext());

                                   } else
                                       Toast.makeText(getApplicationContext(), "سفارش ثبت نشد", Toast.LENGTH_LONG).show();
                               } catch (JSONException e) {
                                   e.printStackTrace();
                                   Toast.makeText(getApplicationContext(), "سفارش ثبت نشد", Toast.LENGTH_LONG).show();
                               }

                           }
                       }, new Response.ErrorListener() {
                           @Override
                           public void onErrorResponse(VolleyError error) {
                               Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                           }
                       }) {
                           @Override
                           protected Map<String, String> getParams() throws AuthFailureError {
                               // Both phone and mobile take the same saved b_mob value.
                               Map<String, String> params = new Hashtable<String, String>();

                               params.put("api", "YOUR_API_KEY");
                               params.put("weblog", Myapp.weblog);
                               params.put("ids", finalIds);
                               params.put("number", finalNumbers);
                               params.put("namee", shared.getString("b_name", ""));
                               params.put("family", shared.getString("b_family", ""));
                               params.put("phone", shared.getString("b_mob", ""));
                               params.put("mobile", shared.getString("b_mob", ""));
                               params.put("ostan", shared.getString("b_ostan", ""));
                               params.put("city", shared.getString("b_city", ""));
                               params.put("codpost", shared.getString("b_post", ""));
                               params.put("addres", shared.getString("b_address", ""));
                               params.put("text", shared.getString("b_detail", ""));
                               params.put("codoff", extra.getString("B_Off"));
                               params.put("email", "");
                               // Sends the Payment total from the last cart response.
                               params.put("amount", String.valueOf(sum));
                               // Fixed value for orders without a gateway; the paid path sends the
                               // gateway's refID here instead.
                               params.put("rahgiri", "1");

                               return params;

                           }
                       };
                       RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());
                       requestQueue.add(request);
                   }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The gateway returns to the callback URL set in myPayment, and the result arrives as this
        // intent's data Uri; intents without data are ignored.
        if (intent.getData() != null) {
            progressDialog.dismiss();
            ZarinPal purchase = ZarinPal.getPurchase(Cart2.this);
            purchase.verificationPayment(intent.getData(), new OnCallbackVerificationPaymentListener() {
                @Override
                public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, final String refID, PaymentRequest paymentRequest) {
                    progressDialog.dismiss();

                    // The order is placed only when verification succeeds and the verified amount
                    // equals sum. For example, sum 150000 needs a request amount of 150000; any
                    // other case shows the not-paid toast.
                    if (isPaymentSuccess && paymentRequest.getAmount()==Long.valueOf(sum)) {
                        Log.d("payment", "پرداخت با موفقیت انجام شد "+refID);

                                // Posts the same order as the direct path, but with the gateway
                                // reference id.
                                StringRequest request = new StringRequest(Request.Method.POST, "https://shop-api.example/apk/user/buy.php", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                            try {
                                                JSONObject json = new JSONObject(response);


                                                if (json.getString("print").equals("1")) {

                                                    final AlertDialog alertDialog = new AlertDialog.Builder(
                                                            Cart2.this).create();


                                                    // Setting Dialog Title
                                                    alertDialog.setTitle("پیام!");


                                                    // Setting Dialog Message
                                                    alertDialog.setMessage("پرداخت با موفقیت انجام شد\nشماره تراکنش: "+refID);


                                                    // Setting OK Button
                                                    alertDialog.setButton(alertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            finish();
                                                        }
                                                    });

                                                    // Showing Alert Message
                                                    alertDialog.show();
                                                    // The stored cart is cleared once the order is
                                                    // recorded after payment.
                                                    Myapp.ClearCarts(getApplicationContext());

                                                } else
                                                    Toast.makeText(getApplicationContext(),"پرداخت انجام شد اما سفارش ثبت نشد\nشماره تراکنش: "+refID,Toast.LENGTH_LONG).show();
                                            }catch(JSONException e){
                                                e.printStackTrace();
                                                Toast.makeText(getApplicationContext(),"پرداخت انجام شد اما سفارش ثبت نشد\nشماره تراکنش: "+refID,Toast.LENGTH_LONG).show();
                                            }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_LONG).show();
                                    }
                                })
                                {
                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        Map<String,String> params = new Hashtable<String, String>();

                                        params.put("api","YOUR_API_KEY");
                                        params.put("weblog",Myapp.weblog);
                                        params.put("ids",finalIds);
                                        params.put("number",finalNumbers);
                                        params.put("namee",shared.getString("b_name",""));
                                        params.put("family",shared.getString("b_family",""));
                                        params.put("phone",shared.getString("b_mob",""));
                                        params.put("mobile",shared.getString("b_mob",""));
                                        params.put("ostan",shared.getString("b_ostan",""));
                                        params.put("city",shared.getString("b_city",""));
                                        params.put("codpost",shared.getString("b_post",""));
                                        params.put("addres",shared.getString("b_address",""));
                                        params.put("text",shared.getString("b_detail",""));
                                        params.put("codoff",extra.getString("B_Off"));
                                        params.put("email","");
                                        params.put("amount",String.valueOf(sum));
                                        // The gateway reference id links the order to its payment.
                                        params.put("rahgiri",refID);

                                        return params;

                                    }
                                };
                                RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());
                                requestQueue.add(request);

                    } else {
                        Log.d("payment", "پرداختی صورت نگرفت");
                        Toast.makeText(Cart2.this, "پرداختی صورت نگرفت", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }


    }
    @ColorInt
    private int getCompatColor(@ColorRes int color) {
        return ContextCompat.getColor(this, color);
    }

    @Override
    public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
        progressDialog.dismiss();


        if (status == 100) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(getCompatColor(R.color.colorPrimary));
            builder.setSecondaryToolbarColor(getCompatColor(R.color.colorPrimaryDark));

            CustomTabsIntent customTabsIntent = builder.build();
            // NO_HISTORY keeps the tab out of the back stack after the payment page finishes;
            // NEW_TASK lets it start in its own task.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(this, paymentGatewayUri);

        }
    }
    /**
     * Builds the payment request for the current sum. The callback URL is the address whose return
     * is delivered to onNewIntent.
     */
    private void myPayment() {
        ZarinPal purchase = ZarinPal.getPurchase(getApplicationContext());
        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID(Myapp.merchant_id);
        payment.setAmount(Long.valueOf(sum));
        payment.setDescription("پرداخت");
        payment.setCallbackURL("zarinpalpayment://app");

        // Shown here and dismissed in onCallbackResultPaymentRequest.
        progressDialog.show();
        // This activity is passed as the listener that receives the request result.
        ZarinPal.getPurchase(this).startPayment(payment, this);
    }
}
