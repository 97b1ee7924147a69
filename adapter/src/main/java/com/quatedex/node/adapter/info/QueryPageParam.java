/*
 * Adds sorting and paging to the query parameters. Paging is held as ints here, although the page
 * query message carries it as string items (string=20 in AdapterSendTest).
 */
package com.quatedex.node.adapter.info;

public class QueryPageParam extends QueryParam {

	// 排序字段
	private String sortFields;
	// 每页显示的行数
	private int rowsPerPage;
	// 需要显示的页数
	private int pageNum;

	public String getSortFields() {
		return sortFields;
	}

	public void setSortFields(String sortFields) {
		this.sortFields = sortFields;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
