/*
 * Creates orders on the shop server over plain HTTP, then looks them up by phone in Rahgiri and
 * opens one in Rahgiri2. Rahgiri asks for the phone in a dialog as it starts: a number with orders
 * closes the dialog and fills the list, an empty number keeps the dialog with a toast, and an
 * unknown number closes it with an empty list. A clock-based phone per run keeps orders from
 * earlier runs out of the count.
 */
package com.norrivel.mh.phasht;

import static com.norrivel.mh.phasht.CartTest.row;
import static com.norrivel.mh.phasht.CartTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** orders by phone (ckdphone.php), then one order's items and status (rahgiri.php). */
@RunWith(RobolectricTestRunner.class)
public class OrderTrackingTest {
    final Context c = RuntimeEnvironment.getApplication();

    /** Places a paid file order on the shop server for this phone (what buying a file does after payment). */
    static void order(String phone, int post) throws Exception {
        // Posts to the server directly, without the app, so the orders exist before Rahgiri asks
        // for them.
        HttpURLConnection h = (HttpURLConnection) new URL("http://backend.example/apk/user/buyfile.php").openConnection();
        h.setDoOutput(true);
        try (OutputStream o = h.getOutputStream()) {
            // The tracking code is built from T, the post id and the phone, so each order here
            // gets its own code.
            o.write(("weblog=phasht&id=" + post + "&phone=" + phone + "&rahgiri=T" + post + phone)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Only the HTTP status is checked; the response body is ignored.
        assertEquals(200, h.getResponseCode());
    }

    /**
     * Types the phone into the dialog Rahgiri shows at start and presses OK, without waiting for
     * the answer.
     */
    Rahgiri ask(String phone) {
        Rahgiri a = Robolectric.buildActivity(Rahgiri.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.phone)).setText(phone);
        d.findViewById(R.id.ok).performClick();
        return a;
    }

    @Test
    public void ordersThenItems() throws Exception {
        // A suffix of at most 7 digits from the clock, so the two orders placed below are the only
        // ones under this phone.
        String phone = "0935" + System.currentTimeMillis() % 10000000;
        order(phone, 2);
        order(phone, 7);
        Rahgiri a = ask(phone);
        RecyclerView list = a.findViewById(R.id.list);
        // Two orders placed, two rows once the answer arrives, and by then the phone dialog is
        // closed.
        assertTrue(Net.until(() -> list.getAdapter().getItemCount() == 2));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(row(list, 1), R.id.rahgiri).startsWith("کد رهگیری: "));

        // The row starts Rahgiri2 through the application, which is why the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        row(list, 1).performClick();
        Intent next = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Rahgiri2.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The started intent is used as it is, so its extras are what select the order's items.
        Rahgiri2 b = Robolectric.buildActivity(Rahgiri2.class, next).setup().get();
        assertEquals("پیگیری سفارشات", b.getSupportActionBar().getTitle());
        RecyclerView items = b.findViewById(R.id.list);
        // The chosen order holds one item, shown with its count and delivery status.
        assertTrue(Net.until(() -> items.getAdapter().getItemCount() == 1));
        assertEquals("راهنمای تعمیر موبایل", text(row(items, 0), R.id.title));
        assertEquals("تعداد: 1", text(row(items, 0), R.id.number));
        assertEquals("وضعیت سفارش: توزیع شده", text(row(items, 0), R.id.post));
    }

    @Test
    public void unknownOrEmptyPhone() throws Exception {
        // An empty phone leaves the dialog open with a toast, so the same dialog is used again
        // below.
        Rahgiri a = ask("");
        assertEquals("لطفا شماره تماس و همچنین جنسیت خود را مشخص نمایید", ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.phone)).setText("09000000000");
        d.findViewById(R.id.ok).performClick();
        // An unknown number still closes the dialog, and the list stays empty.
        assertTrue(Net.until(() -> !d.isShowing()));
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
