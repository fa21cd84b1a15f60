/*
 * Sells one file through ZarinPal. The buyer fills in name, family name, mobile and email, which
 * are prefilled from and saved back to the "MyShared" preferences; then a payment is requested for
 * the "price" extra. When the gateway accepts, its page opens in a Custom Tab, and a return intent
 * with data is verified in onNewIntent. A verified payment is reported to buyfile.php with the
 * saved buyer details and the reference ID, and the reply supplies the download link and file
 * format. A dialog then shows the reference ID; tapping its button queues the file in
 * DownloadManager and closes the activity. The launching intent must carry the "price", "id" and
 * "tt" extras.
 */
package com.norrivel.mh.phasht;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements the payment-request callback, so this activity is passed to startPayment and receives
 * the gateway status and URI.
 */
public class ShowDownloadLink extends AppCompatActivity implements OnCallbackRequestPaymentListener {
    /**
     * Non-cancelable spinner, shown from the start of the payment request until the request
     * callback or the return in onNewIntent dismisses it.
     */
    private ProgressDialog progressDialog;
    SharedPreferences shared;
    /**
     * Launch extras, read later by myPayment, by the buyfile parameters and for the download file
     * name.
     */
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_download_link);
        // Runtime permission checks exist only from Android M onward. The loop stops at the first
        // denied permission and requests the whole array once, with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean missing = false;
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    missing = true;
                    break;
                }
            }
            if (missing) {
                requestPermissions(PERMISSIONS, 1);
            }
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("منتظر بمانید...");
        this.setTitle("خرید فایل!");
        // Shared with the lookup screen, which reads the "b_mob" value saved here to prefill its
        // phone field.
        shared=getSharedPreferences("MyShared",MODE_APPEND);
        extras = getIntent().getExtras();
        final AppCompatEditText B_Name=(AppCompatEditText)findViewById(R.id.B_Name);
        // Empty defaults leave the fields blank on first use.
        B_Name.setText(shared.getString("b_name",""));
        final AppCompatEditText B_Family=(AppCompatEditText)findViewById(R.id.B_Family);
        B_Family.setText(shared.getString("b_family",""));
        final AppCompatEditText B_Mob=(AppCompatEditText)findViewById(R.id.B_Mob);
        B_Mob.setText(shared.getString("b_mob",""));
        final AppCompatEditText B_Email=(AppCompatEditText)findViewById(R.id.B_Email);
        B_Email.setText(shared.getString("b_email",""));




        Button B_OK=(Button)findViewById(R.id.B_OK);
        B_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-empty before they are saved and payment starts;
                // otherwise a toast asks for every field.
                if(!B_Name.getText().toString().equals("")&&
                        !B_Family.getText().toString().equals("")&&
                        !B_Email.getText().toString().equals("")&&
                        !B_Mob.getText().toString().equals("")){

                    // Shown and dismissed around the synchronous commit, so it is visible only
                    // while the write takes place.
                    final ProgressDialog p_dialog=new ProgressDialog(ShowDownloadLink.this);
                    p_dialog.setMessage("در حال ارسال سفارش....");
                    p_dialog.show();
                    SharedPreferences.Editor editor=shared.edit();
                    editor.putString("b_name",B_Name.getText().toString());
                    editor.putString("b_family",B_Family.getText().toString());
                    editor.putString("b_mob",B_Mob.getText().toString());
                    editor.putString("b_email",B_Email.getText().toString());

                    // commit runs synchronously, so the buyfile request later reads these same
                    // values back from shared.
                    editor.commit();
                    p_dialog.dismiss();
                    myPayment();
                }else Toast.makeText(getApplicationContext(),"وارد کردن تمامی موارد الزامیست",Toast.LENGTH_LONG).show();

            }
        });



    }
    /**
     * Builds the ZarinPal payment request and starts it. The gateway's answer comes back through
     * onCallbackResultPaymentRequest.
     */
    private void myPayment() {
        ZarinPal.getPurchase(getApplicationContext());
        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID(Myapp.merchant_id);
        // "price" must be a whole-number string: "25000" gives 25000L, while a decimal or empty
        // value makes Long.valueOf throw NumberFormatException.
        payment.setAmount(Long.valueOf(extras.getString("price")));
        payment.setDescription("پرداخت");

        // The "id" extra serves both as the authority here and as the id parameter sent to
        // buyfile.php.
        payment.setAuthority(extras.getString("id"));
        // The gateway redirects to this URI after payment, and a return intent carrying data is
        // handled in onNewIntent.
        payment.setCallbackURL("zarrin://app");
        // Stays up until onCallbackResultPaymentRequest dismisses it.
        progressDialog.show();
        ZarinPal.getPurchase(this).startPayment(payment, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only intents that carry a data URI are treated as a gateway return; others are ignored.
        if (intent.getData() != null) {
            progressDialog.dismiss();
            // Verification is asynchronous. The listener receives the success flag, the reference
            // ID and the original request.
            ZarinPal.getPurchase(this).verificationPayment(intent.getData(), new OnCallbackVerificationPaymentListener() {
                @Override
                public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, final String refID, PaymentRequest paymentRequest) {
                    progressDialog.dismiss();
                    // Only a verified payment is recorded on the server. An unverified one just
                    // logs and shows a toast.
                    if (isPaymentSuccess) {
                        Log.d("payment", "پرداخت با موفقیت انجام شد " + refID);

                        // Registers the purchase. The buyer fields come from the preferences saved
                        // when OK was tapped.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/apk/user/buyfile.php",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.d("sadasdasd",response);
                                        try {
                                            // The reply must be a JSON object. Its "Link" and
                                            // "Format" keys are read only when the download button
                                            // is tapped, so a missing key shows up then, not here.
                                            final JSONObject jsonObject=new JSONObject(response);
                                            final Dialog dialog=new Dialog(ShowDownloadLink.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.dialog_download);
                                            final TextView refid= (TextView) dialog.findViewById(R.id.refid);
                                            Button btn=(Button)dialog.findViewById(R.id.btn);
                                            // Shows the reference ID so the user has the
                                            // transaction number before downloading.
                                            refid.setText("شماره تراکنش: "+refID);
                                            btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        // Downloads the "Link" URL through the system
                                                        // DownloadManager, which runs apart from this
                                                        // activity, so the finish call below does not stop
                                                        // the download.
                                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(jsonObject.getString("Link")));
                                                        request.setDescription("دانلود فایل");
                                                        request.setTitle("دانلود فایل");


                                                        // VISIBLE_NOTIFY_COMPLETED keeps a notification
                                                        // visible during the download and after it
                                                        // completes.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                            request.allowScanningByMediaScanner();
                                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                        }
                                                        // The file name is the "tt" extra plus "." plus
                                                        // Format, saved in the public Downloads directory.
                                                        // For example, tt "book" and Format "pdf" give
                                                        // Downloads/book.pdf.
                                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,extras.getString("tt")+"."+jsonObject.getString("Format"));

                                                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                                        // enqueue returns at once, so the toast confirms
                                                        // queuing, not completion. finish then closes the
                                                        // purchase screen.
                                                        manager.enqueue(request);
                                                        Toast.makeText(ShowDownloadLink.this,"دانلود در نوار وظیفه قرار گرفت",Toast.LENGTH_LONG).show();
                                                        finish();
                                                    } catch (JSONException e) {
                                                        // A missing Link or Format key only prints a stack
                                                        // trace, and the dialog stays open.
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                            dialog.show();


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A non-JSON reply here means the payment went through
                                            // but was not recorded, so the toast includes refID
                                            // for the user to keep.
                                            Toast.makeText(getApplicationContext(),"پرداخت انجام شد اما خرید ثبت نشد\nشماره تراکنش: "+refID,Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network or HTTP failure on buyfile after a verified
                                        // payment only shows a toast.
                                        Toast.makeText(getApplicationContext(),"خطا در پرداخت",Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                //Creating parameters
                                Map<String, String> params = new Hashtable<String, String>();

                                //Adding parameters


                                params.put("api", "API_KEY_PLACEHOLDER");
                                // Fields sent with the purchase. codpost, addres, text and codoff
                                // go as empty strings, and the saved mobile number fills both
                                // phone and mobile.
                                params.put("weblog", Myapp.weblog);
                                params.put("id",extras.getString("id"));
                                params.put("namee",shared.getString("b_name",""));
                                params.put("family",shared.getString("b_family",""));
                                params.put("phone",shared.getString("b_mob",""));
                                params.put("mobile",shared.getString("b_mob",""));
                                params.put("codpost","");
                                params.put("addres","");
                                params.put("text","");
                                params.put("codoff","");
                                params.put("email",shared.getString("b_email",""));


                                // The payment reference ID goes out as "rahgiri", the same
                                // parameter name Rahgiri2 posts to look up orders.
                                params.put("rahgiri",refID);


                                //returning parameters
                                return params;
                            }
                        };
                        RequestQueue requestQueue = Myapp.getRequestQueue(getApplicationContext());

                        requestQueue.add(stringRequest);

                    } else {
                        Log.d("payment", "پرداختی صورت نگرفت");
                        progressDialog.dismiss();
                        Toast.makeText(ShowDownloadLink.this,"پرداختی صورت نگرفت",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @ColorInt
    private int getCompatColor(@ColorRes int color) {
        // Resolves a color resource to an ARGB int through ContextCompat; used for the Custom Tab
        // toolbar colors.
        return ContextCompat.getColor(this, color);
    }

    /**
     * Gateway answer to the payment request. The spinner closes in every case, and only status 100
     * opens the gateway page; any other status ends without a message.
     */
    @Override
    public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
        progressDialog.dismiss();
        if (status == 100) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(getCompatColor(R.color.colorPrimary));
            builder.setSecondaryToolbarColor(getCompatColor(R.color.colorPrimaryDark));
            CustomTabsIntent customTabsIntent = builder.build();
            // NO_HISTORY keeps the tab off the back stack once the user leaves it, and NEW_TASK
            // starts it in its own task.
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            customTabsIntent.launchUrl(this, paymentGatewayUri);
        }
    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
