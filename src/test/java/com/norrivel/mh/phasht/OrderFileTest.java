/*
 * Walks ShowDownloadLink from its buyer form to the payment gateway and back. A form without email
 * is refused with a toast, while a complete one starts a view intent on the gateway, and the
 * return link is delivered back through newIntent. ZarinPal.setPaidForTest decides the outcome:
 * while it is null the return reports no payment, and once it holds a reference a receipt dialog
 * appears whose button enqueues the file with DownloadManager and finishes the screen. The @After
 * hook sets it back to null so the paid state cannot leak into other tests.
 */
package com.norrivel.mh.phasht;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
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

/** buying a file: buyer form, payment (ZarinPal stand-in), download link from buyfile.php. */
@RunWith(RobolectricTestRunner.class)
public class OrderFileTest {
    final Context c = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        ZarinPal.setPaidForTest(null);
    }

    @Test
    public void formPaymentDownload() throws Exception {
        // Granted before the activity starts, since the test ends by checking a DownloadManager
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The file being bought is passed as the id, tt and price extras.
        Intent start = new Intent(c, ShowDownloadLink.class).putExtra("id", "2")
                .putExtra("tt", "بوف کور").putExtra("price", "30000");
        ActivityController<ShowDownloadLink> ctl = Robolectric.buildActivity(ShowDownloadLink.class, start).setup();
        ShowDownloadLink a = ctl.get();
        assertEquals("خرید فایل!", a.getSupportActionBar().getTitle());
        ((TextView) a.findViewById(R.id.B_Name)).setText("مریم");
        ((TextView) a.findViewById(R.id.B_Family)).setText("احمدی");
        ((TextView) a.findViewById(R.id.B_Mob)).setText("09120000003");
        a.findViewById(R.id.B_OK).performClick(); // no email
        assertEquals("وارد کردن تمامی موارد الزامیست", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((TextView) a.findViewById(R.id.B_Email)).setText("maryam@example.com");
        a.findViewById(R.id.B_OK).performClick();
        // A complete form leaves the app for the gateway page through a view intent.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.zarinpal.com/pg/"));
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("zarrin://app?Status=OK"));
        // newIntent hands the activity the gateway's return link, as a browser reopening it would;
        // with no paid reference set it reports that nothing was paid.
        ctl.newIntent(back);
        assertEquals("پرداختی صورت نگرفت", ShadowToast.getTextOfLatestToast());
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing()); // the form is uncovered
        // Kept so the wait below can tell the receipt dialog from any dialog shown earlier.
        Dialog before = ShadowDialog.getLatestDialog();

        ZarinPal.setPaidForTest("REF-FILE");
        a.findViewById(R.id.B_OK).performClick();
        ctl.newIntent(back);
        // The receipt is shown asynchronously, so the test polls for a new dialog that has a refid
        // view.
        assertTrue(Net.until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.refid) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("شماره تراکنش: REF-FILE", ((TextView) d.findViewById(R.id.refid)).getText().toString());
        // The receipt button enqueues exactly one download, for the file's link, then toasts and
        // finishes the screen.
        d.findViewById(R.id.btn).performClick();
        DownloadManager dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://shop.example/file/boofekoor.pdf"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        assertEquals("دانلود در نوار وظیفه قرار گرفت", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
