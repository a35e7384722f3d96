/*
 * Binds strings, drawables and Boolean flags to the views of one screen layout, and routes taps on
 * three of those views to a view model. Each setter stores its value, sets one bit in dirtyFlags
 * under the object lock, notifies property listeners and requests a rebind. executeBindings later
 * takes and clears the bits, works out text, image and visibility values, and writes only to views
 * whose masks meet the taken bits. invalidateAll runs at the end of construction and sets bit
 * 2^25, which every view-update mask contains, so the first pass writes every view and attaches
 * the click listeners. Clicks reach onClickAt with the id each ClickListener was built with and
 * are forwarded to the current view model; with no view model they do nothing.
 */
package app.brarizo.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.legacy.widget.Space;
import androidx.viewpager2.widget.ViewPager2;

import h.a.a.b.a.c.x.listeners.ClickListener;
import app.velvanex.binding.SmartBrariZoViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * Acts as the click target for its own three ClickListener objects, so every tap on textOne,
 * closingText or hintText ends in onClickAt below.
 */
public class SmartBrariZoBindingImpl extends SmartBrariZoBinding implements ClickListener.ClickAction {

    /**
     * Maps view ids to the slots 30 to 37 of the 38-entry bindings array, for views that
     * mapBindings must find by id.
     */
    @Nullable
    public static final SparseIntArray VIEW_ID_INDEXES;
    /**
     * Slots 0, 2 and 3 are not passed to the superclass, so this class keeps them in its own
     * fields; firstLayout and secondLayout get visibility from isEmptyVisible and isPager.
     */
    @NonNull
    public final ConstraintLayout firstLayout;
    @NonNull
    public final ConstraintLayout outerLayout;
    /**
     * Each listener is created once in the constructor and attached only on a full refresh, since
     * the objects never change afterwards.
     */
    @Nullable
    public final OnClickListener nextClickListener;
    @NonNull
    public final ConstraintLayout secondLayout;
    @Nullable
    public final OnClickListener selectClickListener;
    @Nullable
    public final OnClickListener skipClickListener;
    /**
     * Each setter owns one bit below 2^25, and 2^25 itself means refresh everything. Setters OR
     * bits in, executeBindings copies the word and zeroes it, and both sides hold this object's
     * monitor while doing so.
     */
    public long dirtyFlags;
    /**
     * Only its reset value matters between passes: executeBindings adds branch bits to a local
     * copy and never writes that copy back.
     */
    public long dirtyFlagsExtra;

    static {
        // Filled once per class load; the same map is shared by every instance and handed to
        // mapBindings.
        VIEW_ID_INDEXES = new SparseIntArray();
        VIEW_ID_INDEXES.put(R.id.scroll_body, 30);
        VIEW_ID_INDEXES.put(R.id.image_one, 31);
        VIEW_ID_INDEXES.put(R.id.hint_text, 32);
        VIEW_ID_INDEXES.put(R.id.textTwo, 33);
        VIEW_ID_INDEXES.put(R.id.content_scroll, 34);
        VIEW_ID_INDEXES.put(R.id.title_text, 35);
        VIEW_ID_INDEXES.put(R.id.divider, 36);
        VIEW_ID_INDEXES.put(R.id.header_layout, 37);
    }

