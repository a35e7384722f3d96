/*
 * Holds the content for one display screen: title, image and message strings, a progress, a
 * caution, two lists of control selections, a list of ink entries and an auto-reply setting. The
 * constructor sets all of them once, and the getters read them back. The equals method compares
 * two instances field by field in that order. It treats two nulls as equal, compares lists by size
 * and then element by element in order, and hands each element to its own equals. The fields are
 * public for tests, so their values can also change after construction.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

/**
 * クラス定義
 */
public class CLSSSmartBrariZoContentsUiInfo {

	/**
	 * メンバ変数
	 */
	@VisibleForTesting
	public String								mTitle;
	@VisibleForTesting
	public String								mImage;
	@VisibleForTesting
	public String								mMessage;
	@VisibleForTesting
	public CLSSSmartBrariZoProgress		mProgress;
	@VisibleForTesting
	public CLSSSmartBrariZoContentsCaution	mCaution;
	@VisibleForTesting
	public ArrayList<CLSSSmartBrariZoContentsSelection>	mControlTypePrinterCapabilitys;
	@VisibleForTesting
	public ArrayList<CLSSSmartBrariZoContentsSelection>	mControlTypeApplications;
	@VisibleForTesting
	public ArrayList<CLSSSmartBrariZoContentsInkInfo>	mInkInfos;
	@VisibleForTesting
	public CLSSSmartBrariZoContentsAutoReply	mAutoReply;

	/**
	 * コンストラクタ
	 * @param title
	 * @param image
	 * @param message
	 * @param progress
	 * @param caution
	 * @param controlTypePrinterCapabilitys
	 * @param controlTypeApplications
	 * @param inkInfos
	 * @param autoReply
	 */
	public CLSSSmartBrariZoContentsUiInfo(
			@Nullable String title,
			@Nullable String image,
			@Nullable String message,
			@Nullable CLSSSmartBrariZoProgress progress,
			@Nullable CLSSSmartBrariZoContentsCaution	caution,
			@Nullable ArrayList<CLSSSmartBrariZoContentsSelection>	controlTypePrinterCapabilitys,
			@Nullable ArrayList<CLSSSmartBrariZoContentsSelection>	controlTypeApplications,
			@Nullable ArrayList<CLSSSmartBrariZoContentsInkInfo>	inkInfos,
			@Nullable CLSSSmartBrariZoContentsAutoReply autoReply){
		// Every argument may be null and is stored as given; the lists are kept as the caller's
		// references, so later changes to those lists show up here and in equals.
		mTitle = title;
		mImage = image;
		mMessage = message;
		mProgress = progress;
		mCaution = caution;
		mControlTypePrinterCapabilitys = controlTypePrinterCapabilitys;
		mControlTypeApplications = controlTypeApplications;
		mInkInfos = inkInfos;
		mAutoReply = autoReply;
	}

