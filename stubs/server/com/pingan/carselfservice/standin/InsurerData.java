// Stand-in for the insurer's server (test scope): the data it keeps, seeded from insurer_data.xml beside it and changed by requests.
package com.pingan.carselfservice.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务器数据：数据文件的每个元素是一条记录（属性为字段，子元素为下属记录，纯文本元素的文本为 text）。
 * 顶层记录：policy 保单、holder 投保人（手机号）、case 案件、injure_case 人伤案件、rescue_type 救援类型、salvation_order 救援单、
 * partner 合作方、outlet 网点、pledge 服务承诺、version 版本；收到的意见反馈记为 feedback 记录。
 */
class InsurerData {

	/** 一条记录 */
	static class Rec {
		final String tag;
		final Map<String, String> a = new LinkedHashMap<String, String>();
		final List<Rec> kids = new ArrayList<Rec>();
		String text = "";

		Rec(String tag) {
			this.tag = tag;
		}

		String get(String key) {
			String v = a.get(key);
			return v == null ? "" : v;
		}

		Rec set(String key, String value) {
			a.put(key, value == null ? "" : value);
			return this;
		}

		List<Rec> kids(String tag) {
			List<Rec> list = new ArrayList<Rec>();
			for (Rec r : kids) {
				if (r.tag.equals(tag)) {
					list.add(r);
				}
			}
			return list;
		}

		Rec kid(String tag) {
			List<Rec> list = kids(tag);
			return list.isEmpty() ? null : list.get(0);
		}
	}

	final Rec root;

	InsurerData(File file) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Element e = f.newDocumentBuilder().parse(file).getDocumentElement();
		root = toRec(e);
	}

	private static Rec toRec(Element e) {
		Rec r = new Rec(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			r.set(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		NodeList nodes = e.getChildNodes();
		boolean hasElements = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				hasElements = true;
				r.kids.add(toRec((Element) n));
			}
		}
		if (!hasElements) {
			r.text = e.getTextContent().trim();
		}
		return r;
	}

	List<Rec> all(String tag) {
		return root.kids(tag);
	}

	/** 第一条 key 字段等于 value 的 tag 记录，没有时为 null */
	Rec find(String tag, String key, String value) {
		for (Rec r : root.kids(tag)) {
			if (r.get(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	Rec add(Rec r) {
		root.kids.add(r);
		return r;
	}
}
