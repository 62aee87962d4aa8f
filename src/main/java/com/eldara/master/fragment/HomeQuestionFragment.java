package com.eldara.master.fragment;

/**
 * Tab 0 of QuestionNewActivity: all common (point) questions, type 20.
 */
public class HomeQuestionFragment extends QuestionListFragment {

	public HomeQuestionFragment() {
		type = 20;
	}
}
