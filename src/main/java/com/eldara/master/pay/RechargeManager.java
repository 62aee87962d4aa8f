/*
 * Drives a two-step top-up. recharge posts the amount to the server, RechargeCallback takes the
 * returned recharge id and calls submitUnifyOrder, and UnifyOrderCallback reads the payment
 * parameters and starts a WeChat or Alipay payment through PayUtils. The pay type and loading view
 * are stored in fields by recharge and read later by the callbacks, so a second recharge before
 * the first completes overwrites them. The Handler is published through AppState.handler and also
 * passed to the Alipay path for its result. Each failure along the chain ends in a toast.
 */
package com.eldara.master.pay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.b.a.e_2;
import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.AddQuestionPayResult;
import com.loopj.http.entity.UnifyOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 充值管理类
 * @ClassName RechargeManager
 */
public class RechargeManager {
	private Activity activity;
    private CMHttpSender httpSender;
    /**
     * Receives Alipay results directly and is also copied into the static AppState.handler by
     * recharge.
     */
    private Handler handler;
    private View loadingView;
    private String fromType;
    private PayType payType;
    
    public RechargeManager(Handler handler,Activity activity){
    	this.handler = handler;
    	this.activity = activity;
    	// One sender per manager, bound to the activity and used for both server requests.
    	httpSender = new CMHttpSender(this.activity);
    }
    
