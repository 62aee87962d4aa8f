/*
 * Wraps one page of MasterQuesionDataBean records together with has_next, next_max and count. data
 * has no initializer, so getData returns null until setData runs, and next_max is a String here
 * even though each bean holds an int of that name.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

public class MasterQuestionData implements Serializable {
	private static final long serialVersionUID = 287061007248935855L;

	private int has_next;

	private String next_max;

	private int count;

	private List<MasterQuesionDataBean> data;

	public int getHas_next() {
		return has_next;
	}

	public void setHas_next(int has_next) {
		this.has_next = has_next;
	}

	public String getNext_max() {
		return next_max;
	}

	public void setNext_max(String next_max) {
		this.next_max = next_max;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<MasterQuesionDataBean> getData() {
		return data;
	}

	public void setData(List<MasterQuesionDataBean> data) {
		this.data = data;
	}
}
