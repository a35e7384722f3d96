/*
 * Builds one of two modal dialogs, chosen by the "fragment_tag" argument: a paper cassette picker
 * and a front/back side chooser. Both read paper media from the PaperSettingsLoader. Both report
 * the user's choice through the activity-scoped PrintSettingViewModel by posting selectionData,
 * startEvent or cancelEvent, or by applying settings on the loader directly. When the fragment has
 * no context, arguments or tag, or the media lookup fails, it dismisses itself and returns the
 * base class's plain dialog. The loader must be present before onCreateDialog runs, either from
 * the one-argument constructor or from the host activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.ijprintsetting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.domain.printsettings.PaperSettingsLoader;
import app.domain.printsettings.model.CassetteInformationItem;
import app.domain.printsettings.model.IntPair;
import app.domain.printsettings.model.PaperMediaList;
import app.ui.dialog.DismissCallbackClickListener;
import app.ui.dialog.PresenterCancelListener;
import app.ui.dialog.PresenterConfirmListener;
import app.printsetting.actions.PrintSettingViewModel;
import app.printer.dialog.AlertDialogBuilder;
import app.ui.common.dialog.listener.TaskBase;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrintMediaMap;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSPrintMediaMapInfo;

/**
 * The fragment itself can't be cancelled; each branch closes its dialog from its own buttons or
 * list rows.
 */
public final class IJPrintSettingDialogFragment extends DialogFragment {

    /**
     * Supplies the media list, the front-paper check and applyAutoPrintSettings; null until the
     * constructor sets it or onCreateDialog copies it from the host activity.
     */
    public PaperSettingsLoader loader;

    /**
     * The fragment manager makes the dialog again through this when the screen is rebuilt; it
     * then reads with its host's loader (see onCreateDialog).
     */
    public IJPrintSettingDialogFragment() {
    }

