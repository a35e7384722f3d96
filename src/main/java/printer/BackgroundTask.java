package printer;

import android.net.Uri;
import android.os.Process;

import androidx.annotation.NonNull;

import app.gallery.bitmap.ImageItem;
import app.gallery.bitmap.ImageUtils;
import icp.ICPPrintingActivity;

/**
 * Records the largest image resolution of the print job ("MaxImgResolution"), read on a
 * background thread once every image of the job has opened.
 */
public class BackgroundTask implements Runnable {
	@NonNull
	public final ICPPrintingActivity activity;

	public BackgroundTask(@NonNull final ICPPrintingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		int widthMax = 0;
		int heightMax = 0;
		for (ImageItem item : this.activity.mImageItemList) {
			Uri uri = item.uri;
			int width = ImageUtils.readWidth(this.activity.getContentResolver(), uri);
			int height = ImageUtils.readHeight(this.activity.getContentResolver(), uri);
			// The earlier image is kept when two have the same area.
			if (widthMax * heightMax < width * height) {
				widthMax = width;
				heightMax = height;
			}
		}

		String maxResolution = this.activity.m_oUsageStats.getResolutionIfSmaller("MaxImgResolution", widthMax, heightMax);
		if (maxResolution != null) {
			this.activity.m_oUsageStats.putString("MaxImgResolution", maxResolution);
		}
	}
}
