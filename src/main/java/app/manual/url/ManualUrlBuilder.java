/*
 * Builds a help address with tracking query parameters once, in the constructor, choosing the
 * medium value from the printer's runtime type. The result is kept in the final url field.
 */
package app.manual.url;

import androidx.annotation.NonNull;

import printer.PrinterSettings;

import printer.device.DeviceInfo;

import app.device.printer.PrinterDevice;

import print.settings2.IjPrinter;

/**
 * プリンター種別に応じたURLを組み立てるクラス
 */
public class ManualUrlBuilder {
    /**
     * Assigned once; an instance exists only if construction reached the end.
     */
    public final String url;

    public ManualUrlBuilder(@NonNull DeviceInfo storedPrinter) {
        StringBuilder sb = new StringBuilder();
        // The checks run in this order, so an object that is both a PrinterDevice and an IjPrinter
        // gets IJP.
        if (storedPrinter instanceof PrinterDevice) {
            // URLを構成します。
            // Format: `MANUAL_URL?utm_source=cpis_menu&utm_medium=IJP&utm_campaign=[REPLACE_BY_YOUR_MODEL'S_NAME]`
            // `[REPLACE_BY_YOUR_MODEL'S_NAME]` must be substituted by modelName(space must be replaced by "%20").
            sb.append("https://design-app.example/");
            sb.append("?");
            sb.append(String.format("utm_source=%s", "cpis_menu"));
            sb.append("&");
            sb.append(String.format("utm_medium=%s", "IJP"));
            sb.append("&");
            // Example: model name "XY 100" gives a query of
            // utm_source=cpis_menu&utm_medium=IJP&utm_campaign=XY%20100. Only spaces are encoded.
            String utmCampaign = storedPrinter.getModelName().replace(" ", "%20");
            sb.append(String.format("utm_campaign=%s", utmCampaign));
        } else if (storedPrinter instanceof IjPrinter) {
            // URLを構成します。
            // Format: `MANUAL_URL?utm_source=cpis_menu&utm_medium=LFP&utm_campaign=[REPLACE_BY_YOUR_MODEL'S_NAME]`
            // `[REPLACE_BY_YOUR_MODEL'S_NAME]` must be substituted by modelName(space must be replaced by "%20").
            sb.append("https://design-app.example/");
            sb.append("?");
            sb.append(String.format("utm_source=%s", "cpis_menu"));
            sb.append("&");
            // This branch differs from the first only in the medium value LFP; the next branch
            // uses ICB.
            sb.append(String.format("utm_medium=%s", "LFP"));
            sb.append("&");
            String utmCampaign = storedPrinter.getModelName().replace(" ", "%20");
            sb.append(String.format("utm_campaign=%s", utmCampaign));
        } else if (storedPrinter instanceof PrinterSettings) {
            // URLを構成します。
            // Format: `MANUAL_URL?utm_source=cpis_menu&utm_medium=ICB&utm_campaign=[REPLACE_BY_YOUR_MODEL'S_NAME]`
            // `[REPLACE_BY_YOUR_MODEL'S_NAME]` must be substituted by modelName(space must be replaced by "%20").
            sb.append("https://design-app.example/");
            sb.append("?");
            sb.append(String.format("utm_source=%s", "cpis_menu"));
            sb.append("&");
            sb.append(String.format("utm_medium=%s", "ICB"));
            sb.append("&");
            String utmCampaign = storedPrinter.getModelName().replace(" ", "%20");
            sb.append(String.format("utm_campaign=%s", utmCampaign));
        } else {
            // Any other DeviceInfo type fails construction, so callers get an exception rather
            // than an instance without a url.
            throw new IllegalArgumentException("Illegal Printer.");
        }
        this.url = sb.toString();
    }
}
