/*
 * Wraps an OrderResult together with a long timestamp and a wealths list.
 */
package com.loopj.http.entity;

import java.util.List;

public class InstallServerOneData extends BaseEntity {

	private static final long serialVersionUID = -7204980675914726538L;
	private OrderResult result;
	private long timestamp;
	/**
	 * Raw List: elements come back as Object, so callers must cast each one, and the compiler
	 * checks nothing.
	 */
	private List wealths;

	public List getWealths() {
		return wealths;
	}

	public void setWealths(List wealths) {
		this.wealths = wealths;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public OrderResult getResult() {
		return result;
	}

	public void setResult(OrderResult result) {
		this.result = result;
	}

}
