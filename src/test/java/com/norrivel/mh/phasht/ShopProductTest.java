/*
 * Robolectric tests that open the GeneralCategory product page for a product id, click its
 * controls, and check the texts, toasts, dialogs and started intents that result. product() builds
 * the page with the "ID" extra and waits through Net.until until the title view shows the expected
 * title, because the page's data arrives asynchronously. The page field it sets is shared by
 * text(), star() and the tests, and dialog() always reads whichever dialog was shown last. The
 * assertions on Net.next() check the intent that the preceding click started.
 */
package com.norrivel.mh.phasht;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.norrivel.mh.phasht.Home.Home.GeneralCategory.GeneralCategory;
import com.norrivel.mh.phasht.Home.Home.GeneralCategory.onlineshop;
import com.norrivel.mh.phasht.Home.Home.TabHost.Category.SubCategory.SubCategory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Product page, add to cart with stock check, favourite products, online shop page. */
@RunWith(RobolectricTestRunner.class)
public class ShopProductTest {
    /**
     * Null until product() runs, so text(), star() and any findViewById call must come after
     * product() in each test.
     */
    GeneralCategory page;

    void product(int id, String title) throws Exception {
        // setup() takes the activity through create, start and resume; the "ID" extra selects
        // which product the page loads.
        page = Robolectric.buildActivity(GeneralCategory.class, new Intent().putExtra("ID", id)).setup().get();
        // The title must match exactly, and the test fails here if Net.until reports that it never
        // did.
        assertTrue(Net.until(() -> text(R.id.Detail1_substore).equals(title)));
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Re-read on every call, so after one click opens a dialog, the following dialog() calls reach
     * into that same dialog's views.
     */
    View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    void waitToast(String text) throws Exception {
        // The comparison is text.equals(latest), so it stays false rather than throwing while no
        // toast has been shown yet.
        assertTrue(Net.until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void productPageShowsDetailsRelatedProductsAndTheShop() throws Exception {
        product(1, "کتاب شازده کوچولو");
        assertEquals("45000 تومان", text(R.id.Real_price));
        assertEquals("موجودی: 5", text(R.id.number));
        RecyclerView related = page.findViewById(R.id.Recycler_General_);
        // Product 1's related list is expected to settle at exactly two entries.
        assertTrue(Net.until(() -> related.getAdapter().getItemCount() == 2)); // the other two books
        Net.row(page.getWindow().getDecorView(), related, 0).performClick();
        // Clicking the first related row opens the page for product 2.
        assertEquals(2, Net.next().getIntExtra("ID", 0));
        page.findViewById(R.id.More_subcat).performClick();
        Intent more = Net.next();
        assertEquals(SubCategory.class.getName(), more.getComponent().getClassName());
        // This screen takes a lowercase "id" extra, not the "ID" key that the product page uses.
        assertEquals(1, more.getIntExtra("id", 0));
        page.findViewById(R.id.contact_me).performClick();
        assertEquals("کتاب‌سرا", ((TextView) dialog().findViewById(R.id.title_store_dialog)).getText());
        dialog().findViewById(R.id.go).performClick();
        // The dialog's go button passes the shop's URL under the extra key "Tittle", spelled as it
        // stands.
        assertEquals("http://shop.example/ketabsara", Net.next().getStringExtra("Tittle"));
    }

    @Test
    public void reportNeedsAReasonThenIsSent() throws Exception {
        product(5, "قاب گوشی سیلیکونی");
        page.findViewById(R.id.report).performClick();
        dialog().findViewById(R.id.go).performClick();
        // Checked at once without waiting: with no option chosen, the toast appears synchronously
        // and the dialog stays open for the next clicks.
        assertEquals("لطفا یکی از گزینه ها را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        dialog().findViewById(R.id.ch2).performClick();
        dialog().findViewById(R.id.go).performClick();
        // Once option ch2 is chosen the message is sent, and its toast arrives later, so the test
        // waits for it.
        waitToast("پیام شما ارسال گردید. با تشکر");
    }

    @Test
    public void addToCartStopsAtTheStock() throws Exception {
        product(3, "دیوان حافظ"); // stock 2
        Button add = page.findViewById(R.id.shope_online);
        assertEquals("افزودن به سبد خرید", add.getText());
        add.performClick();
        add.performClick();
        // Two clicks stay within the stock, so the counter reads 2.
        assertEquals("2", text(R.id.cart_text));
        // No toast at all may have appeared while the stock was enough.
        assertNull(ShadowToast.getLatestToast());
        add.performClick();
        // The third click would exceed the stock of 2, so it is refused with a toast.
        assertEquals("موجودی نا کافی است", ShadowToast.getTextOfLatestToast());
        // The refused click leaves the counter unchanged.
        assertEquals("2", text(R.id.cart_text));
        page.findViewById(R.id.cart).performClick();
        assertEquals(Cart.class.getName(), Net.next().getComponent().getClassName());
    }

    /**
     * Returns the resource id that the Fav button's drawable was created from, so tests can tell
     * star_yellow from star_gray_2.
     */
    int star() {
        return shadowOf(((ImageButton) page.findViewById(R.id.Fav)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteToggleSignsUpAndListsTheProduct() throws Exception {
        product(8, "تی‌شرت نخی");
        page.findViewById(R.id.Fav).performClick();
        ((EditText) dialog().findViewById(R.id.phone)).setText("0912" + System.nanoTime() % 10000000);
        dialog().findViewById(R.id.man).performClick();
        dialog().findViewById(R.id.ok).performClick();
        // The star turns yellow only after the sign-up dialog has been confirmed.
        assertTrue(Net.until(() -> star() == R.drawable.star_yellow));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fav, 0);
        // Runs the work that the menu action posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView favs = main.findViewById(R.id.list);
        assertTrue(Net.until(() -> favs.getAdapter().getItemCount() == 1));
        Net.row(main.getWindow().getDecorView(), favs, 0).performClick();
        // The single favourite row opens product 8's page.
        assertEquals(8, Net.next().getIntExtra("ID", 0));

        // A second click on the still-open product page removes the favourite.
        page.findViewById(R.id.Fav).performClick();
        assertTrue(Net.until(() -> star() == R.drawable.star_gray_2));
        Net.pull(main.findViewById(R.id.Refresh_store));
        assertTrue(Net.until(() -> {
            // The decor view is laid out on every poll because a RecyclerView's child count only
            // reflects views that have been laid out.
            Net.layout(main.getWindow().getDecorView());
            return favs.getChildCount() == 0;
        }));
    }

    @Test
    public void orderLinkOpensInTheOnlineShopPage() throws Exception {
        product(6, "هندزفری بلوتوث");
        // For product 6 the same button opens the online shop instead of adding to the cart as it
        // did for product 3.
        page.findViewById(R.id.shope_online).performClick();
        Intent open = Net.next();
        assertEquals(onlineshop.class.getName(), open.getComponent().getClassName());
        onlineshop shop = Robolectric.buildActivity(onlineshop.class, open).setup().get();
        // The shop page's WebView must have loaded the product's buy URL.
        assertEquals("http://shop.example/buy/6", shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
