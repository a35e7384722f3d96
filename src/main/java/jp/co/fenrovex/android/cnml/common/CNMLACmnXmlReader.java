package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import app.log.Log2;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*
 * CNMLACmnXmlReader
 * All common XML reading functions
 * class CNMLACmnXmlReader
 */
public class CNMLACmnXmlReader {
    /**
     * mDocument: Xml Document
     * mCursor: Pointer to the position currently being accessed
     **/
    @Nullable
    public Document mDocument;
    /**
     * Null until openXml succeeds. While it is null, the move and get methods return false, -1 or
     * the default.
     */
    @Nullable
    public Node mCursor;

    /**
     * Parses the XML string and points the cursor at its first node.
     *
     * @param xml XML string to parse.
     * @return The result of the method.
     */
    public boolean openXml(@Nullable String xml) {
        // Check for contents
        if ((xml == null) || (xml.length() == 0)) {
            // Status Check NG
            return false;
        }

        try {
            // Create an InputSource instance from the contents.
            InputSource mInputSource = new InputSource(new StringReader(xml));

            // Create DocumentBuilder
            DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            mDocumentBuilderFactory.setNamespaceAware(true);
            // Keep external entities from being resolved
            try {
                mDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                mDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // The parser does not offer these features
            }
            DocumentBuilder mDocumentBuilder = mDocumentBuilderFactory.newDocumentBuilder();
            // If parsing throws, mDocument and mCursor keep their earlier values.
            mDocument = mDocumentBuilder.parse(mInputSource);
            if (mDocument == null) {
                return false;
            }

            // Get the first Node.
            mCursor = mDocument.getFirstChild();
            // The cursor starts at the document's first child, which is the root element only when
            // no comment, doctype or processing instruction comes before it.
            return true;
        } catch (Exception e) {
            // Any failure, including a malformed document, is logged and reported as false.
            Log2.printTrace(e);
            return false;
        }
    }

    /**
     * Move to the specified child tag.
     *
     * @param tag Name of the tag you want to move.
     * @return The result of the method.
     */
    public boolean moveCursorChild(@Nullable String tag) {
        /**
         * Tag warning.
         * Parameter error.
         **/
        if ((mDocument == null) || (mCursor == null) || (tag == null) || (tag.length() == 0)) {
            // Status Check NG
            return false;
        }

        // Get a list of child nodes.
        NodeList mNodeList = mCursor.getChildNodes();
        if (mNodeList == null) {
            return false;
        }

        // Searches the current Node and compare Node name. If matched, Cursor Node moves to the child node immediately.
        int mNodeLen = mNodeList.getLength();
        for (int iLoop = 0; iLoop < mNodeLen; iLoop++) {
            Node mNode = mNodeList.item(iLoop);
            // Only direct children are searched and the first match wins. Names are compared in
            // full, so a prefixed element must be asked for with its prefix, such as "ns:Item".
            if (mNode != null && tag.equals(mNode.getNodeName())) {
                mCursor = mNode;
                return true;
            }
        }
        return false;
    }

    /**
     * Return parent tag pointer.
     *
     * @return The result of the method.
     */
    public boolean moveCursorParent() {
        /**
         * Tag warning.
         * Parameter error.
         */
        if ((mDocument == null) || (mCursor == null)) {
            return false;
        }

        // From the root element the cursor moves to the Document. One more step makes it null,
        // after which every call fails until openXml runs again.
        mCursor = mCursor.getParentNode();
        return true;
    }

    /**
     * Get Child Tag Num under the specified tag.
     *
     * @param tag Tag name to get.
     * @return The method result. (Number is 0 or plus, error is -1.)
     */
    public int getChildNodeCount(@Nullable String tag) {
        /**
         * Check Node (NG if null)
         * Parameter error 
         */
        if (mDocument == null || mCursor == null) {
            return -1;
        }

        // Get a list of child nodes.
        NodeList lst = mCursor.getChildNodes();
        if (lst == null) {
            return -1;
        }

        // Get list count
        int nodeLen = lst.getLength();
        // If there is no specified tag, return the tag length under the Node.
        if (tag == null) {
            // Text nodes, such as whitespace between elements, are counted too.
            return nodeLen;
        }

        // Search the Tag corresponding to the specified tag, and if found, return the Count of the Child Tag in Cursor Node.
        for (int iLoop = 0; iLoop < nodeLen; iLoop++) {
            Node node = lst.item(iLoop);
            if ((node != null) && (tag.equals(node.getNodeName()))) {
                // Returns the return value of getLength of a list of child nodes under the node being compared.
                return node.getChildNodes().getLength();
            }
        }
        // Not finding the tag gives -1, the same value as an error.
        return -1;
    }

    /* Tag value get method. (Overloaded.) */

    /**
     * Get Child Tag's value.
     *
     * @param tag Tag name to get.
     * @param index Index number to obtain.
     * @return The result of the value of the method. (None if not found.)
     */
    @Nullable
    public String getValue(@Nullable String tag, int index) {
        return getValue(tag, index, null);
    }

    /**
     * Get Child Tag's value.
     *
     * @param tag Tag name to get.
     * @param index Index number to obtain.
     * @param defValue Value to return when not discovered
     * @return The result of the value of the method. (defValue if not found.)
     */
    @Nullable
    public String getValue(@Nullable String tag, int index, @Nullable String defValue) {
        /**
         * Tag warning.
         * Index Warning
         **/
        if (mDocument == null || mCursor == null) {
            return defValue;
        }
        if ((tag == null) || (tag.length() == 0)) {
            return defValue;
        }
        if (index < 0) {
            // Return default if out of range
            return defValue;
        }
        
        // Get a list of child nodes.
        NodeList mNodeList = mCursor.getChildNodes();
        if (mNodeList == null) {
            return defValue;
        }
        // Return default if out of range
        if (index >= mNodeList.getLength()) {
            return defValue;
        }

        // Get a Node from a list of child nodes based on the index passed in.
        Node mNode = mNodeList.item(index);
        // index counts all child nodes, not only tags. For <a> followed by a line break and
        // <b>x</b>, index 0 is the whitespace text and returns the default, while index 1 returns
        // "x".
        if (mNode == null) {
            return defValue;
        }
        // Node name and tag compare. If matched, return the corresponding text value. If not, return the default.
        if (tag.equals(mNode.getNodeName())) {
            // The text of all descendants is joined together.
            return mNode.getTextContent();
        } else {
            return defValue;
        }
    }
}
