/*
 * Parses an XML token reply into four public strings: the result code, the access token, the
 * refresh token and the URL. Each one is read from the text child of the matching element directly
 * under the root response element. The public String overload encodes the text as UTF-8 bytes and
 * passes them to the private stream overload, which clears, parses and logs. The getters only
 * return the fields, so they reflect the most recent parse.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

public class TokenResponse {
    /**
     * Callers compare getResultCode() against these values; the parser itself stores whatever text
     * the result element holds.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILURE = "failure";

    public String accessToken;
    public String refreshToken;
    public String result;
    public String url;

    /**
     * XML形式のレスポンスデータを内部フィールドに保存
     * @param in InputStream
     */
    private void putResponseRawData(final InputStream in) {
        // All four fields are reset first, so a reused instance never mixes values from an earlier
        // reply into a reply that lacks some elements.
        result = null;
        accessToken = null;
        refreshToken = null;
        url = null;

        try {
            //XPathファクトリ作製
            XPath xPath = XPathFactory.newInstance().newXPath();

            //XML解析してDocument情報を作成（外部エンティティは展開しない）
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With DOCTYPE declarations refused, a reply carrying one fails in parse with a
            // SAXException, which surfaces as IllegalArgumentException below; if the parser
            // rejects the feature, parsing goes on with only entity expansion turned off.
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // この機能に対応しないパーサーではそのまま続行する
            }
            Document document = factory
                    .newDocumentBuilder()
                    .parse(in);

            //"/response/result/text()"のノードを取得（リストで受け取る）
            //このノードのテキスト部分が欲しいテキスト
            NodeList nodeList;

            nodeList = (NodeList) xPath.evaluate("/response/result/text()", document, XPathConstants.NODESET);

            // A field is set only when exactly one text node matches; a missing element, an empty
            // element, or two elements of the same name leave it null.
            if (nodeList.getLength() == 1) {
                result = nodeList.item(0).getTextContent();
            }
            nodeList = (NodeList) xPath.evaluate("/response/access_token/text()", document, XPathConstants.NODESET);

            if (nodeList.getLength() == 1) {
                accessToken = nodeList.item(0).getTextContent();
            }
            nodeList = (NodeList) xPath.evaluate("/response/refresh_token/text()", document, XPathConstants.NODESET);
            if (nodeList.getLength() == 1) {
                refreshToken = nodeList.item(0).getTextContent();
            }
            nodeList = (NodeList) xPath.evaluate("/response/url/text()", document, XPathConstants.NODESET);
            if (nodeList.getLength() == 1) {
                url = nodeList.item(0).getTextContent();
            }
            EISLog.d("result: " + result);
            // Tokens are masked in the log, showing only whether each one was present.
            EISLog.d("accessToken: " + (accessToken != null ? "****" : null));
            EISLog.d("refreshToken: " + (refreshToken != null ? "****" : null));
            EISLog.d("url: " + url);

        } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
            // Every parse or XPath failure reaches the caller unchecked, with the original
            // exception as its cause.
            throw new IllegalArgumentException(e);
        }
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getResultCode() {
        return this.result;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * RawDataを設定する
     * @param xmlStr xmlStr
     */
    public void putResponseRawData(final String xmlStr) {

        // A null xmlStr throws NullPointerException from getBytes before any field is cleared.
        putResponseRawData(new ByteArrayInputStream(xmlStr.getBytes(StandardCharsets.UTF_8)));
    }
}
