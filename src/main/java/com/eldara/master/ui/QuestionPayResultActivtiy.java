/*
 * Shows the outcome of a question payment, chosen by the "successful" boolean extra, which is
 * false when absent. A success clears the shared pending payment and shows the published message;
 * a failure asks the user to pay again. The only way out is the button, as the title back icon is
 * hidden and the back key is consumed.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;

public class QuestionPayResultActivtiy extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_wxpay_result);
        Intent intent = getIntent();
        boolean success = intent.getBooleanExtra("successful", false);
        if (success) {
            // Cleared only on success, so after a failure AppState.pendingPayment is kept.
            AppState.pendingPayment = null;
        }
        findViewById(R.id.iv_back_img).setVisibility(View.INVISIBLE);
        setTitlePadding(findViewById(R.id.title_layout));
        ((TextView) findViewById(R.id.tv_title_txt)).setText("支付信息");
        LinearLayout back_btn = (LinearLayout) findViewById(R.id.back_btn);
        TextView result_money = (TextView) findViewById(R.id.result_money);
        TextView back_btn_tile = (TextView) findViewById(R.id.back_btn_tile);
        TextView result_title = (TextView) findViewById(R.id.result_title);
        ImageView result_icon = (ImageView) findViewById(R.id.result_icon);

        // Both branches close the screen from the button; only the text, icon and title differ.
        if (!success) {
            result_money.setText("问题未发布，请您重新支付");
            back_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            back_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            result_money.setText("问题已发布\n您可以到技师求助中查看发布的问题");
            result_icon.setImageResource(R.drawable.pay_result_right);
            result_title.setText("支付成功！");
            back_btn_tile.setText("返回");
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the hardware back button does nothing on this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
