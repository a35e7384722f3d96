/*
 * Abstract base for a layout with ten included item bindings and a title text. Each item is stored
 * and then registered as a contained binding in the constructor. BrariZoNotesDialogBinding
 * forwards its bind, pending check, invalidation and lifecycle calls to these ten fields.
 */
package app.brarizo.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class IncludedCautionBinding extends ViewDataBinding {
    @NonNull
    public final ImageTextBinding eighthItem;
    @NonNull
    public final ImageTextBinding fifthItem;
    @NonNull
    public final ImageTextBinding firstItem;
    @NonNull
    public final ImageTextBinding fourthItem;
    @NonNull
    public final ImageTextBinding ninthItem;
    @NonNull
    public final ImageTextBinding secondItem;
    @NonNull
    public final ImageTextBinding seventhItem;
    @NonNull
    public final ImageTextBinding sixthItem;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final ImageTextBinding tenthItem;
    @NonNull
    public final ImageTextBinding thirdItem;

    /**
     * Arguments go in first to tenth order, with titleText last. BrariZoNotesDialogBinding passes
     * its slot 11 as secondItem, so parameter order and slot order differ.
     */
    public IncludedCautionBinding(final Object o, final View view, final int n, final ImageTextBinding firstItem, final ImageTextBinding secondItem, final ImageTextBinding thirdItem, final ImageTextBinding fourthItem, final ImageTextBinding fifthItem, final ImageTextBinding sixthItem, final ImageTextBinding seventhItem, final ImageTextBinding eighthItem, final ImageTextBinding ninthItem, final ImageTextBinding tenthItem, final TextView titleText) {
        super(o, view, n);
        this.firstItem = firstItem;
        // Each child is registered right after its field is set, so every one of the ten item
        // fields is also a contained binding.
        this.setContainedBinding(firstItem);
        this.secondItem = secondItem;
        this.setContainedBinding(secondItem);
        this.thirdItem = thirdItem;
        this.setContainedBinding(thirdItem);
        this.fourthItem = fourthItem;
        this.setContainedBinding(fourthItem);
        this.fifthItem = fifthItem;
        this.setContainedBinding(fifthItem);
        this.sixthItem = sixthItem;
        this.setContainedBinding(sixthItem);
        this.seventhItem = seventhItem;
        this.setContainedBinding(seventhItem);
        this.eighthItem = eighthItem;
        this.setContainedBinding(eighthItem);
        this.ninthItem = ninthItem;
        this.setContainedBinding(ninthItem);
        this.tenthItem = tenthItem;
        this.setContainedBinding(tenthItem);
        // titleText is a plain view, so it is stored without being registered.
        this.titleText = titleText;
    }
}
