/*
 * Holds a mutable checked flag and maps it on request to one of the two CheckState values.
 */
package app.checkbox.model;

/**
 * A model to manage check box state.
 */
public class CheckBoxModel {

    public enum CheckState {
        CHECKED,
        UNCHECKED
    }

    public boolean checked;

    public CheckBoxModel(boolean checked) {
        this.checked = checked;
    }

    public CheckState getState() {
        return this.checked ? CheckState.CHECKED : CheckState.UNCHECKED;
    }

}