    /**
     * Public entry point used by the layout inflater: it resolves the views first, then delegates
     * to the private constructor with the filled array.
     */
    public SmartBrariZoBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // 38 is the total slot count; the null argument means the layout has no included
        // sub-layouts to resolve.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 38, null, VIEW_ID_INDEXES));
    }

    /**
     * Order matters here: the superclass must receive the views before tags are cleared, listeners
     * built and invalidateAll called.
     */
    private SmartBrariZoBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] bindings) {
        // The array index of each argument must line up with the superclass constructor's
        // parameter order; a wrong index gives a ClassCastException or binds the wrong view.
        super(dataBindingComponent, view, 0, (TextView) bindings[11], (TextView) bindings[12], (TextView) bindings[13], (TextView) bindings[14], (TextView) bindings[15], (TextView) bindings[16], (ScrollView) bindings[22], (TextView) bindings[32], (FrameLayout) bindings[1], (ImageView) bindings[31], (ConstraintLayout) bindings[4], (Space) bindings[17], (ImageView) bindings[5], (ImageView) bindings[6], (ImageView) bindings[7], (ImageView) bindings[8], (ImageView) bindings[9], (ImageView) bindings[10], (TextView) bindings[33], (ListView) bindings[34], (RelativeLayout) bindings[23], (TextView) bindings[29], (TextView) bindings[21], (LinearLayout) bindings[19], (View) bindings[18], (TextView) bindings[28], (LinearLayout) bindings[26], (View) bindings[25], (TextView) bindings[20], (TextView) bindings[36], (ScrollView) bindings[24], (ImageView) bindings[35], (TextView) bindings[37], (TextView) bindings[27], (ViewPager2) bindings[30]);
        // All bits set, so the binding reports pending work from the start; invalidateAll at the
        // end narrows this to the single full-refresh bit 2^25.
        this.dirtyFlags = -1;
        this.dirtyFlagsExtra = -1;
        // Clears the tag each view carried in the inflated layout now that mapBindings has placed
        // it in the array, so the view's tag slot is free again.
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
        // Slot 0 is the root view of the layout.
        outerLayout = (ConstraintLayout) bindings[0];
        outerLayout.setTag(null);
        firstLayout = (ConstraintLayout) bindings[2];
        firstLayout.setTag(null);
        secondLayout = (ConstraintLayout) bindings[3];
        secondLayout.setTag(null);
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
        // Links the root view to this binding so the binding can be looked up from the view later.
        setRootTag(view);
        // The numbers 1, 2 and 3 are the ids passed back to onClickAt; swapping them would swap
        // which view model action each view triggers.
        nextClickListener = new ClickListener(this, 2);
        skipClickListener = new ClickListener(this, 3);
        selectClickListener = new ClickListener(this, 1);
        // Must come last, after the listener fields are assigned, because the first pass attaches
        // those listeners to their views.
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable SmartBrariZoViewModel viewModel) {
        this.mViewModel = viewModel;
        // Bit 2^24. The viewModel is read only at click time in onClickAt, not in executeBindings.
        synchronized (this) {
            this.dirtyFlags |= 16777216L;
        }
        // 31 is the same id that setVariable maps to setViewModel.
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    /**
     * Each ClickListener calls back with the id it was built with: 1 for hintText, 2 for
     * closingText and 3 for textOne, going by the wiring in executeBindings. Any other id does
     * nothing. mViewModel is read at click time, so a model set after the listeners were attached
     * is still used.
     */
    @Override
    public final void onClickAt(int sourceId, View view) {
        // Id 1 comes from selectClickListener, attached to hintText.
        if (sourceId == 1) {
            SmartBrariZoViewModel viewModel = this.mViewModel;
            boolean viewModelNotNull = false;
            if (viewModel != null) {
                viewModelNotNull = true;
            }
            if (viewModelNotNull) {
                // Reads the presenter's status text and posts it to messageData. postValue
                // delivers it asynchronously on the main thread.
                String text = viewModel.presenter.getStatusText();
                viewModel.messageData.postValue(text);
            }
        } else if (sourceId == 2) {
            // Id 2 comes from nextClickListener, attached to closingText.
            SmartBrariZoViewModel viewModel = this.mViewModel;
            boolean viewModelNotNull = false;
            if (viewModel != null) {
                viewModelNotNull = true;
            }
            if (viewModelNotNull) {
                viewModel.sendSecondaryCommand();
            }
        } else if (sourceId == 3) {
            // Id 3 comes from skipClickListener, attached to textOne.
            SmartBrariZoViewModel viewModel = this.mViewModel;
            boolean viewModelNotNull = false;
            if (viewModel != null) {
                viewModelNotNull = true;
            }
            if (viewModelNotNull) {
                viewModel.sendPrimaryCommand();
            }
        }
    }

    @Override
    public void setHandler(@Nullable SmartBrariZoFragment handler) {
    }

    @Override
    public void setInkImage1(@Nullable Drawable inkImage1) {
        this.mInkImage1 = inkImage1;
        synchronized (this) {
            // Bit 4194304 = 2^22. The inkImage1 mask 37748736 is 2^25 + 2^22.
            this.dirtyFlags |= 4194304L;
        }
        // Each setter notifies with the id that setVariable also uses for it; here 4.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setInkImage2(@Nullable Drawable inkImage2) {
        this.mInkImage2 = inkImage2;
        synchronized (this) {
            // Bit 2^20 appears only in mask 34603008 = 2^25 + 2^20, so this change rewrites
            // imageTwo and nothing else.
            this.dirtyFlags |= 1048576L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setInkImage3(@Nullable Drawable inkImage3) {
        this.mInkImage3 = inkImage3;
        synchronized (this) {
            // Bit 2^15; mask 33587200 = 2^25 + 2^15 makes only imageThree react.
            this.dirtyFlags |= 32768L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setInkImage4(@Nullable Drawable inkImage4) {
        this.mInkImage4 = inkImage4;
        synchronized (this) {
            // Bit 2^14; only imageFour's mask 33570816 contains it.
            this.dirtyFlags |= 16384L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setInkImage5(@Nullable Drawable inkImage5) {
        this.mInkImage5 = inkImage5;
        synchronized (this) {
            // Bit 2^11; only imageFive's mask 33556480 contains it.
            this.dirtyFlags |= 2048L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public void setInkImage6(@Nullable Drawable inkImage6) {
        this.mInkImage6 = inkImage6;
        synchronized (this) {
            // Bit 2^5; only imageSix's mask 33554464 contains it.
            this.dirtyFlags |= 32L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }


    @Override
    public void setHeading(@Nullable String heading) {
        this.mHeading = heading;
        synchronized (this) {
            // Bit 2^21; mask 35651584 sends heading to stepOneText as text and decides its
            // visibility.
            this.dirtyFlags |= 2097152L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setSubheading(@Nullable String subheading) {
        this.mSubheading = subheading;
        synchronized (this) {
            // Bit 2^23; mask 41943040 drives stepTwoText from subheading.
            this.dirtyFlags |= 8388608L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setInkText3(@Nullable String inkText3) {
        this.mInkText3 = inkText3;
        synchronized (this) {
            // Bit 2^0; mask 33554433 drives stepThreeText.
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setInkText4(@Nullable String inkText4) {
        this.mInkText4 = inkText4;
        synchronized (this) {
            // Bit 2^3; mask 33554440 drives stepFourText.
            this.dirtyFlags |= 8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setButtonLabel(@Nullable String buttonLabel) {
        this.mButtonLabel = buttonLabel;
        synchronized (this) {
            // Bit 2^8; mask 33554688 drives stepFiveText from buttonLabel.
            this.dirtyFlags |= 256L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setActionLabel(@Nullable String actionLabel) {
        this.mActionLabel = actionLabel;
        synchronized (this) {
            // Bit 2^13; mask 33562624 drives stepSixText from actionLabel.
            this.dirtyFlags |= 8192L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setIsEmptyVisible(@Nullable Boolean isEmptyVisible) {
        this.mIsEmptyVisible = isEmptyVisible;
        synchronized (this) {
            // Bit 2^1 drives frameContainer and firstLayout together, always in opposite states.
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setIsInkStatus(@Nullable Boolean isInkStatus) {
        this.mIsInkStatus = isInkStatus;
        synchronized (this) {
            // Bit 2^7 drives rootLayout and spacer, which always share one visibility.
            this.dirtyFlags |= 128L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setIsList(@Nullable Boolean isList) {
        this.mIsList = isList;
        synchronized (this) {
            // Bit 2^18 reaches bottomBar directly and scrollBody through the combined mask
            // 33882116.
            this.dirtyFlags |= 262144L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    public void setIsPager(@Nullable Boolean isPager) {
        this.mIsPager = isPager;
        synchronized (this) {
            // Bit 2^2 reaches secondLayout directly and scrollBody through mask 33882116, but not
            // bottomBar, whose mask 33816576 leaves it out.
            this.dirtyFlags |= 4L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    public void setIsProgress(@Nullable Boolean isProgress) {
        this.mIsProgress = isProgress;
        synchronized (this) {
            // Bit 2^16 reaches contentScroll (mask 33619968) and the scrollBody chain (mask
            // 33882116).
            this.dirtyFlags |= 65536L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setMainStatus(@Nullable String mainStatus) {
        this.mMainStatus = mainStatus;
    }

    @Override
    public void setNegativeButtonText(@Nullable String negativeButtonText) {
        this.mNegativeButtonText = negativeButtonText;
        synchronized (this) {
            // Bit 2^9 reaches textOne and also the headerLayout/divider group, whose mask 33687040
            // includes it.
            this.dirtyFlags |= 512L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public void setNextButtonText(@Nullable String nextButtonText) {
        this.mNextButtonText = nextButtonText;
        synchronized (this) {
            // Bit 2^6 reaches textTwo and the buttonBar/separator pair through mask 33554512.
            this.dirtyFlags |= 64L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    public void setPositiveButtonText(@Nullable String positiveButtonText) {
        this.mPositiveButtonText = positiveButtonText;
        synchronized (this) {
            // Bit 2^17 reaches closingText (mask 33685504) and the headerLayout/divider group.
            this.dirtyFlags |= 131072L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }

    @Override
    public void setPreviousButtonText(@Nullable String previousButtonText) {
        this.mPreviousButtonText = previousButtonText;
        synchronized (this) {
            // Bit 2^4 reaches titleText (mask 33554448) and the buttonBar/separator pair.
            this.dirtyFlags |= 16L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void setShowWebManualButtonText(@Nullable String showWebManualButtonText) {
        this.mShowWebManualButtonText = showWebManualButtonText;
        synchronized (this) {
            // Bit 2^10 reaches hintText (mask 33555456) and the headerLayout/divider group.
            this.dirtyFlags |= 1024L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Works in two phases: first derive values for every block whose mask meets the snapshot, then
     * write the views under the same masks. Each derived visibility is applied only under the mask
     * that computed it, so the default 0 (View.VISIBLE) set on the locals never reaches a view by
     * accident.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        long dirtyFlagsExtra;
        // Taking and zeroing both words under the lock means a setter that runs during this pass
        // leaves its bit in the fields, and a later pass picks it up.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
            dirtyFlagsExtra = this.dirtyFlagsExtra;
            this.dirtyFlagsExtra = 0;
        }
        // The values are copied after the snapshot. A setter stores its field before it sets its
        // bit, so a bit seen in the snapshot always comes with its new value, and a value stored
        // later carries a bit that the next pass handles; no value is missed.
        String inkText3 = this.mInkText3;
        Boolean isEmptyVisible = this.mIsEmptyVisible;
        Boolean isPager = this.mIsPager;
        String inkText4 = this.mInkText4;
        String previousButtonText = this.mPreviousButtonText;
        Drawable inkImage6 = this.mInkImage6;
        String nextButtonText = this.mNextButtonText;
        Boolean isInkStatus = this.mIsInkStatus;
        String buttonLabel = this.mButtonLabel;
        String negativeButtonText = this.mNegativeButtonText;
        String showWebManualButtonText = this.mShowWebManualButtonText;
        Drawable inkImage5 = this.mInkImage5;
        String actionLabel = this.mActionLabel;
        Drawable inkImage4 = this.mInkImage4;
        Drawable inkImage3 = this.mInkImage3;
        Boolean isProgress = this.mIsProgress;
        String positiveButtonText = this.mPositiveButtonText;
        Boolean isList = this.mIsList;
        Drawable inkImage2 = this.mInkImage2;
        String heading = this.mHeading;
        Drawable inkImage1 = this.mInkImage1;
        String subheading = this.mSubheading;
        int inkText3Visibility = 0;
        int frameVisibility = 0;
        int firstLayoutVisibility = 0;
        int secondLayoutVisibility = 0;
        int inkText4Visibility = 0;
        boolean previousButtonTextIsNull = false;
        int titleVisibility = 0;
        int inkImage6Visibility = 0;
        boolean nextButtonTextIsNull = false;
        int nextButtonTextVisibility = 0;
        int secondaryVisibility = 0;
        int buttonLabelVisibility = 0;
        boolean negativeButtonTextIsNull = false;
        int negativeButtonTextVisibility = 0;
        boolean showWebManualButtonTextIsNull = false;
        int showWebManualButtonTextVisibility = 0;
        int inkImage5Visibility = 0;
        int actionLabelVisibility = 0;
        int inkImage4Visibility = 0;
        int inkImage3Visibility = 0;
        int footerVisibility = 0;
        boolean positiveButtonTextIsNull = false;
        int positiveButtonTextVisibility = 0;
        boolean tertiaryHidden = false;
        int tertiaryVisibility = 0;
        int inkImage2Visibility = 0;
        int headingVisibility = 0;
        int inkImage1Visibility = 0;
        int subheadingVisibility = 0;
        boolean hintHidden = false;
        int buttonBarVisibility = 0;
        boolean tertiaryAndHintHidden = false;
        boolean noLinkNoNegativeButtonText = false;
        boolean footerHidden = false;
        int headerVisibility = 0;
        int scrollBodyVisibility = 0;
        // Bits above the variable flags record which branch each test took, so that
        // values depending on several variables are only evaluated when needed.
        if ((dirtyFlags & 33554433) != 0) {
            // Only null hides stepThreeText; the branch bit 2^33 or 2^32 records which case held.
            boolean hasInkText3 = inkText3 != null;
            if (hasInkText3) {
                dirtyFlags |= 8589934592L;
            } else {
                dirtyFlags |= 4294967296L;
            }
            inkText3Visibility = hasInkText3 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33554434) != 0) {
            // safeUnbox turns a null Boolean into false, so with isEmptyVisible unset firstLayout
            // shows and frameContainer stays GONE.
            boolean primary = safeUnbox(isEmptyVisible);
            if (primary) {
                dirtyFlags |= 137438953472L | 8796093022208L;
            } else {
                dirtyFlags |= 68719476736L | 4398046511104L;
            }
            frameVisibility = primary ? View.VISIBLE : View.GONE;
            firstLayoutVisibility = primary ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 33554436) != 0) {
            // Also evaluated in the isList chain below when isPager itself is not dirty; this read
            // serves only secondLayout.
            boolean hint = safeUnbox(isPager);
            if (hint) {
                dirtyFlags |= 9007199254740992L;
            } else {
                dirtyFlags |= 4503599627370496L;
            }
            secondLayoutVisibility = hint ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33554440) != 0) {
            boolean hasInkText4 = inkText4 != null;
            if (hasInkText4) {
                dirtyFlagsExtra |= 2048;
            } else {
                dirtyFlagsExtra |= 1024;
            }
            inkText4Visibility = hasInkText4 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33554512) != 0) {
            // Computed when either previousButtonText or nextButtonText is dirty, because the
            // buttonBar rule further down needs it in both cases.
            previousButtonTextIsNull = previousButtonText == null;
            if (previousButtonTextIsNull) {
                dirtyFlags |= 549755813888L;
            } else {
                dirtyFlags |= 274877906944L;
            }
            // Narrower mask (previousButtonText or everything only): a nextButtonText change alone reaches the
            // outer block but leaves titleText untouched.
            if ((dirtyFlags & 33554448) != 0) {
                if (previousButtonTextIsNull) {
                    dirtyFlags |= Long.MIN_VALUE;
                } else {
                    dirtyFlags |= 4611686018427387904L;
                }
                // A null previousButtonText makes titleText INVISIBLE (4) rather than GONE (8), so it keeps
                // its space in the layout.
                titleVisibility = previousButtonTextIsNull ? View.INVISIBLE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 33554464) != 0) {
            boolean hasInkImage6 = inkImage6 != null;
            if (hasInkImage6) {
                dirtyFlagsExtra |= 8388608;
            } else {
                dirtyFlagsExtra |= 4194304;
            }
            inkImage6Visibility = hasInkImage6 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33554496) != 0) {
            // Runs only for a nextButtonText change or a full refresh; for a previousButtonText
            // change alone the value is filled in later, when previousButtonText is null.
            nextButtonTextIsNull = nextButtonText == null;
            if (nextButtonTextIsNull) {
                dirtyFlags |= 36028797018963968L;
            } else {
                dirtyFlags |= 18014398509481984L;
            }
            // Like titleText, textTwo becomes INVISIBLE (4) when nextButtonText is null, not GONE.
            nextButtonTextVisibility = nextButtonTextIsNull ? View.INVISIBLE : View.VISIBLE;
        }
        if ((dirtyFlags & 33554560) != 0) {
            // A null isInkStatus unboxes to false and hides both rootLayout and spacer.
            boolean secondary = safeUnbox(isInkStatus);
            if (secondary) {
                dirtyFlagsExtra |= 8192;
            } else {
                dirtyFlagsExtra |= 4096;
            }
            secondaryVisibility = secondary ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33554688) != 0) {
            boolean hasButtonLabel = buttonLabel != null;
            if (hasButtonLabel) {
                dirtyFlags |= 576460752303423488L;
            } else {
                dirtyFlags |= 288230376151711744L;
            }
            buttonLabelVisibility = hasButtonLabel ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33554944) != 0) {
            // Unlike titleText and textTwo, a null negativeButtonText makes textOne GONE, so it
            // frees its space.
            negativeButtonTextIsNull = negativeButtonText == null;
            if (negativeButtonTextIsNull) {
                dirtyFlagsExtra |= 32;
            } else {
                dirtyFlagsExtra |= 16;
            }
            negativeButtonTextVisibility = negativeButtonTextIsNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 33555456) != 0) {
            // Also needed by the header rule; when only positive or negative text changed, it is
            // reread later instead.
            showWebManualButtonTextIsNull = showWebManualButtonText == null;
            if (showWebManualButtonTextIsNull) {
                dirtyFlags |= 140737488355328L;
            } else {
                dirtyFlags |= 70368744177664L;
            }
            showWebManualButtonTextVisibility = showWebManualButtonTextIsNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 33556480) != 0) {
            boolean hasInkImage5 = inkImage5 != null;
            if (hasInkImage5) {
                dirtyFlags |= 35184372088832L;
            } else {
                dirtyFlags |= 17592186044416L;
            }
            inkImage5Visibility = hasInkImage5 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33562624) != 0) {
            boolean hasActionLabel = actionLabel != null;
            if (hasActionLabel) {
                dirtyFlagsExtra |= 524288;
            } else {
                dirtyFlagsExtra |= 262144;
            }
            actionLabelVisibility = hasActionLabel ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33570816) != 0) {
            boolean hasInkImage4 = inkImage4 != null;
            if (hasInkImage4) {
                dirtyFlagsExtra |= 131072;
            } else {
                dirtyFlagsExtra |= 65536;
            }
            inkImage4Visibility = hasInkImage4 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33587200) != 0) {
            boolean hasInkImage3 = inkImage3 != null;
            if (hasInkImage3) {
                dirtyFlags |= 144115188075855872L;
            } else {
                dirtyFlags |= 72057594037927936L;
            }
            inkImage3Visibility = hasInkImage3 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33619968) != 0) {
            // isProgress true shows contentScroll; its negation also feeds the scrollBody rule.
            boolean footer = safeUnbox(isProgress);
            if (footer) {
                dirtyFlags |= 562949953421312L;
            } else {
                dirtyFlags |= 281474976710656L;
            }
            footerVisibility = footer ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 33687040) != 0) {
            // Evaluated when any of the three header texts is dirty, since the header rule starts
            // from this value. Branch bit 32768 in dirtyFlagsExtra marks the null case.
            positiveButtonTextIsNull = positiveButtonText == null;
            if (positiveButtonTextIsNull) {
                dirtyFlagsExtra |= 32768;
            } else {
                dirtyFlagsExtra |= 16384;
            }
            // Mask 33685504 limits closingText updates to a positiveButtonText change or a full refresh. The
            // outer test also fires for negativeButtonText and showWebManualButtonText.
            if ((dirtyFlags & 33685504) != 0) {
                if (positiveButtonTextIsNull) {
                    dirtyFlagsExtra |= 2097152;
                } else {
                    dirtyFlagsExtra |= 1048576;
                }
                positiveButtonTextVisibility = positiveButtonTextIsNull ? View.GONE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 33882116) != 0) {
            // Unboxed whenever isList, isPager or isProgress is dirty, because tertiaryHidden
            // opens the scrollBody chain even when isList itself did not change.
            boolean tertiary = safeUnbox(isList);
            // Mask 33816576 = 2^25 + 262144: bottomBar visibility is recomputed only for a
            // isList change or a full refresh, not for isPager or isProgress.
            if ((dirtyFlags & 33816576) != 0) {
                if (tertiary) {
                    dirtyFlags |= 2147483648L;
                } else {
                    dirtyFlags |= 1073741824L;
                }
                tertiaryVisibility = tertiary ? View.VISIBLE : View.GONE;
            }
            // When true, bit 2^41 is set, which lets the block below read isPager; when isList is
            // true the chain stops here and scrollBody ends GONE.
            tertiaryHidden = !tertiary;
            if (tertiaryHidden) {
                dirtyFlags |= 2199023255552L;
            } else {
                dirtyFlags |= 1099511627776L;
            }
        }
        if ((dirtyFlags & 34603008) != 0) {
            // Only null hides imageTwo; the drawable goes through ImageViewBindingAdapter in the
            // write phase.
            boolean hasInkImage2 = inkImage2 != null;
            if (hasInkImage2) {
                dirtyFlagsExtra |= 512;
            } else {
                dirtyFlagsExtra |= 256;
            }
            inkImage2Visibility = hasInkImage2 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 35651584) != 0) {
            // A null heading hides stepOneText.
            boolean hasHeading = heading != null;
            if (hasHeading) {
                dirtyFlagsExtra |= 8;
            } else {
                dirtyFlagsExtra |= 4;
            }
            headingVisibility = hasHeading ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 37748736) != 0) {
            // A null inkImage1 hides imageOne.
            boolean hasInkImage1 = inkImage1 != null;
            if (hasInkImage1) {
                dirtyFlags |= 536870912L;
            } else {
                dirtyFlags |= 268435456L;
            }
            inkImage1Visibility = hasInkImage1 ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 41943040) != 0) {
            // A null subheading hides stepTwoText.
            boolean hasSubheading = subheading != null;
            if (hasSubheading) {
                dirtyFlags |= 2305843009213693952L;
            } else {
                dirtyFlags |= 1152921504606846976L;
            }
            subheadingVisibility = hasSubheading ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 2199023255552L) != 0) {
            // Needed because the isPager block above runs only when isPager is dirty; for an
            // isList or isProgress change alone, hint would otherwise stay at its default.
            boolean hint = safeUnbox(isPager);
            // Repeats the branch bits of the earlier isPager block, but only when isPager is
            // dirty, so both paths leave the same marks.
            if ((dirtyFlags & 33554436) != 0) {
                if (hint) {
                    dirtyFlags |= 9007199254740992L;
                } else {
                    dirtyFlags |= 4503599627370496L;
                }
            }
            // Combined with tertiaryHidden below; both must be true before isProgress is
            // consulted.
            hintHidden = !hint;
        }
        // nextButtonTextIsNull is re-read here only when previousButtonText is null, because buttonBar's rule
        // below needs both values only in that case.
        if ((dirtyFlags & 549755813888L) != 0) {
            nextButtonTextIsNull = nextButtonText == null;
            if ((dirtyFlags & 33554496) != 0) {
                if (nextButtonTextIsNull) {
                    dirtyFlags |= 36028797018963968L;
                } else {
                    dirtyFlags |= 18014398509481984L;
                }
            }
        }
        // negativeButtonTextIsNull is needed for the header rule only when positiveButtonText is null (dirtyFlagsExtra bit
        // 32768), so it is evaluated lazily here.
        if ((dirtyFlagsExtra & 32768) != 0) {
            negativeButtonTextIsNull = negativeButtonText == null;
            if ((dirtyFlags & 33554944) != 0) {
                if (negativeButtonTextIsNull) {
                    dirtyFlagsExtra |= 32;
                } else {
                    dirtyFlagsExtra |= 16;
                }
            }
        }
        // buttonBar and separator are GONE only when both previousButtonText and nextButtonText are null. If
        // either has text, they stay VISIBLE.
        if ((dirtyFlags & 33554512) != 0) {
            boolean noPreviousButtonTextNoFooter = previousButtonTextIsNull && nextButtonTextIsNull;
            if (noPreviousButtonTextNoFooter) {
                dirtyFlags |= 34359738368L;
            } else {
                dirtyFlags |= 17179869184L;
            }
            buttonBarVisibility = noPreviousButtonTextNoFooter ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 33882116) != 0) {
            // When true, bit 128 in dirtyFlagsExtra is set, which lets isProgress be unboxed
            // below. Example: isList false and isPager null give true.
            tertiaryAndHintHidden = tertiaryHidden && hintHidden;
            if (tertiaryAndHintHidden) {
                dirtyFlagsExtra |= 128;
            } else {
                dirtyFlagsExtra |= 64;
            }
        }
        if ((dirtyFlags & 33687040) != 0) {
            // True only when positive and negative text are both null; it then sets bit 2^51,
            // which triggers a fresh showWebManualButtonText check below.
            noLinkNoNegativeButtonText = positiveButtonTextIsNull && negativeButtonTextIsNull;
            if (noLinkNoNegativeButtonText) {
                dirtyFlags |= 2251799813685248L;
            } else {
                dirtyFlags |= 1125899906842624L;
            }
        }
        if ((dirtyFlags & 2251799813685248L) != 0) {
            // Example: positiveButtonText and showWebManualButtonText already null, then
            // negativeButtonText set to null. The showWebManualButtonText block did not run, so
            // this reread is what turns the header GONE.
            showWebManualButtonTextIsNull = showWebManualButtonText == null;
            if ((dirtyFlags & 33555456) != 0) {
                if (showWebManualButtonTextIsNull) {
                    dirtyFlags |= 140737488355328L;
                } else {
                    dirtyFlags |= 70368744177664L;
                }
            }
        }
        // isProgress is unboxed again only when both tertiary and hint are hidden (dirtyFlagsExtra bit 128).
        // Otherwise footerHidden stays false.
        if ((dirtyFlagsExtra & 128) != 0) {
            // Needed when isList or isPager changed but isProgress did not, since the isProgress
            // block above then skipped.
            boolean footer = safeUnbox(isProgress);
            if ((dirtyFlags & 33619968) != 0) {
                if (footer) {
                    dirtyFlags |= 562949953421312L;
                } else {
                    dirtyFlags |= 281474976710656L;
                }
            }
            footerHidden = !footer;
        }
        // headerLayout and divider are GONE only when positiveButtonText, negativeButtonText and showWebManualButtonText are all
        // null. Mask 33687040 covers those three flags plus the full-refresh bit.
        if ((dirtyFlags & 33687040) != 0) {
            headerVisibility = noLinkNoNegativeButtonText && showWebManualButtonTextIsNull ? View.GONE : View.VISIBLE;
        }
        // scrollBody is VISIBLE only when isList, isPager and isProgress are all false or
        // null. Any of them true makes it GONE.
        if ((dirtyFlags & 33882116) != 0) {
            // Example: isList false, isPager null, isProgress true give tertiaryAndHintHidden true
            // and footerHidden false, so scrollBody goes GONE while contentScroll shows.
            boolean allHidden = tertiaryAndHintHidden && footerHidden;
            if (allHidden) {
                dirtyFlags |= 134217728L;
            } else {
                dirtyFlags |= 67108864L;
            }
            scrollBodyVisibility = allHidden ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 35651584) != 0) {
            // Text and visibility are written together, so a null heading both clears the text and
            // hides the view.
            TextViewBindingAdapter.setText(this.stepOneText, heading);
            this.stepOneText.setVisibility(headingVisibility);
        }
        if ((dirtyFlags & 41943040) != 0) {
            TextViewBindingAdapter.setText(this.stepTwoText, subheading);
            this.stepTwoText.setVisibility(subheadingVisibility);
        }
        if ((dirtyFlags & 33554433) != 0) {
            TextViewBindingAdapter.setText(this.stepThreeText, inkText3);
            this.stepThreeText.setVisibility(inkText3Visibility);
        }
        if ((dirtyFlags & 33554440) != 0) {
            TextViewBindingAdapter.setText(this.stepFourText, inkText4);
            this.stepFourText.setVisibility(inkText4Visibility);
        }
        if ((dirtyFlags & 33554688) != 0) {
            TextViewBindingAdapter.setText(this.stepFiveText, buttonLabel);
            this.stepFiveText.setVisibility(buttonLabelVisibility);
        }
        if ((dirtyFlags & 33562624) != 0) {
            TextViewBindingAdapter.setText(this.stepSixText, actionLabel);
            this.stepSixText.setVisibility(actionLabelVisibility);
        }
        if ((dirtyFlags & 33882116) != 0) {
            // The mask includes all three flags, so scrollBody is rewritten when any one of
            // isList, isPager or isProgress changes.
            this.scrollBody.setVisibility(scrollBodyVisibility);
        }
        if ((dirtyFlags & 33554434) != 0) {
            // Both are written in one block so the two views never show at the same time after a
            // pass.
            this.frameContainer.setVisibility(frameVisibility);
            this.firstLayout.setVisibility(firstLayoutVisibility);
        }
        if ((dirtyFlags & 33554560) != 0) {
            // rootLayout and spacer share one visibility, driven by isInkStatus.
            this.rootLayout.setVisibility(secondaryVisibility);
            this.spacer.setVisibility(secondaryVisibility);
        }
        if ((dirtyFlags & 37748736) != 0) {
            // Only null hides imageOne; any drawable shows it.
            ImageViewBindingAdapter.setImageDrawable(this.imageOne, inkImage1);
            this.imageOne.setVisibility(inkImage1Visibility);
        }
        if ((dirtyFlags & 34603008) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imageTwo, inkImage2);
            this.imageTwo.setVisibility(inkImage2Visibility);
        }
        if ((dirtyFlags & 33587200) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imageThree, inkImage3);
            this.imageThree.setVisibility(inkImage3Visibility);
        }
        if ((dirtyFlags & 33570816) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imageFour, inkImage4);
            this.imageFour.setVisibility(inkImage4Visibility);
        }
        if ((dirtyFlags & 33556480) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imageFive, inkImage5);
            this.imageFive.setVisibility(inkImage5Visibility);
        }
        if ((dirtyFlags & 33554464) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.imageSix, inkImage6);
            this.imageSix.setVisibility(inkImage6Visibility);
        }
        if ((dirtyFlags & 33816576) != 0) {
            // Mask 33816576 holds only isList and the full-refresh bit; isPager or isProgress
            // changes leave bottomBar alone.
            this.bottomBar.setVisibility(tertiaryVisibility);
        }
        if ((dirtyFlags & 33554436) != 0) {
            // secondLayout shows only when isPager is true; null or false hides it.
            this.secondLayout.setVisibility(secondLayoutVisibility);
        }
        if ((dirtyFlags & 33554432) != 0) {
            // Runs only on a full refresh, since mask 33554432 is the refresh bit alone. textOne
            // then triggers sendPrimaryCommand, closingText sendSecondaryCommand, and hintText
            // posts the status text.
            this.textOne.setOnClickListener(this.skipClickListener);
            this.closingText.setOnClickListener(this.nextClickListener);
            this.hintText.setOnClickListener(this.selectClickListener);
        }
        if ((dirtyFlags & 33554944) != 0) {
            TextViewBindingAdapter.setText(this.textOne, negativeButtonText);
            this.textOne.setVisibility(negativeButtonTextVisibility);
        }
        if ((dirtyFlags & 33554496) != 0) {
            // textTwo goes INVISIBLE rather than GONE when nextButtonText is null.
            TextViewBindingAdapter.setText(this.textTwo, nextButtonText);
            this.textTwo.setVisibility(nextButtonTextVisibility);
        }
        if ((dirtyFlags & 33554512) != 0) {
            // The same value goes to both views, so separator always matches buttonBar.
            this.buttonBar.setVisibility(buttonBarVisibility);
            this.separator.setVisibility(buttonBarVisibility);
        }
        if ((dirtyFlags & 33685504) != 0) {
            // A null positiveButtonText makes closingText GONE, which also leaves its click
            // listener unreachable until text returns.
            TextViewBindingAdapter.setText(this.closingText, positiveButtonText);
            this.closingText.setVisibility(positiveButtonTextVisibility);
        }
        if ((dirtyFlags & 33687040) != 0) {
            // Both views share headerVisibility, so divider follows headerLayout exactly.
            this.headerLayout.setVisibility(headerVisibility);
            this.divider.setVisibility(headerVisibility);
        }
        if ((dirtyFlags & 33554448) != 0) {
            // titleText is written only under mask 33554448; a nextButtonText change never touches
            // it.
            TextViewBindingAdapter.setText(this.titleText, previousButtonText);
            this.titleText.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 33619968) != 0) {
            // Follows isProgress alone; true shows contentScroll, false or null hides it.
            this.contentScroll.setVisibility(footerVisibility);
        }
        if ((dirtyFlags & 33555456) != 0) {
            // hintText shows only when showWebManualButtonText is non-null; being hidden also
            // makes its click listener unreachable.
            TextViewBindingAdapter.setText(this.hintText, showWebManualButtonText);
            this.hintText.setVisibility(showWebManualButtonTextVisibility);
        }
    }

    /**
     * Reports whether a pass is still owed: true after any setter that sets a bit or after
     * invalidateAll, false once executeBindings has zeroed both words.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads both words under the same lock the setters and executeBindings use, so it
            // never sees a half-cleared state.
            if (this.dirtyFlags != 0 || this.dirtyFlagsExtra != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Replaces rather than ORs: the old per-variable bits are dropped because 2^25 alone already
     * opens every view-update block.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 2^25, the bit that every view-update mask in executeBindings contains.
            this.dirtyFlags = 33554432L;
            this.dirtyFlagsExtra = 0L;
        }
        // Schedules a pass instead of running one now, so several setter calls before the next
        // frame share one executeBindings.
        requestRebind();
    }

    /**
     * Returns false because the constructor passes 0 observed fields to the superclass, so no
     * field change ever needs handling here.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Dispatches a generic variable id to the typed setter that notifies with that same id. It
     * returns true for a known id and false otherwise; a value of the wrong type throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (12 == variableId) {
            setInkText3((String) variable);
        } else if (16 == variableId) {
            setIsEmptyVisible((Boolean) variable);
        } else if (20 == variableId) {
            setIsPager((Boolean) variable);
        } else if (13 == variableId) {
            setInkText4((String) variable);
        } else if (29 == variableId) {
            setPreviousButtonText((String) variable);
        } else if (9 == variableId) {
            setInkImage6((Drawable) variable);
        } else if (25 == variableId) {
            setNextButtonText((String) variable);
        } else if (17 == variableId) {
            setIsInkStatus((Boolean) variable);
        } else if (14 == variableId) {
            setButtonLabel((String) variable);
        } else if (24 == variableId) {
            setNegativeButtonText((String) variable);
        } else if (30 == variableId) {
            setShowWebManualButtonText((String) variable);
        } else if (8 == variableId) {
            setInkImage5((Drawable) variable);
        } else if (3 == variableId) {
            setHandler((SmartBrariZoFragment) variable);
        } else if (15 == variableId) {
            setActionLabel((String) variable);
        } else if (7 == variableId) {
            setInkImage4((Drawable) variable);
        } else if (6 == variableId) {
            setInkImage3((Drawable) variable);
        } else if (21 == variableId) {
            setIsProgress((Boolean) variable);
        } else if (28 == variableId) {
            setPositiveButtonText((String) variable);
        } else if (18 == variableId) {
            setIsList((Boolean) variable);
        } else if (23 == variableId) {
            setMainStatus((String) variable);
        } else if (5 == variableId) {
            setInkImage2((Drawable) variable);
        } else if (10 == variableId) {
            setHeading((String) variable);
        } else if (4 == variableId) {
            setInkImage1((Drawable) variable);
        } else if (11 == variableId) {
            setSubheading((String) variable);
        } else if (31 != variableId) {
            return false;
        } else {
            setViewModel((SmartBrariZoViewModel) variable);
        }
        return true;
    }
}
