/*
 * Adapts one registry entry's searcher to a SearchRegistry.SearchListener. Found devices pass
 * straight through. An error reports the entry's id in place of the result code and clears done,
 * so SearchLoop starts that entry again.
 */
package app.printer.search2;

import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;

/**
 * すべての検出に使われる，フィルター判定コールバック
 */
public class MacFilterCallback implements DeviceSearcher.SearchListener
{

	public final SearchRegistry.SearchEntry entry;
	public final SearchRegistry.SearchListener listener;

	public MacFilterCallback(SearchRegistry.SearchEntry entry, SearchRegistry.SearchListener listener) {
		this.entry = entry;
		this.listener = listener;
	}

	/**
	 * 機器が検出された時の処理を表すインターフェース
	 *
	 * @param info 検索された機器情報
	 */
	@Override
	public void onDeviceFound(DeviceInfo info) {
		// MacAddressによる判定は呼び出し元のリスナーで行う
		listener.onDeviceFound(info);
	}

	/**
	 * 機器検索エラー時の処理を表すインターフェース
	 * @param result 検索結果を知らせる値
	 */
	@Override
	public void onSearchError(int result) {
		listener.onSearchError(entry.id);
		// 次のループで再度検索を開始させる
		synchronized (entry) {
			entry.done = false;
		}
	}
}
