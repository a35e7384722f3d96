/*
 * Checks that a date range set in the filter screen narrows the photo grid. The stub provider
 * Photos returns those of its three photos whose added time lies between the query's two
 * arguments. The test opens the grid, sets start and end dates in the filter activity, then pauses
 * and resumes the grid and counts its items once loading is done.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/** A date range set in the filter screen narrows the photo grid to the pictures added in it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFilterTest {

    /** The device's media store: three photos added on 2024-03-01, 03-10 and 03-20. */
    public static class Photos extends ContentProvider {
        /**
         * Days of the month on which the three photos were added; the range picked below, days 5
         * to 15, keeps only day 10.
         */
        static final int[] DAYS = {1, 10, 20};

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int day : DAYS) {
                // Seconds since the epoch, the unit the bounds are given in; GregorianCalendar
                // counts months from 0, and all three photos share one month.
                long added = new GregorianCalendar(2024, 2, day, 12, 0).getTimeInMillis() / 1000;
                // args[0] and args[1] are inclusive lower and upper bounds, and both are required.
                if (added >= Long.parseLong(args[0]) && added <= Long.parseLong(args[1])) {
                    // Values match the requested columns by position; MatrixCursor.addRow throws
                    // unless exactly four columns were asked for.
                    cursor.addRow(new Object[] {day, day + ".jpg", "image/jpeg", added});
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void dateRangeNarrowsGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        ActivityController<ImageSelectActivity> grid = Robolectric.buildActivity(ImageSelectActivity.class).setup();
        ImageSelectActivity photos = grid.get();
        assertEquals(3, loaded(photos));

        shadowOf(photos).clickMenuItem(R.id.actionbar_filter);
        // Robolectric records the started intent but launches nothing, so the filter activity is
        // built from that intent.
        Intent toFilter = shadowOf(photos).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) filter.getSupportFragmentManager()
                .findFragmentByTag("TAG_PREFERENCE_FRAGMENT");
        // Day 10 lies inside this range; days 1 and 20 lie outside it.
        pickDate(prefs, R.string.preference_key_set_start_date, 5);
        pickDate(prefs, R.string.preference_key_set_end_date, 15);
        filter.finish();

        grid.pause().resume();
        assertEquals(1, loaded(photos));
    }

    /**
     * Clicks the preference named by the key's string, sets the latest dialog, a DatePickerDialog,
     * to that day in the photos' month and confirms; idling after each click lets the dialog
     * appear and its choice be handled.
     */
    private static void pickDate(PreferenceFragmentCompat prefs, int key, int day) {
        prefs.findPreference(prefs.getString(key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2024, 2, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background load and returns the grid's item count. */
    private static int loaded(ImageSelectActivity photos) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, while the progress dialog field is
        // non-null; each round idles the main looper so the background result can be posted, and
        // on timeout the count is read anyway.
        for (int i = 0; i < 250 && photos.mProgressDialog != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return photos.mGridview.getAdapter().getCount();
    }
}
