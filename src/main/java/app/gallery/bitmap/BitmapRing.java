/*
 * Holds a fixed number of bitmap slots with integer keys. allocate resets the slots and recycle
 * releases them, both under the object's lock.
 */
package app.gallery.bitmap;

import android.graphics.Bitmap;

public class BitmapRing {
	public int position;
	public Bitmap[] bitmaps = null;
	public int[] keys;
	public int capacity;
	public boolean initialized;

	public void recycle() {
		synchronized (this) {
			if (!initialized)
				return;
			if (bitmaps == null)
				return;
			for (int i = 0; i < capacity; i++) {
				if (bitmaps[i] != null)
					bitmaps[i] = null;
			}
			System.gc();
			bitmaps = null;
			keys = null;
			capacity = 0;
			position = 0;
			initialized = false;
		}
	}

	public void allocate(int capacity) {
		synchronized (this) {
			if (capacity < 1)
				throw new IllegalArgumentException();
			// Capacity is clamped to 200, so allocate(500) gives 200 slots, while values below 1
			// throw.
			if (capacity > 200)
				capacity = 200;
			initialized = false;
			bitmaps = new Bitmap[capacity];
			keys = new int[capacity];
			for (int i = 0; i < capacity; i++) {
				bitmaps[i] = null;
				// A key of -1 marks an empty slot.
				keys[i] = -1;
			}
			this.capacity = capacity;
			position = 0;
			initialized = true;
		}
	}
}
