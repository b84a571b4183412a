// Stand-in for the maker's framework (com.pingan.paframe), written from its callers: SAX parser of an XML reply into PAHashMap.
package com.pingan.paframe.datahandle;

import com.pingan.paframe.util.PAHashMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 解析：根元素的子元素成为顶层 PAHashMap。叶子元素为去掉首尾空白的文本，
 * 有子元素的为 PAHashMap，同名元素重复出现时收进 ArrayList。编码按 XML 声明（默认 UTF-8）。
 */
public class PADataHandler {

	private PAHashMap<String, Object> mObjectMap;

	public void parseData(byte[] data) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		ElementHandler handler = new ElementHandler();
		factory.newSAXParser().parse(new InputSource(new ByteArrayInputStream(data)), handler);
		mObjectMap = handler.mRoot;
	}

	public PAHashMap<String, Object> getObjectMap() {
		return mObjectMap;
	}

	private static class Node {
		final String name;
		final PAHashMap<String, Object> children = new PAHashMap<String, Object>();
		final StringBuilder text = new StringBuilder();
		boolean hasChildren = false;

		Node(String name) {
			this.name = name;
		}
	}

	private static class ElementHandler extends DefaultHandler {
		private final LinkedList<Node> mStack = new LinkedList<Node>();
		private PAHashMap<String, Object> mRoot = new PAHashMap<String, Object>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			String name = qName != null && qName.length() > 0 ? qName : localName;
			if (!mStack.isEmpty()) {
				mStack.peek().hasChildren = true;
			}
			mStack.push(new Node(name));
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (!mStack.isEmpty()) {
				mStack.peek().text.append(ch, start, length);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public void endElement(String uri, String localName, String qName) {
			Node node = mStack.pop();
			if (mStack.isEmpty()) {
				mRoot = node.children;
				return;
			}
			Object value = node.hasChildren ? node.children : node.text.toString().trim();
			PAHashMap<String, Object> parent = mStack.peek().children;
			Object old = parent.get(node.name);
			if (old == null) {
				parent.put(node.name, value);
			} else if (old instanceof ArrayList) {
				((List<Object>) old).add(value);
			} else {
				List<Object> list = new ArrayList<Object>();
				list.add(old);
				list.add(value);
				parent.put(node.name, list);
			}
		}
	}
}
