/*
 * Renders a one-dimensional array as one Item typed arrayOf_ plus the element type, with every
 * element as Data under a single Row. A null array adds nothing.
 */
package com.quatedex.node.adapter.template;

import org.dom4j.Element;

/**
 * 一维数据模板
 * 
 */
public class ArrayOfTemplate implements ItemTemplate<Object[]> {

    /**
     * @see com.quatedex.node.adapter.template.ItemTemplate#render(org.dom4j.Element,
     *      java.lang.String, java.lang.Object)
     */
    @Override
    public void render(Element root, String key, Object[] v) {
        if (v == null) {
            return;
        }

        // Integer[] becomes "Integer", then INTEGER, which gives "int" and the Value type
        // arrayOf_int.
        String type = TemplateFactory.ItemType.valueOf(v.getClass().getSimpleName().replaceAll("\\[]", "").toUpperCase()).getType();
        Element item = root.addElement("Item");
        item.addElement("Name").addText(key);
        Element value = item.addElement("Value").addAttribute("Type", "arrayOf_" + type);

        Element row = value.addElement("Row");
        for (int i = 0; i < v.length; i++) {
            row.addElement("Data").addText(v[i] + "");
        }
    }
}
