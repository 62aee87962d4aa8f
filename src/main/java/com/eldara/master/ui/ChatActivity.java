package com.eldara.master.ui;

/**
 * The chat on a question (AppState.questionAnswer). Smallest form the home jobs need; the chat
 * issue writes it fully.
 */
public class ChatActivity extends BaseActivity {
}
