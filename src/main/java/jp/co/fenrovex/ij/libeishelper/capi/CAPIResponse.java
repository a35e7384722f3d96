/*
 * Parses the connector's XML reply into three fields: the status code, a redirect URL, and a map
 * from each cap_api key attribute to its URL text. putResponseRawData clears all three before
 * parsing, so an instance reflects only the latest reply and can be reused. Readers then call
 * getResultCode, getRedirectURL and getApiURL. Parser, I/O and XPath failures come out as
 * IllegalArgumentException. The String overload encodes the text as UTF-8 and passes it to the
 * stream version.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.fenrovex.ij.libeishelper.tools.EISLog;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Cap Connectorへリクエストして結果のXMLからAPI URLリストを取るための処理.
 */
public class CAPIResponse {

    /**
     * Keyed by the key attribute of each cap_api element; when a key repeats, the later element's
     * URL replaces the earlier one.
     */
    public final Map<String, String> map = new HashMap<>();
    public String code;
    public String redirectURL;

    /**
     * Each constant's key is the attribute value looked up in map by getApiURL.
     */
    public enum CAPApiKey{
        NBE("NBE"),
        CAP_API0122("CAP-API0122") ;

        public final String key;
        CAPApiKey(String key) {
            this.key = key;
        }

        public String getString() {
            return this.key;
        }
    }

    public static final String CAPI_SUCCESS = "CAPI_SUCCESS";
    public static final String CAPI_OUT_SERVICE = "CAPI_OUT_SERVICE";

    /** コンストラクタ */
    public CAPIResponse(){
    }

    /**
     * APIのURLを取得する.
     * @param key APIキー
     * @return API のURL 取得できなかった場合null
     */
    public String getApiURL(CAPApiKey key){

        // Returns null when the reply had no cap_api entry with that key or nothing has been
        // parsed yet.
        return map.get(key.getString());
    }

    /** リダイレクト先のURLを返す */
    public String getRedirectURL(){
        return redirectURL;
    }

    /**
     * CAPIのレスポンスからエラー状態を取得.
     * @return 関連する文字列定数.
     */
    public String getResultCode(){
        return code;
    }

    /* パーサの機能を無効化する(未対応のパーサでは設定しない). */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // 未対応の機能は無視する
        }
    }

    /**
     * HTTPレスポンス(xml形式)をパースする.
     * 実施結果・詳細はmapを参照すること.
     * @param xmlData xmldata
     */
    public void putResponseRawData(InputStream xmlData){
        try {

            // Reset first, so a failed parse leaves the fields empty rather than holding the
            // previous reply's values.
            code = null;
            redirectURL = null;
            map.clear();

            XPath xPath = XPathFactory.newInstance().newXPath();

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            /* 外部エンティティを読み込まない */
            disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-general-entities");
            disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-parameter-entities");
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(xmlData);

            // "//" matches at any depth; code is set only when exactly one text node matches, so
            // no match, an empty element or several matches leave it null.
            NodeList statusCodeNode = (NodeList)xPath.evaluate("//status/code/text()",document,XPathConstants.NODESET);
            if (statusCodeNode.getLength() == 1) {
                code = statusCodeNode.item(0).getTextContent();
            }

            NodeList apiList = (NodeList)xPath.evaluate("//cap_api_set/cap_api",document,XPathConstants.NODESET);
            for(int i = 0; i < apiList.getLength(); i++){
                // getNamedItem returns null for an element with no key attribute. getTextContent
                // joins all descendant text, so the URL is the element's full text.
                String entryKey = apiList.item(i).getAttributes().getNamedItem("key").getTextContent();
                String entryUrl = apiList.item(i).getTextContent();
                map.put(entryKey, entryUrl);
            }

            // MaintenanceのURLを引き取るlist
            NodeList maintenance = (NodeList)xPath.evaluate("//status/maintenance_url/text()",document,XPathConstants.NODESET);
            // maintenance_url is read first, and open_url below overwrites it when both appear,
            // each exactly once.
            if (maintenance.getLength() == 1) {
                redirectURL = maintenance.item(0).getTextContent();
            }

            NodeList openUrl = (NodeList)xPath.evaluate("//open_url/text()",document,XPathConstants.NODESET);
            if (openUrl.getLength() == 1) {
                redirectURL = openUrl.item(0).getTextContent();
            }

            // Fields that were not found are logged as the text null.
            final StringBuilder codeBuilder = new StringBuilder();
            codeBuilder.append("code: ");
            codeBuilder.append(code);
            EISLog.d(codeBuilder.toString());

            final StringBuilder rediBuilder = new StringBuilder();
            rediBuilder.append("redirectURL: ");
            rediBuilder.append(redirectURL);
            EISLog.d(rediBuilder.toString());

            final StringBuilder mapBuilder = new StringBuilder();
            mapBuilder.append("map: ");
            mapBuilder.append(map);
            EISLog.d(mapBuilder.toString());

        } catch (ParserConfigurationException |
                SAXException | IOException | XPathExpressionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * HTTPレスポンス(xml形式)をパースする.
     * 実施結果・詳細はmapを参照すること.
     * @param xmlData xmlData
     */
    public void putResponseRawData(String xmlData) {
        // Encodes the text as UTF-8 bytes before parsing.
        putResponseRawData(new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8)));
    }
}
