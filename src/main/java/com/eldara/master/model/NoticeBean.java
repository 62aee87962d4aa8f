package com.eldara.master.model;

import java.io.Serializable;

/**
 * A system notice. created_at is in seconds; is_read 0 means unread; msg_id is the id a notice push
 * names it by.
 */
public class NoticeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long created_at;
	private int is_read;
	private Content content;
	private String msg_id;

	public String getMsg_id() {
		return msg_id;
	}

	public long getCreated_at() {
		return created_at;
	}

	public int getIs_read() {
		return is_read;
	}

	public Content getContent() {
		return content;
	}

	public static class Content implements Serializable {
		private static final long serialVersionUID = 1L;
		private String alert;
		private String title;
		private String cover;
		private NoticeBeanContentContent content;

		public String getAlert() {
			return alert;
		}

		public String getTitle() {
			return title;
		}

		public String getCover() {
			return cover;
		}

		public NoticeBeanContentContent getContent() {
			return content;
		}
	}
}
