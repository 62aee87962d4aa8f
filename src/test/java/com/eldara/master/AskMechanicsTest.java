package com.eldara.master;

import static com.eldara.master.MasterPageTest.awaitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.master.ui.Brands4QusetionActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionAddActivity;
import com.eldara.master.ui.QuestionAddNextActivity;
import com.eldara.master.ui.QuestionPayResultActivtiy;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** D4 ask other mechanics and pay a reward: the Alipay stand-in answers unpaid, so the question is not published. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class AskMechanicsTest {

    static final String CONFIG = "{\"rewards\":[\"10\",\"20\"],\"points\":[\"50\"],\"ask_rule\":[\"悬赏越高回答越快\"],\"ask_placeholder\":\"描述故障现象\"}";
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000}],\"config\":" + CONFIG + "}";

    @Test
    public void rewardedQuestionStaysUnpublishedWhenUnpaid() throws Exception {
        PayTest.install("com.eg.android.AlipayGphone");
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        // the config the login fetched (mechanic/config)
        MasterApplication.setConfig(new Gson().fromJson(CONFIG, com.loopj.http.entity.Config.class), home);
        QuestionAddActivity ask = Robolectric.buildActivity(QuestionAddActivity.class, new Intent(home, QuestionAddActivity.class)).setup().get();
        EditText content = ask.findViewById(R.id.et_answer);
        assertEquals("描述故障现象", String.valueOf(content.getHint()));
        ask.findViewById(R.id.rl_select_brand).performClick();
        Intent picker = shadowOf(ask).getNextStartedActivity();
        assertEquals(Brands4QusetionActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(ask).receiveResult(picker, 126, new Intent().putExtra("id", "88").putExtra("name", "大众 朗逸").putExtra("tag", "dz"));
        assertEquals("大众 朗逸", ((TextView) ask.findViewById(R.id.tv_ques_car_brand)).getText().toString());
        content.setText("变速箱换挡时有顿挫感，怎么办");
        ask.findViewById(R.id.navigation_rightItem).performClick();

        Intent[] started = new Intent[1];
        Backend.await(() -> (started[0] = shadowOf(ask).getNextStartedActivity()) != null);
        assertEquals(QuestionAddNextActivity.class.getName(), started[0].getComponent().getClassName());
        QuestionAddNextActivity next = Robolectric.buildActivity(QuestionAddNextActivity.class, started[0]).setup().get();
        awaitShown(next, "悬赏越高回答越快\n\n");

        next.findViewById(R.id.rl_reward).performClick();
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) reward.findViewById(R.id.tlv_reward_operate)).getChildAt(0).performClick();
        reward.findViewById(R.id.tv_to_pay).performClick();
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("￥10.0", ((TextView) pay.findViewById(R.id.tv_dlg_consult_fee)).getText().toString());
        assertFalse(pay.findViewById(R.id.rl_balance_pay_btn).isEnabled());
        pay.findViewById(R.id.rl_ali_pay_btn).performClick();
        pay.findViewById(R.id.tv_dlg_consult_submit).performClick();

        Backend.await(() -> (started[0] = shadowOf(next).getNextStartedActivity()) != null);
        assertEquals(QuestionPayResultActivtiy.class.getName(), started[0].getComponent().getClassName());
        QuestionPayResultActivtiy result = Robolectric.buildActivity(QuestionPayResultActivtiy.class, started[0]).setup().get();
        assertEquals("问题未发布，请您重新支付", ((TextView) result.findViewById(R.id.result_money)).getText().toString());
    }
}
