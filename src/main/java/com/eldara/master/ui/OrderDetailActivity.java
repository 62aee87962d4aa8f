/*
 * Shows one installation or check order to a mechanic and drives its workflow through server
 * requests. onCreate binds the views in initView, then initData reads the subscribe id, order id
 * and order type from the launching intent, labels the reason buttons from the app config and
 * calls loadOrderDetail. Every request passes this activity as its callback, and onSuccess picks a
 * branch by response tag; most successful state changes call loadOrderDetail again, so
 * showOrderDetail redraws the screen from fresh orderData. showOrderDetail picks the visible
 * action area from the order's cancel flag, step and substep, and sets actionState, which decides
 * what the start button does.
 */
package com.eldara.master.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.time.DateTimeSelectDialog;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.EmojiTextView;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.Config;
import com.loopj.http.entity.InstallOrderData;
import com.loopj.http.entity.InstallOrderDetailEntity;
import com.loopj.http.entity.InstallOrderDetailResult;
import com.loopj.http.entity.OrderDetailBtn;
import com.loopj.http.entity.TipsInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the click listener for every row and button, as the JSON callback for all of its
 * requests, and as a listener for string notices, which open the logout dialog.
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener ,StringNotifier.StringListener, UserNotifier.UserListener,CMJsonCallback{
	private RelativeLayout infoLayout;
	private RelativeLayout orderCodeLayout;
	private RelativeLayout orderTimeLayout;
	private RelativeLayout orderStateLayout;
	private RelativeLayout orderUserLayout;
	private RelativeLayout orderPhoneLayout;
	private RelativeLayout installTimeLayout;
	private RelativeLayout carAddressLayout;
	private RelativeLayout orderTypeLayout;
	private RelativeLayout carDetailLayout;
	private RelativeLayout installNeedLayout;
	private RelativeLayout carInfoLayout;
	private RelativeLayout productDetailLayout;
	private RelativeLayout consumeCodeLayout;
	private RelativeLayout installPriceLayout;
	
	private EmojiTextView infoText;
	private TextView orderCodeText;
	private TextView orderTimeText;
	private TextView orderStateText;
	private CircleImageView avatarImage;
	private TextView userNameText;
	private TextView phoneText;
	private TextView installTimeText;
	private TextView addressText;
	private TextView orderTypeText;
	private TextView carDetailText;
	private TextView installNeedText;
	private TextView carInfoStatus;
	private TextView carListStatus;
	private TextView installPriceText;
	private TextView consumeCodeStatus;

	// 当前按钮状态: 1 开始服务按钮, 2 完成服务按钮
	private int actionState = 0;
	
	private LinearLayout affirmTimeLayout;
	private LinearLayout canContinueLayout;
	private LinearLayout reasonLayout;
	private RelativeLayout startBtnLayout;
	private LinearLayout addInstallInfoLayout;
	
	private Button startButton;
	private TextView installInfoText;
	private Button cancelButton;
	private Button okButton;
	
	private Button contactServiceButton;// 联系客服
	private Button notWantButton;// 客户不想安装
	private Button projectQuestionButton;// 项目原因
	private Button cannotConnectButton;// 电话接不通
	private Button contactedButton;// 已联系用户
	private Button connectCarButton;// 已联系车主
	
	private String subscribeId;
	private String orderId;
	private RelativeLayout progressLayout;
	/**
	 * Holds the latest order returned by the detail request. It is null until the first successful
	 * load, which is why most click branches check it first.
	 */
	private InstallOrderData orderData;
	
	private Config config = null;
	
	/**
	 * Holds the picker result as year-month-day hour:minute. It is shown in the install time row
	 * only after it parses to a time in the future.
	 */
	private String selectedTime;
	/**
	 * Holds the service time in seconds from the last loaded order. A value of 0 means no time is
	 * set, and that value switches both the install time text and the start button state.
	 */
	private long serviceTime;
	
	/**
	 * Passed to the image selector when the first service report is entered. initData creates it
	 * empty, and nothing in this class adds to it.
	 */
	private ArrayList<String> selectedImages;
	
	/**
	 * Read from the intent extra type, with 0 as the default. Types 1 and 3 select the reason
	 * labels. Type 1 also hides the car info row and skips the car check before the finish button
	 * is allowed.
	 */
	private int orderType = 0;//订单类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		initView();

		initData();
	}

	/**
	 * 注入数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// getStringExtra gives null for a missing extra. Both ids are sent back unchanged in the
		// detail request.
		subscribeId = intent.getStringExtra("subscribe_id");
		orderId = intent.getStringExtra("order_id");
		orderType = intent.getIntExtra("type", 0);
		selectedImages = new ArrayList<String>();
		// 全局变量关于客服电话的信息,选择客服电话的时候使用
		config = MasterApplication.getConfig(this);
		
		
		// Reason labels come from the config list in this order: index 0 to the cannot-connect
		// button, 1 to project question, 2 to not want, 3 to contact service. Each tag gets the
		// same text, and the click handlers send that tag as the des field of changeOrderStatus.
		// Type 3 uses the install list and type 1 the check list; any other type leaves the
		// buttons as the layout made them. The chosen list needs at least four entries.
		if(MasterApplication.getConfig(this) != null && MasterApplication.getConfig(this).getOrder_substep_desc() != null){
			OrderDetailBtn btn = MasterApplication.getConfig(this).getOrder_substep_desc();
			if(orderType == 3){
				List<String> list = btn.getInstall();
				cannotConnectButton.setText(list.get(0));
				cannotConnectButton.setTag(list.get(0));
				projectQuestionButton.setText(list.get(1));
				projectQuestionButton.setTag(list.get(1));
				notWantButton.setText(list.get(2));
				notWantButton.setTag(list.get(2));
				contactServiceButton.setText(list.get(3));
				contactServiceButton.setTag(list.get(3));
			}else if(orderType == 1){
				List<String> list = btn.getCheck();
				cannotConnectButton.setText(list.get(0));
				cannotConnectButton.setTag(list.get(0));
				projectQuestionButton.setText(list.get(1));
				projectQuestionButton.setTag(list.get(1));
				notWantButton.setText(list.get(2));
				notWantButton.setTag(list.get(2));
				contactServiceButton.setText(list.get(3));
				contactServiceButton.setTag(list.get(3));
			}
		}
		
		// Runs last, so the view fields and the order type are set before the request goes out and
		// before its response is handled.
		loadOrderDetail();
	}

	/**
	 * Requests the order detail with both ids, the type and the global uid. The progress overlay
	 * shows until onSuccess or onFail hides it. It is called on create, on restart and after
	 * successful status, time and service changes.
	 */
	private void loadOrderDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subscribe_id", subscribeId);
		params.put("uid", MasterApplication.uid);
		params.put("order_id", orderId);
		params.put("type", String.valueOf(orderType));
		try {
			progressLayout.setVisibility(View.VISIBLE);
			sender.getUseHeadWithTokenOnUI(this.getApplication(),
					CMRequestType.GET_INSTALL_DETAIL, params, "YOUR_SIGN_KEY",
					this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/**
	 * Each detail row reuses one row layout that has a tv_order label and a tv_order_data or
	 * tv_status value. The label is set here, and the value view is kept in a field for
	 * showOrderDetail to fill.
	 */
	private void initView() {
		
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		
		ImageView backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.headTitle);
		titleText.setText(R.string.order_detail);
		
		infoLayout = (RelativeLayout) findViewById(R.id.rl_info);
		infoText = (EmojiTextView) findViewById(R.id.etv_info);
		orderCodeLayout = (RelativeLayout) findViewById(R.id.rl_order_code);
		orderTimeLayout = (RelativeLayout) findViewById(R.id.rl_order_time);
		orderStateLayout = (RelativeLayout) findViewById(R.id.rl_order_state);
		
		// orderText is reused as a scratch reference for each row's label, and for the product
		// row's value as well.
		TextView orderText = (TextView) orderCodeLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_code));
		orderCodeText = (TextView) orderCodeLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) orderTimeLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_order_time));
		orderTimeText = (TextView) orderTimeLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) orderStateLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_status));
		orderStateLayout.findViewById(R.id.line).setVisibility(View.GONE);
		orderStateText = (TextView) orderStateLayout.findViewById(R.id.tv_order_data);
		
		orderUserLayout = (RelativeLayout) findViewById(R.id.rl_order_user);
		orderPhoneLayout = (RelativeLayout) findViewById(R.id.rl_order_phone);
		installTimeLayout = (RelativeLayout) findViewById(R.id.rl_install_time);
		carAddressLayout = (RelativeLayout) findViewById(R.id.rl_car_adress);
		orderTypeLayout = (RelativeLayout) findViewById(R.id.rl_order_type);
		productDetailLayout = (RelativeLayout) findViewById(R.id.rl_product_detail);
		carDetailLayout = (RelativeLayout) findViewById(R.id.rl_car_detail);
		installNeedLayout = (RelativeLayout) findViewById(R.id.rl_install_need);
		consumeCodeLayout = (RelativeLayout) findViewById(R.id.rl_consume_code);
		
		orderText = (TextView) orderUserLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_user));
		// Shows the launcher icon until showOrderDetail loads the user's avatar through
		// ImageLoader.
		avatarImage = (CircleImageView) orderUserLayout.findViewById(R.id.iv_avatar);
		avatarImage.setVisibility(View.VISIBLE);
		avatarImage.setImageResource(R.drawable.ic_launcher);
		userNameText = (TextView) orderUserLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) orderPhoneLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_car_phone));
		phoneText = (TextView) orderPhoneLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) installTimeLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_install_time));
		installTimeText = (TextView) installTimeLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) carAddressLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_car_location));
		addressText = (TextView) carAddressLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) orderTypeLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_type));
		orderTypeText = (TextView) orderTypeLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) productDetailLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_product_detail));
		// The product row's value shows as blue link text. The whole row opens the product page
		// only after showOrderDetail finds a URL.
		orderText = (TextView) productDetailLayout.findViewById(R.id.tv_order_data);
		orderText.setTextColor(getResources().getColor(R.color.blue));
		orderText.setText(R.string.order_detail_product_click);
		
		orderText = (TextView) carDetailLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_car_info));
		carDetailText = (TextView) carDetailLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) installNeedLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_install_need));
		installNeedText = (TextView) installNeedLayout.findViewById(R.id.tv_order_data);
		
		carInfoLayout = (RelativeLayout) findViewById(R.id.rl_car_info);
		// Kept as a local only. Its status view lives on in carListStatus, and its click listener
		// is set at the end of this method.
		RelativeLayout carListLayout = (RelativeLayout)findViewById(R.id.rl_car_list);
		installPriceLayout = (RelativeLayout)findViewById(R.id.rl_install_price);
		
		orderText = (TextView) carInfoLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_car_info));
		carInfoStatus = (TextView) carInfoLayout.findViewById(R.id.tv_status);
		
		orderText = (TextView) carListLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_car_list));
		carListStatus = (TextView) carListLayout.findViewById(R.id.tv_status);
		
		orderText = (TextView) installPriceLayout.findViewById(R.id.tv_order);
		orderText.setText(getString(R.string.install_detail_tv_install_price1));
		installPriceLayout.setBackgroundResource(R.color.white);
		installPriceText = (TextView) installPriceLayout.findViewById(R.id.tv_order_data);
		
		orderText = (TextView) consumeCodeLayout.findViewById(R.id.tv_order);
		orderText.setText("核销码：");
		consumeCodeLayout.setBackgroundResource(R.color.white);
		consumeCodeStatus = (TextView) consumeCodeLayout.findViewById(R.id.tv_status);
		consumeCodeLayout.findViewById(R.id.line).setVisibility(View.GONE);
		
		affirmTimeLayout = (LinearLayout) findViewById(R.id.ll_affirm_time);
		canContinueLayout = (LinearLayout) findViewById(R.id.ll_can_continue);
		reasonLayout = (LinearLayout) findViewById(R.id.ll_reason);
		startBtnLayout = (RelativeLayout) findViewById(R.id.rl_start_btn);
		addInstallInfoLayout = (LinearLayout)findViewById(R.id.ll_add_install_info);
		

		startButton = (Button) findViewById(R.id.btn_start);
		installInfoText = (TextView) findViewById(R.id.tv_install_info);

		cancelButton = (Button) findViewById(R.id.btn_cancle);
		okButton = (Button) findViewById(R.id.btn_ok);
		
		contactServiceButton = (Button)findViewById(R.id.btn_contact_service);
		notWantButton = (Button)findViewById(R.id.btn_not_want);
		projectQuestionButton = (Button)findViewById(R.id.btn_project_question);
		cannotConnectButton = (Button)findViewById(R.id.btn_cannot_connect);
		contactedButton = (Button)findViewById(R.id.btn_contacted);
		connectCarButton = (Button)findViewById(R.id.btn_connect_car);
		
		
		// Registered here and removed in onDestroy. Notices arrive in onValueChanged.
		StringNotifier.getInstance().addListener(this);
		
		consumeCodeLayout.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it. The row
		// becomes tappable only when showOrderDetail finds no stored consume code.
		consumeCodeLayout.setClickable(false);
		installTimeLayout.setClickable(false);
		
		orderPhoneLayout.setOnClickListener(this);
		startButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		contactServiceButton.setOnClickListener(this);
		notWantButton.setOnClickListener(this);
		projectQuestionButton.setOnClickListener(this);
		cannotConnectButton.setOnClickListener(this);
		contactedButton.setOnClickListener(this);
		connectCarButton.setOnClickListener(this);
		
		carInfoLayout.setOnClickListener(this);
		carListLayout.setOnClickListener(this);
		// Opens the date picker. showOrderDetail switches the row off, and showSelectServiceTime
		// switches it back on only when the order has no service time.
		installTimeLayout.setOnClickListener(this);
	}
	
	/**
	 * 拨打电话
	 * @param phone
	 */
	public void callPhone(String phone) {
		DialogUtils.showCallDialog(phone, this);
	}
	
	@Override
	public void onClick(View v) {
		// 根据点击事件的不同,判断用户究竟点击的是什么,进而在下面做不同的处理
		
		switch (v.getId()) {
		// 返回键
		case R.id.btn_back:
			finish();
			break;

		case R.id.rl_car_list:
			// 录入或查看服务报告
			if (orderData != null) {
				// With no report yet, the image selector opens and leads into
				// ServiceReportActivity; otherwise the report list opens. Both get the sign built
				// as order_id&id (order id A1 and id 7 give A1&7) together with the order type.
				if(orderData.getReport_count() <= 0){
					CmImgSelectorActivity.start(20, 9, true, selectedImages, orderData.getOrder_id()+"&"+orderData.getId(), orderType, this, ServiceReportActivity.class);
				}else{
					Intent i = new Intent(this, ServiceReportListActivity.class);
					i.putExtra("sign", orderData.getOrder_id()+"&"+orderData.getId());
					i.putExtra("type", orderType);
					startActivity(i);
				}
			}
			break;
			
		case R.id.rl_order_phone:
			// 拨打车主电话
			if (orderData != null) {
				callPhone(String.valueOf(orderData
						.getPhone()));
			}
			break;
			
		case R.id.rl_install_time:
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			// 弹出选择服务时间的对话框
			DateTimeSelectDialog editDialog = new DateTimeSelectDialog(
					OrderDetailActivity.this,
					new DateTimeSelectDialog.OnDateTimeSetListener() {
				@Override
				public void onDateTimeSet(String year, String month, String day, String hour, String minute) {
					
					// The parts are joined as given and parsed to seconds. A result of 0 is
					// dropped without any message. A time at or before the current second is
					// refused with a toast. A later time is shown at once and sent through
					// changeServiceTime, whose success reloads the detail.
					selectedTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
					 long time = TimeUtil.parseToSeconds(selectedTime);
					 if(time != 0 ){
						 if(time <= System.currentTimeMillis()/1000){
							 ToastUtils.showToast(OrderDetailActivity.this, "请选择正确的时间！");
						 }else{
							 installTimeText.setText(selectedTime);
							 changeServiceTime(time);
						 }
					 }
				}
			}, screenWidth, screenHeight);
			Window dialogWindow = editDialog.getWindow();
			// 此处可以设置dialog显示的位置
			dialogWindow.setGravity(Gravity.BOTTOM);
			// 添加动画
			dialogWindow.setWindowAnimations(R.style.dialogstyle); 
			editDialog.setCancelable(true);
			editDialog.show();
			break;
			
		case R.id.rl_car_info:
			// Passes the subscribe id as id, the order's uid and series id, and the plate area,
			// plate and VIN only when the order already has a car record.
			if(orderData != null){
				Intent intent = new Intent(this,CarInfoActivity.class);
				intent.putExtra("id", subscribeId);
				intent.putExtra("uid", orderData.getUid());
				intent.putExtra("series_id", String.valueOf(orderData.getSeries_id()));
				if(orderData.getCar() != null){
					intent.putExtra("area", orderData.getCar().getPlate_area());
					intent.putExtra("number", orderData.getCar().getPlate());
					intent.putExtra("vin", orderData.getCar().getVin());
				}
				startActivity(intent);
			}
			break;
		case R.id.rl_consume_code:
			if (orderData != null) {
				// Opens only when the order needs a consume code and none is stored yet. In the
				// dialog, position 1 is the text field: its trimmed text is kept in
				// inputConsumeCode and submitted unless empty, and the dialog closes either way.
				// Position 0 only closes the dialog.
				if (orderData.getNeed_consume() != 0 && TextUtils.isEmpty(orderData.getConsume_code())) {
					DialogUtils.showEditTextDialog(new String[] {
							"请在下方录入核销码信息:", "" }, this,
							new DialogUtils.OptionCallback() {
								@Override
								public void onItemClicked(AlertDialog dialog,
										View item, int pos) {
									switch (pos) {
									case 1:
										inputConsumeCode = ((EditText) item)
												.getText().toString().trim();
										if (TextUtils.isEmpty(inputConsumeCode)) {
											Toast.makeText(
													OrderDetailActivity.this,
													"核销码不能为空!!",
													Toast.LENGTH_SHORT).show();
										} else {
											submitConsumeCode(inputConsumeCode);
										}
										dialog.dismiss();
										break;
									case 0:
										dialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
				}
			}
			break;
		// Dials the owner, then marks the order contacted with step 1 and an empty description.
		case R.id.btn_connect_car://联系车主
			if (orderData != null) {
				callPhone(String.valueOf(orderData.getPhone()));
				changeOrderStatus(1,"");
			}
			break;
			
		case R.id.btn_contacted:
			// 维修厂联系车主了
			changeOrderStatus(1,"");
			break;

		// The three reason buttons send step 0 with their tag, which is the config text set in
		// initData, as the description.
		case R.id.btn_cannot_connect:
			changeOrderStatus(0, (String)cannotConnectButton.getTag());
			break;
		case R.id.btn_project_question:
			changeOrderStatus(0, (String)projectQuestionButton.getTag());
			break;
		case R.id.btn_not_want:
			changeOrderStatus(0, (String)notWantButton.getTag());
			break;
		case R.id.btn_contact_service:

			// Needs the config read in initData. It dials the config tel and reports step 0 with
			// this button's reason.
			if (config != null) {
				callPhone(MasterApplication.getConfig(this).getTel());
				changeOrderStatus(0, (String)contactServiceButton.getTag());
			}

			break;
			
		// Confirms with step 3 and an empty description. The cancel button below sends step 2.
		case R.id.btn_ok:
			changeOrderStatus(3,"");
			break;
			
		case R.id.btn_cancle:
			// 维修厂申请取消
			changeOrderStatus(2,"");
			break;
		case R.id.btn_start:
			// 动作状态 1 开始按钮,其他为完成按钮
			if (actionState == 1) {
				startService();// 开始按钮的按钮动作
			} else {
				finishService();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 用户输入核销码方法
	 * @param code
	 */
	private void submitConsumeCode(String code) {
		if (orderData != null) {
			UserBean user = MasterApplication.getUser(this);
			if (user != null) {
				String uid = user.getUid();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("mechanic_uid", uid);
				params.put("subscribe_id", String.valueOf(orderData.getId()));
				params.put("code", code);
				try {
					sender.postWithTokenOnUI(this.getApplication(),
							CMRequestType.TM_CONSUME_CODE, params,
							"YOUR_SIGN_KEY", this);
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}
		}
	}
	
	/**
	 * Holds the last code typed in the consume code dialog. onSuccess reads it back to show the
	 * accepted code.
	 */
	private String inputConsumeCode;
	
	/**
	 * 开始服务
	 */
	private void startService() {
		//维修厂点击开始服务
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subscribe_id", String.valueOf(orderData.getId()));
		params.put("uid", MasterApplication.uid);
		params.put("type", String.valueOf(orderType));
		try {
			progressLayout.setVisibility(View.VISIBLE);
			sender.postUseHeadWithTokenOnUI(this.getApplication(),
					CMRequestType.START_SERVICE, params, "YOUR_SIGN_KEY",
					this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}
	
	/**
	 * 完成服务
	 */
	private void finishService() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subscribe_id", String.valueOf(orderData.getId()));
		params.put("uid", MasterApplication.uid);
		params.put("type", String.valueOf(orderType));
		try {
			progressLayout.setVisibility(View.VISIBLE);
			sender.postUseHeadWithTokenOnUI(this.getApplication(),
					CMRequestType.FINISH_SERVICE, params, "YOUR_SIGN_KEY",
					this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}
	
	/**
	 * 维修厂修改时间
	 * @param time 服务时间的时间戳(秒)
	 */
	private void changeServiceTime(long time) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("subscribe_id", String.valueOf(orderData.getId()));
		params.put("uid", MasterApplication.uid);
		params.put("type", String.valueOf(orderType));
		params.put("service_time", String.valueOf(time));
		try {
			progressLayout.setVisibility(View.VISIBLE);
			sender.postUseHeadWithTokenOnUI(this.getApplication(),
					CMRequestType.CHANGE_SERVICE_TIME, params, "YOUR_SIGN_KEY",
					this);
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}
	
	
	/**
	 * 维修厂修改订单状态
	 * @param step 步骤
	 * @param des 描述
	 */
	private void changeOrderStatus(int step,String des) {
		if (orderData != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("subscribe_id", String.valueOf(orderData.getId()));
			params.put("uid", MasterApplication.uid);
			params.put("step", String.valueOf(step));
			params.put("type", String.valueOf(orderType));
			params.put("des", des);
			try {
				progressLayout.setVisibility(View.VISIBLE);
				sender.postUseHeadWithTokenOnUI(this.getApplication(),
						CMRequestType.ChANGE_ORDER_STATUS, params, "YOUR_SIGN_KEY",
						this);
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}
	}


	@Override
	public void onSuccess(String tag, Object data, Header[] header) {
		progressLayout.setVisibility(View.GONE);
		if("btn_status".equals(tag)){
			BaseEntity resultData = (BaseEntity) data;
			if(resultData.getCode() == 0){
				//成功,刷新订单详情
				loadOrderDetail();
			}else{
				//上传错误
				ToastUtils.showToast(OrderDetailActivity.this, ""+resultData.getMessage());
			}
		}else if("install_order_detail".equals(tag)){
			// A null entity or a null result leaves the screen unchanged. Errors while rendering
			// are caught and logged so the activity keeps running, though rows after the failing
			// one stay unfilled.
			InstallOrderDetailEntity resultData = (InstallOrderDetailEntity) data;
			if (resultData != null) {
				if (resultData.getCode() == 0) {
					InstallOrderDetailResult result = resultData.getResult();
					if(result != null){
						orderData = result.getData();
						if (orderData != null) {
							try {
								showOrderDetail();
							} catch (Exception e) {
								BcbLogger.debug("", e);
							}
						}
					}
				} else {
					// 错误码时的描述
					ToastUtils.showToast(OrderDetailActivity.this,
							""+resultData.getMessage());
				}
			}
		}else if(CMRequestType.CHANGE_SERVICE_TIME.getTag().equals(tag)){
			BaseEntity resultData = (BaseEntity) data;
			if(resultData.getCode() == 0){
				//时间修改成功,刷新订单详情
				loadOrderDetail();
			}else{
				//上传错误
				ToastUtils.showToast(OrderDetailActivity.this, ""+resultData.getMessage());
			}
		}else if(CMRequestType.START_SERVICE.getTag().equals(tag) || CMRequestType.FINISH_SERVICE.getTag().equals(tag)){
			BaseEntity resultData = (BaseEntity) data;
			if(resultData.getCode() == 0){
				//服务状态变更成功,刷新订单详情
				loadOrderDetail();
			}else{
				//上传错误
				ToastUtils.showToast(OrderDetailActivity.this, ""+resultData.getMessage());
			}
		}else if(CMRequestType.TM_CONSUME_CODE.getTag().equals(tag)) {
			BaseEntity resultData = (BaseEntity) data;
			if(resultData.getCode() == 0){
				//核销码提交成功
				consumeCodeStatus.setText(inputConsumeCode);
				consumeCodeLayout.setClickable(false);
			}else{
				//上传错误
				ToastUtils.showToast(OrderDetailActivity.this, ""+resultData.getMessage());
			}
		}
	}

	/**
	 * 安装订单详情的处理
	 */
	private void showOrderDetail() {
		
		TipsInfo infos = orderData.getTips();
		if(infos != null){
			final String text = infos.getText();
			if(!TextUtils.isEmpty(text)){
				// The tip text is HTML. Blank text hides the banner, and a URL makes the banner
				// open it in WebViewActivity. Without a tips object, the banner keeps its previous
				// visibility and listener.
				Spanned spanned = Html.fromHtml(text);
				infoText.setText(spanned);
				infoLayout.setVisibility(View.VISIBLE);
			}else{
				infoLayout.setVisibility(View.GONE);
			}
			final String tipsUrl = infos.getUrl();
			if(!TextUtils.isEmpty(tipsUrl)){
				infoLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderDetailActivity.this, WebViewActivity.class);
						intent.putExtra("url", tipsUrl);
						intent.putExtra("type", "124");
						startActivity(intent);
					}
				});
			}
		}
		
		final String productUrl = orderData.getProduct_url();
		// The product row shows only when a product URL exists, and tapping it opens that URL in
		// WebViewActivity.
		if(!TextUtils.isEmpty(productUrl)){
			productDetailLayout.setVisibility(View.VISIBLE);
			productDetailLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderDetailActivity.this, WebViewActivity.class);
					intent.putExtra("url", productUrl);
					intent.putExtra("type", "124");
					startActivity(intent);
				}
			});
		}else{
			productDetailLayout.setVisibility(View.GONE);
		}
		
		// Visibility depends only on need_consume. Whether the row can be tapped depends only on
		// whether a code is already stored.
		if (orderData.getNeed_consume() == 1) {
			consumeCodeLayout.setVisibility(View.VISIBLE);
		} else {
			consumeCodeLayout.setVisibility(View.GONE);
		}
		
		String code = orderData.getConsume_code();
		if(TextUtils.isEmpty(code)){
			consumeCodeLayout.setClickable(true);
			consumeCodeStatus.setText("点击填写核销码");
		}else{
			consumeCodeLayout.setClickable(false);
			consumeCodeStatus.setText(code);
		}
		
		// Reset here on every render. Only showSelectServiceTime enables it again, and only when
		// the order has no service time.
		installTimeLayout.setClickable(false);
		
		orderCodeText.setText(orderData.getOrder_id());
		orderTimeText.setText(TimeUtil.formatTimestamp(orderData.getCreated_at()));
		orderStateText.setTextColor(getResources().getColor(R.color.price));
		orderStateText.setText(orderData.getDesc_step());
		
		serviceTime = orderData.getService_time();
		
		// A value of 0 means no time yet: a prompt in the price color replaces the formatted time.
		if(serviceTime == 0){
			installTimeText.setText(R.string.contact_serviver_time);
			installTimeText.setTextColor(getResources().getColor(R.color.price));
		}else{
			installTimeText.setText(TimeUtil.formatTimestamp(orderData.getService_time()));
			installTimeText.setTextColor(getResources().getColor(R.color.tv9));
		}
		
		String uname = orderData.getName();
		// The order's own contact name is used first, with the user's name as the fallback.
		if(TextUtils.isEmpty(uname)){
			userNameText.setText(orderData.getUser().getName());
		}else{
			userNameText.setText(uname);
		}
		
		ImageLoader.getInstance().displayImage(orderData.getUser().getAvatar_file(), avatarImage);
		phoneText.setText(orderData.getPhone());
		addressText.setText(orderData.getAddress());
		
		orderTypeText.setText(orderData.getDesc_type());
		carDetailText.setText(orderData.getUser().getCar());
		if(TextUtils.isEmpty(orderData.getReason())){
			installNeedText.setText("无");
		}else{
			installNeedText.setText(orderData.getReason());
		}
		if(1 == orderType){
			carInfoLayout.setVisibility(View.GONE);//隐藏车辆信息
		}
		if(orderData.getCar() != null){
			carInfoStatus.setText("已录入");
		}else{
			carInfoStatus.setText("待录入");
		}
		
		// The count is colored from index 3 up to the 条 character. For example, a count of 12
		// gives 已录入12条, where 条 is at index 5, so characters 3 to 5, the digits 12, are colored.
		if(orderData.getReport_count() > 0){
			String text = "已录入"+orderData.getReport_count()+"条";
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			int index = text.indexOf("条");
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price)), 3, index,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			carListStatus.setText(builder);
		}else{
			// Uses the same layout for a count of 0. The span from 3 to 4 covers only the 0.
			SpannableStringBuilder builder = new SpannableStringBuilder("已录入0条");
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price)), 3, 4,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			carListStatus.setText(builder);
		}

		// A cancel_apply of 2 sets the install time to 无 and skips the step switch, so no action
		// area changes.
		if(orderData.getCancel_apply() == 2){
			installTimeText.setText("无");
		}else{
			// Steps 0, 1 and 2400 follow the substep: 0 shows the confirm time area, 1 the
			// continue area, 2 the reason area, and 3 the service time selection. Any other
			// substep changes nothing.
			switch (orderData.getStep()) {
			case 0:
			case 1:
			case 2400:
				switch (orderData.getSubstep()) {
				case 0:
					// 显示确认时间区域
					affirmTimeLayout.setVisibility(View.VISIBLE);
					canContinueLayout.setVisibility(View.GONE);
					reasonLayout.setVisibility(View.GONE);
					break;

				case 1:
					// 显示是否继续区域
					canContinueLayout.setVisibility(View.VISIBLE);
					affirmTimeLayout.setVisibility(View.GONE);
					reasonLayout.setVisibility(View.GONE);
					break;

				case 2:
					// 显示原因区域
					affirmTimeLayout.setVisibility(View.GONE);
					canContinueLayout.setVisibility(View.GONE);
					reasonLayout.setVisibility(View.VISIBLE);
					break;

				case 3:
					// 选择服务时间
					showSelectServiceTime();
					break;

				default:
					break;
				}
				break;

			case 2:
			case 2500:
				// Finishing needs at least one report and, except for type 1, a car record;
				// otherwise the disabled button appears with a prompt. For example, type 3 with 2
				// reports and no car shows the prompt.
				actionState = 2;
				if (orderData.getReport_count() > 0) {
					if(orderData.getCar() != null || orderType == 1){
						//车辆信息录入成功
						showFinishButton();
					}else {
						showReportRequired();
					}
				} else {
					showReportRequired();
				}
				break;
			case 3:
			// Steps 3 and 2600 show the price. Step 10000 hides all actions, and any other step
			// changes nothing.
			case 2600:
				showPrice();
				break;
				
			case 10000:
				hideAllActions();
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * 显示服务价格
	 */
	private void showPrice() {
		startBtnLayout.setVisibility(View.GONE);
		canContinueLayout.setVisibility(View.GONE);
		affirmTimeLayout.setVisibility(View.GONE);
		reasonLayout.setVisibility(View.GONE);
		installPriceLayout.setVisibility(View.VISIBLE);

		addInstallInfoLayout.setVisibility(View.VISIBLE);
		
		Config config = MasterApplication.getConfig(this);
		String desc2 = "";
		if(orderData == null || config == null){
			desc2 = "";
		}else if(orderData.getIs_completed() == 0){
			//核实
			desc2 = config.getOrder_verify_desc();
		}else{
			desc2 = config.getOrder_settle_desc();
		}
				
		String price = "¥"+orderData.getMoney();
		String desc1 = price +"  "+desc2;
		SpannableStringBuilder builder = new SpannableStringBuilder(desc1);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.price)), 0, price.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		installPriceText.setText(builder);
	}
	
	/**
	 * 选择服务时间
	 */
	private void showSelectServiceTime() {
		actionState = 1;
		if(serviceTime == 0){
			//服务时间为空
			startButton.setClickable(false);
			installTimeLayout.setClickable(true);
			installInfoText.setText("请选择服务时间");
			startButton.setSelected(false);
		}else{
			installTimeLayout.setClickable(false);
			startButton.setClickable(true);
			installInfoText.setText("");
			startButton.setSelected(true);
			installTimeText.setText(TimeUtil.formatTimestamp(orderData.getService_time()));
		}
		startBtnLayout.setVisibility(View.VISIBLE);
		reasonLayout.setVisibility(View.GONE);
		affirmTimeLayout.setVisibility(View.GONE);
		canContinueLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 完成服务
	 */
	private void showFinishButton() {
		startBtnLayout.setVisibility(View.VISIBLE);
		affirmTimeLayout.setVisibility(View.GONE);
		canContinueLayout.setVisibility(View.GONE);
		addInstallInfoLayout.setVisibility(View.VISIBLE);
		startButton.setText("完成服务");
		startButton.setClickable(true);
		installInfoText.setText("");
		startButton.setSelected(true);
	}
	
	/**
	 * 车辆信息录入
	 */
	private void showReportRequired() {
		startBtnLayout.setVisibility(View.VISIBLE);
		affirmTimeLayout.setVisibility(View.GONE);
		canContinueLayout.setVisibility(View.GONE);
		addInstallInfoLayout.setVisibility(View.VISIBLE);
		if(3 == orderType){
			installInfoText.setText("请录入车辆信息和服务报告");
		}else if(1 == orderType){
			installInfoText.setText("请录入服务报告");
		}
		
		startButton.setText("完成服务");
		startButton.setSelected(false);
		startButton.setClickable(false);
	}
	
	/**
	 * 隐藏操作按钮和价格
	 */
	public void hideAllActions() {
		startBtnLayout.setVisibility(View.GONE);
		canContinueLayout.setVisibility(View.GONE);
		affirmTimeLayout.setVisibility(View.GONE);
		reasonLayout.setVisibility(View.GONE);
		installPriceLayout.setVisibility(View.GONE);
		addInstallInfoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFail(String tag, int code, String msg, Header[] headers) {
		// Any failed request hides the overlay and shows the message. No reload happens, so the
		// screen keeps its last loaded state.
		progressLayout.setVisibility(View.GONE);
		
		ToastUtils.showToast(OrderDetailActivity.this, msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removes the listener added in initView before the base class teardown runs.
		StringNotifier.getInstance().removeListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Does nothing beyond the base call. Refreshing after returning is handled in onRestart.
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the activity comes back from being stopped, for example after the
		// report, car info or web screens opened here, so their changes appear.
		loadOrderDetail();
	}
	
	@Override
	public void onUserUpdate() {
	}

	@Override
	public void onValueChanged(String data) {
		// 收到通知后弹出对话框
		DialogUtils.showLogoutDialog(data, this);
	}

	@Override
	public void onUserLogin(UserBean user) {
	}

	@Override
	public void onUserLogout() {
	}

	@Override
	public void onRegion() {
	}
}
