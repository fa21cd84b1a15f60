/*
 * Drives the app's launch under Robolectric on a 360×640 dp screen: the splash activity, the
 * activity it starts, then the main screen's home feed. It writes what it sees to standard output.
 * It asserts nothing, so it fails only when a step throws.
 */
package com.norrivel.mh.phasht;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;
import com.norrivel.mh.phasht.Splash.Splash;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start program (not a test): launcher -> splash -> main screen with the home feed; prints it and saves target/app-start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Moves the main looper's clock 2.6 s ahead, so work the splash posted with delays up to
        // that time runs, including starting the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash -> " + next.getComponent().getShortClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView feed = main.findViewById(R.id.recycle_home);
        // ok keeps Net.until's answer for the feed holding more than one item; a false answer
        // still lets the screen be printed, with a no-answer line.
        boolean ok = Net.until(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 1);
        // Thirty idles 50 ms apart give about 1.5 s for results posted to the main thread to be
        // applied before the screenshot.
        for (int i = 0; i < 30; i++, Thread.sleep(50)) shadowOf(Looper.getMainLooper()).idle(); // pictures
        Net.png(main.getWindow().getDecorView(), "target/app-start.png");
        System.out.println("toolbar: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) System.out.println("drawer: " + menu.getItem(i).getTitle());
        System.out.println(ok ? "home feed:" : "home feed: no answer from the server");
        // Only rows laid out as child views are printed, not every adapter item.
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView t = feed.getChildAt(i).findViewById(R.id.tv_title), p = feed.getChildAt(i).findViewById(R.id.tv_price);
            if (t != null) System.out.println("  " + t.getText() + " | " + p.getText());
        }
        System.out.println("screen: target/app-start.png");
    }
}
