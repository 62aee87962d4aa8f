/*
 * Drives the bond recharge and the pay-method dialog under Robolectric. home seeds the backend and
 * the stored login, lets AppStartActivity route onward, and builds the home screen from the intent
 * it started. payBond then opens RechargeActivity, waits for the bond to load, enters 50 and picks
 * a pay row in the dialog. The payment tests differ only in which pay app package is installed and
 * which row is tapped. The last two tests call PayDialog directly to check which rows can be
 * chosen and which type the listener receives.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.RechargeActivity;
import com.eldara.master.utils.PayDialog;
import com.eldara.master.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.eldara.master.model.UserBean;
import com.google.gson.Gson;

/** Pay with Alipay or WeChat (the stand-ins answer unpaid), choose a pay method. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Server side: mechanic 1001 with a balance of 10 and a bond of "200", which the recharge
     * screen shows once it has loaded.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"balance\":10,\"bond\":\"200\"}]}";

    /**
     * The stored login for the same uid, with the same balance of 10.
     */
    static final String USER = "{\"uid\":\"1001\",\"auth_code\":11000,\"balance\":10}";

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registering the package with the shadow package manager makes the app see that pay app
        // as installed; without it the Alipay path only shows a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A mechanic (with 10 yuan on the account here) who logged in earlier starts the app and lands on the home screen. */
    static QuestionActivity home(String seed, String user) {
        Backend.start(seed);
        MasterApplication.setUser(new Gson().fromJson(user, UserBean.class),
                RuntimeEnvironment.getApplication());
        // AppStartActivity routes an already logged-in user onward, and the intent it started is
        // used to build the home screen.
        Intent intent = shadowOf(Robolectric.buildActivity(AppStartActivity.class).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
    }

    /** From the home screen the bond route opens the recharge screen; the mechanic asks to pay 50 with the given row. */
    static RechargeActivity payBond(int payRow) throws Exception {
        QuestionActivity home = home(SEED, USER);
        RechargeActivity bond = Robolectric.buildActivity(RechargeActivity.class, new Intent(home, RechargeActivity.class)).setup().get();
        TextView shown = bond.findViewById(R.id.tv_bond);
        // The bond is loaded after the screen starts, so the test waits until it reads 200 before
        // typing.
        Backend.await(() -> "200".equals(shown.getText().toString()));
        ((EditText) bond.findViewById(R.id.et_money)).setText("50");
        bond.findViewById(R.id.tv_recharge).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog formats the amount as a float, so 50 appears as ¥50.0.
        assertEquals("¥50.0", ((TextView) dialog.findViewById(R.id.tv_dlg_consult_fee)).getText().toString());
        dialog.findViewById(payRow).performClick();
        // The row chooses the method, and btn_recharge then starts the payment.
        dialog.findViewById(R.id.btn_recharge).performClick();
        return bond;
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        install("com.eg.android.AlipayGphone");
        RechargeActivity bond = payBond(R.id.rl_ali_pay_btn);
        TextView result = bond.findViewById(R.id.tv_pay_result);
        // The result text starts empty and is set only when the payment answers, so non-empty text
        // means the payment has ended.
        Backend.await(() -> result.getText().length() > 0);
        assertEquals("支付失败", result.getText().toString());
        // An unpaid answer leaves the bond at 200 and hides the progress overlay.
        assertEquals("200", ((TextView) bond.findViewById(R.id.tv_bond)).getText().toString());
        assertEquals(View.GONE, bond.findViewById(R.id.rl_progress).getVisibility());
    }

    @Test
    public void weChatAnswersUnpaidThroughItsPayEntry() throws Exception {
        install("com.tencent.mm");
        RechargeActivity bond = payBond(R.id.rl_wechat_pay_btn);
        // A one-slot array lets the lambda store the intent it polled.
        Intent[] fromWeChat = new Intent[1];
        // The pay entry is started on the application rather than on the recharge screen, so the
        // application's started list is polled.
        Backend.await(() -> (fromWeChat[0] = shadowOf(bond.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), fromWeChat[0].getComponent().getClassName());
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat[0]).setup().get();
        // The entry finishes as soon as it has passed the answer on.
        assertTrue(entry.isFinishing());
        TextView result = bond.findViewById(R.id.tv_pay_result);
        Backend.await(() -> result.getText().length() > 0);
        assertEquals("支付失败", result.getText().toString());
    }

    @Test
    public void withoutTheAppNothingIsOrdered() throws Exception {
        RechargeActivity bond = payBond(R.id.rl_ali_pay_btn);
        // With no pay app installed, only the toast appears and the progress overlay stays hidden.
        assertEquals("您没有安装支付宝！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bond.findViewById(R.id.rl_progress).getVisibility());
    }

    @Test
    public void balanceRowIsDisabledBelowThePrice() {
        QuestionActivity home = home(SEED, USER);
        int[] chosen = {-1};
        PayDialog.PayMethodListener listener = type -> chosen[0] = type;
        // A price of 30 is above the balance of 10.
        AlertDialog dialog = new PayDialog(listener).show(home, "去支付", 30f);
        View balance = dialog.findViewById(R.id.rl_balance_pay_btn);
        assertEquals("(所剩余额10.0元)", ((TextView) dialog.findViewById(R.id.tv_dlg_consult_balance_num)).getText().toString());
        // The balance row is disabled and its check mark hidden, so clicking it leaves the choice
        // unchanged.
        assertFalse(balance.isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_balance_pay_selected).getVisibility());
        balance.performClick();
        dialog.findViewById(R.id.rl_ali_pay_btn).performClick();
        assertEquals("去支付", ((TextView) dialog.findViewById(R.id.tv_dlg_consult_submit)).getText().toString());
        dialog.findViewById(R.id.tv_dlg_consult_submit).performClick();
        // The Alipay row reports type 1.
        assertEquals(1, chosen[0]);

        // At a price of 8 the balance of 10 is enough; a null title is also accepted.
        dialog = new PayDialog(listener).show(home, null, 8f);
        assertTrue(dialog.findViewById(R.id.rl_balance_pay_btn).isEnabled());
        dialog.findViewById(R.id.rl_balance_pay_btn).performClick();
        dialog.findViewById(R.id.tv_dlg_consult_submit).performClick();
        // The balance row reports type 2.
        assertEquals(2, chosen[0]);
    }

    @Test
    public void payRowsWorkWhenTheDialogIsShownAgain() {
        QuestionActivity home = home(SEED, USER);
        int[] chosen = {-1};
        PayDialog.PayMethodListener listener = type -> chosen[0] = type;
        PayDialog pay = new PayDialog(listener);
        pay.show(home, "确认支付", 5f);
        // Shown again while the first is open: the first one closes.
        AlertDialog dialog = pay.show(home, "确认支付", 8f);
        // Runs posted main-thread work, such as closing the first dialog, before any row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.rl_ali_pay_btn).performClick();
        dialog.findViewById(R.id.tv_dlg_consult_submit).performClick();
        assertEquals(1, chosen[0]);
    }
}
