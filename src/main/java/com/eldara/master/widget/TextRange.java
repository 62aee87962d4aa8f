/*
 * Serializable holder for one labeled range of text, with its selection state, indices, position,
 * length and a description, exposed through getters and setters.
 */
package com.eldara.master.widget;

import java.io.Serializable;

/**
 * 文字文本区域对象
 */
public class TextRange implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	
	private String label;
	private boolean selected;
	private int startIndex;
	private int endIndex;
	/**
	 * No method in this class assigns position or length.
	 */
	private int position;
	private int length;
	private String description;
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public int getEndIndex() {
		return endIndex;
	}
	
	public void setStartIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public int getPosition() {
		return position;
	}

	public int getLength() {
		return length;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
}
