/*
 * Shows the trimming setting row: an on/off item with an icon, a size label and an orientation
 * radio group, and keeps the enabled flag, size names, size index and orientation across
 * recreation. The host activity must implement TrimmingConfigCallback or onAttach throws. onCreate
 * loads state from the arguments, then from saved state; onCreateView inflates and caches views;
 * onActivityCreated applies the state and attaches click listeners that take this fragment. Three
 * dialog fragments reach this fragment through their target fragment: the compression confirm
 * enables the controls, the removal confirm opens size selection, and size selection reports the
 * choice to the activity.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.util.EventLogger;
import app.ui.viewer.listeners.TrimmingConfigClickListener;
import app.ui.viewer.listeners.TrimmingModeRadioListener;
import app.ui.viewer.listeners.TrimmingSizeClickListener;
import app.notice.SettingsStore;
import app.printer.dialog.AlertDialogBuilder;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;

import java.util.ArrayList;

/**
 * トリミングのユーザ設定を行うための Fragment です.
 */
public class TrimmingConfigFragment extends Fragment {
	
	//メンバ変数
	public boolean enabled = false;
	/**
	 * onActivityCreated shows sizeNames.get(sizeIndex), so the arguments must supply a list and a
	 * valid index; the default -1 is out of range.
	 */
	public ArrayList<String> sizeNames = null;
	public int sizeIndex = -1;
	/**
	 * 0 checks the vertical radio button; any other value checks the horizontal one.
	 */
	public int orientation = -1;
	
	//ローカルビューキャッシュ
	public ImageView icon = null;
	public TextView label = null;
	public RadioGroup orientationGroup = null;
		
	//親アクティビティへの通知用インタフェース
	public TrimmingConfigCallback callback = null;

	//-----------------------------------
	// インタフェース定義
	//-----------------------------------
	
	/**
	 * 親アクティビティへのイベント通知のためのインタフェースです.
	 */
	public interface TrimmingConfigCallback {
		/**
		 * Receives the position chosen in the size dialog, which is an index into sizeNames.
		 */
		public void onSizeSelected(int index);
		public void onTrimmingRemoved();
		public boolean needsCompressConfirm();
	}
	
