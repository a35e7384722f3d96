/*
 * Holds the inputs for sizing a print layout: a printer, a size mode and a duplex flag. It maps
 * the size mode to a scale factor and converts lengths to pixels.
 */
package app.menu;

import androidx.annotation.VisibleForTesting;

import app.device.printer.PrinterDevice;

public class LayoutSizeHelper {
    /**
     * Fixed four-value box-size tables, made public so tests can read them.
     */
    @VisibleForTesting
    public static final int[] BOX_SIZES_300 = new int[]{300, 340, 500, 340};
    @VisibleForTesting
    public static final int[] BOX_SIZES_300_TALL = new int[]{300, 640, 500, 630};
    @VisibleForTesting
    public static final int[] BOX_SIZES_500 = new int[]{500, 340, 500, 340};
    @VisibleForTesting
    public static final int[] BOX_SIZES_500_TALL = new int[]{500, 640, 500, 630};
    public boolean duplex;
    public int[] layoutSizes = null;
    public int layoutWidth;
    public int layoutHeight;
    public int sizeMode;
    public PrinterDevice printer;

    public LayoutSizeHelper(PrinterDevice printerDevice, int layoutSizeMode, boolean duplex) {
        this.printer = printerDevice;
        this.sizeMode = layoutSizeMode;
        this.duplex = duplex;
    }

    /**
     * Modes 1 and 2 give a factor of 4, and modes 3 and 4 give 1. Any other mode throws
     * IllegalStateException, so sizeMode must be one of those four before this is called.
     */
    public final int getSizeFactor() {
        switch (this.sizeMode) {
            case 1:
            case 2:
                return 4;
            case 3:
            case 4:
                return 1;
            default:
                throw new IllegalStateException("Unexpected size value: " + this.sizeMode);
        }
    }

    /**
     * Scales linearly so that 2540 units become 300 pixels. For example, 1270 gives 150.0 and 254
     * gives 30.0. The result stays a float and is not rounded.
     */
    public final float toPixels(int length) {
        return ((float) length) / 2540.0f * 300.0f;
    }
}
