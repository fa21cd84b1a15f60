/*
 * Exercises the shop's browsing screens against the server: the home feed and its paging, the
 * store list and its search, categories, product search, and following a store after signing up.
 * Each test opens a screen, waits with list until a RecyclerView holds enough rows, then taps one
 * with tap, which lays the root out so the row exists and checks which activity was started. root
 * has to be the decor view of whichever activity the test is driving, because both helpers search
 * it.
 */
package com.norrivel.mh.phasht;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.norrivel.mh.phasht.Home.Home.GeneralCategory.GeneralCategory;
import com.norrivel.mh.phasht.Home.Home.TabHost.Category.SubCategory.SubCategory;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.SubStore.substore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home feed, store list, store page, categories, search, followed stores. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {
    MainActivity main;
    /**
     * Reassigned when a test moves on to another activity, so the helpers look in the screen being
     * driven.
     */
    View root;

    /**
     * Idles once so queued fragment work attaches the view, then polls until the adapter exists
     * and holds at least atLeast items; a floor rather than an exact count, because pages can keep
     * arriving.
     */
    RecyclerView list(int id, int atLeast) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = root.findViewById(id);
        assertTrue(Net.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= atLeast));
        return rv;
    }

    /**
     * Net.next reads the application's started activities, so a start from any context is caught;
     * the target class is checked before the intent is returned.
     */
    Intent tap(RecyclerView rv, int position, Class<?> opens) {
        Net.row(root, rv, position).performClick();
        Intent i = Net.next();
        assertEquals(opens.getName(), i.getComponent().getClassName());
        return i;
    }

    void main() {
        main = Robolectric.setupActivity(MainActivity.class);
        root = main.getWindow().getDecorView();
    }

    /**
     * Counts Volley dispatcher threads by class name; each new request queue starts its own, so an
     * extra queue would raise this count.
     */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    @Test
    public void homeFeedPagesOnScrollAndOpensAProduct() throws Exception {
        main();
        RecyclerView feed = list(R.id.recycle_home, 5); // slider header + first page of 4
        assertEquals("کتاب شازده کوچولو", ((TextView) Net.row(root, feed, 1).findViewById(R.id.tv_title)).getText());
        assertEquals("45000 تومان", ((TextView) Net.row(root, feed, 1).findViewById(R.id.tv_price)).getText());
        // Taken before paging, so a second queue made for page 2 would show as extra threads.
        long threads = volleyThreads();
        feed.scrollToPosition(4); // the last row comes into view: the scroll listener asks for page 2
        // Robolectric runs no layout pass on its own, so the scroll reaches the feed's listener
        // only once layout is forced.
        Net.layout(root);
        list(R.id.recycle_home, 9);
        assertEquals(threads, volleyThreads()); // the page went through the app's one request queue
        assertEquals(4, tap(feed, 4, GeneralCategory.class).getIntExtra("ID", 0));
    }

    @Test
    public void storeListSearchesAndOpensAStore() throws Exception {
        main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_store, 0);
        RecyclerView shops = list(R.id.recycle_store, 3);
        ((EditText) root.findViewById(R.id.search_content)).setText("موبایل");
        // The search narrows the three stores down to one match.
        root.findViewById(R.id.search_store).performClick();
        assertTrue(Net.until(() -> shops.getAdapter().getItemCount() == 1));
        // The store is handed to substore by its Weblog extra.
        assertEquals("mobileland", tap(shops, 0, substore.class).getStringExtra("Weblog"));
    }

    @Test
    public void categoriesListTheirProducts() throws Exception {
        main();
        root.findViewById(R.id.layer_category).performClick();
        // The third category carries id 3 into SubCategory.
        Intent open = tap(list(R.id.recycle_category, 3), 2, SubCategory.class);
        assertEquals(3, open.getIntExtra("id", 0));
        SubCategory sub = Robolectric.buildActivity(SubCategory.class, open).setup().get();
        // root moves to SubCategory so list and tap search its views.
        root = sub.getWindow().getDecorView();
        assertEquals("پوشاک", ((TextView) sub.findViewById(R.id.title_subcategory)).getText());
        RecyclerView posts = list(R.id.Recycler_subcategory, 3);
        assertEquals(3, posts.getAdapter().getItemCount());
        assertEquals(8, tap(posts, 0, GeneralCategory.class).getIntExtra("ID", 0));
    }

    @Test
    public void searchFindsProductsOrSaysNone() throws Exception {
        main();
        root.findViewById(R.id.layer_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText term = root.findViewById(R.id.search_content);
        // With no term, the field gets an error and no search is made.
        root.findViewById(R.id.search_product).performClick();
        assertNotNull(term.getError());
        term.setText("کفش");
        root.findViewById(R.id.search_product).performClick();
        // A term with no match is reported by toast.
        assertTrue(Net.until(() -> "محصولی یافت نشد".equals(ShadowToast.getTextOfLatestToast())));
        term.setText("گوشی");
        root.findViewById(R.id.search_product).performClick();
        RecyclerView found = list(R.id.recycle_search, 2);
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals(4, tap(found, 0, GeneralCategory.class).getIntExtra("ID", 0));
    }

    @Test
    public void followAStoreAfterSignUpThenSeeItInFollowedStores() throws Exception {
        // Fav 0 opens the store as not followed; a row of the followed list later sends Fav 1.
        Intent i = new Intent().putExtra("Weblog", "ketabsara").putExtra("Titlle", "کتاب‌سرا").putExtra("Fav", 0);
        substore store = Robolectric.buildActivity(substore.class, i).setup().get();
        root = store.getWindow().getDecorView();
        RecyclerView products = list(R.id.Recycler_substore, 3);
        Net.layout(root);
        Net.pull(store.findViewById(R.id.Refresh_sub_store));
        Net.layout(root); // the next frame, before the answer: no row is left of the emptied list
        // No child views are left, so the pull emptied the adapter before reloading it.
        assertEquals(0, products.getChildCount());
        // Waits for the reload to bring the three products back.
        list(R.id.Recycler_substore, 3);
        TextView follow = store.findViewById(R.id.fav);
        follow.performClick();
        // getRootView reaches the dialog's whole view tree from its OK button, so the phone field
        // and gender buttons can be found.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.ok).getRootView();
        // OK with no phone and no gender is refused by toast.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("لطفا شماره تماس و همچنین جنسیت خود را مشخص نمایید", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.phone)).setText("0935" + System.nanoTime() % 10000000);
        dialog.findViewById(R.id.woman).performClick();
        dialog.findViewById(R.id.ok).performClick();
        // The label changes only once the follow request has succeeded.
        assertTrue(Net.until(() -> follow.getText().toString().equals("- دنبال نکردن")));

        // A fresh MainActivity lists the followed stores from the server, and the followed store
        // opens with Fav 1.
        main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_followed, 0);
        RecyclerView followed = list(R.id.list, 1);
        assertEquals(1, followed.getAdapter().getItemCount());
        Intent open = tap(followed, 0, substore.class);
        assertEquals("ketabsara", open.getStringExtra("Weblog"));
        assertEquals(1, open.getIntExtra("Fav", 0));
        // Signing up left a userp value in MyShared.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MyShared", Context.MODE_PRIVATE).getString("userp", "").isEmpty());
    }
}
