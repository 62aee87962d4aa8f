/*
 * Holds a page of NoticeResultData items, with has_next and next_max kept as Strings, so callers
 * must parse them before doing numeric comparisons. The data list is null until setData runs and
 * is returned by reference.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeResult implements Serializable {

	private static final long serialVersionUID = -3221360481817502916L;
	private String has_next;// 是否有下一页
	private String next_max;
	private ArrayList<NoticeResultData> data;// 数据

	public String getHas_next() {
		return has_next;
	}

	public void setHas_next(String has_next) {
		this.has_next = has_next;
	}

	public String getNext_max() {
		return next_max;
	}

	public void setNext_max(String next_max) {
		this.next_max = next_max;
	}

	public ArrayList<NoticeResultData> getData() {
		return data;
	}

	public void setData(ArrayList<NoticeResultData> data) {
		this.data = data;
	}

}
