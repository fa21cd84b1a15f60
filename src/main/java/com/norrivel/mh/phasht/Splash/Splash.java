/*
 * Launch screen that shows its layout for 2.5 seconds and then checks for a Wi-Fi or mobile
 * connection. With a connection it opens MainActivity and finishes itself; without one it shows a
 * dialog that can't be cancelled, whose retry button repeats the check and whose exit button
 * closes the splash. The handler field keeps the delayed check so onDestroy can remove it.
 */
package com.norrivel.mh.phasht.Splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrivel.mh.phasht.MainActivity;
import com.norrivel.mh.phasht.R;

public class Splash extends AppCompatActivity {
    Handler handler;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the layout is drawn behind a transparent status bar; older versions
        // keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_splash);

        handler = new Handler();
        // The 2500 ms delay keeps the splash visible before the check; onDestroy drops it when the
        // splash is left first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkStatus();
            }
        }, 2500);
    }

    @Override
    protected void onDestroy() {
        // Passing null clears every callback and message on this handler, not only the splash
        // runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkStatus() {
        if (Connecting_control()) {
            startActivity(new Intent(Splash.this, MainActivity.class));
            finish();
        }else
            dialog();
    }

    /**
     * Wi-Fi counts only when connected, mobile data also while still connecting, so a mobile link
     * being set up already passes.
     */
    private boolean Connecting_control() {
        ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo data = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either network type may be absent on the device
        return (mWifi != null && mWifi.isConnected()) || (data != null && data.isConnectedOrConnecting());
    }

    /**
     * Because the dialog can't be cancelled, the user must choose retry or exit; each retry that
     * fails again comes back here and builds a new dialog.
     */
    public void dialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.close)
                .setTitle("خطا در اتصال")
                .setMessage("لطفا اینترنت خود را چک نمایید و دوباره امتحان کنید .")
                .setCancelable(false)
                .setPositiveButton("سعی", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bar shows while the check reruns; a failed check hides it again
                        // below.
                        progressBar.setVisibility(View.VISIBLE);
                        checkStatus();
                    }
                })
                .setNegativeButton("خروج", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.borders));
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The dialog is 80% of the display width, e.g. 1080 px gives 864 px, with height wrapping
        // its content.
        width = (int) (width * .8);
        alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBar.setVisibility(View.GONE);
        alertDialog.show();
    }
}
