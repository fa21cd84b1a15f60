/*
 * Main screen with a drawer. onCreate wires the toolbar, the drawer toggle and the navigation
 * listener, then shows Home. Drawer items either replace the fragment in content_frame or start
 * the Rahgiri or Cart activity, and the drawer closes after any choice. Back closes an open drawer
 * first. Otherwise fragment_home_state decides between returning to Home and the default
 * behaviour. Calligraphy wraps the base context to apply its fonts.
 */
package com.norrivel.mh.phasht;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norrivel.mh.phasht.Home.Home.TabHost.Home.Home;
import com.norrivel.mh.phasht.Home.Home.TabHost.Store.Store.FragmentStore;
import com.norrivel.mh.phasht.drawer.drawer.ContactUs.Contact;
import com.norrivel.mh.phasht.drawer.drawer.FollowedStores.FollowedStores;
import com.norrivel.mh.phasht.drawer.drawer.fav_product.Fav_product;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen: toolbar, the content_frame that holds one fragment, and the navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * 1 while Home is shown (Home sets it), 0 for the other fragments; Back reads it.
     */
    public static int fragment_home_state = 0;
    DrawerLayout drawer;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // This runs on every onCreate, including recreation, so a new Home replaces any fragment
        // the manager restored.
        showFragment(new Home());
    }

    private void showFragment(Fragment fragment) {
        // replace swaps out whatever content_frame holds and adds no back stack entry. Back
        // therefore never pops fragments, which is why onBackPressed uses fragment_home_state
        // instead.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showFragment(new Home());
        } else if (id == R.id.nav_store) {
            showFragment(new FragmentStore());
        } else if (id == R.id.nav_followed) {
            showFragment(new FollowedStores());
        } else if (id == R.id.nav_fav) {
            showFragment(new Fav_product());
        } else if (id == R.id.nav_rahgiri) {
            // Rahgiri and Cart open as separate activities, so the current fragment stays in place
            // underneath.
            startActivity(new Intent(getApplicationContext(), Rahgiri.class));
        } else if (id == R.id.nav_cart) {
            startActivity(new Intent(getApplicationContext(), Cart.class));
        } else if (id == R.id.nav_contact) {
            showFragment(new Contact());
        }
        // Runs for every item, including ids matched by no branch. Returning true marks the item
        // as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragment_home_state == 0) {
            showFragment(new Home());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens in attachBaseContext, before onCreate inflates any view, so
        // Calligraphy's fonts apply to every view inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
