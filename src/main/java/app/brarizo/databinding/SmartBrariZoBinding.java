/*
 * Declares the view handles and bindable state for a large screen built from a header, a pager, a
 * list, step texts, images and a button bar. There is one abstract setter per variable, plus one
 * for the SmartBrariZoFragment handler. The constructor only stores views; subclasses implement
 * the setters, which decide how each value reaches the views. bind() turns an already inflated
 * view into this binding through the default component.
 */
package app.brarizo.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;
import androidx.viewpager2.widget.ViewPager2;

import app.velvanex.binding.SmartBrariZoViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public abstract class SmartBrariZoBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final View divider;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;
    @NonNull
    public final ScrollView contentScroll;
    @NonNull
    public final ImageView iconImage;
    @NonNull
    public final TextView labelText;
    @NonNull
    public final TextView hintText;
    @NonNull
    public final ViewPager2 pager;
    @NonNull
    public final TextView stepOneText;
    @NonNull
    public final TextView stepTwoText;
    @NonNull
    public final TextView stepThreeText;
    @NonNull
    public final TextView stepFourText;
    @NonNull
    public final TextView stepFiveText;
    @NonNull
    public final TextView stepSixText;
    @NonNull
    public final ScrollView scrollBody;
    @NonNull
    public final TextView footnoteText;
    @NonNull
    public final FrameLayout frameContainer;
    @NonNull
    public final ImageView logoImage;
    /**
     * rootLayout is a ConstraintLayout passed in like the other views; ViewDataBinding receives
     * the binding's root separately as _root.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    /**
     * This Space comes from androidx.legacy.widget, not android.widget.
     */
    @NonNull
    public final Space spacer;
    /**
     * imageOne to imageSix match the six mInkImage drawables in count, but no code in this class
     * links one to the other.
     */
    @NonNull
    public final ImageView imageOne;
    @NonNull
    public final ImageView imageTwo;
    @NonNull
    public final ImageView imageThree;
    @NonNull
    public final ImageView imageFour;
    @NonNull
    public final ImageView imageFive;
    @NonNull
    public final ImageView imageSix;
    @NonNull
    public final TextView noteText;
    @NonNull
    public final ListView listView;
    @NonNull
    public final RelativeLayout bottomBar;
    @NonNull
    public final TextView textOne;
    @NonNull
    public final TextView textTwo;
    @NonNull
    public final LinearLayout buttonBar;
    @NonNull
    public final View separator;
    @NonNull
    public final TextView closingText;
    /**
     * Bindable values are boxed, so each may be null; the subclass setter decides how null is
     * shown (LinearScrollBindingImpl, for instance, unboxes a null mIsInkStatus to false).
     */
    @Bindable
    public Boolean mIsEmptyVisible;
    @Bindable
    public Boolean mIsInkStatus;
    /**
     * mIsList and mIsPager are separate Booleans, so nothing here stops both from being true or
     * both from being null.
     */
    @Bindable
    public Boolean mIsList;
    @Bindable
    public Boolean mIsPager;
    @Bindable
    public Boolean mIsProgress;
    @Bindable
    public String mHeading;
    @Bindable
    public String mSubheading;
    @Bindable
    public String mInkText3;
    @Bindable
    public String mInkText4;
    @Bindable
    public String mButtonLabel;
    /**
     * The view model is held like any other variable; this class never reads it.
     */
    @Bindable
    public SmartBrariZoViewModel mViewModel;
    @Bindable
    public String mActionLabel;
    @Bindable
    public String mMainStatus;
    @Bindable
    public String mNegativeButtonText;
    @Bindable
    public String mNextButtonText;
    @Bindable
    public String mPositiveButtonText;
    @Bindable
    public String mPreviousButtonText;
    @Bindable
    public Drawable mInkImage1;
    @Bindable
    public Drawable mInkImage2;
    @Bindable
    public Drawable mInkImage3;
    @Bindable
    public Drawable mInkImage4;
    @Bindable
    public Drawable mInkImage5;
    @Bindable
    public Drawable mInkImage6;
    @Bindable
    public String mShowWebManualButtonText;

    /**
     * Parameters come in a different order from the field declarations and are assigned by name. A
     * caller must pass views in this parameter order, for example the step texts first and the
     * ViewPager2 last.
     */
    public SmartBrariZoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView stepOneText, TextView stepTwoText, TextView stepThreeText,
            TextView stepFourText, TextView stepFiveText, TextView stepSixText,
            ScrollView scrollBody, TextView footnoteText, FrameLayout frameContainer,
            ImageView logoImage, ConstraintLayout rootLayout, Space spacer,
            ImageView imageOne, ImageView imageTwo, ImageView imageThree,
            ImageView imageFour, ImageView imageFive, ImageView imageSix, TextView noteText,
            ListView listView, RelativeLayout bottomBar, TextView textOne, TextView textTwo,
            LinearLayout buttonBar, View separator, TextView closingText, LinearLayout headerLayout,
            View divider, TextView titleText, TextView subtitleText, ScrollView contentScroll,
            ImageView iconImage, TextView labelText, TextView hintText, ViewPager2 pager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.stepOneText = stepOneText;
        this.stepTwoText = stepTwoText;
        this.stepThreeText = stepThreeText;
        this.stepFourText = stepFourText;
        this.stepFiveText = stepFiveText;
        this.stepSixText = stepSixText;
        this.scrollBody = scrollBody;
        this.footnoteText = footnoteText;
        this.frameContainer = frameContainer;
        this.logoImage = logoImage;
        this.rootLayout = rootLayout;
        this.spacer = spacer;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.imageFour = imageFour;
        this.imageFive = imageFive;
        this.imageSix = imageSix;
        this.noteText = noteText;
        this.listView = listView;
        this.bottomBar = bottomBar;
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.buttonBar = buttonBar;
        this.separator = separator;
        this.closingText = closingText;
        this.headerLayout = headerLayout;
        this.divider = divider;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentScroll = contentScroll;
        this.iconImage = iconImage;
        this.labelText = labelText;
        this.hintText = hintText;
        this.pager = pager;
    }

    /**
     * Setters are abstract, so how a value marks views dirty is left to the subclass. In
     * LinearScrollBindingImpl the matching setter sets a dirty bit, notifies id 17 and requests a
     * rebind.
     */
    public abstract void setIsEmptyVisible(@Nullable Boolean isEmptyVisible);

    public abstract void setIsInkStatus(@Nullable Boolean isInkStatus);

    public abstract void setIsList(@Nullable Boolean isList);

    public abstract void setIsPager(@Nullable Boolean isPager);

    public abstract void setIsProgress(@Nullable Boolean isProgress);

    public abstract void setHeading(@Nullable String heading);

    public abstract void setSubheading(@Nullable String subheading);

    public abstract void setInkText3(@Nullable String inkText3);

    public abstract void setInkText4(@Nullable String inkText4);

    public abstract void setButtonLabel(@Nullable String buttonLabel);

    public abstract void setViewModel(@Nullable SmartBrariZoViewModel viewModel);

    public abstract void setActionLabel(@Nullable String actionLabel);

    public abstract void setMainStatus(@Nullable String mainStatus);

    public abstract void setNegativeButtonText(@Nullable String negativeButtonText);

    public abstract void setNextButtonText(@Nullable String nextButtonText);

    public abstract void setPositiveButtonText(@Nullable String positiveButtonText);

    public abstract void setPreviousButtonText(@Nullable String previousButtonText);

    public abstract void setInkImage1(@Nullable Drawable inkImage1);

    public abstract void setInkImage2(@Nullable Drawable inkImage2);

    public abstract void setInkImage3(@Nullable Drawable inkImage3);

    public abstract void setInkImage4(@Nullable Drawable inkImage4);

    public abstract void setInkImage5(@Nullable Drawable inkImage5);

    public abstract void setInkImage6(@Nullable Drawable inkImage6);

    public abstract void setShowWebManualButtonText(@Nullable String showWebManualButtonText);

    /**
     * The handler fragment is the only variable passed through a setter without a field in this
     * class; the implementing class decides where it is kept.
     */
    public abstract void setHandler(@Nullable SmartBrariZoFragment handler);

    public static SmartBrariZoBinding bind(@NonNull View view) {
        // The cast assumes the default component builds a SmartBrariZoBinding subclass for this
        // layout constant, the same pattern as the other bind methods.
        return (SmartBrariZoBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, 2131493047);
    }
}
