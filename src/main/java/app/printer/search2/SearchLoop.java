/*
 * Runs on the HandlerThread that PrinterFinder starts. Every 200 ms it starts each entry whose
 * done flag is false, giving it a new MacFilterCallback around the shared callback. Once
 * registry.stopRequested is set, it stops every searcher, quits its thread and clears
 * registry.searching.
 */
package app.printer.search2;

import android.os.HandlerThread;

import app.print.image.ImageUtil;

import java.util.List;

/**
 * SearchRegistryクラスの検索を実行させるスレッドの処理
 */
public class SearchLoop implements Runnable {
	public final SearchRegistry registry;
	public final List entries;
	public final SearchRegistry.SearchListener callback;
	public final HandlerThread thread;

	/**
	 *
	 * @param registry 自身のSearchRegistryクラス
	 * @param entries　登録されたエントリーリスト
	 * @param callback 呼び出しもとに返すコールバック
	 * @param thread　このクラスを実行しているスレッド
	 */
	public SearchLoop(SearchRegistry registry, List entries, SearchRegistry.SearchListener callback, HandlerThread thread) {
		this.registry = registry;
		this.entries = entries;
		this.callback = callback;
		this.thread = thread;
	}

	@Override
	public void run()
	{
		//SearchRegistry#stopRequested が立つまでメインループ
		while (!registry.stopRequested) {
			//すべての登録済み検索エントリを回る
			for (Object entry : entries) {
				SearchRegistry.SearchEntry se = (SearchRegistry.SearchEntry) entry;
				boolean go = false;
				synchronized (se) {
					// 検索が開始されていないエントリのみ対象
					// SearchEntry#doneはエラー通知でfalseに戻る
					if (!se.done) {
						go = true;
					}
				}
				if (!go) {
					continue;
				}
				// MacFilterCallbackを生成する
				MacFilterCallback cb = new MacFilterCallback(se, callback);
				se.entryCallback = cb;
				// 単一の検索エントリを有効化
				int ok = se.searcher.startSearch(cb);
				synchronized (se) {
					// 開始に成功したエントリは次のループで再開しない
					se.done = (ok == 0);
				}
			}
			// 200ms待機
			ImageUtil.sleepMillis(200);
		}
		// DeviceSearcher#stopSearchで全検索を強制終了する
		for (Object entry : entries) {
			SearchRegistry.SearchEntry se = (SearchRegistry.SearchEntry) entry;
			se.searcher.stopSearch();
		}
		thread.quit();
		// Cleared last, after the searchers are stopped, so a waiting findDevice starts no new
		// loop before this one's searches end.
		registry.searching = false;
	}
}
