/*
 * Seeds one mechanic with a balance of 100, opens the bank screen from home and checks the four
 * amounts it shows. It then tries two withdrawals. 120 is more than the balance, so the screen
 * shows the insufficient-balance message and the button stays usable. 30 is accepted: the screen
 * shows the under-review message and 70.0 left, and the button is disabled.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.UserBankActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Earnings and withdraw. */
@RunWith(RobolectricTestRunner.class)
public class UserBankTest {

    /**
     * balance is a number while coming, expense and bond are strings, and each is expected on
     * screen exactly as seeded.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,"
            + "\"balance\":100,\"coming\":\"300\",\"expense\":\"200\",\"bond\":\"50\"}]}";

    static String text(UserBankActivity bank, int id) {
        return ((TextView) bank.findViewById(id)).getText().toString();
    }

    @Test
    public void mechanicSeesEarningsAndAppliesToWithdraw() throws Exception {
        QuestionActivity home = PayTest.home(SEED, PayTest.USER);
        UserBankActivity bank = Robolectric.buildActivity(UserBankActivity.class, new Intent(home, UserBankActivity.class)).setup().get();
        // The amounts fill in only after the reply arrives, so the test waits for the balance
        // field before reading any of them.
        Backend.await(() -> text(bank, R.id.tv_balance).length() > 0);
        assertEquals("100", text(bank, R.id.tv_balance));
        assertEquals("300", text(bank, R.id.tv_coming));
        assertEquals("200", text(bank, R.id.tv_expense));
        assertEquals("50", text(bank, R.id.tv_bond));
        TextView apply = bank.findViewById(R.id.tv_apply);
        Backend.await(apply::isEnabled);

        ((EditText) bank.findViewById(R.id.et_money)).setText("120");
        apply.performClick();
        Backend.await(() -> text(bank, R.id.tv_status).length() > 0);
        assertEquals("余额不足", text(bank, R.id.tv_status));
        assertTrue(apply.isEnabled());

        ((EditText) bank.findViewById(R.id.et_money)).setText("30");
        apply.performClick();
        Backend.await(() -> "您有一笔提现正在审核中".equals(text(bank, R.id.tv_status)));
        // 100 minus 30 is expected back as 70.0 rather than 70, so the new balance is shown as a
        // decimal number.
        Backend.await(() -> "70.0".equals(text(bank, R.id.tv_balance)));
        assertFalse(apply.isEnabled());
    }
}
