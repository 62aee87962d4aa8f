/*
 * Holds one ApproveResult under result; the nested class is static, so it can be created without
 * an ApproveAnswer, and it carries one int, setbest.
 */
package com.loopj.http.entity;

/**
 * 点赞
 */
public class ApproveAnswer extends BaseEntity {
	private ApproveResult result;

	public ApproveResult getResult() {
		return result;
	}

	public void setResult(ApproveResult result) {
		this.result = result;
	}

	public static class ApproveResult {
		private int setbest;

		public int getSetbest() {
			return setbest;
		}

		public void setSetbest(int setbest) {
			this.setbest = setbest;
		}

	}
}
