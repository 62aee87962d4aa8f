package com.eldara.master;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.eldara.master.ui.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** B8 the expert tab: going online for rush questions. */
@RunWith(RobolectricTestRunner.class)
public class ExpertTest {

    @Test
    public void expertGoesOnline() throws Exception {
        QuestionActivity home = Home.start("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"is_expert\":1}]}",
                "{\"uid\":\"1001\",\"auth_code\":11000,\"is_expert\":1}", "{}");
        home.findViewById(R.id.tv_tab_expert).performClick();
        TextView empty = (TextView) home.findViewById(R.id.expert_empty_text);
        assertEquals(home.getString(R.string.exportFragment_offline_expty), empty.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        home.findViewById(R.id.switch_state_btn).performClick();
        Backend.await(() -> home.getString(R.string.exportFragment_expty).equals(empty.getText().toString()));
    }
}
