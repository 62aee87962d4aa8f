/*
 * Walks a question from the ask screen to the React Native master picker and through an Alipay
 * payment twice. The brand result, code 126 with id 88, becomes the page's seriesId prop.
 * submitConsult with one master and a fee of 20.0 opens the fee dialog that payWithAlipay reads
 * and confirms. With no PayTask answer the payment fails and the picker stays open; with a 9000
 * status it succeeds and both screens close.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldara.master.ui.MakeQuestionActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionPayResultActivtiy;
import com.eldara.newmaster.rnActivity.SelectMasterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Ask a question, pick masters on the React Native page and pay: asked only once the payment answers paid. */
@RunWith(RobolectricTestRunner.class)
public class SelectMasterTest {

    /**
     * PayTask's answer is set through a static method, so it is cleared after each test to keep a
     * paid answer from reaching later tests.
     */
    @After
    public void unpaidAgain() {
        PayTask.setAnswer(null);
    }

    static void payWithAlipay() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The fee dialog shows the 20.0 passed to submitConsult as ¥20.0; Alipay is chosen before
        // the pay button is pressed.
        assertEquals("¥20.0", ((TextView) dialog.findViewById(R.id.tv_dlg_consult_fee)).getText().toString());
        dialog.findViewById(R.id.rl_ali_pay_btn).performClick();
        dialog.findViewById(R.id.btn_recharge).performClick();
    }

    @Test
    public void mastersAreAskedOnlyOncePaid() throws Exception {
        // The Alipay package is installed before the home screen is built.
        PayTest.install("com.eg.android.AlipayGphone");
        QuestionActivity home = PayTest.home(MasterPageTest.SEED, PayTest.USER);
        MakeQuestionActivity.start(home);
        MakeQuestionActivity make = Robolectric.buildActivity(MakeQuestionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        make.findViewById(R.id.rl_select_brand).performClick();
        // Delivers brand result code 126 straight to the ask screen, using the Intent it started
        // as the request; id 88 later appears as seriesId.
        shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivity(), 126, new Intent().putExtra("id", "88").putExtra("name", "大众 朗逸"));
        ((EditText) make.findViewById(R.id.et_answer)).setText("空调不制冷，压缩机不工作");
        make.findViewById(R.id.navigation_rightItem).performClick();
        Intent next = shadowOf(make).getNextStartedActivity();
        assertEquals(SelectMasterActivity.class.getName(), next.getComponent().getClassName());

        SelectMasterActivity select = Robolectric.buildActivity(SelectMasterActivity.class, next).setup().get();
        assertEquals("88", HelpZoneTest.rnView(select.getWindow().getDecorView()).getAppProperties().getString("seriesId"));
        HelpZoneTest.module(select).submitConsult(0, "[\"2001\"]", 20.0);
        payWithAlipay();
        Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment leaves the master picker open.
        assertFalse(select.isFinishing());

        // With a resultStatus of 9000 the payment counts as paid, the question is submitted, and
        // both the picker and the ask screen finish.
        PayTask.setAnswer("resultStatus={9000};result={};memo={}");
        payWithAlipay();
        Backend.await(() -> "问题提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(select.isFinishing());
        assertTrue(make.isFinishing());
        Intent result = shadowOf(select).getNextStartedActivity();
        assertEquals(QuestionPayResultActivtiy.class.getName(), result.getComponent().getClassName());
        // The result screen is told the payment succeeded.
        assertTrue(result.getBooleanExtra("successful", false));
    }
}
