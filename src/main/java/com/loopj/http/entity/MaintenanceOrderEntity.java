/*
 * Same shape as MaintenanceOrderDetailEntity, but its result is a MaintenanceOrderResult.
 */
package com.loopj.http.entity;

import java.util.List;

public class MaintenanceOrderEntity extends BaseEntity {
	/**
	 * Same number as in MaintenanceOrderDetailEntity; the check is made per class, so the two
	 * never clash.
	 */
	private static final long serialVersionUID = -3744659999383598940L;

	private long timestamp;
	private MaintenanceOrderResult result;
	private List wealths;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public MaintenanceOrderResult getResult() {
		return result;
	}

	public void setResult(MaintenanceOrderResult result) {
		this.result = result;
	}

	public List getWealths() {
		return wealths;
	}

	public void setWealths(List wealths) {
		this.wealths = wealths;
	}

}
