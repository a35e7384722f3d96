package jp.co.fenrovex.android.genie;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * A ResourceInAssets class that saves font resource information and icc profile information.
 * Font data and icc profile must be prepared in advance into application/assets.
 */
public class ResourceInAssets {
    /**
     * Inner (non-static) class: its constructor reads the outer assetManager_, which must already
     * be set.
     */
    public class FontResource {
        public String[] fontFileNames_;

        /**
         * A public constructor that creates an instance of FontResource.
         * @param font_filenames filepath list of font.  needs to be passed including directory path.
         * @throws IllegalArgumentException Invalid filpath or empty.
         */
        public FontResource(String[] font_filenames) {
            // A null or empty array is rejected before any asset lookup.
            if ((font_filenames == null) || (font_filenames.length == 0)) {
                throw new IllegalArgumentException("Invalid font filename array (empty)");
            }

            try {
                for (String filepath : font_filenames) {
                    // Each file is opened and closed at once only to prove it exists. The first
                    // missing file rejects the whole array.
                    assetManager_.open(filepath).close();
                }
            } catch (IOException io_err) {
                throw new IllegalArgumentException("Invalid font filename array (not exist file)");
            }

            fontFileNames_ = font_filenames;
        }
    }

    /* icc information(icc filename of color matching information(rgb and cmyk)) */
    public class IccResource {
        public String icc_rgb_;
        public String icc_cmyk_;

        /**
         * A public constructor that creates an instance of IccResource.
         * @param icc_rgb  rgb icc filepath.  needs to be passed including directory path.
         * @param icc_cmyk  cmyk icc filepath.  needs to be passed including directory path.
         * @throws IllegalArgumentException Invalid filpath or empty.
         */
        public IccResource(String icc_rgb, String icc_cmyk) {
            // Empty paths are rejected before asset lookup.
            if ((icc_rgb == null) || (icc_rgb.length() == 0) ||
                    (icc_cmyk == null) || (icc_cmyk.length() == 0)) {
                throw new IllegalArgumentException("Invalid icc filepath (empty)");
            }

            try {
                assetManager_.open(icc_rgb).close();
                assetManager_.open(icc_cmyk).close();
            } catch (IOException io_err) {
                throw new IllegalArgumentException("Invalid icc filepath (not exist file)");
            }

            icc_rgb_ = icc_rgb;
            icc_cmyk_ = icc_cmyk;
        }
    }

    /** Font information. */
    public FontResource fontResource_;

    /** Icc information(icc filename of color matching information(rgb and cmyk)). */
    public IccResource iccResource_;

    /** assetManager_ acquired in advance. */
    public AssetManager assetManager_;

    /**
     * A public constructor that creates an empty instance of ResourceInAssets.
     */
    public ResourceInAssets() {
    }

    /**
     * A public constructor that creates an instance of ResourceInAssets.
     * Uses only when PDF font unnecessary.
     * @param asset_manager assets manager registered in advance.
     * @param icc_rgb  rgb icc filepath.  needs to be passed including directory path.
     * @param icc_cmyk  cmyk icc filepath.  needs to be passed including directory path.
     * @throws IllegalArgumentException asset_manager is null.
     * Or icc_rgb or icc_cmyk(file path) is Invalid.
     */
    public ResourceInAssets(AssetManager asset_manager, String icc_rgb, String icc_cmyk) {
        if (asset_manager == null) {
            throw new IllegalArgumentException("Invalid asset manager");
        }

        // Must precede the next line, because IccResource opens its files through assetManager_.
        assetManager_ = asset_manager;
        iccResource_ = new IccResource(icc_rgb, icc_cmyk);
    }

    /**
     * A public constructor that creates an instance of ResourceInAssets.
     * @param asset_manager assets manager registered in advance.
     * @param font_filenames filepath list of font.  needs to be passed including directory path.
     * @param icc_rgb  rgb icc filepath.  needs to be passed including directory path.
     * @param icc_cmyk  cmyk icc filepath.  needs to be passed including directory path.
     * @throws IllegalArgumentException font_filenames is null or empty.
     * Or one of specified filename is nonexistent.
     * Or icc_rgb or icc_cmyk(file path) is Invalid.
     */
    public ResourceInAssets(AssetManager asset_manager, String[] font_filenames, String icc_rgb, String icc_cmyk) {
        // ICC files are checked before font files, so a bad ICC path is reported first.
        this(asset_manager, icc_rgb, icc_cmyk);
        fontResource_ = new FontResource(font_filenames);
    }

    /**
     * Get stored assetManager.
     * @return stored assetManager.
     */
    public AssetManager getAssetManager() {
        return assetManager_;
    }

    /**
     * Get stored FontFileName.
     * @return stored FontFileName.
     */
    public String[] getFontFileNames() {
        // fontResource_ is null after the three-argument or empty constructor, so call this only
        // on an instance built with font names.
        return fontResource_.fontFileNames_;
    }


    /**
     * Get stored IccCmyk.
     * @return stored IccCmyk.
     */
    public String getIccCmyk() {
        // iccResource_ is null after the empty constructor.
        return iccResource_.icc_cmyk_;
    }

    /**
     * Get stored IccRgb.
     * @return stored IccRgb.
     */
    public String getIccRgb() {
        return iccResource_.icc_rgb_;
    }


}
