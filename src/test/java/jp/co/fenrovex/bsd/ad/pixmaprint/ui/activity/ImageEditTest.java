package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.gallery.bitmap.ImageItem;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.PhotoPrintTest;
import standin.printer.StandInPrinter;

/** Rotating a photo from the print preview hands the new orientation back to the preview. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {
    private StandInPrinter printer;

    /** MediaStore's image table: one landscape JPEG. */
    public static class Photos extends ContentProvider {
        static File file;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[] {1, "p.jpg", "image/jpeg", 1000});
            return c;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    @Test
    public void rotatedPhotoReturnsToPreview() throws Exception {
        printer = StandInPrinter.start().pointAppAtThis();
        PhotoPrintTest.selectStandIn(1); // the photo auto setting as registered

        Photos.file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(Photos.file)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);

        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        waitFor(() -> select.mSelection.size() == 1);
        select.mGridview.performItemClick(select.mGridview.getAdapter().getView(0, null, select.mGridview), 0, 0);
        select.onClickNextButton(null);
        PrintPreviewActivity preview = Robolectric.buildActivity(PrintPreviewActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        waitFor(() -> preview.imageItems != null);

        preview.findViewById(R.id.print_preview_zoom_image_button_layout).performClick();
        Intent toEdit = shadowOf(preview).getNextStartedActivity();
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class, toEdit);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(preview, PrintPreviewActivity.class));
        ImageEditActivity edit = controller.setup().get();
        int before = edit.imageDataList.get(0).orientation;
        edit.previewImageView.performClick();
        edit.findViewById(R.id.action_bar_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(preview).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        List<ImageItem> items = preview.imageItems;
        assertEquals(1 - before, items.get(0).orientation);
        assertEquals(0, shadowOf(edit).getResultIntent().getIntExtra("IMAGE_EDIT_CURRENT_PAGE", -1));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
