/*
 * Walks two cloud storage flows against the shared server and printer from CloudTestSupport. The
 * first signs in to a photo service through the browser callback, browses a subfolder, downloads
 * and prints two photos, then signs out. The second checks that the terms dialog still works after
 * the service list is recreated. Each screen is built by hand from the intent the previous one
 * started, and earlier screens are paused, stopped and later restarted to mimic the back stack.
 * waitFor idles the main looper repeatedly because the app talks to the server from background
 * threads.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.cloud;

import static jp.co.fenrovex.bsd.ad.pixmaprint.cloud.CloudTestSupport.waitFor;
import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.menu.ShareInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudServiceListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ImageSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import standin.printer.StandInPrinter;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    /** Taps a shown toolbar menu item after checking its title. */
    static void tapMenu(Activity screen, Toolbar toolbar, int id, String title) throws InterruptedException {
        // The toolbar menu may not be built yet; invalidating it and idling the looper rebuilds
        // it, so findItem below does not return null.
        if (toolbar.getMenu().findItem(id) == null) {
            screen.invalidateOptionsMenu();
            ShadowLooper.idleMainLooper();
        }
        MenuItem item = toolbar.getMenu().findItem(id);
        // waitFor gives up after about ten seconds (200 tries of 50 ms) without failing, so the
        // assertTrue that follows is what reports an item that never became enabled.
        waitFor(item::isEnabled); // enabled once the service's answer is in
        assertTrue(title, item.isVisible() && item.isEnabled());
        assertEquals(title, String.valueOf(item.getTitle()));
        // The click goes through the activity's shadow, so it reaches the activity's menu handling
        // as a real menu selection would.
        shadowOf(screen).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Job 1: home screen, Photo print, the cloud storage menu item, a service, its terms, sign-in
     * through the browser, a subfolder browsed, two photos downloaded and printed, sign out.
     */
    @Test
    public void signInBrowseDownloadAndPrintTwoPhotosThenSignOut() throws Exception {
        StandInServer server = CloudTestSupport.server();
        // CloudTestSupport keeps one static server across tests, so its sign-ins are cleared to
        // start this run signed out; the containsKey checks then reflect only this run.
        server.signedIn.clear();
        StandInPrinter printer = CloudTestSupport.printer();
        try {
            CloudServiceListActivity services = termsShown().get();
            // termsShown leaves the agreement dialog showing, and its positive button accepts the
            // terms.
            DialogFragment terms = (DialogFragment) services.getSupportFragmentManager().findFragmentByTag("AGREEMENT_DIALOG");
            ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
            // next line can still take it.
            waitFor(() -> shadowOf(services).peekNextStartedActivity() != null);
            Intent listIntent = shadowOf(services).getNextStartedActivity();
            ActivityController<CloudContentListActivity> signingIn = Robolectric.buildActivity(CloudContentListActivity.class, listIntent).setup();

            // the browser's sign-in page sends it back to the app's callback address
            Intent[] tab = new Intent[1];
            // The one-element array lets the lambda keep the intent it found, because a local
            // variable captured by a lambda must be effectively final.
            waitFor(() -> (tab[0] = shadowOf(signingIn.get()).getNextStartedActivity()) != null);
            // browse follows each Location that starts with "http" and stops at the first one that
            // does not, here the app's own callback address.
            String callback = CloudTestSupport.browse(tab[0].getDataString());
            assertEquals("canonij1ccs://authcompleted?status=200", callback);
            signingIn.pause().stop();
            // The callback arrives as a new ACTION_VIEW intent to a fresh
            // CloudContentListActivity, as if the browser had opened it.
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(callback))
                    .setClass(RuntimeEnvironment.getApplication(), CloudContentListActivity.class);
            ActivityController<CloudContentListActivity> root = Robolectric.buildActivity(CloudContentListActivity.class, back).setup();
            CloudContentListActivity signedIn = root.get();
            // The root holds the Trip folder and the two photos CloudTestSupport wrote, and the
            // asserts read each entry's name from mimeType.
            waitFor(() -> signedIn.mAdapter.getCount() == 3);
            assertEquals("Trip", ((ShareInfo) signedIn.mAdapter.getItem(0)).mimeType);
            assertEquals("a.png", ((ShareInfo) signedIn.mAdapter.getItem(1)).mimeType);

            // the subfolder, then back
            signedIn.mListView.performItemClick(signedIn.mAdapter.getView(0, null, signedIn.mListView), 0, 0);
            Intent folder = shadowOf(signedIn).getNextStartedActivity();
            root.pause().stop();
            ActivityController<CloudContentListActivity> trip = Robolectric.buildActivity(CloudContentListActivity.class, folder).setup();
            waitFor(() -> trip.get().mAdapter.getCount() == 1);
            assertEquals("c.png", ((ShareInfo) trip.get().mAdapter.getItem(0)).mimeType);
            // Back is pressed on the subfolder, which is then destroyed while the root list is
            // restarted and resumed, as back navigation would do.
            trip.get().onBackPressed();
            trip.pause().stop().destroy();
            root.restart().resume();

            // Positions 1 and 2 are a.png and b.png; each select downloads the photo, opens it in
            // the viewer and taps its Print button.
            select(signedIn, 1);
            select(signedIn, 2);
            // ScanJobsTest.tap checks the label before clicking, so the list's print button must
            // read "OK".
            tap(signedIn.mPrintButton, "OK");
            Intent next = shadowOf(signedIn).getNextStartedActivity();
            assertEquals(PrintPreviewActivity.class.getName(), next.getComponent().getClassName());
            root.pause().stop();
            ActivityController<PrintPreviewActivity> preview = Robolectric.buildActivity(PrintPreviewActivity.class, next).setup();
            PhotoPrintTest.tap(ShadowDialog.getLatestDialog(), 2131821150); // the paper dialog, shown once for the model: No
            tap(preview.get().findViewById(R.id.print_preview_print_btn), "Print");
            preview.pause().stop();
            // print binds the print service, marks the list as the caller and returns only after
            // the printer has received both pages.
            ActivityController<IJPrintingActivity> job = CloudTestSupport.print(shadowOf(preview.get()).getNextStartedActivity(), CloudContentListActivity.class, printer, 2);
            job.pause().stop().destroy();
            preview.destroy();
            root.restart().resume();

            // sign out, asked first
            tapMenu(signedIn, signedIn.findViewById(R.id.toolbar), R.id.action_signout, "Sign out");
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Sign out of this cloud service?", String.valueOf(shadowOf(ask).getMessage()));
            // The server still holds the Photos sign-in at this point, so the assertFalse at the
            // end shows that the sign-out reached the server.
            assertTrue(server.signedIn.containsKey("Photos"));
            tap(ask.getButton(DialogInterface.BUTTON_POSITIVE), "OK");
            AlertDialog deselect = ShadowAlertDialog.getLatestAlertDialog(); // the two photos are still selected
            assertEquals("The selected files will be deselected. Continue?", String.valueOf(shadowOf(deselect).getMessage()));
            tap(deselect.getButton(DialogInterface.BUTTON_POSITIVE), "OK");
            // The list finishes only after both questions are answered and the server call has
            // run, so the test waits for it.
            waitFor(signedIn::isFinishing);
            assertFalse(server.signedIn.containsKey("Photos"));
        } finally {
            // The printer is stopped even when an assert fails, so it does not outlive a failed
            // run.
            printer.stop();
        }
    }

    /** Home screen, Photo print, the cloud storage menu item and a service: the service list with its terms shown. */
    private static ActivityController<CloudServiceListActivity> termsShown() throws Exception {
        // Photo print is reached through the first area of the home screen, and its label is
        // checked before the icon is tapped.
        ActivityController<SelectActivity> home = ScanJobsTest.home();
        Intent photos = ScanJobsTest.function(home.get(), home.get().areaOneIcon, home.get().areaOneText, "Photo print");
        home.pause().stop();
        ActivityController<ImageSelectActivity> select = Robolectric.buildActivity(ImageSelectActivity.class, photos).setup();
        // The cloud storage entry is the menu item with this id, and its title must read "Cloud
        // storage".
        tapMenu(select.get(), select.get().findViewById(R.id.my_toolbar), R.id.actionbar_add_printer, "Cloud storage");
        Intent serviceList = shadowOf(select.get()).getNextStartedActivity();
        assertEquals(CloudServiceListActivity.class.getName(), serviceList.getComponent().getClassName());
        select.pause().stop();

        ActivityController<CloudServiceListActivity> screen = Robolectric.buildActivity(CloudServiceListActivity.class, serviceList).setup();
        CloudServiceListActivity services = screen.get();
        // The service list fills from the server in the background, so its first row is clicked
        // only once the adapter has items.
        waitFor(() -> services.adapter.getCount() > 0);
        services.serviceList.performItemClick(services.serviceList.getAdapter().getView(0, null, services.serviceList), 0, 0);
        waitFor(() -> services.getSupportFragmentManager().findFragmentByTag("AGREEMENT_DIALOG") != null);
        // The controller is returned with the agreement dialog showing but not yet answered, so
        // each caller decides what to tap.
        return screen;
    }

    /** The service list is turned while its terms are shown: their Terms of use row still opens the terms of use. */
    @Test
    public void termsOfUseOpenAfterTheScreenIsTurned() throws Exception {
        CloudTestSupport.server();
        StandInPrinter printer = CloudTestSupport.printer();
        try {
            ActivityController<CloudServiceListActivity> screen = termsShown();
            // recreate rebuilds the activity as a rotation would, so the fragment manager and the
            // dialog are read from the new instance, where the DialogFragment is found again by
            // its tag.
            screen.recreate();
            FragmentManager fragments = screen.get().getSupportFragmentManager();
            LinearLayout row = ((DialogFragment) fragments.findFragmentByTag("AGREEMENT_DIALOG")).getDialog().findViewById(R.id.useLinerLayout);
            // The row's second child is its label, and it must be shown and read "Terms of use".
            TextView label = (TextView) row.getChildAt(1);
            assertTrue(row.isShown() && label.isShown());
            assertEquals("Terms of use", label.getText().toString());
            row.performClick();
            ShadowLooper.idleMainLooper();
            // Tapping the row replaces the agreement dialog with the terms-of-use dialog; the
            // assertNull shows the agreement was dismissed, not left underneath.
            assertTrue(((DialogFragment) fragments.findFragmentByTag("CLOUD_USE_DIALOG")).getDialog().isShowing());
            assertNull(fragments.findFragmentByTag("AGREEMENT_DIALOG"));
            screen.pause().stop().destroy();
        } finally {
            printer.stop();
        }
    }

    /** Taps the photo at the position: its download, then the viewer's Print button. */
    private static void select(CloudContentListActivity list, int position) throws Exception {
        // The position is passed as both the position and the row id.
        list.mListView.performItemClick(list.mAdapter.getView(position, null, list.mListView), position, position);
        Intent download = shadowOf(list).getNextStartedActivity();
        CloudContentDownloadActivity downloader = Robolectric.buildActivity(CloudContentDownloadActivity.class, download).setup().get();
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(downloader).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        ViewerActivity photo = Robolectric.buildActivity(ViewerActivity.class, viewer[0]).setup().get();
        tap(photo.findViewById(R.id.btn_print), "Print");
        // Results are handed back by hand because each activity is built separately. The viewer's
        // result goes to the downloader first, so the downloader's own result, read next, comes
        // after it has seen the viewer's.
        shadowOf(downloader).receiveResult(viewer[0], shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        shadowOf(list).receiveResult(download, shadowOf(downloader).getResultCode(), shadowOf(downloader).getResultIntent());
    }
}