	//-----------------------------------
	// 初期化処理
	//-----------------------------------
	/**
	 * リスナーアタッチ.
	 * @param activity TrimmingConfigCallback を実装するアクティビティ
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof TrimmingConfigCallback) {
			this.callback = (TrimmingConfigCallback)activity;
		} else {
			// Attaching to an activity that lacks the callback fails at once rather than at the
			// first event.
			throw new RuntimeException("Activity must implement TrimmingConfigCallback.");
		}
	}
	
	//引数の初期伝達
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		
		Bundle args = getArguments();
		if (args != null) {
			enabled = args.getBoolean("TrimmingConfigFragment.KEY_ENABLED");
			sizeNames = args.getStringArrayList("TrimmingConfigFragment.KEY_SIZE_ARRAY");
			sizeIndex = args.getInt("TrimmingConfigFragment.KEY_SIZE_INDEX");
			orientation = args.getInt("TrimmingConfigFragment.KEY_ORIENTATION");
		}
			
		// Saved state is read after the arguments, so restored values win: arguments with
		// sizeIndex 0 and saved state with 2 give 2.
		if (savedState != null) {
			//アクティビティが一時破棄されたので復元
			enabled = savedState.getBoolean("TrimmingConfigFragment.KEY_ENABLED");
			sizeNames = savedState.getStringArrayList("TrimmingConfigFragment.KEY_SIZE_ARRAY");
			sizeIndex = savedState.getInt("TrimmingConfigFragment.KEY_SIZE_INDEX");
			orientation = savedState.getInt("TrimmingConfigFragment.KEY_ORIENTATION");
		}
	}
	
	/**
	 * UIを生成します.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			                 ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters from the container are not applied.
		View v = inflater.inflate(R.layout.list_area_trimming, null);
		
		//トリミングのテキストビュー変更
		View iconView = v.findViewById(R.id.list_item);
		// This icon is swapped between the on and off images by setControlsEnabled.
		icon = (ImageView)iconView.findViewById(androidx.core.R.id.icon);
		View textRegion = v.findViewById(R.id.list_sub_item);
		label = (TextView)textRegion.findViewById(R.id.label);
		RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.trimming_style_radio_group);
		// Kept in a field because setControlsEnabled toggles it and onActivityCreated attaches its
		// listener.
		orientationGroup = radioGroup;
		//トリミング項目クリックの無効化
		v.findViewById(R.id.list_sub_group).setClickable(false);
		
		//テキストを差し込み
		TextView head = (TextView)v.findViewById(R.id.list_item).findViewById(androidx.core.R.id.text);
		TextView sub = (TextView)v.findViewById(R.id.list_sub_item).findViewById(R.id.sub_text);
		head.setText(R.string.trimmingHead);
		sub.setText(R.string.trimmingSub);
		
		//テキスト色の設定
		ColorStateList colors = getResources().getColorStateList(R.color.list_sub_color);
		// Head, sub text and label share one color state list, so their color follows the enabled
		// state that setViewTreeEnabled sets.
		head.setTextColor(colors);
		sub.setTextColor(colors);
		label.setTextColor(colors);
		return v;
	}
	
	/**
	 * アクティビティ準備後の UI の設定を行います.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// State is applied here rather than in onCreate because setControlsEnabled throws until
		// getView() returns the built view.
		super.onActivityCreated(savedInstanceState);
		
		//状態変更のメソッドを呼ぶ
		setControlsEnabled(enabled);
		setOrientationSelection(orientation);
		label.setText(sizeNames.get(sizeIndex));
		
		//コールバックの設定
		View v = getView();
		if (v == null) return;
		v.findViewById(R.id.list_item).setOnClickListener(
				   new TrimmingConfigClickListener(this));
		v.findViewById(R.id.list_sub_item).setOnClickListener(
				   new TrimmingSizeClickListener(this));
		// The listener is attached after setOrientationSelection, so the initial check made there
		// does not reach TrimmingModeRadioListener.
		orientationGroup.setOnCheckedChangeListener(
				   new TrimmingModeRadioListener(this));
	}
	
	// リスナーからデタッチ.
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * フラグメントがアクティブでなくなる.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * フラグメントがアクティブになる.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * アクティビティの停止時に, 変数のバックアップをとっておきます.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Uses the same keys onCreate reads from savedState, so all four values survive
		// recreation.
		outState.putBoolean("TrimmingConfigFragment.KEY_ENABLED", enabled);
		outState.putStringArrayList("TrimmingConfigFragment.KEY_SIZE_ARRAY", sizeNames);
		outState.putInt("TrimmingConfigFragment.KEY_SIZE_INDEX", sizeIndex);
		outState.putInt("TrimmingConfigFragment.KEY_ORIENTATION", orientation);
		super.onSaveInstanceState(outState);
	}
	
	
	//-----------------------------------
	// 外部公開メソッド
	//-----------------------------------
	
	//フラグメントの状態を変更します. 表示&コントロールを行うことになりますが,
	//_ビュー構築が済んでいる状態でのみ動作します.
	
	//enabled設定
	public final void setControlsEnabled(boolean enabled) {
		// Calling this before onCreateView returns throws instead of silently doing nothing.
		if (getView() == null) {
			throw new RuntimeException("View has not created. (might be before onCreateView)");
		}
		// The field is updated so onSaveInstanceState stores the latest value.
		this.enabled = enabled;
		View size = getView().findViewById(R.id.list_sub_item);
		// This local shadows the orientation field and holds the list_sub_group view.
		View orientation = getView().findViewById(R.id.list_sub_group);
		if (enabled) {
			//有効
			icon.setImageResource(R.drawable.footer_trimming_on);
			// Only the size row changes clickability; list_sub_group is made unclickable in
			// onCreateView and here only gets enabled or disabled.
			size.setClickable(true);
			setViewTreeEnabled(size, true);
			setViewTreeEnabled(orientation, true);
			orientationGroup.setEnabled(true);
		} else {
			//無効
			icon.setImageResource(R.drawable.footer_trimming_off);
			size.setClickable(false);
			setViewTreeEnabled(size, false);
			setViewTreeEnabled(orientation, false);
			orientationGroup.setEnabled(false);
		}
	}
	
	//View.setEnabled()を再帰的に処理します
	public final void setViewTreeEnabled(View node, boolean value) {
		//自分の処理
		node.setEnabled(value);
		//子がいる場合は再帰して内部を処理
		if (node instanceof ViewGroup) {
			// Walks depth first, so a group with two plain children gets three setEnabled calls.
			ViewGroup subNodes = (ViewGroup)node;
			for (int i = 0; i < subNodes.getChildCount(); i++) {
				setViewTreeEnabled(subNodes.getChildAt(i), value);
			}
		}
	}
	
	//向きの設定を行います. 本メソッドではユーザは選択しません.
	public final void setOrientationSelection(int orientation) {
		//値設定
		this.orientation = orientation;
		//表示の変更
		if (getView() != null) {
			// The value is stored even when no view exists yet; onActivityCreated later applies
			// the stored field.
			if (this.orientation == 0) {
				//縦向きが選択
				((RadioButton)getView().findViewById(R.id.trimming_style_vertical)).setChecked(true);
			} else {
				//横向きが選択
				((RadioButton)getView().findViewById(R.id.trimming_style_horizontal)).setChecked(true);
			}
		}
	}
	
	
	//-----------------------------------
	// ダイアログフラグメント
	//-----------------------------------
	
	/**
	 * トリミング「使用」確認ダイアログです.
	 *
	 * ダイアログは Builder インスタンスを用いて生成され, ターゲットを必要とします.
	 * このターゲットフラグメントは TrimmingConfigFragment のためのイベント通知に用いられます.
	 */
	public static class CompressConfirmDialog extends DialogFragment {
		
