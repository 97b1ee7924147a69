/*
 * Renders a two-dimensional array as one Item whose Value type is arrayOfArrayOf_ plus the element
 * type, with one Row per outer entry and one Data per element. A null array adds nothing.
 */
package com.quatedex.node.adapter.template;

import org.dom4j.Element;

/**
 * 二维数据模板
 * 
 */
public class ArrayOf2Template implements ItemTemplate<Object[][]> {

    /**
     * @see com.quatedex.node.adapter.template.ItemTemplate#render(org.dom4j.Element,
     *      java.lang.String, java.lang.Object)
     */
    @Override
    public void render(Element root, String key, Object[][] v) {
        if (v == null) {
            return;
        }

        // The element type comes from the class name: String[][] gives "String", then STRING, then
        // "string". A name with no ItemType constant makes valueOf throw IllegalArgumentException.
        String type = TemplateFactory.ItemType.valueOf(v.getClass().getSimpleName().replaceAll("\\[]", "").toUpperCase()).getType();
        Element item = root.addElement("Item");
        item.addElement("Name").addText(key);
        Element value = item.addElement("Value").addAttribute("Type", "arrayOfArrayOf_" + type);

        int rowSize = v.length;
        for (int i = 0; i < rowSize; i++) {
            Element rowsRowEle = value.addElement("Row");
            // Each row uses its own length, so ragged arrays render as they are; null elements
            // become the text "null".
            int colSize = v[i].length;
            for (int j = 0; j < colSize; j++) {
                rowsRowEle.addElement("Data").addText(v[i][j] + "");
            }
        }
    }
}
