/*
 * Drives the app from the EULA screen through the home screen and the printer function menu to the
 * printer list and a printer's rename dialog. Each step builds the next screen from the intent the
 * previous screen started. On the screens it checks that the chosen pictures each draw a different
 * centre colour and that no shown text contains a string's own name. shownImages walks a screen's
 * views breadth-first, checks its texts through assertNoNames, and collects the images that
 * assertOwnColours then renders and compares.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterFunctionMenuActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.PrinterSelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SelectActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import standin.printer.StandInPrinter;

/** What a user sees: the home screen's buttons and the printer menu's rows show pictures of
 *  their own colours, and the screens and dialogs they open show no string's own name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShownArtAndTextsTest {

    @Test
    public void homePrinterMenuAndRename() throws Exception {
        // The printer is started before any screen is built, because the name checks below expect
        // a non-empty printer name on the home screen and in the menu.
        StandInPrinter printer = StandInPrinter.start().pointAppAtThis();
        PhotoPrintTest.selectStandIn(1);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both values are stored before EulaActivity is built;
        // the test then builds the home screen from whatever EulaActivity starts next.
        app.getSharedPreferences("eula", 0).edit().putBoolean("eula.accepted.2020.1", true).commit();
        app.getSharedPreferences("alm", 0).edit().putInt("key_usage_survey_agreement_state_v261", 1).commit();
        ActivityController<EulaActivity> eula = Robolectric.buildActivity(EulaActivity.class, HomeTest.launcher(app)).setup();
        ActivityController<SelectActivity> home =
                Robolectric.buildActivity(SelectActivity.class, shadowOf(eula.get()).getNextStartedActivity()).setup();
        // Only the intent EulaActivity started was needed, so the EULA screen is torn down once
        // the home screen exists.
        eula.pause().stop().destroy();
        // On the home screen any shown image with a click listener counts, and its id is ignored,
        // so View.NO_ID is only a placeholder; at least four are required, each of its own colour.
        assertOwnColours(shownImages(home.get(), View.NO_ID, true), 4);

        // the printer's picture beside its name opens the printer menu
        View printerPicture = home.get().findViewById(R.id.select_printer_image);
        assertTrue(printerPicture.isShown());
        assertTrue(((TextView) home.get().findViewById(R.id.select_printer_name)).getText().length() > 0);
        // The click's started intent is read back from the home activity's shadow and becomes the
        // printer menu's intent.
        printerPicture.performClick();
        ActivityController<PrinterFunctionMenuActivity> menu = Robolectric.buildActivity(
                PrinterFunctionMenuActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        home.pause().stop();
        // In the menu only shown images whose id is androidx.core's icon id count, whether or not
        // they are clickable; there must be at least three.
        assertOwnColours(shownImages(menu.get(), androidx.core.R.id.icon, false), 3);

        // the printer row opens the printer list; a long press on a printer opens its rename dialog
        View printerRow = menu.get().findViewById(R.id.printer_select_layout);
        assertTrue(printerRow.isShown());
        assertTrue(((TextView) menu.get().findViewById(R.id.printer_name_text)).getText().length() > 0);
        printerRow.performClick();
        Intent list = shadowOf(menu.get()).getNextStartedActivity();
        menu.pause().stop();
        PrinterSelectActivity printers = Robolectric.buildActivity(PrinterSelectActivity.class, list).setup().get();
        ListView rows = printers.findViewById(R.id.listView_printers);
        // The whole printer list window is checked for raw string names before the long press
        // changes anything.
        assertNoNames(printers.getWindow().getDecorView());
        assertTrue(rows.getChildAt(0).isShown());
        // The long-click listener is called directly with the first row, position 0 and id 0,
        // which skips any press simulation.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        assertNoNames(rename.getWindow().getDecorView());
        printer.stop();
    }

    /** Images shown on the screen (with the given id, or clickable ones); the screen's texts too. */
    static List<ImageView> shownImages(Activity activity, int id, boolean clickable) {
        // Queued main-thread tasks are run first, so views added by posted work are in the tree
        // that is walked.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        assertNoNames(root);
        // The list doubles as a queue: children are appended while i moves forward, so the tree is
        // walked breadth-first without recursion, and the walk ends once i passes the last leaf.
        List<View> views = new ArrayList<>();
        views.add(root);
        List<ImageView> images = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Both modes require isShown, so images that are hidden themselves or sit inside a
            // hidden parent are skipped; with clickable true the id argument plays no part.
            if (view instanceof ImageView && view.isShown() && (clickable ? view.hasOnClickListeners() : view.getId() == id)) {
                images.add((ImageView) view);
            }
            // The instanceof test sits in the loop condition, so for a plain View the body never
            // runs and the cast is never reached.
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return images;
    }

    static void assertOwnColours(List<ImageView> images, int atLeast) {
        Set<Integer> colours = new HashSet<>();
        for (ImageView image : images) {
            // Each drawable is drawn at 16x16 and only its centre pixel is compared as an ARGB
            // int. For example, centres of red, red and blue give three images but two colours, so
            // the assertEquals below fails.
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // Drawable.draw paints within the drawable's bounds, so the bounds are set to the
            // bitmap's size before drawing.
            image.getDrawable().setBounds(0, 0, 16, 16);
            image.getDrawable().draw(new Canvas(bitmap));
            colours.add(bitmap.getPixel(8, 8));
        }
        // An empty list leaves the colour set empty too, so this size check is what rejects a
        // screen with too few matching images.
        assertTrue(images.size() >= atLeast);
        assertEquals(images.size(), colours.size());
    }

    /**
     * Recurses depth-first through every child. Only shown TextViews are checked, and Buttons
     * count because they extend TextView; String.valueOf turns a null text into "null" rather than
     * throwing.
     */
    static void assertNoNames(View view) {
        if (view instanceof TextView && view.isShown()) {
            assertFalse(String.valueOf(((TextView) view).getText()).contains("string_7f"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertNoNames(((ViewGroup) view).getChildAt(i));
        }
    }
}
