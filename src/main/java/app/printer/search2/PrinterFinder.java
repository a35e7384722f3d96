package app.printer.search2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.device.util.Deadline;
import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;

import java.util.ArrayList;
import java.util.Locale;

/**
 * プリンタ機器の検索機能をまとめたクラス
 * <br>
 * PrinterFinder pf=new PrinterFinder();
 * pf.addSearcher(new DualSearch(macAddress));
 * DeviceInfo info=pf.findDevice(deviceInfo);
 * if (info != null) {
 * // Device found.
 * }
 */
public class PrinterFinder {
	/**
	 * 登録された各種検索機能のリスト
	 */
	public SearchRegistry registry = new SearchRegistry();
	/**
	 * MacAdressのリスト
	 */
	public ArrayList<String> macAddresses = new ArrayList<>();

	/**
	 * 検索機能のID
	 */
	public int nextId = 0;
	/**
	 * タイムアウト時間(ms)
	 */
	public int timeoutMillis = 10000;

	/**
	 * MacAdressを登録する
	 * @param macAddress 登録するmac address
	 *                   <br>
	 *                   プリンタは複数のmac addressを持っている
	 * @return 自身のオブジェクト
	 */
	public PrinterFinder addMacAddress(String macAddress) {
		if (macAddress == null) {
			throw new IllegalArgumentException();
		}
		// Addresses are stored in lowercase with a fixed locale. onDeviceFound lowercases the same
		// way, so matching ignores case in any default locale. Duplicates are dropped.
		String ma = macAddress.toLowerCase(Locale.ENGLISH);
		if (!macAddresses.contains(ma)) {
			macAddresses.add(ma);
		}
		return this;
	}

	/**
	 * デバイスをmac addressから探す
	 * @param deviceInfo 探したいデバイス
	 * @return 見つかったデバイスのデバイス情報
	 */
	public DeviceInfo findDevice(final DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			// A given deviceInfo replaces the list. With null, the addresses added through
			// addMacAddress are kept.
			macAddresses.clear();
			for (String ma : collectMacAddresses(deviceInfo)) {
				this.addMacAddress(ma);
			}
		}
		// A timeout of zero or less falls back to 10000 ms.
		if (timeoutMillis <= 0) {
			timeoutMillis = 10000;
		}
		// This single-element array lets the listener, which runs on the search thread, hand back
		// a result. The last matching device reported wins.
		final DeviceInfo[] found = {null};
		SearchRegistry.SearchListener cb = new SearchRegistry.SearchListener() {
			@Override
			public void onDeviceFound(DeviceInfo info) {
				if (info == null) {
					return;
				}
				String mac = info.getMacAddress();
				if (mac == null) {
					return;
				}
				//プリンターが持っている複数のMacAddressに含まれていなければ無視する
				if (!macAddresses.contains(mac.toLowerCase(Locale.ENGLISH))) {
					return;
				}
				// 見つかった機器を記録する
				synchronized (found) {
					found[0] = info;
				}
			}

			/**
			 *
			 * 機器検索が実行中にエラーで終了した場合に呼び出されるインターフェース
			 */
			@Override
			public void onSearchError(int id) {
				// 何もしない
			}
		};
		ArrayList<SearchRegistry.SearchEntry> elist = new ArrayList<>();
		boolean alreadySearching;
		synchronized (registry.lock) {
			// At least one searcher must be added first, or this throws.
			if (registry.entries.size() == 0) {
				throw new IllegalStateException();
			}
			// A running loop reports only to the caller that started it and ends when that caller
			// returns, so wait (the lock released) until it has ended, then start this caller's own.
			while (registry.searching) {
				try {
					registry.lock.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			alreadySearching = registry.searching;
			// The entries are copied under the lock, so searchers added later do not change the
			// running loop.
			if (!alreadySearching) {
				registry.searching = true;
				registry.stopRequested = false;
				for (SearchRegistry.SearchEntry se : registry.entries) {
					elist.add(se);
				}
			}
		}
		if (!alreadySearching) {
			//SearchLoopを専用スレッドで実行
			HandlerThread thread = new HandlerThread("SearchCoreThread", Thread.MAX_PRIORITY);
			thread.start();
			Looper looper = null;
			// This repeats until the thread's Looper exists, so the Handler can post to it.
			while (looper == null) {//null以外、スレッド起動待ち
				looper = thread.getLooper();
			}
			Handler handler = new Handler(looper);
			handler.post(new SearchLoop(registry, elist, cb, thread));
		}
		// Polls every 100 ms, so a 10000 ms timeout allows about 100 checks.
		Deadline deadline = new Deadline(timeoutMillis);
		for (;;) {
			if (deadline.isExpired()) {
				break;
			}
			synchronized (found) {
				if (found[0] != null) {
					found[0].getModelName();
					break;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and whatever has been found so far is returned.
				Thread.currentThread().interrupt();
				break;
			}
		}
		// Set on every return, whether found or timed out. This ends this caller's SearchLoop.
		registry.stopRequested = true;
		synchronized (found) {
			return found[0];
		}
	}

	/**
	 * mac addressのリストをDeviceInfoから収集する関数
	 *
	 * @param deviceInfo 機器情報
	 * @return プリンタのmac address
	 */
	public static ArrayList<String> collectMacAddresses(@NonNull final DeviceInfo deviceInfo) {
		// The primary address comes first. Others are added only when non-null and different from
		// it. Duplicates among the others are dropped by addMacAddress.
		ArrayList<String> macAddrs = new ArrayList<>();
		String macAddress;
		macAddress = deviceInfo.getMacAddress();
		if (macAddress == null) {
			throw new IllegalArgumentException("");
		}
		macAddrs.add(macAddress);
		if (deviceInfo instanceof PrinterDevice) {
			PrinterDevice pdi = (PrinterDevice) deviceInfo;
			if (pdi.getWfdMacAddress() != null) {
				if (!macAddress.equals(pdi.getWfdMacAddress())) {
					macAddrs.add(pdi.getWfdMacAddress());
				}
			}
			if (pdi.getWiredMacAddress() != null) {
				if (!macAddress.equals(pdi.getWiredMacAddress())) {
					macAddrs.add(pdi.getWiredMacAddress());
				}
			}
			if (pdi.getWirelessMacAddress() != null) {
				if (!macAddress.equals(pdi.getWirelessMacAddress())) {
					macAddrs.add(pdi.getWirelessMacAddress());
				}
			}
			if (pdi.getWirelessApMacAddress() != null) {
				if (!macAddress.equals(pdi.getWirelessApMacAddress())) {
					macAddrs.add(pdi.getWirelessApMacAddress());
				}
			}
		}
		return macAddrs;
	}
	/**
	 * 機器検索機能を追加する
	 * @param searcher 機器検索機能
	 * @return 自身のオブジェクト
	 */
	public PrinterFinder addSearcher(DeviceSearcher searcher) {
		// Ids start at 0 and follow call order. SearchLoop reports an entry's error through this
		// id.
		int id = nextId++;
		synchronized (registry.lock) {
			registry.entries.add(new SearchRegistry.SearchEntry(id, searcher));
		}
		return this;
	}

}
