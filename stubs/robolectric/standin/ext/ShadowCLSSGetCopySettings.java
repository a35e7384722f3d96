package standin.ext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.fenrovex.bsd.ad.sdk.extension.clss.CLSSGetCopySettings;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopyElement;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopyInfoConflict;
import jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.CLSSCopySettings;

/**
 * Stand-in for the copy setting conflict check of sdk-extension (CLSSGetCopySettings). A rule
 * (main item, main value, influence item, influence value) applies while the main item has that
 * value selected: the influence value is then marked as conflicting (status bit 1), and when it
 * was the selected one the selection moves to the first supported value of that item that is
 * not in conflict.
 */
@Implements(CLSSGetCopySettings.class)
public class ShadowCLSSGetCopySettings {
    static final int CONFLICT = 1;
    static final int SUPPORTED = 2;
    static final int SELECTED = 4;

    @Implementation
    protected int WrapperCLSSGetInfoCopySettings(CLSSCopySettings current, CLSSCopyInfoConflict[] conflicts, int count) {
        if (current == null || current.mElements == null) {
            return -1;
        }
        for (CLSSCopyElement[] item : current.mElements) {
            for (int i = 0; item != null && i < item.length; i++) {
                item[i].status &= ~CONFLICT;
            }
        }
        for (int c = 0; conflicts != null && c < count && c < conflicts.length; c++) {
            CLSSCopyInfoConflict rule = conflicts[c];
            if (selected(current, rule.main_item) != rule.main_value) {
                continue;
            }
            CLSSCopyElement[] item = element(current, rule.influence_item);
            for (int i = 0; item != null && i < item.length; i++) {
                if (item[i].value == rule.influence_value) {
                    item[i].status |= CONFLICT;
                }
            }
        }
        for (CLSSCopyElement[] item : current.mElements) {
            if (item == null) {
                continue;
            }
            for (int i = 0; i < item.length; i++) {
                if ((item[i].status & (CONFLICT | SELECTED)) == (CONFLICT | SELECTED)) {
                    for (CLSSCopyElement other : item) {
                        if ((other.status & SUPPORTED) != 0 && (other.status & CONFLICT) == 0) {
                            item[i].status &= ~SELECTED;
                            other.status |= SELECTED;
                            break;
                        }
                    }
                }
            }
        }
        return 0;
    }

    private static CLSSCopyElement[] element(CLSSCopySettings settings, int item) {
        return item >= 0 && item < settings.mElements.length ? settings.mElements[item] : null;
    }

    private static int selected(CLSSCopySettings settings, int item) {
        CLSSCopyElement[] elements = element(settings, item);
        for (int i = 0; elements != null && i < elements.length; i++) {
            if ((elements[i].status & SELECTED) != 0) {
                return elements[i].value;
            }
        }
        return -1;
    }
}