		//setTargetFragment() で接続された親フラグメントを用いてコールバックを行います
		@Override
		public Dialog onCreateDialog(Bundle savedState) {
			// Not cancelable, so only the two buttons close the dialog.
			this.setCancelable(false);
			// The target must be set with setTargetFragment to a TrimmingConfigFragment; any other
			// target fails this cast.
			final TrimmingConfigFragment target = (TrimmingConfigFragment)getTargetFragment();
			
			//1オペレータタップ → 2ダイアログ表示 → 3ボタン押下
			AlertDialogBuilder build = new AlertDialogBuilder(getActivity());
			build.setMessage(R.string.trimming_compression_confirm)
				 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						//4トリミングを「使用」に変更
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Enables the trimming controls on the target, then records the
							// acceptance in SettingsStore.
							setTrimmingEnabled(target, true);
							//5操作を記録
							SettingsStore store = SettingsStore.getInstance();
							store.putInt("TrimingCompressionOK", 1);
							store.initStorage();
						};
					})
				 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						//6キャンセルを記録
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only logs the event; the trimming state stays as it was.
							EventLogger.logEvent("TrimingCompressionCancel", 1);
						};
					});
		return build.create();
		}
	}

	/**
	 * トリミング「解除」確認ダイアログです.
	 *
	 * ダイアログは Builder インスタンスを用いて生成され, ターゲットを必要とします.
	 * このターゲットフラグメントは TrimmingConfigFragment のためのイベント通知に用いられます.
	 */
	public static class SizeChangeDialogFragment extends DialogFragment {
		
		//setTargetFragment() で接続された親フラグメントを用いてコールバックを行います
		@Override
		public Dialog onCreateDialog(Bundle savedState) {
			this.setCancelable(false);
			//1オペレータタップ → 2ダイアログ表示 → 3ボタン押下
			final TrimmingConfigFragment target = (TrimmingConfigFragment)getTargetFragment();
			AlertDialogBuilder build = new AlertDialogBuilder(getActivity());
			build.setMessage(R.string.trimming_removal)
				 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						//4サイズ選択ダイアログにつなぐ
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming chains to the size selection dialog, aimed at the same
							// target and shown with the target's fragment manager.
							EventLogger.logEvent("TrimingRemoveOK", 1);
							SizeSelectDialogFragment size = new SizeSelectDialogFragment();
							size.setTargetFragment(target, 0);
							size.show(target.getFragmentManager(), "TrimmingConfigFragment.TAG_DIALOG");
						};
					})
				 .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						//5キャンセルを記録
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EventLogger.logEvent("TrimingRemoveCancel", 1);
						};
					});
		return build.create();
		}
	}
	
	/**
	 * トリミング「サイズ変更」用ダイアログです.
	 *
	 * ダイアログは Builder インスタンスを用いて生成され, ターゲットを必要とします.
	 * このターゲットフラグメントは TrimmingConfigFragment のためのイベント通知に用いられます.
	 */
	public static class SizeSelectDialogFragment extends DialogFragment {
		
		//トリミングサイズを選択するダイアログ
		@Override
		public Dialog onCreateDialog(Bundle savedState) {
			final TrimmingConfigFragment target = (TrimmingConfigFragment)getTargetFragment();
			
			//作成するダイアログの設定
			AlertDialogBuilder build = new AlertDialogBuilder(getActivity());
			
			//選択肢
			ArrayList<String> sizes = target.sizeNames;
			// The choices are the target's size names, with the current sizeIndex shown as
			// checked.
			CharSequence[] works = sizes.toArray(new CharSequence[sizes.size()]);
			build.setSingleChoiceItems(works, target.sizeIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//親アクティビティに選択を通知する
							TrimmingConfigCallback callback = target.callback;
							// The target's sizeIndex is not changed here; the activity receives
							// the index and decides what to do with it.
							if (callback != null) {
								callback.onSizeSelected(which);
							}
							dialog.dismiss();
						};
					});
			
			//キャンセルボタンによる選択の取り消し
			build.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel closes the dialog without reporting anything.
							dialog.dismiss();
						};
					});
			
			//ダイアログを構成して返す
		return build.create();
		}
	}

	// 便利メソッド
	public static void setTrimmingEnabled(TrimmingConfigFragment target, boolean enabled) {
		// A static entry point so the confirm dialog can toggle the controls on its target
		// fragment.
		target.setControlsEnabled(enabled);
	}
}
