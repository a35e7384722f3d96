/*
 * Listener given to each half of a DualSearch. Found devices go straight to the outer callback.
 * Error results are stored in the owner's snmpStatus or bjnpStatus by source (1 or 0), and one
 * merged result is forwarded once both are set.
 */
package app.printer.search2;

import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;

/**
 * 2つの検索結果を１つに繋ぐ
 */
public class SearchResultJoiner implements DeviceSearcher.SearchListener
{
	public final DeviceSearcher.SearchListener callback;
	public final DualSearch owner;
	public final int source;

	public SearchResultJoiner(DualSearch owner,
		DeviceSearcher.SearchListener cb,
		int src)
	{
		this.owner = owner;
		callback = cb;
		source = src;
	}

	/**
	 * 機器が検出された時の処理を表すインターフェース
	 *
	 * @param info 検索された機器情報
	 */
	@Override
	public void onDeviceFound(DeviceInfo info) {
		callback.onDeviceFound(info);
	}

	/**
	 * 機器検索エラー時の処理を表すインターフェース
	 *
	 * @param result 検索結果を知らせる値
	 */
	@Override
	public void onSearchError(int result) {
		int sendResult = -1;//未送出
		synchronized(owner.lock) {
			// 1: SNMP, 0: BJNP
			if (1 == source
			) {
				owner.snmpStatus = result;
			} else if (0 == source) {
				owner.bjnpStatus = result;
			} else {
				// 不正な値が入ったら例外を投げる、上記のifがすべての機器を想定しての条件文となっているため
				throw new IllegalArgumentException();
			}
			//２つとも結果が揃ったらまとめて送出する
			int snmpStatus = owner.snmpStatus;
			int bjnpStatus = owner.bjnpStatus;

			// A 1 wins over 2, and 2 wins over 0. For example, SNMP 2 with BJNP 1 gives 1, SNMP 0
			// with BJNP 2 gives 2, and both 0 gives 0.
			if (snmpStatus == -1 || bjnpStatus == -1) {
				sendResult = -1;
			} else if (snmpStatus == 1 || bjnpStatus == 1) {
				sendResult = 1;
			} else if (snmpStatus == 2 || bjnpStatus == 2) {
				sendResult = 2;
			} else {
				sendResult = 0;
			}
		}
		// The callback runs after owner.lock is released.
		if (sendResult != -1) {
			callback.onSearchError(sendResult);
		}
	}
}
