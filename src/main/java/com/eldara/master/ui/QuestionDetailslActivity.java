package com.eldara.master.ui;

/**
 * A question with its answers. Smallest form the home jobs need; the questions issue writes it
 * fully.
 */
public class QuestionDetailslActivity extends BaseActivity {
}
