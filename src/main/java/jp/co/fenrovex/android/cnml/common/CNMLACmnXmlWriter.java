package jp.co.fenrovex.android.cnml.common;

import androidx.annotation.Nullable;

import app.log.Log2;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CNMLACmnXmlWriter
 * XML common functions that are common to create XML.
 * class CNMLACmnXmlWriter
 */
public class CNMLACmnXmlWriter {
    /**
     * mDocument  Xml Document
     * mCursor    currently pointing to Node
     * mCharSet   Charset
     */
    @Nullable
    public Document mDocument;
    /**
     * Null means the next startElement creates the root element on the document itself.
     */
    @Nullable
    public Node mCursor;
    @Nullable
    public String mCharSet;

    /**
     * XML creation start.
     *
     * @param version XML Version.
     * @param charset Charset
     * @param standalone Standalone data.
     * @return Result of execution.
     */
    public boolean startDocument(@Nullable String version, @Nullable String charset, boolean standalone) {
        DocumentBuilderFactory beanDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder beanDocumentBuilder = beanDocumentBuilderFactory.newDocumentBuilder();
            // A null document makes startElement, endElement and writeTextContent return false and
            // getXmlSource return null.
            mDocument = (beanDocumentBuilder != null) ? beanDocumentBuilder.newDocument() : null;
        } catch (ParserConfigurationException ex) {
            Log2.printTrace(ex);
            return false;
        }
        // Version settings.
        if (mDocument != null && version != null) {
            mDocument.setXmlVersion(version);
        }
        // Charset settings.
        mCharSet = charset;
        // Whether to use standalone
        if (mDocument != null && standalone) {
            // Only true is applied; false leaves the document's default.
            mDocument.setXmlStandalone(standalone);
        }
        // Initialize cursor
        mCursor = null;
        return true;
    }

    /**
     * XML creation end.
     * @return Result of execution.
     */
    public boolean endDocument() {
        // Initialize cursor
        mCursor = null;
        // The document is kept, so getXmlSource still works after this.
        return true;
    }

    /**
     * Moves the cursor to the parent of the current tag.
     *
     * @return Result of execution.
     */
    public boolean endElement() {
        if (mDocument == null) {
            // Status Check NG
            return false;
        }
        if (mCursor != null) {
            // Closing the root element moves the cursor to the Document node. With no cursor, the
            // call still reports success.
            mCursor = mCursor.getParentNode();
        }
        return true;
    }

    /**
     * Creation of Tag (writes it to the tree structure.).
     *
     * @param tag Tag creation.
     * @return Result of execution.
     */
    public boolean startElement(@Nullable String tag) {
        // Check lack of initialization and null on the parameters.
        if (mDocument == null) {
            // Status Check NG
            return false;
        }
        if ((tag == null) || (tag.length() == 0)) {
            // Status Check NG
            return false;
        }

        Node mNode = mCursor;
        // The tag must be a valid XML name, otherwise createElement throws a DOMException, which
        // is not caught here.
        Element mElement = mDocument.createElement(tag);
        // Append Tag to the tree data.
        if (mNode == null) {
            // Tag to be appended to node is not set.
            mNode = mDocument.appendChild(mElement);
        } else {
            // Tag append.
            mNode = mNode.appendChild(mElement);
        }

        // update processing of mCursor
        mCursor = mNode;

        return true;
    }

    /**
     * Append TextContent of Tag.
     *
     * @param content Content you want to append.
     * @return Result of execution.
     */
    public boolean writeTextContent(@Nullable String content) {
        // Check lack of initialization on the XML-related information.
        if (mDocument == null || mCursor == null) {
            // Status Check NG
            return false;
        }
        // Check Parameter
        if (content == null) {
            // Status Check NG
            return false;
        }

        // Appending process of content.
        Node mNode = mCursor.appendChild(mDocument.createTextNode(content));
        // The cursor stays on the element, so further calls add more text to it.
        if (mNode == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     *  Get XML information to update information.
     *
     * @return XML information.
     */
    @Nullable
    public byte[] getXmlSource() {
        //  Error check for XML-related information. (NG if null)
        if (mDocument == null) {
            // Status Check NG
            return null;
        }

        // Generate Source data from document.
        StringWriter mStringWriter = new StringWriter();
        TransformerFactory mTransformerFactory = TransformerFactory.newInstance();
        Transformer mTransformer;
        try {
            mTransformer = mTransformerFactory.newTransformer();
            // Set character encoding.
            if (mCharSet != null) {
                // Set Charset
                mTransformer.setOutputProperty(OutputKeys.ENCODING, mCharSet);
            }
            // Any configuration or transform failure is logged and gives null.
            mTransformer.transform(new DOMSource(mDocument), new StreamResult(mStringWriter));
        } catch (TransformerConfigurationException e) {
            Log2.printTrace(e);
            return null;
        } catch (TransformerException e) {
            Log2.printTrace(e);
            return null;
        }
        // Set to byte array
        byte[] tmpCnt;
        try {
            tmpCnt = (mCharSet != null) ? mStringWriter.toString().getBytes(mCharSet) : mStringWriter.toString().getBytes();
        } catch (UnsupportedEncodingException e) {
            Log2.printTrace(e);
            return null;
        }

        return tmpCnt;
    }
}
