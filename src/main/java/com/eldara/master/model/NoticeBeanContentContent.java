package com.eldara.master.model;

import java.io.Serializable;

/**
 * Body of a notice. content is either a String or a list of {"content", "image"} maps, one per
 * detail row, as Gson parses it into an Object.
 */
public class NoticeBeanContentContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String summary;
	private String url;
	private Object content;

	public String getSummary() {
		return summary;
	}

	public String getUrl() {
		return url;
	}

	public Object getContent() {
		return content;
	}

	public static class NoticeDetail {
		private String content;
		private String image;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}
}
