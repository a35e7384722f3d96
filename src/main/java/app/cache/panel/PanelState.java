/*
 * Pairs a panel visibility with optional dialog content. The details may be null, for instance
 * when nothing is to be shown.
 */
package app.cache.panel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.checkbox.model.ManualDialogContent;

public class PanelState {
    @NonNull  public PanelVisibility visibility;
    @Nullable public ManualDialogContent details;

    public PanelState(@NonNull PanelVisibility visibility, @Nullable ManualDialogContent details) {
        this.visibility = visibility;
        this.details = details;
    }

    /**
     * Three states; EMPTY is distinct from HIDE.
     */
    public enum PanelVisibility {
        SHOW,
        HIDE,
        EMPTY
    }
}
