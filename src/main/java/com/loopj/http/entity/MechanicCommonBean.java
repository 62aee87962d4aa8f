/*
 * Holds one ArrayList of strings behind a getter and setter; it is null until set, and the getter
 * returns the same list, not a copy.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MechanicCommonBean implements Serializable {

	private static final long serialVersionUID = -2637776198539281680L;

	private ArrayList<String> common_sentences;

	public ArrayList<String> getCommon_sentences() {
		return common_sentences;
	}

	public void setCommon_sentences(ArrayList<String> common_sentences) {
		this.common_sentences = common_sentences;
	}

}
