/*
 * Lets a test compare a whole Item with one assertEquals instead of walking the DOM. It parses the
 * returned XML with dom4j and renders the item's Type attribute, then its data, in the compact
 * form the assertions use.
 */
package com.quatedex.node.adapter;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.Iterator;

/**
 * Reads an RBSPMessage the node returned: the method name, and an item as
 * "Type=data,data|data,data" (rows separated by |).
 */
public class Messages {

	public static String method(String xml) throws Exception {
		return DocumentHelper.parseText(xml).getRootElement().element("Method").elementText("Name");
	}

	public static String item(String xml, String name) throws Exception {
		Document doc = DocumentHelper.parseText(xml);
		Element items = doc.getRootElement().element("Method").element("Items");
		// The first Item whose Name matches wins; null is returned when none matches.
		for (Iterator<Element> it = items.elementIterator("Item"); it.hasNext();) {
			Element item = it.next();
			if (name.equals(item.elementText("Name"))) {
				Element value = item.element("Value");
				StringBuilder sb = new StringBuilder(value.attributeValue("Type")).append('=');
				// No Row child means a single value, so the lone Data text follows the type.
				if (value.element("Row") == null) {
					return sb.append(value.elementText("Data")).toString();
				}
				for (Iterator<Element> rows = value.elementIterator("Row"); rows.hasNext();) {
					for (Iterator<Element> data = rows.next().elementIterator("Data"); data.hasNext();) {
						// Separators go only between elements, so a two by two array renders as
						// 1,a|2,b with no trailing comma or bar.
						sb.append(data.next().getText()).append(data.hasNext() ? "," : "");
					}
					sb.append(rows.hasNext() ? "|" : "");
				}
				return sb.toString();
			}
		}
		return null;
	}
}
