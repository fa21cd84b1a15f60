/*
 * Checks the cart table through Myapp's static helpers, which take the Context on every call.
 * Adding one unit at a time merges into the id's row, adding with a count inserts a new row even
 * when the id is already there, and deleting one unit drops the row when its count reaches 0. The
 * first assert expects an empty table at the start of the test.
 */
package com.norrivel.mh.phasht;

import static org.junit.Assert.*;

import android.content.Context;
import com.norrivel.mh.phasht.Other.Myapp;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** the cart table behind Myapp's static helpers. */
@RunWith(RobolectricTestRunner.class)
public class CartStorageTest {
    final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void addRemoveCountListClear() {
        assertEquals(0, Myapp.cartNo(c));
        Myapp.Add_cart(1, "کتاب شازده کوچولو", c);
        Myapp.Add_cart(1, "کتاب شازده کوچولو", c);
        Myapp.Add_cart(5, "قاب گوشی سیلیکونی", c);
        Myapp.Add_cart2(8, "تی‌شرت نخی", 4, c);
        // 7 is the summed count, 2 of id 1, 1 of id 5 and 4 of id 8, so the two Add_cart calls for
        // id 1 merged into one row with count 2.
        assertEquals(7, Myapp.cartNo(c));
        List<CartItem> all = Myapp.getCarts(c);
        assertEquals(3, all.size());
        assertEquals("کتاب شازده کوچولو", all.get(0).getTitle());
        assertEquals(2, all.get(0).getNumber());
        assertEquals(4, Myapp.getOneCart(8, c).getNumber());

        Myapp.Del_cart(8, c);
        // Del_cart takes one unit off, so 4 becomes 3 and the row stays.
        assertEquals(3, Myapp.getOneCart(8, c).getNumber());
        Myapp.Del_cart(5, c); // the last one drops the row
        assertEquals(2, Myapp.getCarts(c).size());
        assertEquals(0, Myapp.getOneCart(5, c).getNumber());

        Myapp.ClearCarts(c);
        assertEquals(0, Myapp.cartNo(c));
        assertTrue(Myapp.getCarts(c).isEmpty());
    }

    @Test
    public void missingIdAndSecondRowForAnId() {
        CartItem none = Myapp.getOneCart(42, c); // blank, so the stock check sees 0 in the cart
        assertEquals(0, none.getNumber());
        assertNull(none.getTitle());
        Myapp.Add_cart(3, "دیوان حافظ", c);
        Myapp.Add_cart2(3, "دیوان حافظ", 2, c); // no unique key: a second row
        assertEquals(2, Myapp.getCarts(c).size());
        // cartNo sums over both rows for id 3, 1 + 2 = 3, not over distinct ids.
        assertEquals(3, Myapp.cartNo(c));
        assertEquals(2, Myapp.getOneCart(3, c).getNumber()); // the last row read wins
    }

    @Test
    public void countingAddingAndRemovingLeaveNoDatabaseOpen() {
        Myapp.Add_cart(1, "کتاب شازده کوچولو", c);
        // The baseline is taken after the first add, so any file the database keeps open is
        // already counted.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 30; i++) {
            Myapp.Add_cart(1, "کتاب شازده کوچولو", c);
            Myapp.Del_cart(1, c);
            // Each add is undone by the delete, so the count stays at the single unit added before
            // the loop.
            assertEquals(1, Myapp.cartNo(c));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10); // each leaked cursor kept a connection (a file) open
    }
}
