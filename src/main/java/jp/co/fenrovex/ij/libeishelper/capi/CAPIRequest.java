/*
 * Builds the HTTP request sent to the registration connector: an XML body carrying area, agent,
 * request time, product details and optionally encrypted printer IDs, plus a fixed header map. All
 * values come from the CAPIRequestParam given at construction. createBody calls createBodyRaw and
 * form-URL-encodes the XML as a single message field. createBodyRaw picks the area code from the
 * device region and uses it to choose the key and IV bases passed to CAPICrypt. Each call stamps
 * the current time and draws fresh random strings, so two calls give different bodies.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISLog;
import jp.co.fenrovex.ij.libeishelper.tools.FxStrUtil;

/**
 * CAPコネクタへのClient Server通信でhttpリクエストをするためのHeaderとBodyの生成処理
 */
public class CAPIRequest {

    /**
     * Shared by the body and header builders; both read the user agent from it.
     */
    public final CAPIRequestParam capiRequestParam;

    public CAPIRequest(CAPIRequestParam capiRequestParam){
        this.capiRequestParam = capiRequestParam;
    }

    /** CPIS：区域コード */
    public enum CAPIAreaCode {
        /**
         * toString returns the numeric code, so appending a constant writes 0, 1 or 2 into
         * cap:area rather than its name.
         */
        JPN(0), CEL(1), USA(2);

        public final int code;

        CAPIAreaCode(int code) {
            this.code = code;
        }

        @Override
        @NonNull
        public String toString() {
            return String.valueOf(code);
        }
    }

