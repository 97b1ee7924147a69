/*
 * Picks the ItemTemplate for a type name. A static map filled once at class load sends String, the
 * wrapper types and byte[] to the scalar template, and falls back by suffix to the one- or
 * two-dimensional array templates. The nested ItemType enum turns an upper-cased class name into
 * the type string the templates write.
 */
package com.quatedex.node.adapter.template;

import java.util.HashMap;
import java.util.Map;

/**
 * 模板工厂类
 * 
 */
public class TemplateFactory {

    /**
     * Keys are simple class names such as "String" or "byte[]", plus the bare suffix keys "[]" and
     * "[][]". One template instance is shared by every key that maps to it.
     */
    private static Map<String, ItemTemplate> factory = new HashMap<String, ItemTemplate>();

    static {
        ItemTemplate standardTemp = new StandardTemplate();
        ItemTemplate arrayOfTemp = new ArrayOfTemplate();
        ItemTemplate arrayOf2Temp = new ArrayOf2Template();

        factory.put(String.class.getSimpleName(), standardTemp);
        factory.put(Integer.class.getSimpleName(), standardTemp);
        factory.put(Long.class.getSimpleName(), standardTemp);
        factory.put(Float.class.getSimpleName(), standardTemp);
        factory.put(Short.class.getSimpleName(), standardTemp);
        factory.put(Double.class.getSimpleName(), standardTemp);
        factory.put(Boolean.class.getSimpleName(), standardTemp);
        factory.put(byte[].class.getSimpleName(), standardTemp);
        factory.put("[]", arrayOfTemp);
        factory.put("[][]", arrayOf2Temp);
    }

    /**
     * 获取模板
     * 
     */
    public static ItemTemplate getTemplate(String type) {
        // Exact keys are tried first, so "byte[]" gets the scalar template rather than the array
        // one.
        if (factory.containsKey(type)) {
            return factory.get(type);
        }
        // "[][]" is tested before "[]" because every two-dimensional name also ends in "[]"; this
        // way "Double[][]" reaches the two-dimensional template.
        if (type.endsWith("[][]")) {
            return factory.get("[][]");
        }
        if (type.endsWith("[]")) {
            return factory.get("[]");
        }
        // A name that matches nothing, such as "Date", is reported on standard error and yields
        // null.
        System.err.println("数据类型不支持：" + type);
        return null;
    }

    /**
     * 数据类型
     * 
     *
     */
    public enum ItemType {
        /** 字符串类型 */
        STRING("string"),
        /** 整形类型 */
        INTEGER("int"),
        /** 长整形 */
        LONG("long"),
        /** 浮点 */
        FLOAT("float"),
        /** 短 */
        SHORT("short"),
        /** 双浮点 */
        DOUBLE("double"),
        /** 布尔 */
        BOOLEAN("boolean"),
        /** 二进制 */
        BYTE("base64Binary");

        /** 类型 */
        private String type;

        /**
         * 构造函数
         * 
         */
        private ItemType(String type) {
            // Constant names must equal the upper-cased simple class name with "[]" removed,
            // because the templates look them up with valueOf.
            this.type = type;
        }

        /**
         * 获取类型
         * 
         */
        public String getType() {
            return type;
        }
    }

}
