package jp.co.fenrovex.bsd.ad.pixmaprint.cloud;

import static jp.co.fenrovex.bsd.ad.pixmaprint.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.valvolia.ccs.CloudServiceClient;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentDownloadActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudContentListActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ViewerActivity;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudDownloadTest {
    /** Job 2: one file is downloaded and opened; signing out ends the session at the service. */
    @Test
    public void fileIsDownloadedAndOpenedAndSignOutEndsTheSession() throws Exception {
        StandInServer server = CloudTestSupport.server();
        CloudTestSupport.services(0);
        server.signedIn.put("Photos", "user");
        Intent download = new Intent(RuntimeEnvironment.getApplication(), CloudContentDownloadActivity.class)
                .putExtra("target", 0).putExtra("selected.service.id", "Photos")
                .putExtra("selected.entry.id", "Trip/c.png").putExtra("selected.name", "c.png");
        CloudContentDownloadActivity downloader = Robolectric.buildActivity(CloudContentDownloadActivity.class, download).setup().get();
        Intent[] viewer = new Intent[1];
        waitFor(() -> (viewer[0] = shadowOf(downloader).getNextStartedActivity()) != null);
        assertEquals(ViewerActivity.class.getName(), viewer[0].getComponent().getClassName());
        assertTrue(new File(CloudServiceClient.CONTENTS_DIR, "c.png").length() > 0);

        Intent root = new Intent(RuntimeEnvironment.getApplication(), CloudContentListActivity.class)
                .putExtra("target", 0).putExtra("selected.service.id", "Photos")
                .putExtra("selected.entry.id", "").putExtra("selected.name", "Photos");
        CloudContentListActivity list = Robolectric.buildActivity(CloudContentListActivity.class, root).setup().get();
        waitFor(() -> list.mAdapter.getCount() == 3);
        shadowOf(list).clickMenuItem(R.id.action_signout);
        waitFor(list::isFinishing);
        assertFalse(server.signedIn.containsKey("Photos"));
    }
}
