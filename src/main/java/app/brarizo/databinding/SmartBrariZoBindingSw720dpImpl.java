package app.brarizo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import h.a.a.b.a.c.x.listeners.ClickListener;
import app.velvanex.binding.SmartBrariZoViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * Binds the getting-started screen's views to a set of nullable strings, booleans and drawables.
 * It also routes clicks on three text views to the bound item. Visibility rules: null values hide
 * their views, and null booleans count as false.
 */
public class SmartBrariZoBindingSw720dpImpl extends SmartBrariZoBinding implements ClickListener.ClickAction {

    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    /**
     * Starts with all bits set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows this to 0x2000000.
     */
    public long mDirtyFlags = -1;

    /**
     * Holds only branch bits set inside executeBindings. The setters never touch this word.
     */
    public long mDirtyFlags1 = -1;


    static {
        // Maps view ids to bindings-array slots 30–37 for views that carry an id but no binding
        // tag. These slots must stay below the 38 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.gallery_item_bottom_web, 30);
        sViewsWithIds.put(R.id.image_six, 31);
        sViewsWithIds.put(R.id.step_six_image, 32);
        sViewsWithIds.put(R.id.step_five_text, 33);
        sViewsWithIds.put(R.id.step_5_content, 34);
        sViewsWithIds.put(R.id.text_one, 35);
        sViewsWithIds.put(R.id.text_two, 36);
        sViewsWithIds.put(R.id.hint_text, 37);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutTop;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutMiddle;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutBottom;
    @Nullable
    public final View.OnClickListener mFirstClickListener;
    @Nullable
    public final View.OnClickListener mSecondClickListener;
    @Nullable
    public final View.OnClickListener mThirdClickListener;


    public SmartBrariZoBindingSw720dpImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 38 slots: 0–29 for tagged views in the layout, and 30–37 for views found by id through
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, null, sViewsWithIds));
    }

    private SmartBrariZoBindingSw720dpImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields. Each cast picks a fixed slot in the bindings
        // array, so the slot numbers must match the layout's view order.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ScrollView) bindings[22]
            , (android.widget.TextView) bindings[32]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ImageView) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.legacy.widget.Space) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[33]
            , (android.widget.ListView) bindings[34]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[21]
            , (android.widget.LinearLayout) bindings[19]
            , (android.view.View) bindings[18]
            , (android.widget.TextView) bindings[28]
            , (android.widget.LinearLayout) bindings[26]
            , (android.view.View) bindings[23]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[36]
            , (android.widget.ScrollView) bindings[25]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[27]
            , (androidx.viewpager2.widget.ViewPager2) bindings[30]
            );
        // The three ConstraintLayouts live in slots 0, 2 and 3. Slot 1 holds frameContainer, which
        // goes to the super call.
        this.layoutTop = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag so the view no longer carries its binding marker after mapping.
        this.layoutTop.setTag(null);
        this.layoutMiddle = (androidx.constraintlayout.widget.ConstraintLayout) bindings[2];
        this.layoutMiddle.setTag(null);
        this.layoutBottom = (androidx.constraintlayout.widget.ConstraintLayout) bindings[3];
        this.layoutBottom.setTag(null);
        this.stepOneText.setTag(null);
        this.stepTwoText.setTag(null);
        this.stepThreeText.setTag(null);
        this.stepFourText.setTag(null);
        this.stepFiveText.setTag(null);
        this.stepSixText.setTag(null);
        this.scrollBody.setTag(null);
        this.frameContainer.setTag(null);
        this.rootLayout.setTag(null);
        this.spacer.setTag(null);
        this.imageOne.setTag(null);
        this.imageTwo.setTag(null);
        this.imageThree.setTag(null);
        this.imageFour.setTag(null);
        this.imageFive.setTag(null);
        this.imageSix.setTag(null);
        this.bottomBar.setTag(null);
        this.textOne.setTag(null);
        this.textTwo.setTag(null);
        this.buttonBar.setTag(null);
        this.separator.setTag(null);
        this.closingText.setTag(null);
        this.headerLayout.setTag(null);
        this.divider.setTag(null);
        this.titleText.setTag(null);
        this.contentScroll.setTag(null);
        this.hintText.setTag(null);
        // Tags the root with this binding, so the binding can later be looked up from the root
        // view.
        setRootTag(root);
        // listeners
        mFirstClickListener = new ClickListener(this, 3);
        // Each listener carries a fixed id that onClickAt switches on: 3 for textOne, 2 for
        // closingText and 1 for hintText. The ids must stay in step with the cases there.
        mSecondClickListener = new ClickListener(this, 2);
        mThirdClickListener = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 25 (0x2000000) stands for "rebind everything". The per-variable bits run
                // from 0x1 (inkText3) to 0x1000000 (viewModel). The second word is cleared because it only
                // holds branch bits set during a pass.
                mDirtyFlags = 0x2000000L;
                mDirtyFlags1 = 0x0L;
        }
        requestRebind();
    }

    /**
     * Reports pending work if any bit is set in either word, whether from a setter or from
     * invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            if (mDirtyFlags1 != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            if (12 == variableId) {
                setInkText3((String) variable);
            }
            else if (16 == variableId) {
                setIsEmptyVisible((Boolean) variable);
            }
            else if (20 == variableId) {
                setIsPager((Boolean) variable);
            }
            else if (13 == variableId) {
                setInkText4((String) variable);
            }
            else if (29 == variableId) {
                setPreviousButtonText((String) variable);
            }
            else if (9 == variableId) {
                setInkImage6((android.graphics.drawable.Drawable) variable);
            }
            else if (25 == variableId) {
                setNextButtonText((String) variable);
            }
            else if (17 == variableId) {
                setIsInkStatus((Boolean) variable);
            }
            else if (14 == variableId) {
                setHeading((String) variable);
            }
            else if (24 == variableId) {
                setNegativeButtonText((String) variable);
            }
            else if (30 == variableId) {
                setShowWebManualButtonText((String) variable);
            }
            else if (8 == variableId) {
                setInkImage5((android.graphics.drawable.Drawable) variable);
            }
            else if (3 == variableId) {
                setHandler((SmartBrariZoFragment) variable);
            }
            else if (15 == variableId) {
                setSubheading((String) variable);
            }
            else if (7 == variableId) {
                setInkImage4((android.graphics.drawable.Drawable) variable);
            }
            else if (6 == variableId) {
                setInkImage3((android.graphics.drawable.Drawable) variable);
            }
            else if (21 == variableId) {
                setIsProgress((Boolean) variable);
            }
            else if (28 == variableId) {
                setPositiveButtonText((String) variable);
            }
            else if (18 == variableId) {
                setIsList((Boolean) variable);
            }
            else if (23 == variableId) {
                setMainStatus((String) variable);
            }
            else if (5 == variableId) {
                setInkImage2((android.graphics.drawable.Drawable) variable);
            }
            else if (10 == variableId) {
                setActionLabel((String) variable);
            }
            else if (4 == variableId) {
                setInkImage1((android.graphics.drawable.Drawable) variable);
            }
            else if (11 == variableId) {
                setButtonLabel((String) variable);
            }
            else if (31 == variableId) {
                setViewModel((SmartBrariZoViewModel) variable);
            }
            else {
                // Any id not listed here is rejected, and the method returns false.
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setHandler(@Nullable SmartBrariZoFragment handler) {
    }

    @Override
    public void setViewModel(@Nullable SmartBrariZoViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x1000000 appears in no mask in executeBindings, so setting viewModel changes no
            // view. viewModel is read only when a click arrives, in onClickAt.
            mDirtyFlags |= 0x1000000L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public void setInkImage1(@Nullable android.graphics.drawable.Drawable InkImage1) {
        this.mInkImage1 = InkImage1;
        synchronized(this) {
            mDirtyFlags |= 0x400000L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setInkImage2(@Nullable android.graphics.drawable.Drawable InkImage2) {
        this.mInkImage2 = InkImage2;
        synchronized(this) {
            mDirtyFlags |= 0x100000L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setInkImage3(@Nullable android.graphics.drawable.Drawable InkImage3) {
        this.mInkImage3 = InkImage3;
        synchronized(this) {
            mDirtyFlags |= 0x8000L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setInkImage4(@Nullable android.graphics.drawable.Drawable InkImage4) {
        this.mInkImage4 = InkImage4;
        synchronized(this) {
            mDirtyFlags |= 0x4000L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setInkImage5(@Nullable android.graphics.drawable.Drawable InkImage5) {
        this.mInkImage5 = InkImage5;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setInkImage6(@Nullable android.graphics.drawable.Drawable InkImage6) {
        this.mInkImage6 = InkImage6;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setActionLabel(@Nullable String ActionLabel) {
        this.mActionLabel = ActionLabel;
        synchronized(this) {
            mDirtyFlags |= 0x200000L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setButtonLabel(@Nullable String ButtonLabel) {
        this.mButtonLabel = ButtonLabel;
        synchronized(this) {
            mDirtyFlags |= 0x800000L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setInkText3(@Nullable String InkText3) {
        // Every setter follows the same order: store the field, set its dirty bit under the lock,
        // notify listeners of the property id, then request a rebind. The field is stored before
        // the bit, so a pass that sees the bit reads the new value. For example, setInkText3 sets bit
        // 0x1, and only the stepThreeText block (mask 0x2000001) reacts to it.
        this.mInkText3 = InkText3;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setInkText4(@Nullable String InkText4) {
        this.mInkText4 = InkText4;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setHeading(@Nullable String Heading) {
        this.mHeading = Heading;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setSubheading(@Nullable String Subheading) {
        this.mSubheading = Subheading;
        synchronized(this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setIsEmptyVisible(@Nullable Boolean IsEmptyVisible) {
        this.mIsEmptyVisible = IsEmptyVisible;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setIsInkStatus(@Nullable Boolean IsInkStatus) {
        this.mIsInkStatus = IsInkStatus;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setIsList(@Nullable Boolean IsList) {
        this.mIsList = IsList;
        synchronized(this) {
            mDirtyFlags |= 0x40000L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setIsPager(@Nullable Boolean IsPager) {
        this.mIsPager = IsPager;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setIsProgress(@Nullable Boolean IsProgress) {
        this.mIsProgress = IsProgress;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setMainStatus(@Nullable String MainStatus) {
        this.mMainStatus = MainStatus;
    }

    @Override
    public void setNegativeButtonText(@Nullable String NegativeButtonText) {
        this.mNegativeButtonText = NegativeButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setNextButtonText(@Nullable String NextButtonText) {
        this.mNextButtonText = NextButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void setPositiveButtonText(@Nullable String PositiveButtonText) {
        this.mPositiveButtonText = PositiveButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x20000L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public void setPreviousButtonText(@Nullable String PreviousButtonText) {
        this.mPreviousButtonText = PreviousButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void setShowWebManualButtonText(@Nullable String ShowWebManualButtonText) {
        this.mShowWebManualButtonText = ShowWebManualButtonText;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the super call passes 0 as the count), so a field
        // change never triggers a rebind here.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        long dirtyFlags1 = 0;
        // The flags are copied and cleared under the lock, then applied outside it. A setter that
        // runs during this pass sets its bit again and requests another rebind, so its change is
        // not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            dirtyFlags1 = mDirtyFlags1;
            mDirtyFlags1 = 0;
        }
        // The fields are read after the lock is released. A value written by a setter after the
        // snapshot may show up here early, but its re-set bit still causes one more pass with that
        // value.
        java.lang.String inkText3 = mInkText3;
        java.lang.Boolean isEmptyVisible = mIsEmptyVisible;
        java.lang.Boolean isPager = mIsPager;
        java.lang.String inkText4 = mInkText4;
        java.lang.String previousButtonText = mPreviousButtonText;
        android.graphics.drawable.Drawable inkImage6 = mInkImage6;
        java.lang.String nextButtonText = mNextButtonText;
        java.lang.Boolean isInkStatus = mIsInkStatus;
        java.lang.String heading = mHeading;
        java.lang.String negativeButtonText = mNegativeButtonText;
        java.lang.String showWebManualButtonText = mShowWebManualButtonText;
        android.graphics.drawable.Drawable inkImage5 = mInkImage5;
        java.lang.String subheading = mSubheading;
        android.graphics.drawable.Drawable inkImage4 = mInkImage4;
        android.graphics.drawable.Drawable inkImage3 = mInkImage3;
        java.lang.Boolean isProgress = mIsProgress;
        java.lang.String positiveButtonText = mPositiveButtonText;
        java.lang.Boolean isList = mIsList;
        android.graphics.drawable.Drawable inkImage2 = mInkImage2;
        java.lang.String actionLabel = mActionLabel;
        android.graphics.drawable.Drawable inkImage1 = mInkImage1;
        java.lang.String buttonLabel = mButtonLabel;

        boolean inkText3JavaLangObjectNull = false;
        int inkText3Visibility = 0;
        boolean isEmptyVisibleUnboxed = false;
        int frameContainerVisibility = 0;
        int layoutMiddleVisibility = 0;
        boolean isPagerUnboxed = false;
        int layoutBottomVisibility = 0;
        boolean inkText4JavaLangObjectNull = false;
        int inkText4Visibility = 0;
        boolean previousButtonTextIsNull = false;
        int titleTextVisibility = 0;
        boolean inkImage6JavaLangObjectNull = false;
        int inkImage6Visibility = 0;
        boolean nextButtonTextIsNull = false;
        int nextButtonTextVisibility = 0;
        boolean isInkStatusUnboxed = false;
        int isInkStatusVisibility = 0;
        boolean headingJavaLangObjectNull = false;
        int headingVisibility = 0;
        boolean negativeButtonTextIsNull = false;
        int negativeButtonTextVisibility = 0;
        boolean showWebManualButtonTextIsNull = false;
        int showWebManualButtonTextVisibility = 0;
        boolean inkImage5JavaLangObjectNull = false;
        int inkImage5Visibility = 0;
        boolean subheadingJavaLangObjectNull = false;
        int subheadingVisibility = 0;
        boolean inkImage4JavaLangObjectNull = false;
        int inkImage4Visibility = 0;
        boolean inkImage3JavaLangObjectNull = false;
        int inkImage3Visibility = 0;
        boolean isProgressUnboxed = false;
        int isProgressVisibility = 0;
        boolean positiveButtonTextIsNull = false;
        int positiveButtonTextVisibility = 0;
        boolean isListUnboxed = false;
        boolean notIsList = false;
        int isListVisibility = 0;
        boolean inkImage2JavaLangObjectNull = false;
        int inkImage2Visibility = 0;
        boolean actionLabelJavaLangObjectNull = false;
        int actionLabelVisibility = 0;
        boolean inkImage1JavaLangObjectNull = false;
        int inkImage1Visibility = 0;
        boolean buttonLabelJavaLangObjectNull = false;
        int buttonLabelVisibility = 0;
        boolean notIsPager = false;
        boolean previousButtonTextAndNextButtonTextNull = false;
        int hintGroupVisibility = 0;
        boolean notIsListAndNotIsPager = false;
        boolean positiveButtonTextAndNegativeButtonTextNull = false;
        boolean notIsProgress = false;
        boolean linkGroupEmpty = false;
        int linkGroupVisibility = 0;
        boolean nothingShown = false;
        int scrollBodyVisibility = 0;

        // Every mask includes 0x2000000, the full-invalidate bit, so invalidateAll recomputes
        // every value. The bits above it that are ORed into the local copies record which branch
        // each test took. Only those read by the conditional blocks further down change the
        // result.
        if ((dirtyFlags & 0x2000001L) != 0L) {

                // read inkText3 != null
                inkText3JavaLangObjectNull = (inkText3) != (null);
            if((dirtyFlags & 0x2000001L) != 0L) {
                if(inkText3JavaLangObjectNull) {
                        dirtyFlags |= 0x200000000L;
                }
                else {
                        dirtyFlags |= 0x100000000L;
                }
            }

            // read inkText3 != null ? View.VISIBLE : View.GONE
            inkText3Visibility = ((inkText3JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // isEmptyVisible drives two views in opposite ways: frameContainer is visible when it is
        // true, and layoutMiddle when it is false. A null value unboxes to false, which shows
        // layoutMiddle.
        if ((dirtyFlags & 0x2000002L) != 0L) {

                // read ViewDataBinding.safeUnbox(isEmptyVisible)
                isEmptyVisibleUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isEmptyVisible);
            if((dirtyFlags & 0x2000002L) != 0L) {
                if(isEmptyVisibleUnboxed) {
                        dirtyFlags |= 0x2000000000L;
                        dirtyFlags |= 0x80000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000L;
                        dirtyFlags |= 0x40000000000L;
                }
            }

            // read ViewDataBinding.safeUnbox(isEmptyVisible) ? View.VISIBLE : View.GONE
            frameContainerVisibility = ((isEmptyVisibleUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // read ViewDataBinding.safeUnbox(isEmptyVisible) ? View.GONE : View.VISIBLE
            layoutMiddleVisibility = ((isEmptyVisibleUnboxed) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // A null isPager hides layoutBottom.
        if ((dirtyFlags & 0x2000004L) != 0L) {

                // read ViewDataBinding.safeUnbox(isPager)
                isPagerUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isPager);
            if((dirtyFlags & 0x2000004L) != 0L) {
                if(isPagerUnboxed) {
                        dirtyFlags |= 0x20000000000000L;
                }
                else {
                        dirtyFlags |= 0x10000000000000L;
                }
            }

            // read ViewDataBinding.safeUnbox(isPager) ? View.VISIBLE : View.GONE
            layoutBottomVisibility = ((isPagerUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2000008L) != 0L) {

                // read inkText4 != null
                inkText4JavaLangObjectNull = (inkText4) != (null);
            if((dirtyFlags & 0x2000008L) != 0L) {
                if(inkText4JavaLangObjectNull) {
                        dirtyFlags1 |= 0x800L;
                }
                else {
                        dirtyFlags1 |= 0x400L;
                }
            }

            // read inkText4 != null ? View.VISIBLE : View.GONE
            inkText4Visibility = ((inkText4JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // previousButtonTextIsNull is needed both for titleText and for the hintGroup test. It is therefore
        // computed when either previousButtonText or nextButtonText is dirty.
        if ((dirtyFlags & 0x2000050L) != 0L) {

                // read previousButtonText == null
                previousButtonTextIsNull = (previousButtonText) == (null);
            if((dirtyFlags & 0x2000050L) != 0L) {
                if(previousButtonTextIsNull) {
                        dirtyFlags |= 0x8000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000L;
                }
            }
            if((dirtyFlags & 0x2000010L) != 0L) {
                if(previousButtonTextIsNull) {
                        dirtyFlags |= 0x8000000000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000000000L;
                }
            }
            // titleText's visibility depends only on previousButtonText. A nextButtonText change alone leaves
            // it alone.
            if((dirtyFlags & 0x2000010L) != 0L) {

                    // read previousButtonText == null ? View.INVISIBLE : View.VISIBLE
                    titleTextVisibility = ((previousButtonTextIsNull) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            }
        }
        if ((dirtyFlags & 0x2000020L) != 0L) {

                // read inkImage6 != null
                inkImage6JavaLangObjectNull = (inkImage6) != (null);
            if((dirtyFlags & 0x2000020L) != 0L) {
                if(inkImage6JavaLangObjectNull) {
                        dirtyFlags1 |= 0x800000L;
                }
                else {
                        dirtyFlags1 |= 0x400000L;
                }
            }

            // read inkImage6 != null ? View.VISIBLE : View.GONE
            inkImage6Visibility = ((inkImage6JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // A null nextButtonText makes textTwo INVISIBLE, not GONE, so it keeps its space in the
        // layout. titleText gets the same treatment for a null previousButtonText. Most other text and
        // image views go GONE when their value is null.
        if ((dirtyFlags & 0x2000040L) != 0L) {

                // read nextButtonText == null
                nextButtonTextIsNull = (nextButtonText) == (null);
            if((dirtyFlags & 0x2000040L) != 0L) {
                if(nextButtonTextIsNull) {
                        dirtyFlags |= 0x80000000000000L;
                }
                else {
                        dirtyFlags |= 0x40000000000000L;
                }
            }

            // read nextButtonText == null ? View.INVISIBLE : View.VISIBLE
            nextButtonTextVisibility = ((nextButtonTextIsNull) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x2000080L) != 0L) {

                // read ViewDataBinding.safeUnbox(isInkStatus)
                isInkStatusUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isInkStatus);
            if((dirtyFlags & 0x2000080L) != 0L) {
                if(isInkStatusUnboxed) {
                        dirtyFlags1 |= 0x2000L;
                }
                else {
                        dirtyFlags1 |= 0x1000L;
                }
            }

            // read ViewDataBinding.safeUnbox(isInkStatus) ? View.VISIBLE : View.GONE
            isInkStatusVisibility = ((isInkStatusUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2000100L) != 0L) {

                // read heading != null
                headingJavaLangObjectNull = (heading) != (null);
            if((dirtyFlags & 0x2000100L) != 0L) {
                if(headingJavaLangObjectNull) {
                        dirtyFlags |= 0x800000000000000L;
                }
                else {
                        dirtyFlags |= 0x400000000000000L;
                }
            }

            // read heading != null ? View.VISIBLE : View.GONE
            headingVisibility = ((headingJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2000200L) != 0L) {

                // read negativeButtonText == null
                negativeButtonTextIsNull = (negativeButtonText) == (null);
            if((dirtyFlags & 0x2000200L) != 0L) {
                if(negativeButtonTextIsNull) {
                        dirtyFlags1 |= 0x20L;
                }
                else {
                        dirtyFlags1 |= 0x10L;
                }
            }

            // read negativeButtonText == null ? View.GONE : View.VISIBLE
            negativeButtonTextVisibility = ((negativeButtonTextIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x2000400L) != 0L) {

                // read showWebManualButtonText == null
                showWebManualButtonTextIsNull = (showWebManualButtonText) == (null);
            if((dirtyFlags & 0x2000400L) != 0L) {
                if(showWebManualButtonTextIsNull) {
                        dirtyFlags |= 0x800000000000L;
                }
                else {
                        dirtyFlags |= 0x400000000000L;
                }
            }

            // read showWebManualButtonText == null ? View.GONE : View.VISIBLE
            showWebManualButtonTextVisibility = ((showWebManualButtonTextIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        if ((dirtyFlags & 0x2000800L) != 0L) {

                // read inkImage5 != null
                inkImage5JavaLangObjectNull = (inkImage5) != (null);
            if((dirtyFlags & 0x2000800L) != 0L) {
                if(inkImage5JavaLangObjectNull) {
                        dirtyFlags |= 0x200000000000L;
                }
                else {
                        dirtyFlags |= 0x100000000000L;
                }
            }

            // read inkImage5 != null ? View.VISIBLE : View.GONE
            inkImage5Visibility = ((inkImage5JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2002000L) != 0L) {

                // read subheading != null
                subheadingJavaLangObjectNull = (subheading) != (null);
            if((dirtyFlags & 0x2002000L) != 0L) {
                if(subheadingJavaLangObjectNull) {
                        dirtyFlags1 |= 0x80000L;
                }
                else {
                        dirtyFlags1 |= 0x40000L;
                }
            }

            // read subheading != null ? View.VISIBLE : View.GONE
            subheadingVisibility = ((subheadingJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2004000L) != 0L) {

                // read inkImage4 != null
                inkImage4JavaLangObjectNull = (inkImage4) != (null);
            if((dirtyFlags & 0x2004000L) != 0L) {
                if(inkImage4JavaLangObjectNull) {
                        dirtyFlags1 |= 0x20000L;
                }
                else {
                        dirtyFlags1 |= 0x10000L;
                }
            }

            // read inkImage4 != null ? View.VISIBLE : View.GONE
            inkImage4Visibility = ((inkImage4JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2008000L) != 0L) {

                // read inkImage3 != null
                inkImage3JavaLangObjectNull = (inkImage3) != (null);
            if((dirtyFlags & 0x2008000L) != 0L) {
                if(inkImage3JavaLangObjectNull) {
                        dirtyFlags |= 0x200000000000000L;
                }
                else {
                        dirtyFlags |= 0x100000000000000L;
                }
            }

            // read inkImage3 != null ? View.VISIBLE : View.GONE
            inkImage3Visibility = ((inkImage3JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2010000L) != 0L) {

                // read ViewDataBinding.safeUnbox(isProgress)
                isProgressUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isProgress);
            if((dirtyFlags & 0x2010000L) != 0L) {
                if(isProgressUnboxed) {
                        dirtyFlags |= 0x2000000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000000L;
                }
            }

            // read ViewDataBinding.safeUnbox(isProgress) ? View.VISIBLE : View.GONE
            isProgressVisibility = ((isProgressUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // positiveButtonTextIsNull also feeds the linkGroup test. It is computed when positiveButtonText,
        // negativeButtonText or showWebManualButtonText is dirty.
        if ((dirtyFlags & 0x2020600L) != 0L) {

                // read positiveButtonText == null
                positiveButtonTextIsNull = (positiveButtonText) == (null);
            if((dirtyFlags & 0x2020600L) != 0L) {
                if(positiveButtonTextIsNull) {
                        dirtyFlags1 |= 0x8000L;
                }
                else {
                        dirtyFlags1 |= 0x4000L;
                }
            }
            if((dirtyFlags & 0x2020000L) != 0L) {
                if(positiveButtonTextIsNull) {
                        dirtyFlags1 |= 0x200000L;
                }
                else {
                        dirtyFlags1 |= 0x100000L;
                }
            }
            // closingText's visibility is touched only when positiveButtonText (0x20000) or the
            // full-invalidate bit is set.
            if((dirtyFlags & 0x2020000L) != 0L) {

                    // read positiveButtonText == null ? View.GONE : View.VISIBLE
                    positiveButtonTextVisibility = ((positiveButtonTextIsNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // The mask 0x2050004 also covers the isPager and isProgress bits, because the
        // nothingShown chain starts from isList. A change to any of the three must recompute
        // scrollBody.
        if ((dirtyFlags & 0x2050004L) != 0L) {

                // read ViewDataBinding.safeUnbox(isList)
                isListUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isList);
            if((dirtyFlags & 0x2040000L) != 0L) {
                if(isListUnboxed) {
                        dirtyFlags |= 0x80000000L;
                }
                else {
                        dirtyFlags |= 0x40000000L;
                }
            }
            // bottomBar's own visibility is recomputed only when isList itself (0x40000) or
            // the full-invalidate bit is set. The unboxed value above is also used for the
            // combined checks.
            if((dirtyFlags & 0x2040000L) != 0L) {

                    // read ViewDataBinding.safeUnbox(isList) ? View.VISIBLE : View.GONE
                    isListVisibility = ((isListUnboxed) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

                // read !ViewDataBinding.safeUnbox(isList)
                notIsList = !isListUnboxed;
            if((dirtyFlags & 0x2050004L) != 0L) {
                if(notIsList) {
                        dirtyFlags |= 0x20000000000L;
                }
                else {
                        dirtyFlags |= 0x10000000000L;
                }
            }
        }
        if ((dirtyFlags & 0x2100000L) != 0L) {

                // read inkImage2 != null
                inkImage2JavaLangObjectNull = (inkImage2) != (null);
            if((dirtyFlags & 0x2100000L) != 0L) {
                if(inkImage2JavaLangObjectNull) {
                        dirtyFlags1 |= 0x200L;
                }
                else {
                        dirtyFlags1 |= 0x100L;
                }
            }

            // read inkImage2 != null ? View.VISIBLE : View.GONE
            inkImage2Visibility = ((inkImage2JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2200000L) != 0L) {

                // read actionLabel != null
                actionLabelJavaLangObjectNull = (actionLabel) != (null);
            if((dirtyFlags & 0x2200000L) != 0L) {
                if(actionLabelJavaLangObjectNull) {
                        dirtyFlags1 |= 0x8L;
                }
                else {
                        dirtyFlags1 |= 0x4L;
                }
            }

            // read actionLabel != null ? View.VISIBLE : View.GONE
            actionLabelVisibility = ((actionLabelJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2400000L) != 0L) {

                // read inkImage1 != null
                inkImage1JavaLangObjectNull = (inkImage1) != (null);
            if((dirtyFlags & 0x2400000L) != 0L) {
                if(inkImage1JavaLangObjectNull) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }

            // read inkImage1 != null ? View.VISIBLE : View.GONE
            inkImage1Visibility = ((inkImage1JavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x2800000L) != 0L) {

                // read buttonLabel != null
                buttonLabelJavaLangObjectNull = (buttonLabel) != (null);
            if((dirtyFlags & 0x2800000L) != 0L) {
                if(buttonLabelJavaLangObjectNull) {
                        dirtyFlags |= 0x2000000000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000000000L;
                }
            }

            // read buttonLabel != null ? View.VISIBLE : View.GONE
            buttonLabelVisibility = ((buttonLabelJavaLangObjectNull) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Runs only when the isList branch found notIsList true. This supplies the
        // second operand of the tertiary-and-hint ternary. When isPager itself is dirty, it was
        // already unboxed in the earlier block, so this read gives the same value.
        if ((dirtyFlags & 0x20000000000L) != 0L) {

                // read ViewDataBinding.safeUnbox(isPager)
                isPagerUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isPager);
            if((dirtyFlags & 0x2000004L) != 0L) {
                if(isPagerUnboxed) {
                        dirtyFlags |= 0x20000000000000L;
                }
                else {
                        dirtyFlags |= 0x10000000000000L;
                }
            }

                // read !ViewDataBinding.safeUnbox(isPager)
                notIsPager = !isPagerUnboxed;
        }
        // Bit 0x8000000000 is set only when previousButtonText is null. That is the only case where the
        // hintGroup ternary needs nextButtonTextIsNull. This makes sure the flag is current even when
        // only previousButtonText, and not nextButtonText, changed.
        if ((dirtyFlags & 0x8000000000L) != 0L) {

                // read nextButtonText == null
                nextButtonTextIsNull = (nextButtonText) == (null);
            if((dirtyFlags & 0x2000040L) != 0L) {
                if(nextButtonTextIsNull) {
                        dirtyFlags |= 0x80000000000000L;
                }
                else {
                        dirtyFlags |= 0x40000000000000L;
                }
            }
        }
        // dirtyFlags1 bit 0x8000 is set only when positiveButtonText is null. Only then does the linkGroup
        // ternary look at negativeButtonTextIsNull, so negativeButtonText is re-read here.
        if ((dirtyFlags1 & 0x8000L) != 0L) {

                // read negativeButtonText == null
                negativeButtonTextIsNull = (negativeButtonText) == (null);
            if((dirtyFlags & 0x2000200L) != 0L) {
                if(negativeButtonTextIsNull) {
                        dirtyFlags1 |= 0x20L;
                }
                else {
                        dirtyFlags1 |= 0x10L;
                }
            }
        }
        // buttonBar and separator hide only when previousButtonText and nextButtonText are both null. The mask
        // 0x2000050 combines the nextButtonText bit 0x40 and the previousButtonText bit 0x10.
        if ((dirtyFlags & 0x2000050L) != 0L) {

                // read previousButtonText == null ? nextButtonText == null : false
                previousButtonTextAndNextButtonTextNull = ((previousButtonTextIsNull) ? (nextButtonTextIsNull) : (false));
            if((dirtyFlags & 0x2000050L) != 0L) {
                if(previousButtonTextAndNextButtonTextNull) {
                        dirtyFlags |= 0x800000000L;
                }
                else {
                        dirtyFlags |= 0x400000000L;
                }
            }

            // read (previousButtonText == null && nextButtonText == null) ? View.GONE : View.VISIBLE
            hintGroupVisibility = ((previousButtonTextAndNextButtonTextNull) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // The ternary below uses notIsPager only when notIsList is true. isPager is
        // therefore unboxed only in that case, in the block guarded by bit 0x20000000000, which
        // the isList branch sets when notIsList is true. If isList is true,
        // notIsPager stays false and is not needed.
        if ((dirtyFlags & 0x2050004L) != 0L) {

                // read !ViewDataBinding.safeUnbox(isList) ? !ViewDataBinding.safeUnbox(isPager) : false
                notIsListAndNotIsPager = ((notIsList) ? (notIsPager) : (false));
            if((dirtyFlags & 0x2050004L) != 0L) {
                if(notIsListAndNotIsPager) {
                        dirtyFlags1 |= 0x80L;
                }
                else {
                        dirtyFlags1 |= 0x40L;
                }
            }
        }
        // This is the first half of the linkGroup test. The showWebManualButtonText part is added at the
        // linkGroup step below.
        if ((dirtyFlags & 0x2020600L) != 0L) {

                // read positiveButtonText == null ? negativeButtonText == null : false
                positiveButtonTextAndNegativeButtonTextNull = ((positiveButtonTextIsNull) ? (negativeButtonTextIsNull) : (false));
            if((dirtyFlags & 0x2020600L) != 0L) {
                if(positiveButtonTextAndNegativeButtonTextNull) {
                        dirtyFlags |= 0x8000000000000L;
                }
                else {
                        dirtyFlags |= 0x4000000000000L;
                }
            }
        }
        // Bit 0x8000000000000 is set only when positiveButtonText and negativeButtonText are both null. Only then
        // does showWebManualButtonText decide linkGroupEmpty, so showWebManualButtonTextIsNull is refreshed here.
        if ((dirtyFlags & 0x8000000000000L) != 0L) {

                // read showWebManualButtonText == null
                showWebManualButtonTextIsNull = (showWebManualButtonText) == (null);
            if((dirtyFlags & 0x2000400L) != 0L) {
                if(showWebManualButtonTextIsNull) {
                        dirtyFlags |= 0x800000000000L;
                }
                else {
                        dirtyFlags |= 0x400000000000L;
                }
            }
        }
        // dirtyFlags1 bit 0x80 is set only when isList and isPager are both false. Only
        // then is isProgress needed for nothingShown. Otherwise notIsProgress stays false, and
        // nothingShown is false in any case.
        if ((dirtyFlags1 & 0x80L) != 0L) {

                // read ViewDataBinding.safeUnbox(isProgress)
                isProgressUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(isProgress);
            if((dirtyFlags & 0x2010000L) != 0L) {
                if(isProgressUnboxed) {
                        dirtyFlags |= 0x2000000000000L;
                }
                else {
                        dirtyFlags |= 0x1000000000000L;
                }
            }

                // read !ViewDataBinding.safeUnbox(isProgress)
                notIsProgress = !isProgressUnboxed;
        }
        // headerLayout and divider hide only when positiveButtonText, negativeButtonText and showWebManualButtonText are all
        // null. Any one non-null value keeps both visible. The mask 0x2020600 combines the
        // positiveButtonText, showWebManualButtonText and negativeButtonText bits, so a change to any of the three recomputes
        // this.
        if ((dirtyFlags & 0x2020600L) != 0L) {

                // read (positiveButtonText == null && negativeButtonText == null) ? showWebManualButtonText == null : false
                linkGroupEmpty = ((positiveButtonTextAndNegativeButtonTextNull) ? (showWebManualButtonTextIsNull) : (false));

            // read linkGroupEmpty ? View.GONE : View.VISIBLE
            linkGroupVisibility = ((linkGroupEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // scrollBody is VISIBLE only when isList, isPager and isProgress are all false,
        // with null counting as false. For example, isList=null, isPager=false and
        // isProgress=false make it VISIBLE, while bottomBar, layoutBottom and contentScroll all go
        // GONE. So scrollBody is shown exactly when the other three sections are hidden.
        if ((dirtyFlags & 0x2050004L) != 0L) {

                // read (!ViewDataBinding.safeUnbox(isList) && !ViewDataBinding.safeUnbox(isPager)) ? !ViewDataBinding.safeUnbox(isProgress) : false
                nothingShown = ((notIsListAndNotIsPager) ? (notIsProgress) : (false));
            if((dirtyFlags & 0x2050004L) != 0L) {
                if(nothingShown) {
                        dirtyFlags |= 0x8000000L;
                }
                else {
                        dirtyFlags |= 0x4000000L;
                }
            }

            // read nothingShown ? View.VISIBLE : View.GONE
            scrollBodyVisibility = ((nothingShown) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x2200000L) != 0L) {
            // Text and visibility are set together. A null actionLabel clears the text and makes
            // the view GONE.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stepOneText, actionLabel);
            this.stepOneText.setVisibility(actionLabelVisibility);
        }
        if ((dirtyFlags & 0x2800000L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stepTwoText, buttonLabel);
            this.stepTwoText.setVisibility(buttonLabelVisibility);
        }
        if ((dirtyFlags & 0x2000001L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stepThreeText, inkText3);
            this.stepThreeText.setVisibility(inkText3Visibility);
        }
        if ((dirtyFlags & 0x2000008L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stepFourText, inkText4);
            this.stepFourText.setVisibility(inkText4Visibility);
        }
        if ((dirtyFlags & 0x2000100L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stepFiveText, heading);
            this.stepFiveText.setVisibility(headingVisibility);
        }
        if ((dirtyFlags & 0x2002000L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.stepSixText, subheading);
            this.stepSixText.setVisibility(subheadingVisibility);
        }
        // Uses the same combined mask as the nothingShown step, so scrollBody is updated whenever
        // any of its three inputs changes.
        if ((dirtyFlags & 0x2050004L) != 0L) {
            this.scrollBody.setVisibility(scrollBodyVisibility);
        }
        // frameContainer and layoutMiddle are always updated together, so exactly one of them is
        // visible after each pass.
        if ((dirtyFlags & 0x2000002L) != 0L) {
            this.frameContainer.setVisibility(frameContainerVisibility);
            this.layoutMiddle.setVisibility(layoutMiddleVisibility);
        }
        // rootLayout and spacer both follow isInkStatus and are never shown separately.
        if ((dirtyFlags & 0x2000080L) != 0L) {
            this.rootLayout.setVisibility(isInkStatusVisibility);
            this.spacer.setVisibility(isInkStatusVisibility);
        }
        // A null drawable both clears the image and makes the view GONE. This applies to all six
        // images.
        if ((dirtyFlags & 0x2400000L) != 0L) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageOne, inkImage1);
            this.imageOne.setVisibility(inkImage1Visibility);
        }
        if ((dirtyFlags & 0x2100000L) != 0L) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageTwo, inkImage2);
            this.imageTwo.setVisibility(inkImage2Visibility);
        }
        if ((dirtyFlags & 0x2008000L) != 0L) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageThree, inkImage3);
            this.imageThree.setVisibility(inkImage3Visibility);
        }
        if ((dirtyFlags & 0x2004000L) != 0L) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageFour, inkImage4);
            this.imageFour.setVisibility(inkImage4Visibility);
        }
        if ((dirtyFlags & 0x2000800L) != 0L) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageFive, inkImage5);
            this.imageFive.setVisibility(inkImage5Visibility);
        }
        if ((dirtyFlags & 0x2000020L) != 0L) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imageSix, inkImage6);
            this.imageSix.setVisibility(inkImage6Visibility);
        }
        // bottomBar follows isList alone. A null value hides it.
        if ((dirtyFlags & 0x2040000L) != 0L) {
            this.bottomBar.setVisibility(isListVisibility);
        }
        if ((dirtyFlags & 0x2000004L) != 0L) {
            this.layoutBottom.setVisibility(layoutBottomVisibility);
        }
        // Click listeners are attached only when the full-invalidate bit is set: once from the
        // constructor, and again on each invalidateAll. No per-variable setter reattaches them.
        if ((dirtyFlags & 0x2000000L) != 0L) {
            this.textOne.setOnClickListener(mFirstClickListener);
            this.closingText.setOnClickListener(mSecondClickListener);
            this.hintText.setOnClickListener(mThirdClickListener);
        }
        if ((dirtyFlags & 0x2000200L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textOne, negativeButtonText);
            this.textOne.setVisibility(negativeButtonTextVisibility);
        }
        if ((dirtyFlags & 0x2000040L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTwo, nextButtonText);
            this.textTwo.setVisibility(nextButtonTextVisibility);
        }
        if ((dirtyFlags & 0x2000050L) != 0L) {
            this.buttonBar.setVisibility(hintGroupVisibility);
            this.separator.setVisibility(hintGroupVisibility);
        }
        if ((dirtyFlags & 0x2020000L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.closingText, positiveButtonText);
            this.closingText.setVisibility(positiveButtonTextVisibility);
        }
        if ((dirtyFlags & 0x2020600L) != 0L) {
            this.headerLayout.setVisibility(linkGroupVisibility);
            this.divider.setVisibility(linkGroupVisibility);
        }
        // titleText keeps its place in the layout when previousButtonText is null, because it uses
        // INVISIBLE.
        if ((dirtyFlags & 0x2000010L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, previousButtonText);
            this.titleText.setVisibility(titleTextVisibility);
        }
        // contentScroll follows isProgress alone. A null value hides it.
        if ((dirtyFlags & 0x2010000L) != 0L) {
            this.contentScroll.setVisibility(isProgressVisibility);
        }
        // hintText displays the showWebManualButtonText string as its text and is GONE when that string is null.
        if ((dirtyFlags & 0x2000400L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, showWebManualButtonText);
            this.hintText.setVisibility(showWebManualButtonTextVisibility);
        }
    }
    // callback impls
    @Override
    public final void onClickAt(int callbackArg_0, View callbackArg_1) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;

        // The ids come from the listeners built in the constructor. An id not listed here does
        // nothing.
        switch(callbackArg_0) {
            case 3: {
                // viewModel
                SmartBrariZoViewModel viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A click while viewModel is null is ignored. No command is sent and nothing is stored
                // for later.
                if (viewModelJavaLangObjectNull) {

                    viewModel.sendPrimaryCommand();
                }
                break;
            }
            case 2: {
                // viewModel
                SmartBrariZoViewModel viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.sendSecondaryCommand();
                }
                break;
            }
            case 1: {
                // viewModel
                SmartBrariZoViewModel viewModel = mViewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // Reads the presenter's status text at click time and hands it to
                    // messageData.postValue, so the value is taken fresh on every click.
                    java.lang.String cmdMsg = viewModel.presenter.getStatusText();
                    viewModel.messageData.postValue(cmdMsg);
                }
                break;
            }
        }
    }
}
