package jp.co.fenrovex.bsd.ad.pixmaprint.cloud;

import static jp.co.fenrovex.bsd.ad.pixmaprint.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.menu.ShareInfo;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudServiceListActivity;

@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {
    /** Job 1: service list, terms, sign-in through the browser, then the folder's entries. */
    @Test
    public void signedInServiceListsTheFolder() throws Exception {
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
    }
}
