/*
 * Wraps one InstallOrderDetailResult, which is reachable both through the public result field and
 * through its getter and setter.
 */
package com.loopj.http.entity;

public class InstallOrderDetailEntity extends BaseEntity {

	private static final long serialVersionUID = 5243439213421347937L;
	public InstallOrderDetailResult result;

	public InstallOrderDetailResult getResult() {
		return result;
	}

	public void setResult(InstallOrderDetailResult result) {
		this.result = result;
	}

}
