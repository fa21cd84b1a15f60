package com.norrivel.mh.phasht;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** Test helper: waits for Volley's answers (delivered on the main looper), lays out and draws screens. */
public final class Net {
    /** Runs the main looper until done holds; false after ~10 s. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms come to about 10 s. Volley answers on its own threads, so the sleep
        // gives them time to be posted to the main looper.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Measures and lays out the view at screen size (Robolectric does not run layout passes itself). */
    public static void layout(View root) {
        DisplayMetrics m = root.getResources().getDisplayMetrics();
        root.measure(MeasureSpec.makeMeasureSpec(m.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(m.heightPixels, MeasureSpec.EXACTLY));
        root.layout(0, 0, m.widthPixels, m.heightPixels);
    }

    /** The laid-out row view at an adapter position of a list shown in root. */
    public static View row(View root, RecyclerView list, int position) {
        layout(root);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls to refresh: calls the listener that the screen gave its SwipeRefreshLayout. */
    public static void pull(View swipe) throws Exception {
        // Reads the support library's private mListener field by reflection, so a rename of that
        // field breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The next activity started by the app (any context), or null. */
    public static Intent next() {
        // Reading from the application's shadow also catches activities started from the
        // application context or an adapter.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays the view out, draws it (needs @GraphicsMode NATIVE) and writes a PNG. */
    public static void png(View root, String path) throws Exception {
        layout(root);
        // Without the layout first, width and height are 0 and createBitmap throws.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
