package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import app.log.Log2;
import app.storage.XmlNamespaceContext;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * class CNMLJCmnXmlParser
 * all common XML parsing functions.
 */
public class CNMLJCmnXmlParser {
    /** mDocument  XML document*/
    @Nullable
    public Document mDocument;
    /** mXPath  XPath*/
    @Nullable
    public XPath mXPath;

    /*
     * Constructor
     * @arg  xml    Analytical information.
     */
    public CNMLJCmnXmlParser(@Nullable String xml) {
        // Error checking for XML information. (NG if null)
        if ((xml == null) || (xml.length() <= 0)) {
            // Null or empty xml leaves mDocument and mXPath null. Every query then returns null,
            // 0, false or the given default.
            return;
        }
        
        try {
            // Obtaining an XML Document object from an XML string.
            InputSource mInputSource = new InputSource(new StringReader(xml));
            DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets prefixed names in XPath expressions resolve through the
            // XmlNamespaceContext set below.
            mDocumentBuilderFactory.setNamespaceAware(true);
            // Keep external entities from being resolved
            try {
                mDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                mDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // The parser does not offer these features
            }
            DocumentBuilder mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder();
            // If parsing throws, the XPath object is never created and both fields stay null.
            mDocument = mDocumentBuilder.parse(mInputSource);
        
            // Obtaining an XPath object.
            XPathFactory mXPathFactory = XPathFactory.newInstance();
            mXPath = mXPathFactory.newXPath();

            // Namespace context for XPath evaluation.
            XmlNamespaceContext mXmlNamespaceContext = new XmlNamespaceContext();
            if (mXPath == null) {
                // Without an XPath object, every query fails the same way as with no document.
                return;
            }
            // Set namespace URI mapping
            mXPath.setNamespaceContext(mXmlNamespaceContext);
        } catch (Exception e) {
            Log2.printTrace(e);
        }
        return;
    }

    
    /**
     * <p>
     * Parse with XPath.
     *
     * @param xpath Analytical information.
     * @return node list. Returns null in case of error.)
     */
    @Nullable
    private NodeList getNodeList(@Nullable String xpath) {
        XPathExpression mXPathExp;
        NodeList retNodeList;
        
        // Error checking for analytical XML and XPath information. (If NG, null)
        if (mDocument == null || xpath == null) {
            return null;
        }
        if (xpath.length() == 0) {
            return null;
        }
    
        // Running an XPath parsing.
        try {
            // XPathExpression object generation.
            mXPathExp = (mXPath != null) ? mXPath.compile(xpath) : null;
            if (mXPathExp == null) {
                return null;
            }

            //NodeList object parsed by XPath.
            retNodeList = (NodeList)mXPathExp.evaluate(mDocument, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            // Also reached when the expression does not yield a node set, such as count(//a).
            Log2.printTrace(e);
            return null;
        }
        
        return retNodeList;
    }
    
    /**
     * <p>
     * Parse with XPath for string.
     *
     * @param xpath Analytical information.
     * @param count Specify a number to retrieve data.
     * @return String list. Return null in case of error or absent data.
     */
    @Nullable
    private String[] getStringArray(@Nullable String xpath, int count) {
        // Error checking for analytical XML and XPath information. (NG if null)
        if ((mDocument == null) || (xpath == null) || (xpath.length() == 0)) {
            return null;
        }
        
        // Running an XPath parsing.
        NodeList lst = getNodeList(xpath);
        if (lst == null) {
            return null;
        }
    
        // Get list count
        int lstCount = lst.getLength();
        if (lstCount == 0) {
            return null;
        }
        
        // If limit by number, appropriate number is applied.
        int refNum = lstCount;
        // A count of 0 or less means no limit; a count of 1 with three matches keeps only the
        // first.
        if (count > 0) {
            refNum = Math.min(lstCount, count);
        }

        // Append all earned tag values into String.
        ArrayList<String> strList = new ArrayList<String>();
        for (int iLoop = 0; iLoop < refNum; iLoop++) {
            String mData = lst.item(iLoop).getTextContent();
            if (mData == null) {
                // A node without text, such as a document node, ends the collection, so later
                // matches are dropped.
                break;
            }
            strList.add(mData);
        }
        
        // If it can be retrieved, returns data with counter.
        String[] retStrList = null;
        // Null when nothing was collected, never an empty array.
        if (strList.size() > 0) {
            retStrList = new String[strList.size()];
            retStrList = strList.toArray(retStrList);
        }

        return retStrList;
    }

    /**
     * <p> get String Array.
     *
     * @param xpath Analytical information.
     * @return Retrieval result String Array.
     */
    @Nullable
    public String[] getStringArray(@Nullable String xpath) {
        // 0 means every match is returned.
        return getStringArray(xpath, 0);
    }

    /**
     * <p> Get attribute information by parsing XPath.
     *
     * @param xpath Analytical information.
     * @return Retrieval result.
     */
    @Nullable
    public String getAttribute(@Nullable String xpath) {
        /*
         * Returns null without searching when the XPath is missing or on error.
         * Otherwise returns the result of the XPath evaluation.
         */
        String retStr = null;
        if (xpath != null) {
            try {
                // This returns a string value, so a missing attribute gives an empty string, not
                // null.
                retStr = (mXPath != null) ? mXPath.evaluate(xpath, mDocument) : null;
            } catch (XPathExpressionException e) {
                return null;
            }
        }
        
        return retStr;
    }

    /**
     * <p> Node of all structure dump.
     *
     * @return Dump of the whole document.
     */
    @Nullable
    public String getDump() {
        // mDocument resolves to the Node overload, so with no document the dump is an empty
        // string, not null.
        return getNodeDump(mDocument);
    }

    /**
     * <p> Retrieve count from Node list.
     *
     * @param xpath Analytical information.
     * @return Retrieval result.
     */
    public int getNodeCount(@Nullable String xpath) {
        // Error checking for analytical XML and XPath information. (NG if null)
        if ((mDocument == null) || (xpath == null) || (xpath.length() == 0)) {
            return 0;
        }
        
        // Run a XPath analysis.
        NodeList lst = getNodeList(xpath);
        
        // 0 both for no match and for an error.
        return ((lst != null) ? lst.getLength() : 0);
    }

    /**
     * <p>
     * Dump of the node matching the specified XPath.
     *
     * @param xpath Analytical information.
     * @return Node information. (null in case of error.)
     */
    @Nullable
    public String getNodeDump(@Nullable String xpath) {
        // Run a XPath analysis.
        NodeList lst = getNodeList(xpath);
        // Null for an error and also when nothing matches.
        if (lst == null) {
            return null;
        }
        
        String mNodeDump = null;
        // Only the first matching node is dumped.
        if (lst.getLength() > 0) {
            mNodeDump = getNodeDump(lst.item(0));
        }
        
        return mNodeDump;
    }

    /**
     * <p>
     * Dump all structures of created Node.
     *
     * @param node Target Node.
     * @return Dump of the node and its children.
     */
    @Nullable
    private String getNodeDump(@Nullable Node node) {
        StringBuilder mDump = new StringBuilder();
        if (node == null) {
            // A null node dumps as an empty string, so missing children add nothing.
            return mDump.toString();
        }

        // Get NODE Type.
        short mType = node.getNodeType();
        // Text is written as is, other nodes as tags with their children.
        if (mType == Node.TEXT_NODE) {
            // Text and attribute values are copied without escaping.
            mDump.append(node.getNodeValue());
        } else {
            String strTag = node.getNodeName();
            // When it is not the document itself, write the opening tag with its attributes.
            if (mType != Node.DOCUMENT_NODE) {
                StringBuilder mAttr = new StringBuilder();
                NamedNodeMap mNodeMap = node.getAttributes();
                int mAttr_len = (mNodeMap != null) ? mNodeMap.getLength() : 0;
                for (int iLoop = 0; iLoop < mAttr_len; iLoop++) {
                    Node attr = mNodeMap.item(iLoop);
                    mAttr.append(" ");
                    mAttr.append(attr.getNodeName());
                    mAttr.append("=\"");
                    mAttr.append(attr.getNodeValue());
                    mAttr.append("\"");
                }
                mDump.append("<");
                mDump.append(strTag);
                mDump.append(mAttr.toString());
                mDump.append(">");
            }
            // Retrieving and processing all Child data.
            NodeList lst = node.getChildNodes();
            int len2 = lst.getLength();
            for (int iloop2 = 0; iloop2 < len2; iloop2++) {
                mDump.append(getNodeDump(lst.item(iloop2)));
            }

            // Closing tag.
            if (node.getNodeType() != Node.DOCUMENT_NODE) {
                // Skipped for the document node, matching the opening tag that was not written for
                // it.
                mDump.append("</");
                mDump.append(strTag);
                mDump.append(">");
            }
        }
        
        return mDump.toString();
    }

    /**
     * <p> Information get.
     *
     * @param xpath Analytical information.
     * @param def Default settings.
     * @return Information gained.
     */
    @Nullable
    public String getValue(@Nullable String xpath, @Nullable String def) {
        // default setting.
        String retStr = def;
        if (xpath == null) {
            return retStr;
        }
        
        // Differential process for each process.
        String mData;
        // Any "@" sends the path to attribute evaluation, including a predicate such as
        // item[@id='1'], whose result is then the string value of the first matching item.
        if (xpath.contains("@")) { // Attribute may be included.
            // Data from Attribute
            mData = getAttribute(xpath);
        } else {
            // Data from element
            String[] srtArray = getStringArray(xpath, 1);
            // No match, or a first match without text, gives def.
            if ((srtArray == null) || (srtArray.length < 1)) {
                return retStr;
            }
            mData = srtArray[0];
        }
        
        //If data is available, return this.
        if (mData != null) {
            // An empty string from the attribute path still replaces def.
            retStr = mData;
        }
        
        return retStr;
    }

    /**
     * <p>Sets the text content of the first node matching the specified XPath.</p>
     *
     * @param xpath Analytical information.
     * @param mData data input value.
     * @return true if the value was stored.
     */
    public boolean setValue(@Nullable String xpath, @Nullable String mData) {
        NodeList mNodeList;
        
        // Argument verification. (NG if an abnormal value.)
        if (mDocument == null || xpath == null) {
            return false;
        }
        if (xpath.length() == 0) {
            return false;
        }
        if (mData == null) {
            return false;
        }

        // Run an XPath analysis. (NodeList acquisition)
        mNodeList = getNodeList(xpath);
        if (mNodeList == null) {
            return false;
        }
    
        // No matching node.
        if (mNodeList.getLength() < 1) {
            return false;
        }

        // Set the value on the first node and check that it was stored.
        mNodeList.item(0).setTextContent(mData);
        // setTextContent replaced all children of the node, elements included, with one text node.
        // Reading it back confirms the store, and other matching nodes are left unchanged.
        if (mData.equals(mNodeList.item(0).getTextContent())) {
            return true;
        }

        return false;
    }
}
