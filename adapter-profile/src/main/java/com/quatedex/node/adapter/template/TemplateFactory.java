/*
 * Maps Java simple type names to the renderer that writes them as an Item element, and defines
 * ItemType, which turns upper-cased element names into the type strings the renderers put in the
 * Value Type attribute. One instance of each template is created in the static block and shared by
 * every lookup.
 */
package com.quatedex.node.adapter.template;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 模板工厂
 * @Package com.quatedex.node.adapter.template 
 *
 */
public class TemplateFactory {
	
	/**
	 * Constant names must equal the upper-cased simple class name with brackets removed, since the
	 * templates resolve them through valueOf; e.g. Boolean maps to "boolean".
	 */
	public enum ItemType {
		STRING("string"), INTEGER("int"), LONG("long"), FLOAT("float"), SHORT("short"), DOUBLE(
				"double"), BOOLEAN("boolean"),BYTE("base64Binary");

		private String type;

		private ItemType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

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
		// byte[] is registered to the single-value template, so getTemplate's exact match sends it
		// there before the array suffix rules are tried.
		factory.put(byte[].class.getSimpleName(), standardTemp);

		factory.put("[]", arrayOfTemp);
		factory.put("[][]", arrayOf2Temp);
	}
	
	/**
	 * 获取模板
	 * 
	 * @param type 类型简单名称
	 * @return 对应模板，不支持时返回null
	 */
	public static ItemTemplate getTemplate(String type) {

		if (factory.containsKey(type)) {
			return factory.get(type);
		}

		// The two-dimension suffix is checked before the one-dimension one because a name such as
		// String[][] also ends with "[]".
		if (type.endsWith("[][]")) {
			return factory.get("[][]");
		}

		if (type.endsWith("[]")) {
			return factory.get("[]");
		}
		
		// Any other name, e.g. Date, is reported on standard error and yields null.
		System.err.println("数据类型不支持："+type);
		return null;
	}
}
