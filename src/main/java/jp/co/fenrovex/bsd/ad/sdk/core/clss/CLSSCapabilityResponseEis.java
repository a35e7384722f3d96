/*
 * Records which of four services a capability response XML offers, as boolean fields bound to
 * preference keys by PrefField annotations. The XML constructor asks the native function once per
 * service and stores each answer in its own flag. The no-arg constructor sets all four flags false
 * through init. The XML is not kept after construction.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.clss;

import app.pref.annotation.PrefField;

public class CLSSCapabilityResponseEis {
	/**
	 * These keys are shared by the annotations below, so renaming one changes where that flag is
	 * stored.
	 */
	public static final String PREF_CLSSEIS_IKKYU = "_clsseis_ikkyu";
	public static final String PREF_CLSSEIS_IIP = "_clsseis_iip";
	public static final String PREF_CLSSCEIS_REPLENISHMENT = "_clssceis_replenishment";
	public static final String PREF_CLSSCEIS_IKKYU_SKY = "_clssceis_ikkyu_sky";

	@PrefField(key = PREF_CLSSEIS_IKKYU)
	public boolean ikkyu = false;
	@PrefField(key = PREF_CLSSEIS_IIP)
	public boolean iip = false;
	@PrefField(key = PREF_CLSSCEIS_REPLENISHMENT)
	public boolean replenishment = false;
	@PrefField(key = PREF_CLSSCEIS_IKKYU_SKY)
	public boolean ikkyuSky = false;

	public CLSSCapabilityResponseEis() {
		// パラメータを初期化する
		init();
	}

	/**
	 * Service ids are fixed here: 1 is ikkyu, 2 is iip, 3 is replenishment and 4 is ikkyuSky.
	 * Changing an id changes which flag receives which native answer.
	 */
	public CLSSCapabilityResponseEis(String xml) {
		// XMLから各サービスの有無を判定
		ikkyu      = WrapperParseCapabilityResponseEisHasService(xml, 1);
		iip        = WrapperParseCapabilityResponseEisHasService(xml, 2);
		replenishment = WrapperParseCapabilityResponseEisHasService(xml, 3);
		ikkyuSky      = WrapperParseCapabilityResponseEisHasService(xml, 4);
	}

	/**
	 * パラメータを初期化する
	 *
	 */
	private void init() {
		ikkyu         = false;
		iip           = false;
		replenishment = false;
		ikkyuSky      = false;
	}

	/*************************************************************************
	 *
	 *	P/Invoke実装(JNIからnative関数として呼び出し）
	 *
	 *************************************************************************/
	/**
	 * Capability Response Eis 指定したサービスがあるかどうか判定
	 *
	 * @param XmlResult_ 判定対象のXMLデータ
	 * @param service_ サービス定義
	 * @return trueの場合のみ、サービスがある
	 */
	native public boolean WrapperParseCapabilityResponseEisHasService(
			String XmlResult_, int service_);

}
