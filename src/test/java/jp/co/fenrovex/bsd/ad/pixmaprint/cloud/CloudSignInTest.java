package jp.co.fenrovex.bsd.ad.pixmaprint.cloud;

import static jp.co.fenrovex.bsd.ad.pixmaprint.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.menu.ShareInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.print.PrintService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudServiceListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrintPreviewActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import standin.printer.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    /** Job 1: service list, terms, sign-in through the browser, the folder's entries, then its two photos printed. */
    @Test
    public void signedInServiceListsTheFolderAndItsPhotosPrint() throws Exception {
        CloudTestSupport.server().signedIn.clear();
        CloudServiceListActivity services = CloudTestSupport.services(0);
        services.serviceList.performItemClick(null, 0, 0);
        waitFor(() -> services.getSupportFragmentManager().findFragmentByTag("AGREEMENT_DIALOG") != null);
        DialogFragment terms = (DialogFragment) services.getSupportFragmentManager().findFragmentByTag("AGREEMENT_DIALOG");
        ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(services).peekNextStartedActivity() != null);
        Intent listIntent = shadowOf(services).getNextStartedActivity();
        CloudContentListActivity list = Robolectric.buildActivity(CloudContentListActivity.class, listIntent).setup().get();

        Intent[] tab = new Intent[1];
        waitFor(() -> (tab[0] = shadowOf(list).getNextStartedActivity()) != null);
        String callback = CloudTestSupport.browse(tab[0].getDataString());
        assertEquals("canonij1ccs://authcompleted?status=200", callback);

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(callback))
                .setClass(RuntimeEnvironment.getApplication(), CloudContentListActivity.class);
        CloudContentListActivity signedIn = Robolectric.buildActivity(CloudContentListActivity.class, back).setup().get();
        waitFor(() -> signedIn.mAdapter.getCount() == 3);
        assertEquals("Trip", ((ShareInfo) signedIn.mAdapter.getItem(0)).mimeType);
        assertEquals("a.png", ((ShareInfo) signedIn.mAdapter.getItem(1)).mimeType);

        StandInPrinter printer = CloudTestSupport.printer();
        try {
            select(signedIn, 1);
            select(signedIn, 2);
            signedIn.mPrintButton.performClick();
            Intent next = shadowOf(signedIn).getNextStartedActivity();
            assertEquals(PrintPreviewActivity.class.getName(), next.getComponent().getClassName());
            PrintPreviewActivity preview = Robolectric.buildActivity(PrintPreviewActivity.class, next).setup().get();
            preview.onPrintClicked();
            Intent printing = shadowOf(preview).getNextStartedActivity();
            assertEquals(IJPrintingActivity.class.getName(), printing.getComponent().getClassName());
            PrintService service = Robolectric.buildService(PrintService.class).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), PrintService.class), service.onBind(printing));
            ActivityController<IJPrintingActivity> job = Robolectric.buildActivity(IJPrintingActivity.class, printing);
            shadowOf(job.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), CloudContentListActivity.class));
            job.setup();
            waitFor(() -> printer.pages.size() == 2);
            assertEquals(2, printer.pages.size());
        } finally {
            printer.stop();
        }
    }

    /** Selects the photo at the position: its download, then the viewer's print button. */
    private static void select(CloudContentListActivity list, int position) throws Exception {
        list.mListView.performItemClick(null, position, position);
        Intent download = shadowOf(list).getNextStartedActivity();
        CloudContentDownloadActivity downloader = Robolectric.buildActivity(CloudContentDownloadActivity.class, download).setup().get();
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(downloader).getNextStartedActivity()) != null);
        ViewerActivity photo = Robolectric.buildActivity(ViewerActivity.class, viewer[0]).setup().get();
        photo.findViewById(R.id.btn_print).performClick();
        shadowOf(downloader).receiveResult(viewer[0], shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        shadowOf(list).receiveResult(download, shadowOf(downloader).getResultCode(), shadowOf(downloader).getResultIntent());
    }
}
