/*
 * Drives a paid consult from a master's page. The test opens the consult screen, picks a car brand
 * through the picker's result, types a question and pays with Alipay twice. PayTask.setAnswer
 * decides what the payment reports. With no answer set, it fails with a toast and the screen stays
 * open. With the answer set, the question is submitted and the screen finishes. The second test
 * edits the seeded price and checks how a fractional fee is shown on the page and in the consult
 * total.
 */
package com.eldara.master;

import static com.eldara.master.MasterPageTest.awaitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldara.master.ui.Brands4QusetionActivity;
import com.eldara.master.ui.MasterPage;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionConsultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Paid one-to-one consult: nothing is asked until the payment answers paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class ConsultTest {

    /**
     * Runs after every test and clears the payment answer, so a paid answer set in one test never
     * skips the failure path in the next.
     */
    @After
    public void unpaidAgain() {
        PayTask.setAnswer(null);
    }

    /**
     * Used for both payment attempts. It opens the fee dialog, checks that it shows the 20-yuan
     * fee from the seed, selects Alipay and confirms.
     */
    static void payWithAlipay(QuestionConsultActivity consult) {
        consult.findViewById(R.id.tv_commit_consult).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¥20.0", ((TextView) dialog.findViewById(R.id.tv_dlg_consult_fee)).getText().toString());
        dialog.findViewById(R.id.rl_ali_pay_btn).performClick();
        dialog.findViewById(R.id.btn_recharge).performClick();
    }

    @Test
    public void consultIsAskedOnlyOncePaid() throws Exception {
        PayTest.install("com.eg.android.AlipayGphone");
        MasterPage page = MasterPageTest.open();
        awaitShown(page, "发起咨询（20.0元/次）");
        page.findViewById(R.id.ll_master_advise).performClick();
        QuestionConsultActivity consult = Robolectric.buildActivity(QuestionConsultActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        awaitShown(consult, "平均响应: 5分钟");
        awaitShown(consult, "技师24小时内回复");
        assertEquals("李师傅", ((TextView) consult.findViewById(R.id.tv_question_master_name)).getText().toString());
        EditText content = consult.findViewById(R.id.et_oto_context);
        Backend.await(() -> "请描述车辆的故障".equals(String.valueOf(content.getHint())));

        consult.findViewById(R.id.rl_select_brand).performClick();
        Intent picker = shadowOf(consult).getNextStartedActivity();
        assertEquals(Brands4QusetionActivity.class.getName(), picker.getComponent().getClassName());
        // The brand comes back as a RESULT_OK with "id" and "name" extras, and only the name
        // reaches the brand label.
        shadowOf(consult).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("id", "88").putExtra("name", "大众 朗逸"));
        assertEquals("大众 朗逸", ((TextView) consult.findViewById(R.id.tv_ques_car_brand)).getText().toString());
        content.setText("发动机冷车启动时抖动得厉害");

        // This first attempt has no payment answer set, so it must end in the failure toast while
        // the screen stays open.
        payWithAlipay(consult);
        Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(consult.isFinishing());

        // With this answer string set, the same flow reaches submission and the screen finishes.
        PayTask.setAnswer("resultStatus={9000};result={};memo={}");
        payWithAlipay(consult);
        Backend.await(() -> "问题提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(consult.isFinishing());
    }

    @Test
    public void aPriceOf1_15IsShownAndChargedAs1_2() throws Exception {
        // Replaces the seed's money of 20 with 1.15. The page shows 1.15 as given, while the
        // consult total is expected as ¥1.2.
        QuestionActivity home = PayTest.home(MasterPageTest.SEED.replace("\"money\":20", "\"money\":1.15"), PayTest.USER);
        MasterPage page = Robolectric.buildActivity(MasterPage.class,
                new Intent(home, MasterPage.class).putExtra("master_id", "2001")).setup().get();
        awaitShown(page, "发起咨询（1.15元/次）");
        page.findViewById(R.id.ll_master_advise).performClick();
        QuestionConsultActivity consult = Robolectric.buildActivity(QuestionConsultActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("¥1.2", ((TextView) consult.findViewById(R.id.tv_consult_total_num)).getText().toString());
    }
}