	/**
	 * 充值
	 * @method recharge
	 * @param money	金额
	 */
	public void recharge(double money,String fromType,PayType payType,View loadingView){
		this.fromType = fromType;
		this.payType = payType;
		AppState.handler = null;
		// The static slot now points at this manager's handler, replacing any earlier one.
		AppState.handler = handler;
		this.loadingView = loadingView;
		// Only negative amounts are rejected here, so zero is passed on to the server.
		if(money < 0){
			ToastUtils.showToast(activity, "");
			return;
		}
		// Any value other than PAY_BY_WX, including null, takes the Alipay branch.
		if(PayType.PAY_BY_WX == this.payType){
			if(!PayUtils.isWeChatInstalled(activity)){
				ToastUtils.showToast(activity, "您没有安装微信！");
				return;
			}
		}else{
			if(!PayUtils.isAlipayInstalled(activity)){
				ToastUtils.showToast(activity, "您没有安装支付宝！");
				return;
			}
		}
		// The view is hidden again by RechargeCallback on both success and failure;
		// UnifyOrderCallback does not touch it.
		if(loadingView != null){
			loadingView.setVisibility(View.VISIBLE);
		}
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", MasterApplication.uid);
        // The double is sent through string concatenation, so 10 becomes "10.0".
        params.put("money",money+"");
        params.put("from_type", this.fromType);
        try {
        	// The response arrives in RechargeCallback, which acts only on type "recharge".
        	httpSender.postWithTokenOnUI(activity, CMRequestType.MASTER_CREATE_QUESTION_RECHARGE, params, "", new RechargeCallback());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 充值完成后提交统一订单
	 * @method submitUnifyOrder
	 * @param target_id	订单Id
	 */
	private void submitUnifyOrder(String target_id,String money){		
		HashMap<String,String> params = new HashMap<String,String>();	    
		params.put("uid", MasterApplication.uid);
		params.put("target_id", target_id);
		params.put("module", "mechanic_recharge");
		// The payment channel comes from the field set in recharge, not from the server response.
		if(PayType.PAY_BY_WX == payType){
			params.put("type", "wxpay");
		}else{
			params.put("type", "alipay");
		}
		params.put("client_type", "app");
		params.put("user_type", "mechanic");    
		try {
        	// The response goes to UnifyOrderCallback; if posting throws, the exception is only
        	// logged and no toast is shown.
        	httpSender.postWithTokenOnUI(activity, CMRequestType.USER_UNIFY_ORDER, params, "", new UnifyOrderCallback());
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}
	
	/**
	 * 微信支付
	 * @method sendWeChatPay
	 * @param prepay_id 微信订单Id
	 * @throws Exception
	 */
	private void sendWeChatPay(String prepay_id) throws Exception{
		PayReq req = new PayReq();
		// Only prepayId comes from the server; PayUtils fills the remaining fields and the
		// signature.
		req.prepayId = prepay_id;
		PayUtils.sendWeChatPayRequest(activity, req);
	}
	
	/**
	 * 阿里支付
	 * @method sendAlipayPay
	 * @param json 阿里支付的返回数据
	 * @throws Exception
	 */
	private void sendAlipayPay(e_2 json) throws Exception{
		// subject is passed as both the name and the description, so the order body repeats the
		// subject.
		String subject = json.d("subject");
		String out_trade_no = json.d("out_trade_no");		
		String notify_url = json.d("notify_url");
		String total_fee = json.d("total_fee");
		PayUtils.payWithAlipay(activity,subject,subject, total_fee, out_trade_no, notify_url, handler);
	}
	
	/**
	 * Handles the first response: it hides the loader, then needs code 0 plus a non-empty recharge
	 * id and money before moving on to the unified order.
	 */
	class RechargeCallback implements CMJsonCallback{

		@Override
		public void onSuccess(String type, Object result, Header[] headers) {
			if(loadingView != null){
				loadingView.setVisibility(View.GONE);
			}
			// Responses of any other type are ignored without a toast, with the loader already
			// hidden.
			if(TextUtils.equals("recharge", type)){				
				if(result == null || !(result instanceof AddQuestionPayResult)){
					Toast.makeText(activity, "", Toast.LENGTH_SHORT)
				     .show();	
				}else{
					AddQuestionPayResult data = (AddQuestionPayResult)result;
					if(data.getCode() != 0){
						Toast.makeText(activity, "", Toast.LENGTH_SHORT)
					     .show();
					}else{
						String rechargeId = null;
						String money = null;
						 // getResult may return null; the exception is swallowed, and the empty
						 // check below turns it into a toast.
						 try {
							 rechargeId = data.getResult().getRecharge_id();
							 money = data.getResult().getMoney();
						 } catch (Exception e) {
							 
						 }
						 if(TextUtils.isEmpty(rechargeId) || TextUtils.isEmpty(money)){
							 Toast.makeText(activity, "", Toast.LENGTH_SHORT)
						     .show();
						 }else{
							 submitUnifyOrder(rechargeId,money);
						 }						 
					}
				}				
			}			
		}

		@Override
		public void onFail(String type, int error, String cause,
				Header[] headers) {
			Toast.makeText(activity, "", Toast.LENGTH_SHORT)
            .show();	
			if(loadingView != null){
				loadingView.setVisibility(View.GONE);
			}
		}		
	}
	
	/**
	 * Checks code, result and params in turn, toasts at the first one that is missing or bad, then
	 * dispatches on payType.
	 */
	class UnifyOrderCallback implements CMJsonCallback{

		@Override
		public void onSuccess(String type, Object result, Header[] headers) {
			if(TextUtils.equals("unify_order", type)){
				if(result == null || !(result instanceof UnifyOrder)){
					Toast.makeText(activity, "", Toast.LENGTH_SHORT)
				     .show();	
				}else{
					UnifyOrder data = (UnifyOrder)result;
					if(data.getCode() != 0){
						Toast.makeText(activity, "", Toast.LENGTH_SHORT)
					     .show();
					}else{
						UnifyOrder.UnifyOrderResult r = data.getResult();
						if(r == null){
							Toast.makeText(activity, "", Toast.LENGTH_SHORT)
						     .show();
						}else{
							e_2 json = r.getParams();
							if(json == null){
								Toast.makeText(activity, "", Toast.LENGTH_SHORT)
							     .show();
							}else{
								try {
									if(PayType.PAY_BY_WX == payType){
										// For WeChat only prepayid is read from params, while for
										// Alipay the whole params object goes to sendAlipayPay.
										String prepay_id = json.d("prepayid");
										sendWeChatPay(prepay_id);
									}else{
										sendAlipayPay(json);
									}
								} catch (Exception e) {
									// Exceptions from reading params or launching either payment
									// are logged and shown as a toast.
									BcbLogger.debug("", e);
									Toast.makeText(activity, "", Toast.LENGTH_SHORT)
								     .show();
								}
							}
						}
					}
				}	
			}
		}

		@Override
		public void onFail(String type, int error, String cause,
				Header[] headers) {
			Toast.makeText(activity, "", Toast.LENGTH_SHORT)
	         .show();		
		}		
	}
	
	/**
	 * Chosen for each recharge, it decides the install check, the type value wxpay or alipay, and
	 * which SDK starts the payment.
	 */
	public enum PayType{
		PAY_BY_WX,
		PAY_BY_ALI
	}
}
