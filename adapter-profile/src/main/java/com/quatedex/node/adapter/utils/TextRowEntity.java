/*
 * Pairs one row key with its value; both are set only in the constructor and read through getters.
 */
package com.quatedex.node.adapter.utils;

/**
 * 配置文件中的一行：项=值
 */
public class TextRowEntity {

	private String rowKey;

	private String rowValue;

	public TextRowEntity(String rowKey, String rowValue) {
		this.rowKey = rowKey;
		this.rowValue = rowValue;
	}

	public String getRowKey() {
		return rowKey;
	}

	public String getRowValue() {
		return rowValue;
	}
}
