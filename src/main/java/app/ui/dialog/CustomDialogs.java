/*
 * Builds app-styled dialogs: a spinner progress dialog with one cancel button, and three
 * AlertDialogs inflated from custom layouts whose title, icon, message and buttons are hidden when
 * their argument is null or the icon id is negative. Button clicks go to small listener
 * interfaces, and each callback is skipped when the listener is null. The checkbox dialog stores
 * its views in the checkBoxes field, which getCheckedIndices and areAllCheckedOrHidden read later,
 * so both reflect only the latest createCheckBoxDialog call on this instance. buttonPressed is
 * likewise instance state, shared by every progress dialog this object builds.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

/**
 * カスタムダイアログ作成クラスです。.
 */
public class CustomDialogs {

    /**
     * Filled by createCheckBoxDialog with all seven checkbox views in layout order. It is null
     * until that method runs and is replaced on each call.
     */
    public ArrayList<CheckBox> checkBoxes;

    /**
     * Set once a progress dialog's cancel button is clicked and not reset in this class, so
     * afterwards dismissals of any progress dialog from this instance skip onDismiss.
     */
    public boolean buttonPressed;

    /**
     * One Button Dialog.
     */
    public interface ProgressListener extends EventListener {
        // cancelボタン押下
        void onProgressCancel();

        /**
         * Called when the progress dialog is dismissed without its cancel button having been
         * pressed on this instance.
         */
        void onDismiss();
    }

    /**
     * Empty listener.
     */
    public interface EmptyListener extends EventListener {
    }

    /**
     * Action Dialog.
     */
    public interface ButtonsListener extends EventListener {
        // positiveボタン押下
        public void onPositive();

        // negativeボタン押下
        public void onNegative();

        // nautralボタン押下
        public void onNeutral();
    }

    /**
     * Marker listener.
     */
    public interface MarkerListener extends EventListener {
    }

    /**
     * Two Button Dialog.
     */
    public interface TwoButtonListener extends EventListener {
        // positiveボタン押下
        public void onPositive();

        // nautralボタン押下
        public void onNeutral();
    }

    /**
     * Three Button Dialog.
     */
    public interface ThreeButtonListener extends EventListener {
        // positiveボタン押下
        public void onPositive();

        // nautralボタン押下
        public void onNeutral();

        // negativeボタン押下
        public void onNegative();
    }

    /**
     * print cancel dialog.
     * @param context context
     * @param text text
     * @param cancelButton cancel button text
     * @param listener callback
     * @return dialog
     */
    public Dialog createProgressDialog(Context context, String text,
                                       String cancelButton, final ProgressListener listener) {
        // Builds an untitled spinner dialog that back presses cannot cancel, so the only ways out
        // are the negative button or a dismiss from code.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(null);
        dialog.setMessage(text);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);

        // The flag is set before notifying. The alert dialog also dismisses itself after a button
        // click, so the dismiss listener below sees the flag and does not report a second event.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonPressed = true;
                if (listener != null) {
                    listener.onProgressCancel();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reports onDismiss only when the close was not caused by the cancel button, for
                // example a dismiss() from code once the work ends.
                if (listener != null && !buttonPressed) {
                    listener.onDismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * only actions.
     * @param context context
     * @param title title
     * @param resId resId
     * @param positive positive button title
     * @param negative negative button title
     * @param neutral neutral button title
     * @param listener button listener
     * @return Dialog
     */
    public Dialog createActionDialog(Context context, String title, int resId,
                                     String positive, String negative, String neutral,
                                     final ButtonsListener listener) {
        Dialog ret;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout parameters are not applied; the
        // builder then installs the view as the whole dialog content.
        View layout = inflater.inflate(R.layout.dialog_action, null);

        TextView titleView = layout
            .findViewById(R.id.custom_dialog_title);
        // A null title hides the custom title view, and the builder's own title is cleared below,
        // so no title bar shows at all.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        ImageView imageView = layout
            .findViewById(R.id.custom_dialog_image);
        // Any negative resId hides the icon, so callers pass -1 for no image; zero passes this
        // check and goes to setImageResource.
        if (resId < 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resId);
        }

        TextView positivebtn = layout
            .findViewById(R.id.custom_dialog_positive);
        // A null label hides and disables the button and attaches no click listener. The negative
        // and neutral buttons follow the same rule.
        if (positive == null) {
            positivebtn.setVisibility(View.GONE);
            positivebtn.setEnabled(false);
        } else {
            positivebtn.setText(positive);
            // These are plain TextViews, so a click does not dismiss the dialog; the listener has
            // to do that if needed.
            positivebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }

        TextView negativebtn = layout
            .findViewById(R.id.custom_dialog_negative);
        if (negative == null) {
            negativebtn.setVisibility(View.GONE);
            negativebtn.setEnabled(false);
        } else {
            negativebtn.setText(negative);
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            });
        }

