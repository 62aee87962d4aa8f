/*
 * Shows the expert suggestion's number under a fixed title. The number is read from the "sugg_id"
 * extra and formatted into a string resource; that is the only extra this page reads.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldara.master.R;

/**
 * The expert's repair suggestion of a chat, opened from its row with "sugg_id" and "type".
 */
public class ExpertSuggest extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_suggest);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.expert_suggest_title);
        ((TextView) findViewById(R.id.tv_content)).setText(getString(R.string.expert_suggest_no, getIntent().getStringExtra("sugg_id")));
        // The left icon is the page's only control; tapping it closes the page.
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