    /**
     * CPIS：HTTPリクエストBody(XML)を文字列で作成.
     * @return String Body
     */
    private String createBodyRaw(){

        // Region "4" or "C" selects CEL and "3" selects USA; any other value, null or empty,
        // leaves JPN. For example, region "C" writes area 1.
        CAPIAreaCode areaCode = CAPIAreaCode.JPN;
        String AgentStr = capiRequestParam.getUserAgent();

        /* areaCodeの設定(4またはC：CEL/3：USA) */
        if (!CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion())
            && (capiRequestParam.getDeviceRegion().equals("4") || capiRequestParam.getDeviceRegion().equals("C"))) {
            areaCode = CAPIAreaCode.CEL;
        } else if ((!CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion())
                && capiRequestParam.getDeviceRegion().equals("3"))) {
            areaCode = CAPIAreaCode.USA;
        }
        /* 引き渡されたparamを格納. */
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        bodyBuilder.append("<registration:req_0122 xmlns:registration=\"http://www.imagegateway.net/registration\" ");
        bodyBuilder.append("xmlns:cap=\"http://www.imagegateway.net/cap\" ");
        bodyBuilder.append("xmlns:ijreg=\"http://www.canon.com/ns/wdp/2016/06/ijreg\" ");
        bodyBuilder.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema-instance\">");
        bodyBuilder.append("<cap:communication>");
        bodyBuilder.append("<cap:protocol>");
        bodyBuilder.append("1.00");
        bodyBuilder.append("</cap:protocol>");
        bodyBuilder.append("<cap:area>");
        bodyBuilder.append(areaCode);
        bodyBuilder.append("</cap:area>");
        if (!CommonUtil.isNullOrEmpty(AgentStr)) {
            bodyBuilder.append("<cap:agent>");
            bodyBuilder.append(AgentStr);
            bodyBuilder.append("</cap:agent>");
        }
        /* 現在時刻の追加(タイムゾーンは+09:00の形式). */
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH){
            @Override
            @NonNull
            public StringBuffer format(
                @NonNull Date date, @NonNull StringBuffer toAppendTo,
                @NonNull FieldPosition fieldPosition) {
                StringBuffer result = super.format(date, toAppendTo, fieldPosition);
                // The Z pattern prints the offset as +0900, and the offset is the last field, so
                // inserting a colon two characters from the end turns it into +09:00.
                return result.insert(result.length() - 2, ':');
            }
        };
        bodyBuilder.append("<cap:reqtime>");
        // The timestamp is taken when the body is built, not when the request object is
        // constructed.
        bodyBuilder.append(simpleDateFormat.format(new Date()));
        bodyBuilder.append("</cap:reqtime>");
        /* capコンテキノ終わりタグを格納. */
        bodyBuilder.append("</cap:communication>");
        /* userコンテキノ初期タグを格納. */
        bodyBuilder.append("<registration:user>");
        /* registration_typeは常に2 */
        bodyBuilder.append("<registration:registration_type>2</registration:registration_type>");
        /* 製品情報を格納. */
        bodyBuilder.append("<registration:product>");

        /* 機種IDデバイス識別用 */
        if (!CommonUtil.isNullOrEmpty(capiRequestParam.getModelId())) {
            // device_id is always written, with Unknown standing in for a missing model ID.
            bodyBuilder.append("<registration:device_id>");
            bodyBuilder.append(capiRequestParam.getModelId());
            bodyBuilder.append("</registration:device_id>");
        } else {
            bodyBuilder.append("<registration:device_id>");
            bodyBuilder.append("Unknown");
            bodyBuilder.append("</registration:device_id>");
        }

        /* プリンタシリアルナンバー */
        if (!CommonUtil.isNullOrEmpty(capiRequestParam.getSerialNo())) {
            bodyBuilder.append("<registration:serial_number>");
            bodyBuilder.append(capiRequestParam.getSerialNo());
            bodyBuilder.append("</registration:serial_number>");
        }

        {
            /* 接続経路はLANを固定で設定 */
            String ConfigurationStr = "LAN";
            if (!CommonUtil.isNullOrEmpty(ConfigurationStr)) {
                bodyBuilder.append("<ijreg:configration>");
                bodyBuilder.append(ConfigurationStr);
                bodyBuilder.append("</ijreg:configration>");
            }
        }
        /* CELの場合は地域情報を格納 */
        if (areaCode.equals(CAPIAreaCode.CEL) && !CommonUtil.isNullOrEmpty(capiRequestParam.getDeviceRegion())) {
            // Only written for CEL, so the value here is always "4" or "C" from the area choice
            // above.
            bodyBuilder.append("<ijreg:device_region>");
            bodyBuilder.append(capiRequestParam.getDeviceRegion());
            bodyBuilder.append("</ijreg:device_region>");
        }

        /* サーバーステータスタグ */
        if (!CommonUtil.isNullOrEmpty(capiRequestParam.getServerStatus())) {
            // createServerStatus returns an empty string for the N/A result code, so this element
            // is left out in that case.
            bodyBuilder.append("<ijreg:server_status>");
            bodyBuilder.append(capiRequestParam.getServerStatus());
            bodyBuilder.append("</ijreg:server_status>");
        }

        // The key and IV bases are only looked up when at least one printer ID is present, and
        // both IDs then share the same area-specific pair.
        if (!CommonUtil.isNullOrEmpty(capiRequestParam.getTmpPrinterId()) || !CommonUtil.isNullOrEmpty(capiRequestParam.getPrinterId())) {
            /* エリアコードに応じたキーベース・IVベースを取得 */
            String keyBase;
            String ivBase;
            // JPN takes the default branch.
            switch (areaCode) {
                case USA:
                    keyBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeKeyBase_CUSA);
                    ivBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeIvBase_CUSA);
                    break;
                case CEL:
                    keyBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeKeyBase_CEL);
                    ivBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeIvBase_CEL);
                    break;
                default:
                    keyBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeKeyBase_CMJ);
                    ivBase = FxStrUtil.getString(FxStrUtil.StrType.StrTypeIvBase_CMJ);
                    break;
            }

          String encrypt;
          if (!CommonUtil.isNullOrEmpty(capiRequestParam.getTmpPrinterId())) {
              /* 暗号編集 */
              encrypt = CAPICrypt.encrypt(capiRequestParam.getTmpPrinterId(), keyBase, ivBase);
              bodyBuilder.append("<ijreg:temp_printerid>");
              bodyBuilder.append(encrypt);
              bodyBuilder.append("</ijreg:temp_printerid>");
          }
          if (!CommonUtil.isNullOrEmpty(capiRequestParam.getPrinterId())) {
              /* 暗号編集 */
              encrypt = CAPICrypt.encrypt(capiRequestParam.getPrinterId(), keyBase, ivBase);
              bodyBuilder.append("<ijreg:set_printerid>");
              bodyBuilder.append(encrypt);
              bodyBuilder.append("</ijreg:set_printerid>");
          }
        }

        /* productコンテキノ終わりタグを格納. */
        bodyBuilder.append("</registration:product>");
        /* userコンテキノ終わりタグを格納. */
        bodyBuilder.append("</registration:user>");
        /* 最終コンテキノ終わりタグを格納. */
        bodyBuilder.append("</registration:req_0122>");
        EISLog.d(bodyBuilder.toString());
        return bodyBuilder.toString();
    }

    /**
     * CPIS：HTTPリクエストBody(XML)をエンコードして文字列で作成.
     * @return String Body
     */
    @Nullable
    public String createBody() {
        try {
            StringBuilder encResult = new StringBuilder();
            String rawStr = createBodyRaw();
            // URLEncoder escapes the angle brackets, quotes, colons and slashes and turns spaces
            // into +, so the whole XML travels as the value of the message field.
            String encStr = java.net.URLEncoder.encode(rawStr, "UTF-8");
            encResult.append("message=");
            encResult.append(encStr);
            return encResult.toString();
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this null return is not expected.
            EISLog.d(CommonUtil.exceptionToString(e));
            return null;
        }
    }

    /**
     * CPIS：HTTPリクエストHeaderを作成.
     * @return Header
     */
    public Map<String, String> createHeader(){
        Map<String, String> header = new HashMap<>();
        // Matches the message= form body built by createBody.
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("Pragma", "no-cache");
        header.put("Cache-Control", "no-cache");
        // The same string createBodyRaw writes into cap:agent.
        header.put("User-Agent", capiRequestParam.getUserAgent());
        return  header;
    }
}
