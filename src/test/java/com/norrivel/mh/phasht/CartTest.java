/*
 * Drives the Cart activity under Robolectric. Rows built from the cart table change that table
 * through their plus and minus buttons, the province spinner loads its cities from the server, and
 * the buyer form must be complete before OK finishes Cart and opens Cart2. The helpers idle the
 * main looper so rows bind and spinner listeners run before the asserts read them. Both tests fill
 * the cart before the activity is built.
 */
package com.norrivel.mh.phasht;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import com.norrivel.mh.phasht.Other.Myapp;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** the cart screen, its +/- rows, the buyer form and the province/city lists (city.php). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * The toast expected for every incomplete submit, whether a text field is blank, a spinner is
     * back on its placeholder or the cart has been emptied.
     */
    static final String REQUIRED = "وارد کردن تمامی موارد الزامیست";
    final Context c = RuntimeEnvironment.getApplication();

    /**
     * Idling lets pending adapter updates bind rows first; findViewHolderForAdapterPosition
     * returns null for a position with no bound holder, and this would then throw.
     */
    static View row(RecyclerView list, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * setSelection posts its callback, so the looper is idled for the activity's selection
     * listener to run before the caller goes on.
     */
    static void pick(Spinner s, int i) {
        s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Fills every text field of the buyer form except the discount code; the postal code is a
     * parameter so a test can leave it blank.
     */
    static void fill(Cart a, String postalCode) {
        ((TextView) a.findViewById(R.id.B_Name)).setText("سارا");
        ((TextView) a.findViewById(R.id.B_Family)).setText("رضایی");
        ((TextView) a.findViewById(R.id.B_Mob)).setText("09120000001");
        ((TextView) a.findViewById(R.id.B_PostalCode)).setText(postalCode);
        ((TextView) a.findViewById(R.id.B_Address)).setText("اصفهان، خیابان فردوسی");
    }

    @Test
    public void plusMinusFormAndOrder() throws Exception {
        Myapp.Add_cart(1, "کتاب شازده کوچولو", c);
        Myapp.Add_cart(5, "قاب گوشی سیلیکونی", c);
        Cart a = Robolectric.buildActivity(Cart.class).setup().get();
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals("کتاب شازده کوچولو", text(row(list, 0), R.id.title));

        // Plus changes both the row label and the stored count, from 1 to 2.
        row(list, 0).findViewById(R.id.plus).performClick();
        assertEquals("تعداد: 2", text(row(list, 0), R.id.number));
        assertEquals(2, Myapp.getOneCart(1, c).getNumber());
        // Minus on a row whose count is 1 removes the row from the list and from the table.
        row(list, 1).findViewById(R.id.minus).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, Myapp.getOneCart(5, c).getNumber());

        Spinner ostan = a.findViewById(R.id.B_Ostan), city = a.findViewById(R.id.B_City);
        // The provinces arrive from the server, so the test polls for all 4 entries; index 0 is
        // the placeholder, as the second test shows by picking it again.
        assertTrue(Net.until(() -> ostan.getCount() == 4));
        pick(ostan, 2);
        // Picking province 2 loads its cities, a placeholder plus two, and the second city is then
        // checked by name.
        assertTrue(Net.until(() -> city.getCount() == 3));
        assertEquals("کاشان", city.getItemAtPosition(2));
        pick(city, 2);
        fill(a, "8131111111");
        ((TextView) a.findViewById(R.id.B_Off)).setText("OFF10");
        a.findViewById(R.id.B_OK).performClick();

        // A complete form finishes Cart, starts Cart2 with the discount code as the B_Off extra,
        // and saves the chosen city and province in MyShared.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Cart2.class.getName(), next.getComponent().getClassName());
        assertEquals("OFF10", next.getStringExtra("B_Off"));
        assertEquals("کاشان", c.getSharedPreferences("MyShared", 0).getString("b_city", ""));
        assertEquals("اصفهان", c.getSharedPreferences("MyShared", 0).getString("b_ostan", ""));
    }

    @Test
    public void requiredFieldsAndPlaceholders() throws Exception {
        // A saved b_name is read back into the name field, so the form is filled from MyShared
        // when it opens.
        c.getSharedPreferences("MyShared", 0).edit().putString("b_name", "علی").commit();
        Myapp.Add_cart(3, "دیوان حافظ", c);
        Cart a = Robolectric.buildActivity(Cart.class).setup().get();
        assertEquals("علی", text(a.getWindow().getDecorView(), R.id.B_Name));
        Spinner ostan = a.findViewById(R.id.B_Ostan), city = a.findViewById(R.id.B_City);
        assertTrue(Net.until(() -> ostan.getCount() == 4));
        fill(a, "");
        pick(ostan, 1);
        assertTrue(Net.until(() -> city.getCount() == 4));
        pick(city, 1);
        a.findViewById(R.id.B_OK).performClick(); // postal code missing
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        fill(a, "1111111111");
        pick(ostan, 0); // back to the placeholder: the cities go too
        assertEquals(1, city.getCount());
        ShadowToast.reset();
        a.findViewById(R.id.B_OK).performClick();
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());

        // A third province with its own cities makes the form valid again, leaving the emptied
        // cart as the only thing wrong.
        pick(ostan, 3);
        assertTrue(Net.until(() -> city.getCount() == 3));
        pick(city, 1);
        RecyclerView list = a.findViewById(R.id.list);
        row(list, 0).findViewById(R.id.minus).performClick(); // empty cart
        ShadowToast.reset();
        a.findViewById(R.id.B_OK).performClick();
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
