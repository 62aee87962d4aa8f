/*
 * Shows a bottom-anchored payment sheet where the user picks WeChat, Alipay or balance payment,
 * and reports the choice through a weakly held PayCallback. show rounds the price, closes any
 * sheet still open, sizes the window to the display width and then calls bindViews. bindViews
 * looks up the views in the inflated layout and attaches click handlers. The chosen method lives
 * in selectedPay (0 WeChat, 1 Alipay, 2 balance), which selectPay, the row handlers and the
 * recharge button all share; the button passes it to submit.
 */
package com.eldara.master.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * 描述: 支付
 */

public class MasterPayDialog {
    private TextView consultFeeText;

    private RelativeLayout wechatPayLayout;
    private ImageView wechatCheck;
    private RelativeLayout aliPayLayout;
    private ImageView aliCheck;
    private RelativeLayout balancePayLayout;
    private TextView balanceText;
    private ImageView balanceCheck;
    private Button rechargeButton;

    private TextView rechargeText;
    private ImageView rechargeArrow;

    /**
     * Reset to 0 on each show, matching the WeChat row. selectPay relies on this value to know
     * which check mark to clear.
     */
    private int selectedPay = 0;
    private double price;

    private AlertDialog dialog;
    public interface PayCallback {
        void toRecharge();
        void submit(int payType);
    }

    /**
     * Held weakly so the sheet does not keep the callback alive. Every use checks get() for null
     * and skips the call once the callback is gone.
     */
    private WeakReference<PayCallback> callbackRef;
    public MasterPayDialog(PayCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public AlertDialog show(Context context, double price, float screenWidth, int screenHeight) {
        this.price = price;
        // Rounded half-up to two decimals through BigDecimal, so 19.999 is stored as 20.0 and
        // later shown as "¥20.0".
        this.price = new BigDecimal(this.price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        selectedPay = 0;

        // A sheet still showing from an earlier call is closed before the field is replaced, so
        // this instance shows at most one sheet at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new AlertDialog.Builder(context).create();
        // The layout is set on the window only after show(). bindViews must follow setContentView,
        // because it finds its views in that layout.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.color.transparent);

        WindowManager windowManager = window.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        lp.width = metrics.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setContentView(R.layout.dlg_select_master_pay);

        bindViews();
        return dialog;
    }

    /**
     * Returns false when id is already selected, so a repeated tap changes nothing. Otherwise it
     * clears only the old row's check mark and stores id, and the caller then sets the new mark.
     * For example, going from 0 to 1 unchecks WeChat, and the Alipay handler then checks Alipay.
     */
    private boolean selectPay(int id) {
        if (id == selectedPay) {
            return false;
        }

        switch (selectedPay) {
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
        selectedPay = id;
        return true;
    }

    private void bindViews() {
        if (dialog == null) {
            return;
        }

        consultFeeText = (TextView) dialog.findViewById(R.id.tv_dlg_consult_fee);

        wechatPayLayout = (RelativeLayout) dialog.findViewById(R.id.rl_wechat_pay_btn);
        wechatCheck = (ImageView) dialog.findViewById(R.id.iv_wx_pay_selected);
        aliPayLayout = (RelativeLayout) dialog.findViewById(R.id.rl_ali_pay_btn);
        aliCheck = (ImageView) dialog.findViewById(R.id.iv_ali_pay_selected);

        balancePayLayout = (RelativeLayout) dialog.findViewById(R.id.rl_balance_pay_btn);
        balanceText = (TextView) dialog.findViewById(R.id.tv_dlg_consult_balance_num);
        balanceCheck = (ImageView) dialog.findViewById(R.id.iv_balance_pay_selected);
        balancePayLayout.setVisibility(View.GONE);
        rechargeButton = (Button) dialog.findViewById(R.id.btn_recharge);
        rechargeText = (TextView) dialog.findViewById(R.id.tv_recharge_text);
        rechargeArrow = (ImageView) dialog.findViewById(R.id.iv_recharge_go);

        // Closes the sheet and hands the current selectedPay to submit, for example 1 after the
        // user tapped the Alipay row.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().submit(selectedPay);
                }
            }
        });
        // A positive price is shown with the yuan sign and its double text, so 5 shows "¥5.0";
        // zero or a negative price shows "￥0".
        if (price > 0) {
            ViewUtils.setTextOrEmpty(consultFeeText, "¥" + price);
        } else {
            ViewUtils.setTextOrEmpty(consultFeeText, "￥0");
        }

        // If reading the user's balance throws for any reason, the exception is logged and the
        // balance stays 0.
        double balance = 0;
        try {
            balance = MasterApplication.getUser(MasterApplication.getInstance()).getBalance();
        } catch (Exception e) {
            BcbLogger.debug("", e);
        }

        ViewUtils.setTextOrEmpty(balanceText, "(剩余"+balance+"元)");

        wechatPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectPay(0)) {
                    wechatCheck.setImageResource(R.drawable.brand_checked);
                    selectedPay = 0;
                }
            }
        });

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectPay(1)) {
                    aliCheck.setImageResource(R.drawable.brand_checked);
                    selectedPay = 1;
                }
            }
        });

        // With no positive price, the WeChat and Alipay rows are disabled and their check marks
        // hidden.
        if (price <= 0) {
            wechatCheck.setVisibility(View.GONE);
            wechatPayLayout.setEnabled(false);
            aliCheck.setVisibility(View.GONE);
            aliPayLayout.setEnabled(false);
        } else {
            wechatCheck.setVisibility(View.VISIBLE);
            wechatPayLayout.setEnabled(true);
            aliCheck.setVisibility(View.VISIBLE);
            aliPayLayout.setEnabled(true);
        }

       // When the balance is below the price, for example 3.0 against 5.0, tapping the balance row
       // asks the callback to recharge instead of selecting it. Otherwise the tap selects balance
       // payment as id 2.
       if(balance - price < 0) {
            balanceCheck.setVisibility(View.GONE);
            balancePayLayout.setEnabled(true);
            rechargeText.setVisibility(View.GONE);
           rechargeArrow.setVisibility(View.GONE);
           balancePayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().toRecharge();
                    }
                }
            });
        } else {
           rechargeText.setVisibility(View.GONE);
           rechargeArrow.setVisibility(View.GONE);
            balanceCheck.setVisibility(View.VISIBLE);
            balancePayLayout.setEnabled(true);
            balancePayLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if(selectPay(2)){
                       balanceCheck.setImageResource(R.drawable.brand_checked);
                       selectedPay = 2;
                   }
               }
           });
        }
    }
}