	/**
	 * インスタンス比較
	 * @param target	比較クラス
	 * @return true = 同じ内容
	 */
	public boolean equals(CLSSSmartBrariZoContentsUiInfo target){

		// The parameter type is this class, so this overloads rather than overrides Object.equals,
		// and a call through an Object reference uses identity instead. A null target is never
		// equal, and the identity check next returns early before any field is read.
		if( target == null ){
			return false;
		}

		if( this == target ){
			return true;
		}

		//タイトル比較
		if( mTitle != null ){
			// Strings use String.equals, so case and whitespace matter; a null on only one side
			// gives false, while two nulls pass.
			if( mTitle.equals( target.mTitle ) == false ){
				return false;
			}
		}else{
			if( target.mTitle != null ){
				return false;
			}
		}

		//イメージ比較
		if( mImage != null ){
			if( mImage.equals( target.mImage ) == false ){
				return false;
			}
		}else{
			if( target.mImage != null ){
				return false;
			}
		}

		//メッセージ比較
		if( mMessage != null ){
			if( mMessage.equals( target.mMessage ) == false ){
				return false;
			}
		}else{
			if( target.mMessage != null ){
				return false;
			}
		}

		//プログレス比較
		if( mProgress == null ){
			if( target.mProgress != null ){
				return false;
			}
		}
		else {
			// Progress is compared with CLSSSmartBrariZoProgress.equals, which checks its message
			// and its three counts.
			if (target.mProgress == null) {
				return false;
			}
			if (mProgress.equals(target.mProgress) == false) {
				return false;
			}
		}
		//警告比較
		if( mCaution != null ){
			// The caution is compared through its own equals, with the same null handling as the
			// strings.
			if( mCaution.equals( target.mCaution ) == false ){
				return false;
			}
		}else{
			if( target.mCaution != null ){
				return false;
			}
		}

		//プリンタ機能制御リスト比較
		if(mControlTypePrinterCapabilitys == null) {
			if(target.mControlTypePrinterCapabilitys != null) {
				return false;
			}
		}
		else {
			if(target.mControlTypePrinterCapabilitys == null) {
				return false;
			}
			// Lists must match in both length and order: [A, B] against [B, A] has equal sizes but
			// fails at index 0.
			if(mControlTypePrinterCapabilitys.size() != target.mControlTypePrinterCapabilitys.size()) {
				return false;
			}
			for(int i = 0; i < mControlTypePrinterCapabilitys.size(); i++) {
				if(mControlTypePrinterCapabilitys.get(i).equals(target.mControlTypePrinterCapabilitys.get(i)) == false) {
					return false;
				}
			}
		}

		//アプリ機能制御リスト比較
		if(mControlTypeApplications == null) {
			if(target.mControlTypeApplications != null) {
				return false;
			}
		}
		else {
			if(target.mControlTypeApplications == null) {
				return false;
			}
			if(mControlTypeApplications.size() != target.mControlTypeApplications.size()) {
				return false;
			}
			for(int i = 0; i < mControlTypeApplications.size(); i++) {
				if(mControlTypeApplications.get(i).equals(target.mControlTypeApplications.get(i)) == false) {
					return false;
				}
			}
		}

		//インク推測比較
		if(mInkInfos == null) {
			if(target.mInkInfos != null) {
				return false;
			}
		}
		else {
			if(target.mInkInfos == null) {
				return false;
			}
			if(mInkInfos.size() != target.mInkInfos.size()) {
				return false;
			}
			for(int i = 0; i < mInkInfos.size(); i++) {
				// Ink entries are compared index by index through their own equals, like the
				// control lists.
				if(mInkInfos.get(i).equals(target.mInkInfos.get(i)) == false) {
					return false;
				}
			}
		}

		//表示内容自動更新比較
		if(mAutoReply == null) {
			if(target.mAutoReply != null) {
				return false;
			}
		}
		else {
			if(target.mAutoReply == null) {
				return false;
			}
			// The auto-reply is compared only through its parameter and its app action; its own
			// equals is not used.
			if(mAutoReply.getAutoReplyParam().equals(target.mAutoReply.getAutoReplyParam()) == false) {
				return false;
			}
			if(mAutoReply.getAppAction() != target.mAutoReply.getAppAction()) {
				return false;
			}
		}

		// Reaching here means every field matched, so two instances built from equal arguments
		// compare equal.
		return true;
	}

	/**
	 * タイトル取得
	 * @return mTitle
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * イメージ取得
	 * @return mImage
	 */
	public String getImage() {
		return mImage;
	}

	/**
	 * メッセージ取得
	 * @return mMessage
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * プログレス取得
	 * @return mProgress
	 */
	public CLSSSmartBrariZoProgress getProgress() {
		return mProgress;
	}

	/**
	 * 警告取得
	 * @return mCaution
	 */
	public CLSSSmartBrariZoContentsCaution getCaution() {
		return mCaution;
	}

	/**
	 * プリンタ機能制御リスト取得
	 * @return mControlTypePrinterCapabilitys
	 */
	public ArrayList<CLSSSmartBrariZoContentsSelection>getControlTypePrinterCapabilitys() {
		// Returns the stored list itself, so changes made through it alter this object and its
		// equals result.
		return mControlTypePrinterCapabilitys;
	}

	/**
	 * アプリ機能制御リスト取得
	 * @return mControlTypeApplications
	 */
	public ArrayList<CLSSSmartBrariZoContentsSelection> getControlTypeApplications() {
		return mControlTypeApplications;
	}

	/**
	 * インク推測取得
	 * @return mInkInfos
	 */
	public ArrayList<CLSSSmartBrariZoContentsInkInfo>	getInkInfos() {
		return mInkInfos;
	}

	/**
	 * 表示内容自動更新取得
	 * @return mAutoReply
	 */
	public CLSSSmartBrariZoContentsAutoReply getAutoReply() {
		return mAutoReply;
	}
}
