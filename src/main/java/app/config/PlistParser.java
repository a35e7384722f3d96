/*
 * Parses XML property lists into a tree of dictionary and array nodes whose leaves are String,
 * Integer, Double, Boolean and Date values. A SAX handler builds the tree as events arrive,
 * tracking the open container, the pending key and the buffered element text, and it publishes the
 * first container it opens into the static rootNode. parseStream and loadAsset clear rootNode
 * under a shared lock and read it back before releasing the lock, so the handler's write and the
 * caller's read fall inside one locked section. Parse errors are logged, and whatever partial tree
 * was built is still returned.
 */
package app.config;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.snmp.SnmpManager;
import app.log.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class PlistParser
{
	/**
	 * Serialises every parse, because the result travels through the static rootNode rather than
	 * as a value returned by the handler.
	 */
	@NonNull
	public static final Object lock = new Object();
	/**
	 * Set by the handler to the outermost dict or array; callers read it back while still holding
	 * the lock.
	 */
	@Nullable
	public static PlistNode rootNode = null;

	/**
	 * XMLファイルをパースし、JavaのObjectへ変換する
	 * @param inputStream 入力ストリーム
	 * @return パースしたもの
	 */
	@Nullable
	public static PlistNode parseStream(@Nullable InputStream inputStream)
	{
		synchronized (lock)
		{
			// Cleared first, so an empty document or a failure before the first container returns
			// null instead of an earlier tree.
			PlistParser.rootNode = null;
			if (inputStream != null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;
				try
				{
					parser = factory.newSAXParser();
					// Turns off external general and parameter entities before parsing begins, so
					// the document cannot pull in outside content.
					disableExternalEntities(parser);
					parser.parse(inputStream, new PlistSaxHandler());
				}
				catch (IOException e)
				{
					Log2.printTrace(e);
				}
				catch (ParserConfigurationException e)
				{
					Log2.printTrace(e);
				}
				catch (SAXException e)
				{
					Log2.printTrace(e);
				}
				// Returned even after a caught exception, so a document that breaks midway yields
				// the part built up to that point.
				return rootNode;
			}
			return null;
		}
	}

	/**
	 * 外部エンティティを読み込まないようにする。対応していないパーサではそのまま使う
	 * @param parser パーサ
	 */
	private static void disableExternalEntities(@NonNull SAXParser parser)
	{
		// Each feature is set on its own, so a reader that rejects one still gets the other; any
		// rejection is ignored and the parser is used as it is.
		try
		{
			XMLReader reader = parser.getXMLReader();
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			}
			catch (SAXException e)
			{
				// 未対応なら無視する
			}
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// 未対応なら無視する
			}
		}
		catch (SAXException e)
		{
			// 未対応なら無視する
		}
	}

	/**
	 * Opens an asset through the context held by SnmpManager, parses it and closes the stream,
	 * returning null when no context is set or the asset cannot be opened. The nested parseStream
	 * call takes the same lock again, which Java monitors allow.
	 */
	@Nullable
	public static PlistNode loadAsset(@Nullable String path)
	{
		synchronized (lock)
		{
			PlistParser.rootNode = null;
			Context context = SnmpManager.context;
			if (context == null)
			{
				return null;
			}
			AssetManager assetManager = context.getResources().getAssets();
			InputStream inputStream;
			try
			{
				inputStream = assetManager.open(path);
			}
			catch (IOException e)
			{
				Log2.printTrace(e);
				return null; // 空を返却する
			}
			// The return value is ignored; rootNode, set by this parse, is read below while the
			// lock is still held.
			PlistParser.parseStream(inputStream);
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
			return rootNode;
		}
	}

	/**
	 * Base class for containers; parent lets the handler climb back up when a dict or array
	 * closes, and it is null for the root.
	 */
	public abstract static class PlistNode
	{
		@Nullable
		public final PlistNode parent;

		public PlistNode(PlistNode parent)
		{
			this.parent = parent;
		}
	}

	/**
	 * Dictionary container; the LinkedHashMap keeps entries in document order, and a repeated key
	 * overwrites the earlier value.
	 */
	public static class PlistDictNode extends PlistParser.PlistNode
	{
		@NonNull
		public final Map<String, Object> keyValue = new LinkedHashMap<>();

		public PlistDictNode(PlistNode parent)
		{
			super(parent);
		}

		@Nullable
		public Object getValue(@Nullable String key)
		{
			return keyValue.get(key);
		}
	}

	/**
	 * Array container holding child nodes and leaf values in document order.
	 */
	public static class PlistArrayNode extends PlistParser.PlistNode
	{
		@NonNull
		public final List<Object> array = new ArrayList<>();

		public PlistArrayNode(PlistNode parent)
		{
			super(parent);
		}

		/**
		 * Compares with equals and returns -1 when no element matches.
		 */
		public int indexOfItem(@Nullable Object object)
		{
			return array.indexOf(object);
		}
	}

	/**
	 * SAX callbacks that build the node tree; the fields carry state from one event to the next,
	 * so one instance should serve one parse at a time.
	 */
	public static class PlistSaxHandler extends DefaultHandler
	{
		/**
		 * 読み込み対象タグ
		 */
		@Nullable
		public String currentTag;
		@Nullable
		public PlistNode currentNode;
		public boolean collecting;
		/**
		 * 現在Dictアイテム（要素）の指すキー
		 */
		@Nullable
		public String currentKey;
		/**
		 * 現在のタグの中身 String/Integer/Real
		 */
		@Nullable
		public String currentText;
		/**
		 * 現在のタグの中身バッファリング用
		 */
		@Nullable
		public StringBuilder textBuffer;

		public PlistSaxHandler()
		{

		}

		@Override
		public void startElement(String nameSpaceURI, String localName, String qName, Attributes attributes)
		{
			// Every start tag starts a fresh buffer, so text from a nested element never mixes
			// with its parent's text.
			currentTag = qName;
			textBuffer = new StringBuilder();
			if ("dict".equals(qName))
			{
				// A nested dict is attached as soon as it opens: under the pending key when the
				// parent is a dict, or appended when the parent is an array. It becomes the
				// current node either way.
				PlistDictNode dict = new PlistDictNode(this.currentNode);
				if (currentNode == null)
				{
					// 最初のエントリ
					currentNode = dict;
					rootNode = dict;
				}
				else
				{
					PlistNode parent = currentNode;
					currentNode = dict;
					if (parent instanceof PlistDictNode)
					{
						// 親がDictならキーで格納
						if (currentKey != null)
						{
							((PlistDictNode)(parent)).keyValue.put(currentKey, dict);
						}
					}
					else if (parent instanceof PlistArrayNode)
					{
						((PlistArrayNode)parent).array.add(dict);
					}
				}
			}
			else if ("array".equals(qName))
			{
				PlistNode node = new PlistArrayNode(currentNode);
				if (currentNode == null)
				{
					currentNode = node;
					rootNode = node;
				}
				else
				{
					PlistNode parent = currentNode;
					currentNode = node;
					// Unlike a dict, an array inside a dict with no pending key is stored under
					// the empty-string key.
					if (parent instanceof PlistDictNode) {
						if (currentKey == null)
						{
							currentKey = "";
						}
						((PlistDictNode)(parent)).keyValue.put(currentKey, currentNode);
					}
					else if (parent instanceof PlistArrayNode)
					{
						((PlistArrayNode)parent).array.add(node);
					}
				}
			}
			else if ("key".equals(qName))
			{
				// 次の要素待ち
				collecting = true;
				// Opening a key discards the previous key; the new key's text is captured when the
				// element closes.
				currentKey = null;
				currentText = null;
			}
			else
			{
				// 値を持つ要素
				collecting = true;
				currentText = null;
			}
		}

		@Override
		public void endElement(String nameSpaceURI, String localName, String qName)
		{
			// テキストの収集を終了
			collecting = false;
			// Before any container opens there is nowhere to store a value, so top-level leaves
			// and the closing outer tags are ignored.
			if (currentNode == null)
			{
				return;
			}
			if (textBuffer == null)
			{
				return;
			}
			// currentTag is the last element opened, so for a leaf it equals qName. For a closing
			// dict or array it names the last child, which is why the conversion below switches on
			// qName instead.
			if (currentNode instanceof PlistDictNode && "key".equals(currentTag))
			{
				currentKey = textBuffer.toString();
			}
			else if ("string".equals(currentTag)
					|| "integer".equals(currentTag)
					|| "real".equals(currentTag)
					|| "date".equals(currentTag))
			{
				currentText = textBuffer.toString();
			}
			else if ("data".equals(currentTag))
			{
				// Data contents are not decoded; every data element stores the same fixed marker
				// text.
				currentText = "[[data]]";
			}
			// A closed key or an unrecognised tag leaves currentText null and stops here.
			// Containers and booleans carry no text, so they go on.
			if (currentText == null && !"dict".equals(qName) && !"array".equals(qName)
					&& !"true".equals(qName) && !"false".equals(qName))
			{
				return;
			}
			Object currentObject = null;
			if ("dict".equals(qName) || "array".equals(qName))
			{
				// Closing a container moves back to its parent; the container itself was already
				// attached when it opened.
				currentNode = currentNode.parent;
			}
			else if ("string".equals(qName))
			{
				currentObject = currentText;
			}
			else if ("integer".equals(qName))
			{
				try
				{
					// Text is not trimmed, so "42" becomes Integer 42, but "4.2", " 42 " or an
					// out-of-range number is dropped.
					currentObject = Integer.valueOf(currentText);
				}
				catch (NumberFormatException e)
				{
					// 数値でなければ格納しない
				}
			}
			else if ("real".equals(qName))
			{
				try
				{
					currentObject = Double.valueOf(currentText);
				}
				catch (NumberFormatException e)
				{
					// 数値でなければ格納しない
				}
			}
			else if ("true".equals(qName) || "false".equals(qName))
			{
				// true and false are empty elements, so the tag name itself supplies the value.
				currentObject = Boolean.valueOf(qName);
			}
			else if ("date".equals(qName))
			{
				try
				{
					// Accepts only the yyyy-MM-dd'T'HH:mm:ss'Z' form, read as UTC; text that fails
					// to parse is skipped.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					currentObject = dateFormat.parse(currentText);
				}
				catch (ParseException e)
				{
					// 日付でなければ格納しない
				}
			}
			else if ("data".equals(qName))
			{
				currentObject = currentText;
			}

			// In a dict a value needs a pending key. The key is not cleared after use, so a second
			// value without a new key overwrites the first.
			if (currentObject != null && currentNode != null)
			{
				if (currentNode instanceof PlistDictNode)
				{
					// Dictに対する要素として設定
					PlistDictNode node = (PlistDictNode)currentNode;
					if (this.currentKey != null)
					{
						node.keyValue.put(this.currentKey, currentObject);
					}
				}
				else if (currentNode instanceof PlistArrayNode)
				{
					// Arrayに対する要素として設定
					PlistArrayNode node = (PlistArrayNode)currentNode;
					node.array.add(currentObject);
				}
			}
		}

		@Override
		public void startDocument()
		{
			// Resets the per-document state, so a handler reused for another document does not
			// carry over the previous open node or key.
			currentNode = null;
			currentKey = null;
			currentText = null;
			currentTag = null;
			collecting = false;
		}

		@Override
		public void characters(char[] ch, int start, int length)
		{
			// Text outside any container or outside a collecting element is ignored. SAX may
			// deliver one element's text in several chunks, so each chunk is appended.
			if (currentNode == null)
			{
				return;
			}
			if (!collecting)
			{
				return;
			}
			if (textBuffer == null)
			{
				return;
			}
			textBuffer.append(ch, start, length);
			String text = String.copyValueOf(ch, start, length).trim();
			if (text.length() == 0)
			{
				// 空白のみ
			}
		}

	}
}
