/*
 * Renders a one-dimensional array as one Item whose Value has type arrayOf_ plus the element type
 * and a single Row holding each element as Data text; null input adds nothing.
 */
package com.quatedex.node.adapter.template;

import org.dom4j.Element;

/**
 *
 * 一维数组模板
 * @Package com.quatedex.node.adapter.template 
 *
 */
public class ArrayOfTemplate implements ItemTemplate<Object[]> {

	/**
	 * @param root 父节点
	 * @param key 数据项名称
	 * @param array 一维数组值
	 * @see com.quatedex.node.adapter.template.ItemTemplate#render(org.dom4j.Element,
	 *      java.lang.String, java.lang.Object)
	 */
	public void render(Element root, String key, Object[] array) {

		if (array == null) {
			return;
		}

		// e.g. Integer[] becomes INTEGER and so "int"; element types with no ItemType constant
		// make valueOf throw IllegalArgumentException.
		String type = TemplateFactory.ItemType.valueOf(array.getClass().getSimpleName().replaceAll("\\[]", "").toUpperCase()).getType();

		Element item = root.addElement("Item");
		item.addElement("Name").addText(key);

		Element value = item.addElement("Value").addAttribute("Type", new StringBuilder("arrayOf_").append(type).toString());

		Element row = value.addElement("Row");

		for (int i = 0; i < array.length; i++) {
			// Concatenating with an empty string writes a null element as the text null.
			row.addElement("Data").addText(array[i] + "");
		}

	}

}
