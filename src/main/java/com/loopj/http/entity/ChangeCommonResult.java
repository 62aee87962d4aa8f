package com.loopj.http.entity;

/**
 * Answer of the common-phrase changes: the mechanic's whole new list of phrases.
 */
public class ChangeCommonResult extends BaseEntity {
	private MechanicCommonBean result;

	public MechanicCommonBean getResult() {
		return result;
	}
}
