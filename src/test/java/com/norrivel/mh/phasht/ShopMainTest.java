/*
 * Covers the app from start to the main screen: the merchant id fetched at startup, Splash's
 * network check and delay, the navigation drawer, the order of Back presses, and the contact form.
 * Drawer items swap fragments in content_frame, except tracking and cart, which start activities.
 * open commits the fragment change before idling the looper, so the old fragment is gone before
 * any answer queued for it is delivered, and the contact test relies on this to show that a late
 * answer changes nothing on a screen already left.
 */
package com.norrivel.mh.phasht;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import com.norrivel.mh.phasht.Home.Home.TabHost.Home.Home;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.Store.FragmentStore;
import com.norrivel.mh.phasht.Other.Myapp;
import com.norrivel.mh.phasht.Splash.Splash;
import com.norrivel.mh.phasht.drawer.drawer.ContactUs.Contact;
import com.norrivel.mh.phasht.drawer.drawer.FollowedStores.FollowedStores;
import com.norrivel.mh.phasht.drawer.drawer.fav_product.Fav_product;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** App start, splash, main screen (drawer, Back rule), contact us. */
@RunWith(RobolectricTestRunner.class)
public class ShopMainTest {
    MainActivity main;

    /**
     * Selects a drawer item, commits the resulting fragment change, then lets queued main-thread
     * work run.
     */
    void open(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        main.getSupportFragmentManager().executePendingTransactions(); // left before any queued answer runs
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment now in content_frame, used to tell which drawer screen is showing.
     */
    Object shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void appStartFetchesTheMerchantId() throws Exception {
        // weblog is there at once, while merchant_id is filled in later from the server, so only
        // it is polled.
        assertEquals("phasht", Myapp.weblog);
        assertTrue(Net.until(() -> Myapp.merchant_id.equals("8f2c1a4e-5b7d-4e21-9c3a-1d6e0f9b2a77")));
    }

    /**
     * Removes both the mobile and the wifi network so the splash check finds none, waits past the
     * splash delay, then answers the no-network dialog: with retry a mobile network is restored
     * before Positive is pressed, otherwise Negative is pressed.
     */
    Splash splashWithoutNetwork(boolean retry) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // After the wait nothing has been started, and the latest dialog is the no-network prompt.
        assertNull(Net.next());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // ShadowNetworkInfo builds a connected mobile network, so the retry's check passes.
        if (retry) shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        d.getButton(retry ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void splashWithoutNetworkExits() {
        // Negative finishes the splash and starts nothing.
        assertTrue(splashWithoutNetwork(false).isFinishing());
        assertNull(Net.next());
    }

    @Test
    public void splashRetryGoesOnOnceTheNetworkIsBack() {
        // Positive with the network back finishes the splash and starts MainActivity.
        assertTrue(splashWithoutNetwork(true).isFinishing());
        assertEquals(MainActivity.class.getName(), Net.next().getComponent().getClassName());
    }

    @Test
    public void splashLeftBeforeTheDelayOpensNothing() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Back and destroy come before the delay ends, so idling past it must start nothing.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNull(Net.next());
    }

    @Test
    public void drawerOpensEveryScreen() {
        // MainActivity opens on Home.
        main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown() instanceof Home);
        open(R.id.nav_store);
        assertTrue(shown() instanceof FragmentStore);
        open(R.id.nav_followed);
        assertTrue(shown() instanceof FollowedStores);
        open(R.id.nav_fav);
        assertTrue(shown() instanceof Fav_product);
        open(R.id.nav_contact);
        assertTrue(shown() instanceof Contact);
        open(R.id.nav_home);
        assertTrue(shown() instanceof Home);
        // Tracking and cart start activities instead of swapping the fragment.
        open(R.id.nav_rahgiri);
        assertEquals(Rahgiri.class.getName(), Net.next().getComponent().getClassName());
        open(R.id.nav_cart);
        assertEquals(Cart.class.getName(), Net.next().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenGoesHomeThenLeaves() {
        main = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Laid out so the drawer has a size to open to.
        Net.layout(main.getWindow().getDecorView());
        open(R.id.nav_store);
        // Opened without animation, so it is fully open before Back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the drawer, and the store screen stays.
        main.onBackPressed();
        for (int i = 0; i < 10; i++, drawer.computeScroll()) // the drawer slides on draw passes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shown() instanceof FragmentStore);
        // A second Back on a screen other than Home returns to Home instead of leaving.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof Home);
        assertFalse(main.isFinishing());
        // Back on Home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Clears earlier errors first, so each call's asserts see only the errors raised by its own
     * input, then fills the four fields and submits.
     */
    void contact(String email, String phone, String title, String text) {
        for (int id : new int[]{R.id.Contact_Email, R.id.Contact_Phone, R.id.Contact_title, R.id.Contact_des})
            ((EditText) main.findViewById(id)).setError(null);
        ((EditText) main.findViewById(R.id.Contact_Email)).setText(email);
        ((EditText) main.findViewById(R.id.Contact_Phone)).setText(phone);
        ((EditText) main.findViewById(R.id.Contact_title)).setText(title);
        ((EditText) main.findViewById(R.id.Contact_des)).setText(text);
        main.findViewById(R.id.Contact_Accept).performClick();
    }

    CharSequence error(int id) {
        return ((EditText) main.findViewById(id)).getError();
    }

    @Test
    public void contactValidatesThenSends() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        open(R.id.nav_contact);
        contact("", "", "", "");
        // With every field empty, both the phone and the message field are flagged.
        assertEquals("شما شماره تلفنی وارد نکرده اید", error(R.id.Contact_Phone).toString());
        assertNotNull(error(R.id.Contact_des));
        // This address fails the email check though the phone is valid.
        contact("ali@mail", "09121234567", "t", "m");
        assertEquals("ایمیل نا معتبر است .", error(R.id.Contact_Email).toString());
        // A 4-digit phone fails the length check, which wants 11 digits.
        contact("ali@mail.com", "0912", "t", "m");
        assertEquals("تعداد شماره نلفن کمتر از 11 است", error(R.id.Contact_Phone).toString());
        // An empty message alone blocks sending, so no toast appears.
        contact("ali@mail.com", "09121234567", "سفارش", "");
        assertNotNull(error(R.id.Contact_des));
        assertNull(ShadowToast.getLatestToast());
        contact("ali@mail.com", "09121234567", "سفارش", "کی می رسد؟");
        // A complete form is sent, and success shows a toast; once the looper runs, the screen is
        // back on Home.
        assertTrue(Net.until(() -> "نظر شما با موفقیت ثبت شد".equals(ShadowToast.getTextOfLatestToast())));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof Home);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        open(R.id.nav_contact); // home, too, is left before its slider answer
        ShadowToast.reset();
        contact("ali@mail.com", "09121234567", "سفارش", "باز هم سلام");
        open(R.id.nav_store); // left before the answer, which then finds no form
        RecyclerView shops = main.findViewById(R.id.recycle_store);
        // Waits for the store list to load, then gives the contact answer more time to arrive.
        assertTrue(Net.until(() -> shops.getAdapter().getItemCount() == 3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The late contact answer shows no toast and leaves the store screen in place.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shown() instanceof FragmentStore);
    }
}
