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
import app.mobile.print.client.base.core.databinding.NotesLayoutBinding;
import app.domain.velvanex.model.IconItem;
import app.domain.velvanex.model.SectionInfo;
import app.ui.brarizo.dialog.BrariZoNotesClickListener;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.util.List;

/**
 * Shows one SectionInfo from the activity-scoped GuideContentViewModel: an optional title, up to
 * ten items (text and icon), and a positive button.
 */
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

        try {
            NotesLayoutBinding dialogBinding = DataBindingUtil.inflate(getActivity().getLayoutInflater(), R.layout.notes_layout, null, false);
            View view = dialogBinding.getRoot();

            // Must be the same activity-scoped instance into which the host put contentLiveData.
            // Otherwise no SectionInfo is found.
            GuideContentViewModel viewModel = new ViewModelProvider(requireActivity())
                    .get(GuideContentViewModel.class);

            // LiveData から値を取得して設定
            SectionInfo sectionInfo = viewModel.contentLiveData.getValue();
            // A null SectionInfo throws here. The catch below then dismisses and returns the
            // default dialog.
            String title = sectionInfo.title;
            // A null title leaves the title view in whatever state the layout gives it.
            if (title != null) {
                dialogBinding.title.setText(title);
                dialogBinding.title.setVisibility(View.VISIBLE);
            }

            // A null list also ends in the catch fallback. An empty list just shows no item rows.
            List<IconItem> items = sectionInfo.items;

            // Position i fills row item(i+1). Anything past index 9 falls to default and is
            // dropped, so at most ten rows are shown. A null name skips only this row's text.
            for (int i = 0; i < items.size(); i++) {
                String str = items.get(i).name;
                if (str == null) {
                    continue;
                }
                switch (i) {
                    case 0:
                        dialogBinding.item1.text.setText(str);
                        dialogBinding.item1.text.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dialogBinding.item2.text.setText(str);
                        dialogBinding.item2.text.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dialogBinding.item3.text.setText(str);
                        dialogBinding.item3.text.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dialogBinding.item4.text.setText(str);
                        dialogBinding.item4.text.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dialogBinding.item5.text.setText(str);
                        dialogBinding.item5.text.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dialogBinding.item6.text.setText(str);
                        dialogBinding.item6.text.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dialogBinding.item7.text.setText(str);
                        dialogBinding.item7.text.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        dialogBinding.item8.text.setText(str);
                        dialogBinding.item8.text.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        dialogBinding.item9.text.setText(str);
                        dialogBinding.item9.text.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        dialogBinding.item10.text.setText(str);
                        dialogBinding.item10.text.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // Icons are set in a separate pass from names, so a row can show an icon without text
            // or text without an icon.
            for (int i = 0; i < items.size(); i++) {
                Drawable drawable = items.get(i).icon;
                if (drawable == null) {
                    continue;
                }
                switch (i) {
                    case 0:
                        dialogBinding.item1.icon.setImageDrawable(drawable);
                        dialogBinding.item1.icon.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dialogBinding.item2.icon.setImageDrawable(drawable);
                        dialogBinding.item2.icon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        dialogBinding.item3.icon.setImageDrawable(drawable);
                        dialogBinding.item3.icon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        dialogBinding.item4.icon.setImageDrawable(drawable);
                        dialogBinding.item4.icon.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        dialogBinding.item5.icon.setImageDrawable(drawable);
                        dialogBinding.item5.icon.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        dialogBinding.item6.icon.setImageDrawable(drawable);
                        dialogBinding.item6.icon.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        dialogBinding.item7.icon.setImageDrawable(drawable);
                        dialogBinding.item7.icon.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        dialogBinding.item8.icon.setImageDrawable(drawable);
                        dialogBinding.item8.icon.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        dialogBinding.item9.icon.setImageDrawable(drawable);
                        dialogBinding.item9.icon.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        dialogBinding.item10.icon.setImageDrawable(drawable);
                        dialogBinding.item10.icon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // ダイアログビルダーを使用してダイアログを生成
            Context context = requireContext();
            // The button label comes from sectionInfo.key. The listener is given this fragment.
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
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * OKボタンクリック時の処理
     * @param dialogInterface dialogInterface
     * @param i i
     */
    public void onPositiveButtonClick(DialogInterface dialogInterface, int i) {
        // Dismisses whatever value i holds.
        dismiss();
    }
}
