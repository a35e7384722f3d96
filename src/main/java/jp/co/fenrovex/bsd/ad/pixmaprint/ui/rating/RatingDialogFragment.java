/*
 * Shows a rating prompt and reports the outcome through the activity-scoped RatingViewModel. The
 * rate action posts showRatingEvent, and the cancel action or the back key posts ratingLaterEvent.
 * Every dismissal then also posts reviewEvent from onDismiss. viewModel is assigned in onCreate,
 * before any click can reach these handlers.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.rating.ui.RatingDialogFirstClickListener;
import app.rating.ui.RatingDialogSecondClickListener;
import app.rating.ui.RatingViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class RatingDialogFragment extends DialogFragment {
    public RatingViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity scope lets the host observe the events posted from this dialog.
        viewModel = new ViewModelProvider(requireActivity()).get(RatingViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Outside taps are ignored, so the back key handler below is the only system way to close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 戻るキーのアップ時のみキャンセルとして処理する
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // Acting only on ACTION_UP runs the handler once per press. Returning true
                    // consumes the key, so the default cancel doesn't also run.
                    dismissAndNotifyCancel();
                    return true;
                }

                // Other keys get the dialog's normal handling.
                return false;
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without a parent because the DialogFragment places the returned view into its
        // dialog itself.
        final View layout = inflater.inflate(R.layout.dialog_rating_original, null);

        TextView rateButton = layout.findViewById(R.id.versionText);
        rateButton.setOnClickListener(new RatingDialogSecondClickListener(this));

        TextView cancelButton = layout.findViewById(R.id.title);
        cancelButton.setOnClickListener(new RatingDialogFirstClickListener(this));

        return layout;
    }

    public void onRateClicked(final View view) {
        dismiss();
        // dismiss() triggers onDismiss, so reviewEvent is posted along with showRatingEvent.
        viewModel.showRatingEvent.postValue(null);
    }

    public void onCancelClicked(final View view) {
        dismissAndNotifyCancel();
    }

    /**
     * Shared by the cancel click and the back key, so both paths post ratingLaterEvent.
     */
    public final void dismissAndNotifyCancel() {
        dismiss();
        viewModel.ratingLaterEvent.postValue(null);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Posted before super, so it fires whichever path closed the dialog.
        viewModel.reviewEvent.postValue(null);
        super.onDismiss(dialog);
    }
}
