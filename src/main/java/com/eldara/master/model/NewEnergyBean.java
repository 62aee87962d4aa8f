package com.eldara.master.model;

import java.io.Serializable;

/**
 * Tag shown on a question row: an icon and a coloured label.
 */
public class NewEnergyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Icon icon;
	private Label label;

	public Icon getIcon() {
		return icon;
	}

	public Label getLabel() {
		return label;
	}

	public static class Icon implements Serializable {
		private static final long serialVersionUID = 1L;
		private String url;

		public String getUrl() {
			return url;
		}
	}

	/**
	 * color is a Color.parseColor string such as "#ff6600".
	 */
	public static class Label implements Serializable {
		private static final long serialVersionUID = 1L;
		private String text;
		private String color;

		public String getText() {
			return text;
		}

		public String getColor() {
			return color;
		}
	}
}
