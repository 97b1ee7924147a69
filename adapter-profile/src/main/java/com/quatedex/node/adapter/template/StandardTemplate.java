/*
 * Renders a single value as one Item whose Value Type is the ItemType string for the object's
 * class, Base64-encoding byte arrays and writing anything else as its string form; null adds
 * nothing.
 */
package com.quatedex.node.adapter.template;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;

/**
 *
 * 普通类型模板
 * @Package com.quatedex.node.adapter.template 
 *
 */
public class StandardTemplate implements ItemTemplate<Object> {

	/**
	 * @param root 父节点
	 * @param key 数据项名称
	 * @param obj 值
	 * @see com.quatedex.node.adapter.template.ItemTemplate#render(org.dom4j.Element,
	 *      java.lang.String, java.lang.Object)
	 */
	public void render(Element root, String key, Object obj) {

		if (obj == null) {
			return;
		}

		// byte[] has simple name "byte[]", which strips to BYTE and so type "base64Binary"; a
		// boxed Integer gives "int".
		String type = TemplateFactory.ItemType.valueOf(obj.getClass().getSimpleName().replaceAll("\\[]", "").toUpperCase()).getType();

		Element item = root.addElement("Item");
		item.addElement("Name").addText(key);

		Element value = item.addElement("Value").addAttribute("Type", type);

		if (TemplateFactory.ItemType.BYTE.getType().equals(type)) {
			// 转换为base64格式
			byte[] b = (byte[]) obj;
			// The Base64 text keeps raw bytes representable as XML character data under the
			// base64Binary type.
			Base64 encoder = new Base64();
			value.addElement("Data").addText(encoder.encodeToString(b));
		} else {
			value.addElement("Data").addText(obj + "");
		}

	}

}
