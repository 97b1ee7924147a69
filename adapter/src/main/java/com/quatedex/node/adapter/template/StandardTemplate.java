/*
 * Renders a scalar value, or a byte array, as one Item with a typed Value and a single Data. A
 * null value adds nothing.
 */
package com.quatedex.node.adapter.template;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;

/**
 * 普通数据模板
 * 
 */
public class StandardTemplate implements ItemTemplate<Object> {
    /**
     * @see com.quatedex.node.adapter.template.ItemTemplate#render(org.dom4j.Element,
     *      java.lang.String, java.lang.Object)
     */
    @Override
    public void render(Element root, String key, Object v) {
        if (v == null) {
            return;
        }

        // Stripping "[]" lets byte[] map to BYTE, which is typed base64Binary, while a Long maps
        // to long.
        String type = TemplateFactory.ItemType.valueOf(v.getClass().getSimpleName().replaceAll("\\[]", "").toUpperCase()).getType();
        Element item = root.addElement("Item");
        item.addElement("Name").addText(key);
        Element value = item.addElement("Value").addAttribute("Type", type);
        // Only byte[] produces this type, so the cast holds; its bytes are Base64-encoded, while
        // other values use their string form.
        if (TemplateFactory.ItemType.BYTE.getType().equals(type)) {
            byte[] b = (byte[]) v;
            Base64 encoder = new Base64();
            value.addElement("Data").addText(encoder.encodeToString(b));
        } else {
            value.addElement("Data").addText(v + "");
        }
    }
}
