/*
 * Shows a bottom-anchored payment-method chooser in an AlertDialog and reports the chosen method
 * to a weakly held listener when submit is clicked. show() rounds the price, resets the selection
 * to method 0 and replaces any dialog still showing. It then sizes the window to screen width and
 * sets the layout, after which bindViews() looks up views and attaches click handlers. selectType
 * holds the choice across handlers, while the view fields are valid only for the current dialog,
 * because its dismiss listener clears them through reset().
 */
package com.eldara.master.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.MasterApplication;
import com.eldara.master.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class PayDialog {

    public interface PayMethodListener {

        void onPaySelected(int type);
    }

    private AlertDialog dialog;

    // 费用数值
    private float amount;
    private TextView feeText;

    // 支付方式 0：微信 1：支付宝 2：余额
    private int selectType = 0;

    private RelativeLayout wechatLayout;
    private ImageView wechatCheck;

    private RelativeLayout aliLayout;
    private ImageView aliCheck;

    private RelativeLayout balanceLayout;
    private TextView balanceText;
    private ImageView balanceCheck;

    private TextView submitButton;

    /**
     * Held weakly so this object does not keep the listener reachable; once it is collected,
     * onPaySelected is simply not called.
     */
    private WeakReference<PayMethodListener> listenerRef;

    // 构造器
    public PayDialog(PayMethodListener listener) {
        listenerRef = new WeakReference<PayMethodListener>(listener);
    }

    // /////////////////////////////////// 外部调用方法 ////////////////////////////////////
    public AlertDialog show(Context context, String text, float price) {
        amount = price;
        BigDecimal b = new BigDecimal(String.valueOf(amount));
        // Going through String.valueOf avoids the float's binary expansion. For example, 12.345f
        // becomes "12.345", rounds half-up to 12.35, then converts back to the nearest float.
        amount = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        // Each show starts on method 0, so an earlier choice is not carried over.
        selectType = 0;

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }

        this.dialog = new AlertDialog.Builder(context).create();
        // Shown before the window is set up, so the setContentView below replaces the content
        // AlertDialog installs when first shown.
        this.dialog.show();
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);

        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check keeps an old dialog's dismissal from clearing views bound to
                // a newer one.
                if (dialog == PayDialog.this.dialog) {
                    reset();
                }
            }
        });

        Window window = this.dialog.getWindow();
        // set window position
        window.setGravity(Gravity.BOTTOM);

        WindowManager windowManager = window.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Full screen width with wrapped height; together with BOTTOM gravity the dialog spans the
        // bottom edge.
        lp.width = displayMetrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // set window content
        window.setContentView(R.layout.dlg_consult_pay_pattern);

        // Must follow setContentView, because the lookups search the dialog window's content.
        bindViews(text, context);
        return this.dialog;
    }

    // /////////////////////////////////// end ////////////////////////////////////

    /**
     * 清除资源
     */
    private void reset() {
        // Drops view references when the current dialog is dismissed; bindViews sets them again on
        // the next show.
        feeText = null;
        wechatLayout = null;
        wechatCheck = null;

        aliLayout = null;
        aliCheck = null;

        balanceLayout = null;
        balanceText = null;
        balanceCheck = null;

        submitButton = null;
    }

    /**
     * 检验是否需要重新选择支付类型
     */
    private boolean selectType(int type) {
        // Returns false when type is already selected, so the caller does nothing. Otherwise it
        // clears the old method's check icon, stores type, and leaves the caller to mark the new
        // one. Example: current 0, tap 1 unchecks method 0, sets selectType to 1 and returns true.
        boolean flag = type != selectType;

        if (flag) {
            // The switch reads the old value before it is overwritten below.
            switch (selectType) {
                case 0:
                    wechatCheck.setImageResource(R.drawable.pay_uncheck);
                    break;

                case 1:
                    aliCheck.setImageResource(R.drawable.pay_uncheck);
                    break;

                case 2:
                    balanceCheck.setImageResource(R.drawable.pay_uncheck);
                    break;
            }

            selectType = type;
        }

        return flag;
    }

    /**
     * 绑定视图
     */
    private void bindViews(String text, Context context) {
        if (this.dialog != null) {
            feeText = (TextView) this.dialog.findViewById(R.id.tv_dlg_consult_fee);

            wechatLayout = (RelativeLayout) this.dialog.findViewById(R.id.rl_wechat_pay_btn);
            wechatCheck = (ImageView) this.dialog.findViewById(R.id.iv_wx_pay_selected);

            aliLayout = (RelativeLayout) this.dialog.findViewById(R.id.rl_ali_pay_btn);
            aliCheck = (ImageView) this.dialog.findViewById(R.id.iv_ali_pay_selected);

            balanceLayout = (RelativeLayout) this.dialog.findViewById(R.id.rl_balance_pay_btn);
            balanceText = (TextView) this.dialog.findViewById(R.id.tv_dlg_consult_balance_num);
            balanceCheck = (ImageView) this.dialog.findViewById(R.id.iv_balance_pay_selected);

            submitButton = (TextView) this.dialog.findViewById(R.id.tv_dlg_consult_submit);

            if (!TextUtils.isEmpty(text)) {
                // Empty or null text keeps the layout's own label.
                submitButton.setText(text);
            }

            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // reset() never touches selectType, so the value passed on is the one chosen
                    // before dismissal.
                    dialog.dismiss();

                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onPaySelected(selectType);
                    }
                }
            });

            // 设置费用数值
            feeText.setText("￥" + amount);

            // 设置余额
            double balance = 0.0;

            try {
                // Any exception while reading the user's balance leaves 0.0, which disables
                // balance payment for every positive amount.
                balance = MasterApplication.getInstance().getUser(context).getBalance() * 1.0;
            } catch (Exception e) {
            }
            // balance is a double, so a balance of 50 shows as 50.0.
            balanceText.setText("(所剩余额" + balance + "元)");

            wechatLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectType(0)) {
                        wechatCheck.setImageResource(R.drawable.brand_checked);
                        selectType = 0;
                    }
                }
            });

            aliLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (selectType(1)) {
                        aliCheck.setImageResource(R.drawable.brand_checked);
                        selectType = 1;
                    }
                }
            });

            // 余额不足时不能选择余额支付
            if (amount > balance) {
                // An equal amount and balance (30.0 vs 30.0) still allows balance payment. When
                // the balance is short, no click handler is attached, so selectType cannot become
                // 2.
                balanceCheck.setVisibility(View.GONE);
                balanceLayout.setEnabled(false);
            } else {
                balanceCheck.setVisibility(View.VISIBLE);
                balanceLayout.setEnabled(true);

                balanceLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectType(2)) {
                            balanceCheck.setImageResource(R.drawable.brand_checked);
                            selectType = 2;
                        }
                    }
                });
            }
        }
    }

}
