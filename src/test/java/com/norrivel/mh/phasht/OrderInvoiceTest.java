/*
 * Opens Cart2 over a saved buyer and a cart, waits for the server invoice, and checks its totals,
 * discount and way of paying. A cart whose products take online payment shows the payment section
 * and a pay button that goes to the gateway; a cart whose products do not shows an order button
 * that places the order at once. A paid return or a placed order empties the cart, while an unpaid
 * return leaves it as it was, and a refused order is reported by toast.
 */
package com.norrivel.mh.phasht;

import static com.norrivel.mh.phasht.CartTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.norrivel.mh.phasht.Other.Myapp;
import com.zarinpal.ewallets.purchase.ZarinPal;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** the server invoice (cart.php), payment through the ZarinPal stand-in, the order (buy.php). */
@RunWith(RobolectricTestRunner.class)
public class OrderInvoiceTest {
    final Context c = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        ZarinPal.setPaidForTest(null);
    }

    /**
     * Saves every buyer field Cart would have stored, starts Cart2 with the given discount code,
     * and blocks until the Payment total is filled in, which shows the invoice answer has been
     * applied.
     */
    ActivityController<Cart2> open(String off) throws Exception {
        c.getSharedPreferences("MyShared", 0).edit().putString("b_name", "سارا").putString("b_family", "رضایی")
                .putString("b_mob", "09120000002").putString("b_ostan", "تهران").putString("b_city", "ری")
                .putString("b_post", "1111111111").putString("b_address", "تهران، خیابان آزادی").commit();
        ActivityController<Cart2> ctl = Robolectric.buildActivity(Cart2.class,
                new Intent(c, Cart2.class).putExtra("B_Off", off)).setup();
        assertTrue(Net.until(() -> text(ctl.get().getWindow().getDecorView(), R.id.Payment).length() > 0));
        return ctl;
    }

    /**
     * Empty string when no dialog has been shown yet, so Net.until can poll this without a null
     * check.
     */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void invoiceThenPayment() throws Exception {
        Myapp.Add_cart2(5, "قاب گوشی سیلیکونی", 2, c);
        Myapp.Add_cart2(1, "کتاب شازده کوچولو", 1, c);
        ActivityController<Cart2> ctl = open("OFF10");
        Cart2 a = ctl.get();
        View v = a.getWindow().getDecorView();
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("215000 تومان", text(v, R.id.Allamount));
        // The OFF10 code is shown as its percentage.
        assertEquals("10 %", text(v, R.id.Codoff));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pps).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.pps1).getVisibility()); // no payment discount
        assertEquals("233500 تومان", text(v, R.id.Payment)); // 215000 - 10% + 30000 send + 10000 packing
        assertEquals("پرداخت", text(v, R.id.B_OK));

        a.findViewById(R.id.B_OK).performClick();
        Intent gateway = shadowOf(a).getNextStartedActivity();
        assertTrue(gateway.getDataString().startsWith("https://www.zarinpal.com/pg/StartPay/"));
        // The same return intent serves both the unpaid and the paid attempt.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("zarinpalpayment://app?Status=OK"));
        ctl.newIntent(back);
        assertEquals("پرداختی صورت نگرفت", ShadowToast.getTextOfLatestToast());
        // 3 is the cart count, 2 + 1, still intact after the unpaid return.
        assertEquals(3, Myapp.cartNo(c));

        ZarinPal.setPaidForTest("REF-ORDER");
        a.findViewById(R.id.B_OK).performClick();
        ctl.newIntent(back);
        // The paid reference shows up in the dialog message, and only after that is the cart
        // empty.
        assertTrue(Net.until(() -> dialogMessage().contains("REF-ORDER")));
        assertEquals(0, Myapp.cartNo(c));
    }

    @Test
    public void orderWithoutPaymentAndWrongCode() throws Exception {
        Myapp.Add_cart2(8, "تی‌شرت نخی", 2, c); // poosha takes no online payment
        Cart2 a = open("WRONG").get();
        View v = a.getWindow().getDecorView();
        // With pps gone, B_OK places the order directly and no gateway intent is started.
        assertEquals(View.GONE, a.findViewById(R.id.pps).getVisibility());
        assertEquals("540000 تومان", text(v, R.id.Payment));
        assertEquals("ثبت سفارش", text(v, R.id.B_OK));
        a.findViewById(R.id.B_OK).performClick();
        assertTrue(Net.until(() -> dialogMessage().equals("سفارش شما با موفقیت ثبت شد")));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, Myapp.cartNo(c));

        Myapp.Add_cart2(9, "شلوار جین", 1, c); // sold out: the server takes no order
        Cart2 b = open("").get();
        // The refusal is shown as a toast, not in a dialog.
        b.findViewById(R.id.B_OK).performClick();
        assertTrue(Net.until(() -> "سفارش ثبت نشد".equals(ShadowToast.getTextOfLatestToast())));
    }
}
