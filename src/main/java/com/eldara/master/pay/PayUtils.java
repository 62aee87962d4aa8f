/*
 * Static helpers that check whether the WeChat or Alipay clients are installed and start a payment
 * through either SDK. The WeChat path fills a PayReq with a nonce and a seconds timestamp, builds
 * a sorted key=value string from six fields, hashes it with MD5 and sends the request. The Alipay
 * path chains buildAlipayOrderInfo, signContent and getSignType into one quoted parameter string.
 * It then runs the blocking PayTask.pay on a new thread and posts the raw result to the caller's
 * Handler as message 1. No state is kept between calls.
 */
package com.eldara.master.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.eldara.log.BcbLogger;
import com.eldara.master.alipay.RsaSigner;
import com.eldara.master.common.HashUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 支付辅助类
 * @ClassName PayUtils
 */
public class PayUtils {
	
	/**
	 * 检测微信是否已经安装
	 * @method isWeChatInstalled
	 */
	public static boolean isWeChatInstalled(Activity activity) {
		IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null);
		return wxapi.isWXAppInstalled();
	}
	
	/**
	 * 检测支付宝是否已经安装
	 * @method isAlipayInstalled
	 */
	public static boolean isAlipayInstalled(Activity activity){
		boolean bRet = false;
		PackageManager pm = activity.getPackageManager();
		// Flag 0 asks for no extra package details, because only packageName is read; the whole
		// installed list is then scanned in order.
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		String alipayMobileAppPkg = "com.alipay.android.app";
		String alipayWalletAppPkg = "com.eg.android.AlipayGphone";
		// The loop stops at the first package whose name matches either Alipay package, ignoring
		// case; if neither is present it runs to the end and false is returned.
		for(int i=0;i< pinfo.size();i++){
			String name = pinfo.get(i).packageName;
			// Every package visited is logged, so with N installed apps up to N lines are written
			// before a match.
			BcbLogger.info("app packagename="+name);
			if(alipayMobileAppPkg.equalsIgnoreCase(name)
					||alipayWalletAppPkg.equalsIgnoreCase(name)){
				bRet = true;
				break;				
			}
		}
		return bRet;
	}
	
	/**
	 * 发起微信请求
	 * @method sendWeChatPayRequest
	 */
	public static void sendWeChatPayRequest(Activity activity,  PayReq req){
		IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
		api.registerApp("");
		req.appId = "";
		req.partnerId = "";
		req.packageValue = "Sign=WXPay";
		Date d = new Date();
		// The nonce is the lowercase MD5 hex of the current time in milliseconds, so two calls in
		// the same millisecond get the same nonce.
		req.nonceStr = HashUtils.md5Hex((d.getTime()+"").getBytes()).toLowerCase();
		// Seconds are obtained by integer division, e.g. 123456789 ms becomes "123456".
		req.timeStamp = (d.getTime()/1000) + "";
		String sign = "", src = "";
		// The keys are the lowercase signing names, which differ from the PayReq field names.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appid",req.appId);
		map.put("partnerid",req.partnerId);
		map.put("prepayid",req.prepayId);
		map.put("package",req.packageValue);
		map.put("noncestr",req.nonceStr);
		map.put("timestamp",req.timeStamp);
		// HashMap order is unspecified, so the keys are sorted to give a fixed string order:
		// appid, noncestr, package, partnerid, prepayid, timestamp.
		Object[] arrays = map.keySet().toArray();
		Arrays.sort(arrays);
		ArrayList<String> lists = new ArrayList<String>();
		String val;
		for(int i=0; i<arrays.length; i++){
			// String concatenation turns a null prepayId into the text "null" rather than failing.
			val = map.get(arrays[i]);
			lists.add(arrays[i] + "=" + val);
		}
		lists.add("");
		src = TextUtils.join("&", lists);
		// The signature is the uppercase MD5 hex of the joined string, and it is set on the same
		// request object that carries the signed fields before sendReq.
		sign = HashUtils.md5Hex(src.getBytes()).toUpperCase();
		req.sign = sign;
		api.sendReq(req);
	}	
	
	/**
	 * 请求阿里支付
	 * @method payWithAlipay
	 */
	public static void payWithAlipay(final Activity activity, String name,  
            String desc, String price, String trade_no, String notify_url, final Handler handler){  
        // name and desc become subject and body, and price is passed through as text with no
        // formatting.
        String orderInfo = buildAlipayOrderInfo(name, desc, price, trade_no,  
                notify_url);  
        // The signature is URL-encoded so it can sit inside one quoted value; if encoding throws,
        // the unencoded value is kept.
        String sign = signContent(orderInfo);  
        try {  
            sign = URLEncoder.encode(sign, "UTF-8");  
        } catch (Exception e) { // also a null sign: without a merchant key RsaSigner signs nothing  
            e.printStackTrace();  
        }  
        // The final string is the order fields, then sign in quotes, then sign_type, e.g.
        // ...&return_url="m.alipay.com"&sign="X"&sign_type="RSA".
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"  
                + getSignType();
        // PayTask.pay blocks until the payment screen returns, so it runs on its own thread
        // instead of the caller's.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                 // 构造支付对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The Handler delivers the result on its own thread; with a null handler the
                // result is dropped.
                if(handler != null){
                	Message msg = new Message();
                	// 1 is the only message code sent, and obj holds the raw result string for the
                	// receiver to parse.
                	msg.what = 1;
                	msg.obj = result;
                	handler.sendMessage(msg);
                }
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }  
	
	/**
     * build the order info.
     * 
     * @param name
     *            商品名称
     * @param desc
     *            商品描述
     * @param price
     *            商品价格
     * @param trade_no
     *            商户订单号
     * @param notify_url
     *            回调url
     */
    public static String buildAlipayOrderInfo(String name, String desc, String price, String trade_no, final String notify_url) {  
        // Every value is inserted inside double quotes exactly as given, with no escaping, and a
        // null argument appears as the text null.
        final String partner = "YOUR_PARTNER_ID";
        StringBuilder orderInfo = new StringBuilder();  
// 		签约合作者身份ID  
        orderInfo.append("partner=" + "\"" + partner + "\"");  
		// 商户网站唯一订单号  
        orderInfo.append("&out_trade_no=\"" + trade_no + "\"");  
// 		商品名称  
        orderInfo.append("&subject=\"" + name + "\"");  
// 		商品详情  
        orderInfo.append("&body=\"" + desc + "\"");  
// 		商品金额  
        orderInfo.append("&total_fee=\"" + price + "\"");  
// 		服务器异步通知页面路径  
        orderInfo.append("&notify_url=" + "\"" + notify_url + "\"");  
// 		服务接口名称， 固定值  
        orderInfo.append("&service=\"mobile.securitypay.pay\"");  
// 		支付类型， 固定值  
        orderInfo.append("&payment_type=\"1\"");  
// 		参数编码， 固定值  
        orderInfo.append("&_input_charset=\"utf-8\"");  
// 		设置未付款交易的超时时间  
        orderInfo.append("&it_b_pay=\"30m\"");  
//		支付宝处理完请求后，当前页面跳转到商户指定页面的路径  
        orderInfo.append("&return_url=\"m.alipay.com\"");  
        // The field order built here is the exact text that is signed and then sent.
        return orderInfo.toString();  
    }  
	 
    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param content
     *            待签名订单信息
     */
    public static String signContent(final String content) {  
// 		商户私钥  
        final String privateKey = "".replaceAll("", "");  
        // Signs the exact text passed in, so the caller must send that same text unchanged
        // alongside the result.
        return RsaSigner.sign(content, privateKey);  
    }  
     
    /** 
     * get the sign type we use. 获取签名方式 
     * 
     */  
    public static String getSignType() {  
        // Returned as a ready key="value" pair to be joined after the sign field.
        return "sign_type=\"RSA\"";  
    }
}
