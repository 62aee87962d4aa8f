/*
 * Drives the help-question flow under Robolectric. askAndGoOn logs in through PayTest.home,
 * applies CONFIG, fills in the ask screen and opens the pay-choice screen. pick chooses the first
 * amount from the points or reward dialog. result follows the next started activity to the pay
 * result page and returns its text. Getting pay app results into the app depends on
 * PayTest.install having registered the app first. The seed user starts with no balance or points,
 * so paying by app leaves the question unpublished. The second test adds a balance and points,
 * which publish it.
 */
package com.eldara.master;

import static com.eldara.master.MasterPageTest.awaitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.master.ui.Brands4QusetionActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionAddActivity;
import com.eldara.master.ui.QuestionAddNextActivity;
import com.eldara.master.ui.QuestionPayResultActivtiy;
import com.eldara.master.wxapi.WXPayEntryActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ask other mechanics and pay points or a reward: the Alipay and WeChat stand-ins answer unpaid, so the question is not
 * published; the balance or points the server holds publish it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class AskMechanicsTest {

    /**
     * rewards and points are the amounts the dialogs list, ask_rule is shown on the pay-choice
     * screen, and ask_placeholder becomes the hint of the ask box.
     */
    static final String CONFIG = "{\"rewards\":[\"10\",\"20\"],\"points\":[\"50\"],\"ask_rule\":[\"悬赏越高回答越快\"],\"ask_placeholder\":\"描述故障现象\"}";
    /**
     * "11000}" occurs only at the end of the user object here, so the second test can insert extra
     * user fields by replacing that text.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000}],\"config\":" + CONFIG + "}";

    /** The mechanic writes a help question from the help zone's ask screen and goes on to pay for it. */
    static QuestionAddNextActivity askAndGoOn(String seed, String user) throws Exception {
        QuestionActivity home = PayTest.home(seed, user);
        // the config the login fetched (mechanic/config)
        MasterApplication.setConfig(new Gson().fromJson(CONFIG, com.loopj.http.entity.Config.class), home);
        QuestionAddActivity ask = Robolectric.buildActivity(QuestionAddActivity.class, new Intent(home, QuestionAddActivity.class)).setup().get();
        EditText content = ask.findViewById(R.id.et_answer);
        // The hint comes from the config's ask_placeholder, which checks that setConfig took
        // effect before the screen was built.
        assertEquals("描述故障现象", String.valueOf(content.getHint()));
        ask.findViewById(R.id.rl_select_brand).performClick();
        Intent picker = shadowOf(ask).getNextStartedActivity();
        assertEquals(Brands4QusetionActivity.class.getName(), picker.getComponent().getClassName());
        // The brand picker is not run. Its reply is delivered with result code 126 and id, name
        // and tag extras, and the name is what the brand row then shows.
        shadowOf(ask).receiveResult(picker, 126, new Intent().putExtra("id", "88").putExtra("name", "大众 朗逸").putExtra("tag", "dz"));
        assertEquals("大众 朗逸", ((TextView) ask.findViewById(R.id.tv_ques_car_brand)).getText().toString());
        content.setText("变速箱换挡时有顿挫感，怎么办");
        ask.findViewById(R.id.navigation_rightItem).performClick();

        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it polled, since captured locals
        // must be effectively final. Each getNextStartedActivity call removes one intent, so the
        // value must be kept, not fetched again.
        Backend.await(() -> (started[0] = shadowOf(ask).getNextStartedActivity()) != null);
        assertEquals(QuestionAddNextActivity.class.getName(), started[0].getComponent().getClassName());
        QuestionAddNextActivity next = Robolectric.buildActivity(QuestionAddNextActivity.class, started[0]).setup().get();
        // With one ask_rule entry, the shown text is that entry followed by \n\n. Waiting for it
        // makes sure the screen has loaded its config.
        awaitShown(next, "悬赏越高回答越快\n\n");
        return next;
    }

    /** Picks the first amount of the points (rl_point) or reward (rl_reward) dialog; the reward goes on to the pay dialog. */
    static AlertDialog pick(QuestionAddNextActivity next, int row) {
        next.findViewById(row).performClick();
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) reward.findViewById(R.id.tlv_reward_operate)).getChildAt(0).performClick();
        reward.findViewById(R.id.tv_to_pay).performClick();
        // For rewards this returns the pay dialog. The points path never uses the return value.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the result page that the pay screen opens shows. */
    static String result(android.app.Activity from) throws Exception {
        // Like askAndGoOn, this keeps the polled intent in an array because each read removes it.
        Intent[] started = new Intent[1];
        Backend.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(QuestionPayResultActivtiy.class.getName(), started[0].getComponent().getClassName());
        QuestionPayResultActivtiy result = Robolectric.buildActivity(QuestionPayResultActivtiy.class, started[0]).setup().get();
        return ((TextView) result.findViewById(R.id.result_money)).getText().toString();
    }

    @Test
    public void rewardedQuestionStaysUnpublishedWhenUnpaid() throws Exception {
        // The Alipay package is registered before the flow starts, so that pay button can be used.
        PayTest.install("com.eg.android.AlipayGphone");
        QuestionAddNextActivity next = askAndGoOn(SEED, PayTest.USER);
        AlertDialog pay = pick(next, R.id.rl_reward);
        // The first reward "10" is shown as ￥10.0, with one decimal place.
        assertEquals("￥10.0", ((TextView) pay.findViewById(R.id.tv_dlg_consult_fee)).getText().toString());
        // The seed gives this user no balance, and balance pay starts disabled.
        assertFalse(pay.findViewById(R.id.rl_balance_pay_btn).isEnabled());
        pay.findViewById(R.id.rl_ali_pay_btn).performClick();
        pay.findViewById(R.id.tv_dlg_consult_submit).performClick();
        // An unpaid Alipay result opens the result page saying the question was not published and
        // asking to pay again.
        assertEquals("问题未发布，请您重新支付", result(next));

        // WeChat answers unpaid as well, through its pay entry, and ends on the same page.
        PayTest.install("com.tencent.mm");
        pay = pick(next, R.id.rl_reward);
        pay.findViewById(R.id.rl_wechat_pay_btn).performClick();
        pay.findViewById(R.id.tv_dlg_consult_submit).performClick();
        Intent[] fromWeChat = new Intent[1];
        Backend.await(() -> (fromWeChat[0] = shadowOf(next).getNextStartedActivity()) != null);
        // Building WXPayEntryActivity from that intent delivers the unpaid outcome, which leads to
        // the same not-published page.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat[0]).setup();
        assertEquals("问题未发布，请您重新支付", result(next));
    }

    @Test
    public void balanceOrPointsPublishTheQuestion() throws Exception {
        // The replace turns the user into
        // {"uid":"1001","user_type":1,"auth_code":11000,"balance":30,"point":80}. A balance of 30
        // covers the reward of 10, and 80 points cover 50.
        QuestionAddNextActivity next = askAndGoOn(SEED.replace("11000}", "11000,\"balance\":30,\"point\":80}"), PayTest.USER);
        AlertDialog pay = pick(next, R.id.rl_reward);
        pay.findViewById(R.id.rl_balance_pay_btn).performClick();
        pay.findViewById(R.id.tv_dlg_consult_submit).performClick();
        // Paying the reward from the balance publishes the question, and the page tells the
        // mechanic where to find it.
        assertEquals("问题已发布\n您可以到技师求助中查看发布的问题", result(next));

        // Paying with points needs no pay dialog: choosing 50 points leads straight to the
        // published page.
        pick(next, R.id.rl_point);
        assertEquals("问题已发布\n您可以到技师求助中查看发布的问题", result(next));
        // After both payments the progress overlay is hidden.
        assertEquals(View.GONE, next.findViewById(R.id.rl_progress).getVisibility());
    }
}
