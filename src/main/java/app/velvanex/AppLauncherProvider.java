/*
 * Builds a list of six InstalledApp entries, each pairing a fixed label with whether
 * PrinterHelper.canOpenContentOrApp reports that app as openable through the injected
 * PackageSource. The check is given a URL scheme and a package name for each app. The list is
 * built fresh on every call and always holds the same labels in the same order; only the flags can
 * change between calls.
 */
package app.velvanex;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import app.print.context.PrinterHelper;
import app.printer.model.InstalledApp;
import provider.PackageSource;

public class AppLauncherProvider {
    public PackageSource gateway;

    public AppLauncherProvider(PackageSource packageSource) {
        this.gateway = packageSource;
    }

    @NonNull
    public List<InstalledApp> getAppLaunchers() {
        ArrayList launchers = new ArrayList();
        launchers.add(new InstalledApp("MessageInPrint", PrinterHelper.canOpenContentOrApp(this.gateway, "canonij5://", "jp.co.fenrovex.bsd.messageinprint")));
        launchers.add(new InstalledApp("PhotoJewelS", PrinterHelper.canOpenContentOrApp(this.gateway, "canonijrpphotoservice://", "jp.co.fenrovex.bsd.ad.photojewels")));
        launchers.add(new InstalledApp("EppEditor", PrinterHelper.canOpenContentOrApp(this.gateway, "canonijeppeditor://eppeditor", "jp.co.fenrovex.bsd.easyphotoprinteditor")));
        launchers.add(new InstalledApp("CreativePark", PrinterHelper.canOpenContentOrApp(this.gateway, "canonij6://", "jp.co.fenrovex.bsd.iphone.cp")));
        launchers.add(new InstalledApp("NailSticker", PrinterHelper.canOpenContentOrApp(this.gateway, "nailstickercreator://", "jp.co.spiritek.nailStickerCreator")));
        // This entry passes null for the URL scheme, so the check gets only a package name to work
        // with.
        launchers.add(new InstalledApp("NengajoApp", PrinterHelper.canOpenContentOrApp(this.gateway, null, "jp.co.fenrovex_mj.pixushagaki")));
        return launchers;
    }
}
