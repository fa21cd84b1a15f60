/*
 * Contact form fragment that checks four fields and posts them to the server. A tap on the button
 * trims the fields and runs InputValidation; only when it passes does sendData queue a POST on the
 * shared queue from Myapp. The reply is parsed as JSON, a print value of "1" counts as success and
 * the fragment then goes back. Validation errors appear on the fields themselves through setError.
 */
package com.norrivel.mh.phasht.drawer.drawer.ContactUs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrivel.mh.phasht.MainActivity;
import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.R;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends Fragment {
    View view;
    EditText Contact_Email,Contact_Phone,Contact_title,Contact_des;
    Button Accept;
    String Email,Phone,title,des,result="";
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact,container,false);

        MainActivity.fragment_home_state = 0;
        Contact_Email = (EditText) view.findViewById(R.id.Contact_Email);
        Contact_Phone = (EditText) view.findViewById(R.id.Contact_Phone);
        Contact_title = (EditText) view.findViewById(R.id.Contact_title);
        Contact_des = (EditText) view.findViewById(R.id.Contact_des);

        Accept = (Button) view.findViewById(R.id.Contact_Accept);
        Accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoAccept();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress_contact);
        return view;
    }

    /**
     * The bar is shown before validation; this method hides it only on the failing branch, and
     * sendData hides it on the other.
     */
    private void DoAccept(){
        progressBar.setVisibility(View.VISIBLE);

            Email = Contact_Email.getText().toString().trim();
            Phone = Contact_Phone.getText().toString().trim();
            title = Contact_title.getText().toString().trim();
            des = Contact_des.getText().toString().trim();

        if (InputValidation(Email,Phone,title,des)) {
            sendData(Email,Phone,title,des);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * The parameters are final so getParams in the anonymous request can read them when Volley
     * builds the body.
     */
    private void sendData(final String email, final String phone, final String title, final String des) {
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://shop-api.example/apk/contact.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return; // the form was left before the answer came

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Any print value other than "1" counts as failure; a missing key throws
                    // JSONException and shows the server-error toast.
                    result = jObj.getString("print");
                    if (result.equals("1")){
                        Toast.makeText(getActivity().getApplicationContext(), "نظر شما با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
                        // Going back closes the form after a successful send.
                        getActivity().onBackPressed();
                    }else if (!result.equals("1")) {
                        Toast.makeText(getActivity().getApplicationContext(), "نظر شما با موفقیت ثبت نشد", Toast.LENGTH_SHORT).show();
                    }else
                        Toast.makeText(getActivity().getApplicationContext(), "خطا در سرور", Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(), "خطا در سرور", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null)
                    Toast.makeText(getActivity().getApplicationContext(), "اتصال اینترنت  را چک کنید", Toast.LENGTH_SHORT).show();


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Hashtable rejects nulls; the four values come from trimmed EditText text and
                // weblog starts as an empty string, so none is null.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("api", "YOUR_API_KEY");
                params.put("email", email);
                params.put("phone", phone);
                params.put("title", title);
                params.put("message", des);

                params.put("ip", "192.168.1.1");
                params.put("weblog", Myapp.weblog);
                return params;
            }
        };
        // Only queued here; the callbacks above run later on the main thread.
        Myapp.getRequestQueue(getActivity().getApplicationContext()).add(strReq);

        // The bar is hidden as soon as the request is queued, not when the reply arrives.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Returns true only when every check passes. When all four fields are empty, the first block
     * marks each of them; the chain below then stops at the first failing check, in the order
     * email empty, email format, phone empty, phone shorter than 11 characters, title, message.
     * E.g. a valid email with phone "0912" fails on length, and title and message go unchecked.
     */
    private boolean InputValidation (String e,String p,String t,String d){
        boolean valid = false;
        if (e.isEmpty() && p.isEmpty() && t.isEmpty() && d.isEmpty()){
            Contact_Email.setError("لطفا  ایمیل دقیق خود را وارد نمایید");
            Contact_Email.setError("ایمیل نا معتبر است .");
            Contact_Phone.setError("شما شماره تلفنی وارد نکرده اید");
            Contact_title.setError("شما متنی را وارد نکرده اید");
            Contact_des.setError("شما متنی را وارد نکرده اید");
        }

        if (e.isEmpty()){
            Contact_Email.setError("لطفا  ایمیل دقیق خود را وارد نمایید");
        }else if (!InputEmailValidation(e)){
            Contact_Email.setError("ایمیل نا معتبر است .");
        }else if (p.isEmpty()){
            Contact_Phone.setError("شما شماره تلفنی وارد نکرده اید");
        }else if (p.length() < 11){
            Contact_Phone.setError("تعداد شماره نلفن کمتر از 11 است");
        }else if (t.isEmpty()){
            Contact_title.setError("شما متنی را وارد نکرده اید");
        }else if (d.isEmpty()){
            Contact_des.setError("شما متنی را وارد نکرده اید");
        }else
            valid = true;
        return valid;
    }

    private boolean InputEmailValidation(String s){
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }
}
