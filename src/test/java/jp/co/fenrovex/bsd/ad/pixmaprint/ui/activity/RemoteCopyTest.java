/*
 * Drives the remote copy screen end to end under Robolectric, against a StandInPrinter that is
 * started for each test and stopped after it. setUp gives the printer the first copy-capable model
 * name, selects it as the app's printer and binds the real CopyService so the activity's
 * bindService reaches it. Each test opens the copy screen from the home screen through openCopy
 * and dismisses the paper dialog. It may set copies and magnification through chooseSettings, then
 * taps Color copy and polls the activity's fields. request looks up what the printer received, by
 * CGI path.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest.choose;
import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest.tap;
import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest.tapRow;
import static jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ScanJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.network.copy.CopyService;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import standin.printer.StandInPrinter;

/**
 * Remote copy from the home screen through the stand-in printer's remote-control CGIs (HTTPS),
 * the stand-in being a model with copy settings, registered through the printer search.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteCopyTest {
    /**
     * Its copy field carries the password the printer demands and the list of requests it logged,
     * which request searches.
     */
    private StandInPrinter printer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        String model = CLSSGetCopySettings.TYPE_A_1_MODELS[0];
        // The old model name is replaced inside deviceId before modelName is overwritten, because
        // the replace needs the old value; both must change before selectStandIn registers the
        // printer.
        printer.deviceId = printer.deviceId.replace(printer.modelName, model);
        printer.modelName = model;
        PhotoPrintTest.selectStandIn(1);
        app = RuntimeEnvironment.getApplication();
        CopyService service = Robolectric.setupService(CopyService.class);
        // Registering the service's binder for the CopyService component makes the activity's
        // bindService hand back this instance instead of finding nothing under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CopyService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    /**
     * Returns the first logged request whose "path" entry equals the argument, in logged order, or
     * null when none matches; the tests use null to prove a CGI was never called. The list is read
     * while holding printer.copy's monitor.
     */
    private Map<String, String> request(String path) {
        synchronized (printer.copy) {
            for (Map<String, String> r : printer.copy.requests) {
                if (path.equals(r.get("path"))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Home screen, Remote copy: the copy screen. */
    private ActivityController<IJCopyActivity> openCopy() {
        ActivityController<SelectActivity> home = ScanJobsTest.home();
        SelectActivity select = home.get();
        // The sixth home area must be labelled "Remote copy"; function compares it
        // case-insensitively and returns the intent the tap started.
        Intent copy = ScanJobsTest.function(select, select.areaSixIcon, select.areaSixText, "Remote copy");
        assertEquals(IJCopyActivity.class.getName(), copy.getComponent().getClassName());
        // Home leaves the foreground only after its intent is captured, so the copy screen built
        // next is the one resumed.
        home.pause().stop();
        return Robolectric.buildActivity(IJCopyActivity.class, copy).setup();
    }

    /** Settings: 2 copies, the custom magnification typed as given. */
    private void chooseSettings(ActivityController<IJCopyActivity> screen, String typed) {
        ViewGroup settingsBar = screen.get().findViewById(R.id.action_options_bar);
        assertTrue(settingsBar.isShown());
        assertEquals("Settings", ScanJobsTest.firstText(settingsBar));
        settingsBar.performClick();
        // The settings screen is started for a result, so this intent is kept as the request key
        // that receiveResult needs below.
        Intent open = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        screen.pause().stop();
        ActivityController<IJCopySettingActivity> settings = Robolectric.buildActivity(IJCopySettingActivity.class, open).setup();
        ListView rows = settings.get().findViewById(R.id.lv_ijcopy_setting);
        tapRow(rows, "Copies");
        choose("2");
        tapRow(rows, "Magnification");
        AlertDialog magnification = ShadowAlertDialog.getLatestAlertDialog();
        ListView kinds = magnification.findViewById(R.id.lv_copy_magnification);
        // The "Custom" row must be clicked before the ratio field is shown and can take the typed
        // text.
        shadowOf(kinds).performItemClick(ScanJobsTest.position(kinds, "Custom"));
        EditText ratio = magnification.findViewById(R.id.et_copy_magnification_ratio_value_custom);
        assertTrue(ratio.isShown());
        ratio.setText(typed);
        tap(magnification.getButton(DialogInterface.BUTTON_POSITIVE), "OK");
        // Back is sent as a down and up pair; the result code and intent the settings screen
        // leaves behind are then delivered to the copy screen by hand, as the system would on
        // return.
        settings.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(screen.get()).receiveResult(open, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
        settings.pause().stop().destroy();
        // The copy screen restarts only after receiving the result, so it resumes with the new
        // settings.
        screen.restart().resume();
    }

    /**
     * Colour copy with 2 copies at 150%: a wrong password is refused before anything is executed,
     * and the right one runs the job to completion.
     */
    @Test
    public void twoColourCopiesZoomedAfterAWrongThenRightPassword() throws Exception {
        // With a password set on the printer, starting a copy brings up the password dialog.
        printer.copy.password = "secret";
        ActivityController<IJCopyActivity> screen = openCopy();
        // the paper dialog, shown once for the model: its check box is not shown
        android.app.Dialog paper = ShadowDialog.getLatestDialog();
        assertTrue(paper.findViewById(R.id.noConnectView).isShown());
        assertFalse(paper.findViewById(R.id.disableCheckBox).isShown());
        PhotoPrintTest.tap(paper, "No");
        chooseSettings(screen, "150");
        IJCopyActivity copy = screen.get();
        assertEquals("150%", shownMagnification(copy));
        tap(copy.findViewById(R.id.CopyPlusSetting), "Color copy");

        // waitFor polls while idling the main looper, since the dialog appears only after work off
        // the main thread.
        waitFor(() -> copy.passwordDialog != null && copy.passwordDialog.isShowing());
        AlertDialog first = copy.passwordDialog;
        ((EditText) first.findViewById(R.id.passcode_edit_text)).setText("wrong");
        tap(first.getButton(DialogInterface.BUTTON_POSITIVE), "OK");
        // A refused password shows a new dialog object, so the test waits for an instance other
        // than the first rather than for any shown dialog.
        waitFor(() -> copy.passwordDialog != first && copy.passwordDialog.isShowing());
        assertNull(request("/rctrl/Execute.cgi"));
        assertNull(copy.printer.getCopyPasswordHash());

        ((EditText) copy.passwordDialog.findViewById(R.id.passcode_edit_text)).setText("secret");
        tap(copy.passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE), "OK");
        waitFor(() -> copy.state == IJCopyActivity.CopyState.DONE);
        // Each Execute.cgi field mirrors a chosen setting: 2 copies, custom 150 sent as ZOOM with
        // SET_MAGNIFICATION 150, and colour.
        Map<String, String> execute = request("/rctrl/Execute.cgi");
        assertEquals("2", execute.get("COPIES"));
        assertEquals("ZOOM", execute.get("MAGNIFICATION"));
        assertEquals("150", execute.get("SET_MAGNIFICATION"));
        assertEquals("COLOR", execute.get("COLOR"));
        assertEquals("Copying is complete.", copy.statusText.getText().toString());
        tap(copy.copyProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE), "OK");
        // Dismissing the completion dialog returns the screen to NONE, ready for another copy.
        assertEquals(IJCopyActivity.CopyState.NONE, copy.state);
    }

    /**
     * "99999999999" has eleven digits, more than an int can hold (at most 2147483647); the screen
     * then shows 400%.
     */
    @Test
    public void aCustomMagnificationTooLongForANumberTakesTheMaximum() throws Exception {
        ActivityController<IJCopyActivity> screen = openCopy();
        PhotoPrintTest.tap(ShadowDialog.getLatestDialog(), "No");
        chooseSettings(screen, "99999999999");
        assertEquals("400%", shownMagnification(screen.get()));
    }

    /** The text of the copy screen's Magnification row, which is shown. */
    private static String shownMagnification(IJCopyActivity copy) {
        // Pending main-thread work is run first, so the list shows the settings just received.
        ShadowLooper.idleMainLooper();
        ListView rows = copy.findViewById(R.id.CopySettings);
        // ListView children cover only the visible rows, so the adapter position is shifted by the
        // first visible one; for example, position 5 with rows shown from 2 is child 3.
        View magnification = rows.getChildAt(ScanJobsTest.position(rows, "Magnification") - rows.getFirstVisiblePosition());
        assertTrue(magnification.isShown());
        return ((TextView) magnification.findViewById(R.id.listItemSubtitle)).getText().toString();
    }

    /** The screen is rebuilt (rotated) while a copy waits for the password: a new copy starts again. */
    @Test
    public void copyStartsAgainAfterTheScreenIsRebuiltMidJob() throws Exception {
        printer.copy.password = "secret";
        ActivityController<IJCopyActivity> screen = openCopy();
        PhotoPrintTest.tap(ShadowDialog.getLatestDialog(), "No");
        tap(screen.get().findViewById(R.id.CopyPlusSetting), "Color copy");
        waitFor(() -> screen.get().passwordDialog != null && screen.get().passwordDialog.isShowing());
        // recreate destroys the activity and builds a new one; screen.get() now returns the new
        // instance, which is why copy is read only afterwards.
        screen.recreate();
        IJCopyActivity copy = screen.get();
        tap(copy.findViewById(R.id.CopyPlusSetting), "Color copy");
        // The rebuilt screen asks for the password again once Color copy is tapped.
        waitFor(() -> copy.passwordDialog != null && copy.passwordDialog.isShowing());
        screen.pause().stop().destroy();
    }
}