        TextView neutralbtn = layout
            .findViewById(R.id.custom_dialog_neutral);
        if (neutral == null) {
            neutralbtn.setVisibility(View.GONE);
            neutralbtn.setEnabled(false);
        } else {
            neutralbtn.setText(neutral);
            neutralbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNeutral();
                    }
                }
            });
        }

        builder.setView(layout);
        builder.setTitle(null);
        // Not cancelable, so back presses do not close it, and one of the custom buttons has to
        // lead to a dismiss.
        builder.setCancelable(false);
        ret = builder.create();
        return ret;
    }

    /**
     * checkbox only one dialog.
     * @param context context
     * @param title_string title
     * @param title_icon title icon resource
     * @param elements checkbox labels
     * @param default_checked indexes checked by default
     * @param message message
     * @param positive_string positive button title
     * @param neutral_string neutral button title
     * @param listener button listener
     * @return Dialog
     */
    public Dialog createCheckBoxDialog(Context context,
                                       String title_string, int title_icon,
                                       List<String> elements, List<Integer> default_checked,
                                       String message,
                                       String positive_string,
                                       String neutral_string,
                                       final TwoButtonListener listener) {
        Dialog ret;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // dialog_checkbox has to provide the title, image, positive and neutral buttons,
        // checkbox_1 to checkbox_7, message_area and custom_dailog_message, because each is used
        // without a null check.
        View layout = inflater.inflate(R.layout.dialog_checkbox, null);

        // titlebar
        TextView title = layout
            .findViewById(R.id.custom_dialog_title);
        if (title_string == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(title_string);
        }

        ImageView title_icon_image = layout
            .findViewById(R.id.custom_dialog_image);
        if (title_icon < 0) {
            title_icon_image.setVisibility(View.GONE);
        } else {
            title_icon_image.setImageResource(title_icon);
        }

        final TextView positivebtn = layout
            .findViewById(R.id.custom_dialog_positive);
        if (positive_string == null) {
            positivebtn.setVisibility(View.GONE);
            positivebtn.setEnabled(false);
        } else {
            // The positive button starts disabled and is enabled only once a box is checked,
            // either by default below or by the user.
            positivebtn.setEnabled(false);
            positivebtn.setText(positive_string);
            positivebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }

        TextView neutralbtn = layout
            .findViewById(R.id.custom_dialog_neutral);
        if (neutral_string == null) {
            neutralbtn.setVisibility(View.GONE);
            neutralbtn.setEnabled(false);
        } else {
            neutralbtn.setText(neutral_string);
            neutralbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNeutral();
                    }
                }
            });
        }

        // checkboxes
        checkBoxes = new ArrayList<>();
        // Replaces any list from an earlier call, so the query methods now track this dialog's
        // boxes; the add order fixes the index each box reports.
        checkBoxes.add((CheckBox) layout.findViewById(R.id.checkbox_1));
        checkBoxes.add((CheckBox) layout.findViewById(R.id.checkbox_2));
        checkBoxes.add((CheckBox) layout.findViewById(R.id.checkbox_3));
        checkBoxes.add((CheckBox) layout.findViewById(R.id.checkbox_4));
        checkBoxes.add((CheckBox) layout.findViewById(R.id.checkbox_5));
        checkBoxes.add((CheckBox) layout.findViewById(R.id.checkbox_6));
        checkBoxes.add((CheckBox) layout.findViewById(R.id.checkbox_7));

        // no enough checkboxes.
        if (!(checkBoxes.size() >= elements.size())) {
            throw new IllegalArgumentException("over the checkbox num");
        }

        // checkbox(max: 7)
        for (int index = 0; index < elements.size(); index++) {
            // Box i gets element i, and default_checked is matched by index. For example, three
            // elements with default_checked [0, 2] check the first and third boxes and enable the
            // positive button. A null list, or values of three or more, check nothing.
            checkBoxes.get(index).setText(elements.get(index));
            if (default_checked != null && default_checked.contains(index)) {
                checkBoxes.get(index).setChecked(true);
                positivebtn.setEnabled(true);
            } else {
                checkBoxes.get(index).setChecked(false);
            }
            // Each box's initial state is set before its listener is attached, so setting it does
            // not fire the listener; the positive button is set directly instead.
            checkBoxes.get(index).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Rescans every box rather than using isChecked, so unchecking one box keeps
                    // the positive button enabled while any other box is still checked.
                    boolean existed = false;
                    if (checkBoxes != null) {
                        for (int i = 0; i < checkBoxes.size(); i++){
                            if (checkBoxes.get(i).isChecked()) {
                                existed = true;
                                break;
                            }
                        }
                    }
                    positivebtn.setEnabled(existed);
                }
            });
        }

        // uncheck and hide
        for (int index = elements.size(); index < checkBoxes.size(); index++) {
            // Unused boxes are unchecked as well as hidden, so they never count in the scan above
            // or in getCheckedIndices.
            checkBoxes.get(index).setChecked(false);
            checkBoxes.get(index).setEnabled(false);
            checkBoxes.get(index).setVisibility(View.GONE);
        }

        LinearLayout messageArea = layout.findViewById(R.id.message_area);
        TextView messageView = layout.findViewById(R.id.custom_dailog_message);
        // A null message hides the whole message area, not just its text.
        if (message == null) {
            messageArea.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

        builder.setView(layout);
        // Not cancelable and has no negative button, so closing is left to the positive or neutral
        // listener.
        builder.setCancelable(false);
        ret = builder.create();

        return ret;
    }

    /**
     * get checked checkboxes indexes.
     * @return checkboxes indexes
     */
    public List<Integer> getCheckedIndices() {
        // Null before any checkbox dialog has been built, as opposed to an empty list when one
        // exists but nothing is checked.
        if (checkBoxes == null) {
            return null;
        }
        List<Integer> checked_indexes = new ArrayList<>();
        // Indexes follow the element order given to createCheckBoxDialog; for example, boxes 0 and
        // 2 checked give [0, 2].
        for (int index = 0; index < checkBoxes.size(); index++) {
            if (checkBoxes.get(index).isChecked()) {
                checked_indexes.add(index);
            }
        }
        return checked_indexes;
    }

    /**
     * get checked status.
     * @return checked status true or false
     */
    public boolean areAllCheckedOrHidden() {
        // False when no checkbox dialog has been built.
        if (checkBoxes == null) {
            return false;
        }
        for (int index = 0; index < checkBoxes.size(); index++) {
            // Hidden boxes always follow the shown ones, so the first hidden box ends the scan
            // with true. For example, three elements all checked return true at index 3, while an
            // unchecked box 1 returns false first.
            if (checkBoxes.get(index).getVisibility() == View.GONE) {
                return true;
            }

            if (!checkBoxes.get(index).isChecked()) {
                return false;
            }
        }

        // Reached only when all seven boxes are shown and checked.
        return true;
    }

    /**
     * Three Button Dialog.
     * @param context Context
     * @param title_string Title String
     * @param title_icon Title Icon
     * @param message Message
     * @param positive_string Positive String
     * @param negative_string Negative String
     * @param neutral_string Neutral String
     * @param listener button listener
     * @return Dialog
     */
    public Dialog createOptionDialog(Context context,
                               String title_string, int title_icon,
                               String message,
                               String positive_string,
                               String negative_string,
                               String neutral_string,
                               final ThreeButtonListener listener) {
        // Follows the same pattern as createActionDialog on the dialog_option layout, adding a
        // message area that is hidden when message is null.
        Dialog ret;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_option, null);

        TextView title = layout
            .findViewById(R.id.custom_dialog_title);
        if (title_string == null) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(title_string);
        }

        LinearLayout msg_area = layout.findViewById(R.id.option_dialog_msg_area);
        if (message == null) {
            msg_area.setVisibility(View.GONE);
        } else {
            // The text view is looked up only when there is a message to set; a null message hides
            // just the area.
            TextView msg_text = layout.findViewById(R.id.custom_dialog_content_text);
            msg_text.setText(message);
        }

        ImageView title_icon_image = layout
            .findViewById(R.id.custom_dialog_image);
        if (title_icon < 0) {
            title_icon_image.setVisibility(View.GONE);
        } else {
            title_icon_image.setImageResource(title_icon);
        }

        TextView positivebtn = layout
            .findViewById(R.id.custom_dialog_positive);
        if (positive_string == null) {
            positivebtn.setVisibility(View.GONE);
            positivebtn.setEnabled(false);
        } else {
            positivebtn.setText(positive_string);
            positivebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }

        TextView negativebtn = layout
            .findViewById(R.id.custom_dialog_negative);
        if (negative_string == null) {
            negativebtn.setVisibility(View.GONE);
            negativebtn.setEnabled(false);
        } else {
            negativebtn.setText(negative_string);
            negativebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            });
        }

        TextView neutralbtn = layout
            .findViewById(R.id.custom_dialog_neutral);
        if (neutral_string == null) {
            neutralbtn.setVisibility(View.GONE);
            neutralbtn.setEnabled(false);
        } else {
            neutralbtn.setText(neutral_string);
            neutralbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNeutral();
                    }
                }
            });
        }

        builder.setView(layout);
        builder.setTitle(null);
        // Not cancelable, and the TextView buttons do not dismiss on their own, so each listener
        // decides when the dialog closes.
        builder.setCancelable(false);
        ret = builder.create();
        return ret;
    }

}
