/*
 * Decodes an animated image from a stream into a Movie and draws it as a Drawable that redraws
 * itself, stretched to fill the canvas. Each draw picks its frame from the time since the first
 * draw, wrapped by the animation length.
 */
package app.ui.gifdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public class MovieDrawable extends Drawable {

	public Movie movie;
	public long startTime = 0;
	public long elapsedTime = 0;

	public MovieDrawable(InputStream is) {
		this.movie = Movie.decodeStream(is);
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (this.movie == null) {
			return;
		}
		// Width and height scale independently, so the aspect ratio is not kept: a 100x50 movie on
		// a 200x200 canvas scales by 2.0 and 4.0.
		float scaleW = (float) canvas.getWidth() / movie.width();
		float scaleH = (float) canvas.getHeight() / movie.height();
		canvas.drawColor(Color.TRANSPARENT);
		// scale the canvas
		int saveCount = canvas.save();
		canvas.scale(scaleW, scaleH);
		long now = SystemClock.uptimeMillis();
		// Zero means not started, so the first draw sets the clock origin.
		if (this.startTime == 0) {
			this.startTime = now;
		}
		long gifDuration = this.movie.duration();
		// a single-frame image has no duration and stays on its first frame
		this.elapsedTime = gifDuration > 0 ? (now - this.startTime) % gifDuration : 0;
		// With a 1000 ms duration and 2500 ms since start, elapsedTime is 500, which shows the
		// frame halfway through the loop.
		this.movie.setTime((int) this.elapsedTime);
		this.movie.draw(canvas, 0, 0);
		canvas.restoreToCount(saveCount);
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
