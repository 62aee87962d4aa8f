package com.eldara.master.model;

/**
 * Posted on the EventBus to reload a question list; page 0 is the first list, 1 the second.
 */
public class RefreshEvent {
	private int page;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