    /**
     * Arguments must still be set separately, because onCreateDialog dismisses when getArguments()
     * is null.
     */
    public IJPrintSettingDialogFragment(PaperSettingsLoader loader) {
        this.loader = loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        // requireContext throws IllegalStateException when the fragment is not attached; the
        // method must still return a non-null Dialog, so it returns the base dialog after
        // dismissing.
        final Context context;
        try {
            context = requireContext();
        } catch (IllegalStateException e) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        if (this.loader == null) {
            // Made again by the fragment manager: the host is the print settings screen that
            // showed the dialog, and its loader is the one the dialog was given.
            this.loader = ((IJPrintSettingActivity) requireActivity()).cassetteInfo;
        }
        final Bundle args = getArguments();
        if (args == null) {
            // 引数が存在しないので異常
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // The tag selects the switch case below; a tag matching neither case falls through to the
        // base dialog at the end.
        final String dialogName = args.getString("fragment_tag");
        if (dialogName == null) {
            // 判別できないダイアログで呼ばれたのは異常
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // Scoped to the activity, so the host reads the same event objects that the listeners
        // below post to.
        final PrintSettingViewModel viewModel =
                new ViewModelProvider(requireActivity()).get(PrintSettingViewModel.class);
        // getInt yields 0 when the key is absent; the value is passed unchanged into IntPair and
        // applyAutoPrintSettings.
        final int autoSettingMethod = args.getInt("args_auto_setting_method");

        final AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(context);
        // Set on the fragment, so back presses and outside taps don't close the dialog.
        setCancelable(false);

        switch (dialogName) {
            case "dialog_cassette_information_dialog":
                final PaperMediaList paperMediaList;
                final LayoutInflater layoutInflater;

                try {
                    // Any exception while building the list ends the flow with nothing shown.
                    paperMediaList = this.loader.buildPaperMediaList();
                } catch (Exception e) {
                    dismiss();
                    return super.onCreateDialog(savedInstanceState);
                }

                layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // getSystemService may return null; the base dialog is then returned already
                // dismissed.
                if (layoutInflater == null) {
                    final Dialog dialog = super.onCreateDialog(savedInstanceState);
                    dialog.dismiss();
                    dismiss();
                    return dialog;
                }

                // More than one entry gives a tappable list; one entry gives a confirm dialog, and
                // zero entries throws below.
                if (paperMediaList.paperMediaMap.size() > 1) {
                    // 用紙複数の場合
                    if (this.loader != null) {
                        final View rootView = layoutInflater.inflate(R.layout.dialog_cassette_select, null);
                        final TextView title = rootView.findViewById(R.id.subTitle);
                        title.setText(R.string.IDMS_AP_MSG124);
                        dialogBuilder.setTitle(R.string.IDMS_AP_MSG119);
                        // Cancelling posts no view model event, so the host gets no result.
                        dialogBuilder.setNegativeButton(R.string.IDCMN124, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                        // Created before the list listener is attached, so the row click handler
                        // can dismiss this same dialog.
                        final AlertDialog dialog = dialogBuilder.create();
                        dialog.setView(rootView);
                        final ListView listView = rootView.findViewById(R.id.cassetteList);
                        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        listView.setSelector(R.drawable.listview_press_press);
                        // Row positions index displayNames, and the click handler passes the same
                        // position to isFrontPaper and getMediaTypeAt, so both lists are read by
                        // one shared index.
                        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.simple_list_item, paperMediaList.displayNames.toArray(new String[0])) {
                            @Override
                            @NonNull
                            public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                                // The cast assumes simple_list_item's root is a TextView.
                                final TextView textView = (TextView) super.getView(position, convertView, parent);
                                textView.setTextColor(context.getResources().getColor(R.color.agent_note_color));
                                // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps
                                // the size from being scaled again.
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.simple_list_item_text_size));
                                return textView;
                            }
                        });
                        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent, final View view, final int which, final long id) {
                                // A front-paper row hands the choice back to the host; for
                                // example, tapping row 2 with method 1 posts IntPair(2, 1). Any
                                // other row applies settings at once with that row's media type
                                // and posts startEvent.
                                if (IJPrintSettingDialogFragment.this.loader.isFrontPaper(which)) {
                                    dialog.dismiss();
                                    final IntPair data = new IntPair(which, autoSettingMethod);
                                    viewModel.selectionData.postValue(data);
                                } else {
                                    loader.applyAutoPrintSettings(autoSettingMethod, which, paperMediaList.getMediaTypeAt(which));
                                    dialog.dismiss();
                                    viewModel.startEvent.postValue(null);
                                }
                            }
                        });
                        return dialog;
                    }
                } else {
                    // 用紙が1つの場合
                    final View confirmView = layoutInflater.inflate(R.layout.dialog_cassette_confirm, null);
                    if (this.loader != null) {
                        // An empty map throws IllegalArgumentException out of onCreateDialog
                        // instead of dismissing.
                        if (paperMediaList.paperMediaMap.size() > 0) {
                            final int mediaIndex = paperMediaList.paperMediaMap.keyAt(0);
                            final CassetteInformationItem mediaObject = paperMediaList.paperMediaMap.get(mediaIndex);

                            dialogBuilder.setTitle(R.string.IDMS_AP_MSG119);
                            final TextView textView = confirmView.findViewById(R.id.cassetteTextView1);
                            // The label and both button handlers use position 0, matching the
                            // first display name.
                            textView.setText(paperMediaList.displayNames.get(0));

                            // Same two outcomes as a list row tap, with the position fixed at 0.
                            dialogBuilder.setPositiveButton(R.string.IDMS_AP_BTN6, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (IJPrintSettingDialogFragment.this.loader.isFrontPaper(0)) {
                                        dialog.dismiss();
                                        final IntPair data = new IntPair(0, autoSettingMethod);
                                        viewModel.selectionData.postValue(data);
                                    } else {
                                        loader.applyAutoPrintSettings(autoSettingMethod, 0, paperMediaList.getMediaTypeAt(0));
                                        dialog.dismiss();
                                        viewModel.startEvent.postValue(null);
                                    }
                                }
                            });
                            dialogBuilder.setNegativeButton(R.string.IDCMN124, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.cancel();
                                }
                            });

                            final AlertDialog dialog = dialogBuilder.create();
                            dialog.setView(confirmView);
                            return dialog;
                        } else {
                            throw new IllegalArgumentException("CassetteInformationItems is empty!!");
                        }
                    }
                }
                // Reached only when the loader is null in either branch; the base dialog is then
                // returned at the end.
                break;
            // args_position is the media list index chosen earlier; it selects which media type's
            // front/back pair is applied.
            case "dialog_confirm_face_dialog": {
                // 表面・裏面を選択するダイアログ
                final int which = args.getInt("args_position");
                CLSSPrintMediaMapInfo mediaMapLookup;
                final CLSSPrintMediaMapInfo mediaMap;

                // The printer's capability XML maps the media type at that index to paper type IDs
                // for each side. A null XML, any exception, or no entry leaves the lookup null,
                // and the dialog is then dismissed.
                final String xmlPrint = loader.printerSource.getDeviceInfo().printer.getXmlCapPrint();
                if (xmlPrint == null) {
                    mediaMapLookup = null;
                } else {
                    try {
                        final int type = loader.buildPaperMediaList().getMediaTypeAt(which);
                        mediaMapLookup = new CLSSCapabilityResponsePrintMediaMap(xmlPrint).get(type);
                    } catch (Exception e) {
                        mediaMapLookup = null;
                    }
                }

                if (mediaMapLookup == null) {
                    dismiss();
                    return super.onCreateDialog(savedInstanceState);
                }
                // Copied into a final local so the anonymous TaskBase below can capture it.
                mediaMap = mediaMapLookup;

                // prepare posts cancelEvent. execute applies the front paper type ID and
                // afterExecute applies the back one, each then posting startEvent. The listeners
                // wired below pick which hook runs.
                TaskBase faceCallback = new TaskBase() {
                    @Override
                    public void prepare() {
                        viewModel.cancelEvent.postValue(null);
                    }

                    @Override
                    public void execute() {
                        loader.applyAutoPrintSettings(autoSettingMethod, which, mediaMap.papertypeID_front);
                        viewModel.startEvent.postValue(null);
                    }

                    @Override
                    public void afterExecute() {
                        loader.applyAutoPrintSettings(autoSettingMethod, which, mediaMap.papertypeID_back);
                        viewModel.startEvent.postValue(null);
                    }
                };

                // This builder yields the framework android.app.AlertDialog, not the AppCompat one
                // used in the cassette case.
                AlertDialogBuilder builder = new AlertDialogBuilder(context);
                android.app.AlertDialog alertDialog = builder.setNegativeButton(R.string.IDCMN124, new DismissCallbackClickListener(faceCallback)).create();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View contentView = inflater.inflate(R.layout.dialog_choice, null);
                TextView frontSideView = contentView.findViewById(R.id.side_front);
                TextView backSideView = contentView.findViewById(R.id.side_back);
                frontSideView.setOnClickListener(new PresenterConfirmListener(faceCallback, alertDialog));
                backSideView.setOnClickListener(new PresenterCancelListener(faceCallback, alertDialog));
                // Zero spacing lets the choice layout fill the dialog's frame.
                alertDialog.setView(contentView, 0, 0, 0, 0);
                return alertDialog;
            }
        }

        // Reached for an unrecognised tag, or when the cassette case breaks out.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        // Only defers to the base class; dismissal posts no event here.
        super.onDismiss(dialog);
    }
}
