/*
 * Builds a setup guide request URL from a device identifier and a result value, adding the OS
 * version, a localized language string and a fixed software version.
 */
package app.domain.velvanex.model;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

import app.notice.AppConfig;

/**
 * セットアップガイド要求のURLを保持する型。
 */
public class SetupGuideUrl {
    /** 対象セットアップガイドのデバイス識別子. */
    public String device;
    /** セットアップの完了状態. */
    public String result;

    /**
     * コンストラクタ.
     *
     * @param device 対象セットアップガイドのデバイス識別子
     * @param result セットアップの完了状態
     */
    public SetupGuideUrl(final String device, final String result){
        super();
        this.device = device;
        this.result = result;
    }

    /**
     * セットアップガイド要求用URLを生成する.
     *
     * @return セットアップガイド要求用URL
     */
    public String buildUrl(){
        // The base comes from the system property setup.guide.url when it is set, else from the
        // default shown; the five %s slots are filled in order DEV, OSV, LNG, SFV, RES.
        final String rqUrl = System.getProperty("setup.guide.url", "https://setup.example/rd.cgi")
                + "?FNC=SGS&DEV=%s&OSV=%s&LNG=%s&SFV=%s&RES=%s";
        final String osv = AppConfig.osVersion();
        final String lng = MyApplication.getAppContext().getString(R.string.smart_gs_web_language);
        final String SFV = "1";

        // A null device or result is written as the text null.
        return String.format(rqUrl, this.device, osv, lng, SFV, this.result);
    }
}
