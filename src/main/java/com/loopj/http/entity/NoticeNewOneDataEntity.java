/*
 * Response type that adds a single NoticeResult, read through getResult.
 */
package com.loopj.http.entity;

public class NoticeNewOneDataEntity extends BaseEntity {
	private NoticeResult result;

	public NoticeResult getResult() {
		return result;
	}
}
