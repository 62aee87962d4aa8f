package com.eldara.master.model;

import java.io.Serializable;

/**
 * A field the mechanic is good at, held in UserBean.good_at.
 */
public class GoodAtTypeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String tag;

	public String getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}
}
