package jp.co.fenrovex.android.cnml.print.util;

import androidx.annotation.Nullable;

/**
 * Layout info class.
 */
public final class CNMLPrintLayoutInfo {

    static {
        // The static block loads the native library that both factory methods below depend on.
        System.loadLibrary("mprint");
    }

    /**
     * Layout info.
     */
    public static class Item {

        /**
         * All fields are public and final, so an Item never changes after construction, and the
         * getters return these same values.
         */
        public final boolean mReversRotation;
        public final int mRenderingSizeWidth;
        public final int mRenderingSizeHeight;
        public final int mMargin;
        public final int mFeedDir;

        /**
         * Constructor.
         *
         * @param width   Rendering size width.
         * @param height  Rendering size height.
         * @param margin  Margin size.
         */
        public Item(int width, int height, int margin) {
            // This form always fixes inversion to false and feed direction to 0; use the
            // five-argument constructor when either matters.
            this.mReversRotation = false;
            this.mRenderingSizeWidth = width;
            this.mRenderingSizeHeight = height;
            this.mMargin = margin;
            this.mFeedDir = 0;
        }

        /**
         * Constructor.
         *
         * @param reversRotation              Image inversion.
         * @param rendering_size_width        Rendering size width.
         * @param rendering_size_height       Rendering size height.
         * @param margin                      Margin size.
         * @param feed_dir                    Feed direction.
         */
        public Item(boolean reversRotation, int rendering_size_width, int rendering_size_height,
             int margin, int feed_dir) {
            this.mReversRotation = reversRotation;
            this.mRenderingSizeWidth = rendering_size_width;
            this.mRenderingSizeHeight = rendering_size_height;
            this.mMargin = margin;
            this.mFeedDir = feed_dir;
        }

        /**
         * Acquire image inversion info.
         *
         * @return Image inversion info.
         */
        public boolean isReversRotation() {
            return mReversRotation;
        }

        /**
         * Acquire rendering size width.
         *
         * @return Rendering size width.
         */
        public int getRenderingSizeWidth() {
            return mRenderingSizeWidth;
        }

        /**
         * Acquire rendering size height.
         *
         * @return Rendering size height.
         */
        public int getRenderingSizeHeight() {
            return mRenderingSizeHeight;
        }

        /**
         * Acquire margin size.
         *
         * @return Margin size.
         */
        public int getMargin() {
            return mMargin;
        }

        /**
         * Acquire feed direction.
         *
         * @return Feed direction.
         */
        public int getFeedDir() {
            return mFeedDir;
        }
    }

    /**
     * Acquire layout option.
     *
     * @param layout          Layout info name.
     * @param paperInfo       Paper info name.
     * @param printDirection  Print direction.
     * @return Layout option item.
     */
    @Nullable
    public static Item createLayoutOption(@Nullable String layout, @Nullable String paperInfo, int printDirection) {
        // Either name being null returns null without calling native code, so both must be set to
        // get a layout.
        if (layout == null || paperInfo == null) {
            return null;
        }
        return nativeCnopLayoutOptionGetAllocLayoutOption(layout, paperInfo, printDirection);
    }

    /**
     * Acquire created paper info.
     *
     * @param paperInfo  Paper info name.
     * @return Paper info item.
     */
    @Nullable
    public static Item createPaperInfo(@Nullable String paperInfo) {
        // A null name returns null without calling native code.
        if (paperInfo == null) {
            return null;
        }
        return nativeCnopCreatePaperInfo(paperInfo);
    }

    /**
     * The native side may also return null, so callers must check the result even when both names
     * were non-null.
     */
    @Nullable
    public static native Item nativeCnopLayoutOptionGetAllocLayoutOption(String layout, String paperInfo, int printDirection);

    @Nullable
    public static native Item nativeCnopCreatePaperInfo(String paperInfo);

}
