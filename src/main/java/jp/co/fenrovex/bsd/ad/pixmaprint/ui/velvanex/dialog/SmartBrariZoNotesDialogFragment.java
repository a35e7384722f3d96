/*
 * Builds a non-cancelable notes dialog from the SectionInfo currently held by the activity-scoped
 * GuideContentViewModel: an optional title, up to ten rows each with an optional name and icon,
 * and one positive button labeled with the section's key. The value is read once at creation, so
 * later LiveData changes do not update an open dialog. The button's listener is constructed with
 * this fragment, whose onPositiveButtonClick dismisses the dialog. Any exception while building,
 * including a missing SectionInfo, ends in dismissing and returning the default dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.velvanex.binding.GuideContentViewModel;
import app.brarizo.databinding.BrariZoNotesDialogBinding;
import app.domain.velvanex.model.IconItem;
import app.domain.velvanex.model.SectionInfo;
import app.ui.brarizo.dialog.BrariZoNotesClickListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.util.List;

public final class SmartBrariZoNotesDialogFragment extends DialogFragment {

    /**
     * Show Dialog
     * @param savedInstanceState bundle
     * @return AlertDialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // キャンセル不可能にする
        setCancelable(false);

        // Cancelling is disabled before the try, so the fallback dialog returned from the catch is
        // non-cancelable too.
        try {
            // getActivity() returns null when the fragment is not attached, which makes this line
            // throw and lands in the catch.
            BrariZoNotesDialogBinding dialogBinding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.dialog_fragment_smart_getting_start_notes, null, false);
            View view = dialogBinding.getRoot();

            // Activity scope means this reads the instance shared with the activity and its other
            // fragments, so the content must be set there before the dialog is created.
            GuideContentViewModel viewModel = new ViewModelProvider(requireActivity())
                    .get(GuideContentViewModel.class);

            // LiveData から値を取得して設定
            SectionInfo sectionInfo = viewModel.contentLiveData.getValue();
            // getValue gives only what is stored now; if nothing was set, sectionInfo is null,
            // this line throws and the catch path runs.
            String title = sectionInfo.title;
            // A null title leaves the title view as the layout defines it.
            if (title != null) {
                dialogBinding.titleText.setText(title);
                dialogBinding.titleText.setVisibility(View.VISIBLE);
            }

            // A null list throws at size() below and takes the catch path; an empty list leaves
            // all ten rows as the layout defines them.
            List<IconItem> items = sectionInfo.items;

            // Names and icons are placed in two separate passes, so an item with a null name but
            // an icon still shows its icon in its row.
            for (int i = 0; i < items.size(); i++) {
                String name = items.get(i).name;
                if (name == null) {
                    continue;
                }
                // List position picks the row, index 0 to firstItem through index 9 to tenthItem;
                // with 12 items, indices 10 and 11 hit default and are not shown.
                switch (i) {
                    case 0:
                        dialogBinding.firstItem.title.setText(name);
                        dialogBinding.firstItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dialogBinding.secondItem.title.setText(name);
                        dialogBinding.secondItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dialogBinding.thirdItem.title.setText(name);
                        dialogBinding.thirdItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dialogBinding.fourthItem.title.setText(name);
                        dialogBinding.fourthItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dialogBinding.fifthItem.title.setText(name);
                        dialogBinding.fifthItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dialogBinding.sixthItem.title.setText(name);
                        dialogBinding.sixthItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dialogBinding.seventhItem.title.setText(name);
                        dialogBinding.seventhItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        dialogBinding.eighthItem.title.setText(name);
                        dialogBinding.eighthItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        dialogBinding.ninthItem.title.setText(name);
                        dialogBinding.ninthItem.title.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        dialogBinding.tenthItem.title.setText(name);
                        dialogBinding.tenthItem.title.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // Same index-to-row mapping and ten-row limit as the first pass, for icons only.
            for (int i = 0; i < items.size(); i++) {
                Drawable drawable = items.get(i).icon;
                // A null icon leaves that row's image view untouched, even when its name was set
                // in the first pass.
                if (drawable == null) {
                    continue;
                }
                switch (i) {
                    case 0:
                        dialogBinding.firstItem.image.setImageDrawable(drawable);
                        dialogBinding.firstItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dialogBinding.secondItem.image.setImageDrawable(drawable);
                        dialogBinding.secondItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dialogBinding.thirdItem.image.setImageDrawable(drawable);
                        dialogBinding.thirdItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dialogBinding.fourthItem.image.setImageDrawable(drawable);
                        dialogBinding.fourthItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dialogBinding.fifthItem.image.setImageDrawable(drawable);
                        dialogBinding.fifthItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dialogBinding.sixthItem.image.setImageDrawable(drawable);
                        dialogBinding.sixthItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dialogBinding.seventhItem.image.setImageDrawable(drawable);
                        dialogBinding.seventhItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        dialogBinding.eighthItem.image.setImageDrawable(drawable);
                        dialogBinding.eighthItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        dialogBinding.ninthItem.image.setImageDrawable(drawable);
                        dialogBinding.ninthItem.image.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        dialogBinding.tenthItem.image.setImageDrawable(drawable);
                        dialogBinding.tenthItem.image.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // ダイアログビルダーを使用してダイアログを生成
            Context context = requireContext();
            // This is the only button the builder adds; with cancelling disabled, there is no
            // back-press or outside-tap exit besides it.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setPositiveButton(
                            sectionInfo.key,
                            new BrariZoNotesClickListener(this)
                    )
                    .create();

            // LayoutのViewをセット
            dialog.setView(view);

            return dialog;
        } catch (Exception e) {
            // Returning the superclass dialog keeps the non-null contract after dismissing.
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Only defers to the superclass; all dialog content is built in onCreateDialog.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * OKボタンクリック時の処理
     * @param dialogInterface dialogInterface
     * @param which which
     */
    public void onPositiveButtonClick(DialogInterface dialogInterface, int which) {
        // Dismisses whatever value which holds.
        dismiss();
    }
}
