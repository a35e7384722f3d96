/*
 * Runs an SNMP search and a BJNP search as one DeviceSearcher, each wrapped in a
 * SearchResultJoiner so their error results merge into one callback. startSearch returns -1 while
 * either one is still working; otherwise it resets both status fields under lock and starts SNMP,
 * then BJNP.
 */
package app.printer.search2;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

import printer.device.DeviceSearcher;

/**
 * 「BJNP」と「SNMP」両方での検索をおこなう
 */
public class DualSearch implements DeviceSearcher
{
	/**
	 * snmp用の検索クラス
	 */
	public final SnmpSearch snmpSearch;
	/**
	 *  bjnp用の検索クラス
	 */
	public final BjnpSearch bjnpSearch;
	/**
	 *  bjnpの検索結果.
	 */
	public int bjnpStatus = -1;
	/**
	 * snmpの検索結果.
	 */
	public int snmpStatus = -1;
	/**
	 * 排他用オブジェクト
	 */
	public final Object lock = new Object();

	public DualSearch(@NonNull String groupMacAddress) {
		this.snmpSearch = new SnmpSearch(groupMacAddress);
		this.bjnpSearch = new BjnpSearch(groupMacAddress);
	}

	/**
	 * 検索処理を実行する<br>
	 */
	@Override
	public int startSearch(@NonNull SearchListener cb) {
		synchronized(lock) {
			if (snmpSearch.isWorking()) {
				return -1;
			}
			boolean working;
			// The BJNP working flag is read under bjnpSearch's own monitor, nested inside lock.
			synchronized(bjnpSearch) {
				working = bjnpSearch.working;
			}
			if (working) {
				return -1;
			}
			// -1 means no result yet; SearchResultJoiner forwards nothing until both fields have
			// left -1.
			bjnpStatus = -1;
			snmpStatus = -1;
		}
		// SNMPは1、BJNPは0として結果を区別する
		if (0 != snmpSearch.startSearch(
				new SearchResultJoiner(this, cb, 1))
		) {
			throw new RuntimeException();
		}
		if (0 != bjnpSearch.startSearch(
				new SearchResultJoiner(this, cb, 0))
		) {
			throw new RuntimeException();
		}
		return 0;
	}

	/**
	 * 検索処理を停止する<br>
	 */
	@Override
	public int stopSearch() {
		synchronized(lock) {
			snmpSearch.stopSearch();
			bjnpSearch.stopSearch();
		}
		return 0;
	}
}
