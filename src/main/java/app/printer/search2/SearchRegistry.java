/*
 * Holds the state shared by PrinterFinder and SearchLoop. This is the registered entries, the lock
 * guarding that list, and the searching and stopRequested flags that bound one search loop's life.
 */
package app.printer.search2;

import androidx.annotation.NonNull;

import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 実行する検索処理(単体)を保持するクラス
 */
public class SearchRegistry {

	/**
	 * done starts false, so a new entry is started on the loop's first pass. It turns true only
	 * when startSearch returns 0, and is guarded by the entry's own monitor.
	 */
	public static class SearchEntry {
		//登録順のID
		public final int id;
		//検索クラス
		public final DeviceSearcher searcher;
		//SearchLoopが検索に渡したコールバック
		public DeviceSearcher.SearchListener entryCallback;
		//検索が開始済みかどうか
		public boolean done;

		public SearchEntry(int id, DeviceSearcher searcher) {
			this.id = id;
			this.searcher = searcher;
		}
	}

	/**
	 * MacFilterCallback用コールバック
	 */
	public interface SearchListener {
		/**
		 * 機器が検出された時の処理を表すインターフェース
		 *
		 * @param info 検索された機器情報
		 */
		public void onDeviceFound(DeviceInfo info);

		/**
		 * 機器検索エラー時の処理を表すインターフェース
		 *
		 * @param id 検索機能のID
		 */
		public void onSearchError(int id);
	}
	/**
	 * 排他用ロック
	 */
	public final Object lock = new Object();
	/**
	 * 検索関数が既に動作しているかどうか
	 */
	public boolean searching;
	/**
	 *  追加された検索リスト
	 */
	@NonNull
	public final List<SearchEntry> entries = new ArrayList<>();
	/**
	 * 停止されたかどかの確認フラグ
	 */
	public boolean stopRequested;
}
