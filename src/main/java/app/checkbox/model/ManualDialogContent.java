/*
 * Carries the text for the paper-setting manual dialog: an optional model name plus two required
 * lines, filled either from paper size and type or from two labels.
 */
package app.checkbox.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ManualDialogContent {

    public String modelName;
    public String firstText;
    public String secondText;

    public ManualDialogContent(
            @Nullable String modelName,
            @NonNull String firstText,
            @NonNull String secondText
    ) {
        this.modelName = modelName;
        this.firstText = firstText;
        this.secondText = secondText;
    }
}
