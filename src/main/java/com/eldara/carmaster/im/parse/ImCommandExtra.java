package com.eldara.carmaster.im.parse;

/**
 * Extra of an IM command notification: the id of the question it is about.
 */
public class ImCommandExtra {
	private String id;

	public String getId() {
		return id;
	}
}
