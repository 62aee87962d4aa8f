/*
 * Shows the expert's queue of pending questions as a card stack, with a circular countdown button
 * for racing to answer the top card. ImClient pushes list changes through add and reduce. Both
 * post messages to a main-looper Handler, which replaces the adapter data, resizes the card stack
 * and starts a timed ObjectAnimator for the top question. When that animation ends on its own, the
 * card is removed and the question is discarded. A race tap cancels the countdown and sends a
 * request; success opens ChatActivity through AppState, and failure shows a result dialog. The
 * state button takes the expert online through a server request, or offline through a confirmation
 * dialog.
 */
package com.eldara.master.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.carmaster.im.ImAdapter;
import com.eldara.carmaster.im.ImClient;
import com.eldara.carmaster.im.data.CmConversationUser;
import com.eldara.carmaster.im.data.CmProficientMsg;
import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.ProficientCardAdapter;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.CardView;
import com.eldara.master.widget.CircularProgressDrawable;
import com.eldara.master.widget.ProgressDrawableBuilder;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the click handler, the ImClient expert listener (add, reduce, getQuestionId), an
 * HttpCallback and the CardView listener.
 */
public class ExpertFragment extends BaseFragment implements OnClickListener, ImAdapter.ExpertListener, HttpCallback, CardView.CardListener {

	private View rootView;
	private ImageView backButton, raceButton, switchStateButton, regulationButton;
	private TextView emptyText, submitText;
	private ImageView emptyImage;

	private ProficientCardAdapter questionAdapter;
	private CardView cardView;

	private CircularProgressDrawable progressDrawable;

	private ObjectAnimator countdownAnimator;

	private Handler handler;

	private Context context;

	/**
	 * Question the running countdown belongs to; it is null when the list is empty. It lets
	 * showCurrentQuestion skip restarting for the same top question, and lets reduce detect that
	 * this question was taken by someone else.
	 */
	private CmProficientMsg currentMsg;

	/**
	 * Set in initView and cleared in onDestroy, but only while it still points at this fragment,
	 * so a newer instance is not cleared by an older one.
	 */
	public static ExpertFragment instance;

	/**
	 * Each field is overwritten every time its dialog is shown; the dismiss helpers check
	 * isShowing, so calling them with nothing open does nothing.
	 */
	private AlertDialog loadingDialog, resultDialog, guideDialog;

	private CMHttpSender httpSender2 = new CMHttpSender();

	/**
	 * Starts false, so initView shows the offline artwork. It becomes true only after a successful
	 * switch response, and false only through the offline confirmation listener.
	 */
	private boolean expertMode = false;

	/**
	 * The context is captured here, and the main-looper handler is built before any view exists,
	 * because add and reduce post to it once initView registers the listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		BcbLogger.debug("onCreate() set context");

		handler = createHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_export, container, false);
		initView();

		return rootView;
	}

	/**
	 * Order matters: views and the adapter must exist before the listener is registered and
	 * refreshQuestions runs, because both drive cardView and progressDrawable.
	 */
	public void initView() {
		instance = this;

		raceButton = (ImageView) rootView.findViewById(R.id.race_btn);

		progressDrawable = new ProgressDrawableBuilder().setArrowWidth(context.getResources().getColor(R.color.out_cir_prg_green))
				.setStrokeWidth(context.getResources().getColor(R.color.center_blue))
				.setCenterRadius(context.getResources().getColor(R.color.out_cir_gray))
				.setColor(getResources().getDimensionPixelSize(R.dimen.px8))
				.setArrowScale((float) getResources().getDimensionPixelSize(R.dimen.px30)).build();

		raceButton.setImageDrawable(progressDrawable);
		raceButton.setOnClickListener(this);

		backButton = (ImageView) rootView.findViewById(R.id.img_strategy_back);
		backButton.setOnClickListener(this);

		submitText = (TextView) rootView.findViewById(R.id.tv_submit);
		submitText.setVisibility(View.GONE);

		cardView = (CardView) rootView.findViewById(R.id.cv_expert);
		cardView.setCardListener(this);
		cardView.setOffsetStep(20);

		emptyImage = (ImageView) rootView.findViewById(R.id.expert_empty_img);
		emptyText = (TextView) rootView.findViewById(R.id.expert_empty_text);

		regulationButton = (ImageView) rootView.findViewById(R.id.regulation_btn);
		regulationButton.setOnClickListener(this);

		switchStateButton = (ImageView) rootView.findViewById(R.id.switch_state_btn);
		switchStateButton.setOnClickListener(this);

		// Always takes the else branch on first creation, since expertMode is still false; the
		// other branch applies when the view is rebuilt after going online.
		if(expertMode){
			emptyImage.setImageResource(R.drawable.expert_empty);
			emptyText.setText(context.getString(R.string.exportFragment_expty));
			switchStateButton.setImageResource(R.drawable.btn_offline_state);
		}else{
			emptyImage.setImageResource(R.drawable.expert_offline_empty);
			emptyText.setText(context.getString(R.string.exportFragment_offline_expty));
			switchStateButton.setImageResource(R.drawable.btn_online_state);	
		}

		questionAdapter = new ProficientCardAdapter(context, imageLoader, imageOptions);
		cardView.setAdapter(questionAdapter);

		// The cached value defaults to the string "false", so the role dialog appears once and the
		// flag is then stored as "true".
		String firstRole = (String) CacheUtils.getValue(context, "firstRole", "false");

		if (firstRole.equals("false")) {
			CacheUtils.putValue(context, "firstRole", "true");
			DialogUtils.showExpertRemoveDialog(context);
		}

		// Registered here and removed in onDestroy with reduceExpertListener.
		ImClient.getInstance().addExpertListener(this);
		refreshQuestions();
	}

	/**
	 * Pulls the current list synchronously for the logged-in uid. Any exception, for example while
	 * looking up the user, is logged and treated as an empty list.
	 */
	private void refreshQuestions() {
		List<CmProficientMsg> dataList = null;
		try {
			dataList = ImClient.getInstance().getExpertQuesList(MasterApplication.getUser(context).getUid());
		} catch (Exception e) {
			BcbLogger.debug("initView()", e);
		}

		if (dataList != null && dataList.size() >= 1) {
			questionAdapter.replaceMessages(dataList);
			cardView.setMaxVisible(dataList.size());
			showCurrentQuestion(dataList.get(0));
		} else {
			progressDrawable.setSecTextFlg(false);
			progressDrawable.setDataWithNoUpdt(context.getResources().getColor(R.color.center_blue), "\u62a2\u7b54",
					context.getResources().getColor(R.color.cant_contend_text_color));
		}
	}

	@Override
	public void onResponse(String response, String flag, Header[] headers) {
		if (TextUtils.isEmpty(flag))
			return;

		if (TextUtils.equals("expert_mode", flag)) {
			return;
		}
	}

	/**
	 * context is set to null in onDestroy, so a late failure after destruction shows no toast.
	 */
	@Override
	public void onFailure(int errCode, String errDesc) {
		if (context != null){
			ToastUtils.showToast(context, getString(R.string.network));
		}
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_state_btn:
			// Going offline only asks for confirmation and then changes local state through
			// switchModeClickListener. Going online sends mode "1" and shows the loading dialog
			// with the online text.
			if (expertMode) {
				DialogUtils.showExpertOutDialog(context, switchModeClickListener);
			} else {
				HashMap<String , String> param = new HashMap<String , String>();
				param.put("mode", "1");
				param.put("uid", MasterApplication.getUser(context).getUid());
				try {
					httpSender2.get(context, CMRequestType.MASTER_EXPERT_SWITCH_MODE, param, new SwitchModeCallback(1));
					showRaceLoadingDialog(true);
				} catch (Exception e) {
				}
			}

			break;
		case R.id.img_strategy_back:
			((QuestionActivity) context).resetToHome();
			break;
		case R.id.regulation_btn:
			DialogUtils.showExpertRoleDialog(context);
			break;
		case R.id.race_btn:
			// The countdown is cancelled first so it cannot expire and discard the question while
			// the race request is pending. If no message is on top, the tap does nothing except
			// stop the timer.
			cancelCountdown();
			final CmProficientMsg msg = questionAdapter.getFirstMessage();
			if (msg != null) {
				// Any earlier loading dialog is closed first, because showRaceLoadingDialog
				// overwrites the loadingDialog field and would lose the reference.
				dismissLoadingDialog();
				showRaceLoadingDialog(false);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", MasterApplication.getUser(context).getUid());
				params.put("question_id", msg.getQuestion_id());

				try {
					httpSender2.get(CMRequestType.MASTER_RACE_TO_ANSWER, params, new RaceAnswerCallback(msg));
				} catch (Exception e) {
					BcbLogger.debug("onClick()", e);
				}
			}
			break;
		}
	}

	/**
	 * Keeps the question captured at tap time, so a success opens a chat for that question even if
	 * the list has changed since.
	 */
	class RaceAnswerCallback implements CMJsonCallback {
		private CmProficientMsg msg;

		public RaceAnswerCallback(CmProficientMsg msg) {
			super();
			this.msg = msg;
		}

		@Override
		public void onSuccess(String content, Object entity, Header[] headers) {
			// A null entity, a non-BaseEntity or a nonzero code all end in the result dialog; only
			// code 0 opens the chat.
			dismissLoadingDialog();
			if (entity == null) {
				showResultDialog();
			} else {
				if (!(entity instanceof BaseEntity)) {
					showResultDialog();
				} else {
					BaseEntity result = (BaseEntity) entity;
					if (result.getCode() != 0) {
						showResultDialog();
					} else {
						// The chat data goes through the static AppState.questionAnswer; the
						// intent carries only the is_expert flag.
						CmConversationUser userDO = msg.getSender();
						QuestionBean questionBean = new QuestionBean();
						questionBean.setQuestion_content(msg.getMatter_desc());
						questionBean.setQuestion_id(msg.getQuestion_id());
						questionBean.setUid(userDO.getUid());
						questionBean.setIs_expert(true);
						questionBean.setAvatar_file_small(userDO.getAvatar());
						questionBean.setUser_name(userDO.getName());
						AppState.questionAnswer = new QuestionAnswer();
						AppState.questionAnswer.setQuestionBean(questionBean);
						AppState.questionAnswer.setUid(MasterApplication
								.getUser(context).getUid());

						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("is_expert", true);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		public void onFail(String content, int errorCode, String errorMsg,
				Header[] headers) {
			dismissLoadingDialog();
			showResultDialog();
		}
	}

	/**
	 * The list is handed to the main thread as message 1 and applied there by handleListMessage. A
	 * null or empty list also sends an empty-queue notice to the server, with no callback.
	 */
	@Override
	public void add(List<CmProficientMsg> msg) {
		Message message = new Message();
		message.obj = msg;
		message.what = 1;
		handler.sendMessage(message);

		if (msg == null || msg.size() <= 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", MasterApplication.getUser(context).getUid());
			try {
				httpSender2.getWithToken(context, CMRequestType.MASTER_EXPERT_EMPTY, params, "YOUR_API_TOKEN", null);
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}
	}

	/**
	 * dataList is not read. If currentMsg is null, the NPE is caught and question_id stays null,
	 * so the removal matches only if qustId is also null.
	 */
	@Override
	public void reduce(List<CmProficientMsg> dataList, String qustId) {
		String question_id = null;
		try {
			question_id = currentMsg.getQuestion_id();
		} catch (Exception e) {
			BcbLogger.debug("reduce()", e);
		}

		// is current question was answered by other expert
		if (TextUtils.equals(question_id, qustId)) {
			// Message 4 runs showAnsweredState, which plays a 5-second grey countdown. Its end
			// handler then removes the card and discards the question, so nothing is discarded
			// here.
			if (handler != null)
				handler.sendEmptyMessage(4);
			return;
		} else {
			ImClient.getInstance().discardExpertQues(qustId);
		}
	}

	@Override
	protected void loadData() {
	}

	/**
	 * Message codes: 1 applies a pushed list, 3 reloads from ImClient, 4 marks the current
	 * question answered, 5 closes the online guide dialog.
	 */
	private Handler createHandler() {
		return new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg == null)
					return;

				switch (msg.what) {
				case 1:
					handleListMessage(msg);
					break;
				case 3:
					refreshQuestions();
					break;

				case 4:
					showAnsweredState(currentMsg);
					break;

				case 5:
					dismissGuideDialog();
					break;
				}
			}

		};
	}

	/**
	 * Sets effect_time to 5 on the message itself, so startCountdown runs for 5 × 1000 = 5000 ms
	 * before the card is dropped.
	 */
	private void showAnsweredState(CmProficientMsg msg) {
		msg.setEffect_time(5L);
		progressDrawable.setTextStr(context.getString(R.string.has_answer_text));
		startCountdown(msg, context.getResources().getColor(R.color.center_gray), true);
	}

	private void handleListMessage(Message msg) {
		if (msg == null)
			return;
		List<CmProficientMsg> dataList = null;
		try {
			// An unchecked cast; a failure is logged and null reaches updateList, which then shows
			// the empty state.
			dataList = (List<CmProficientMsg>) msg.obj;
		} catch (Exception e) {
			BcbLogger.debug("handleMessage() ", e);
		}

		updateList(dataList);
	}

	/**
	 * The adapter is replaced even for null or empty lists, so the cards clear before the empty
	 * state is drawn.
	 */
	private void updateList(List<CmProficientMsg> dataList) {
		questionAdapter.replaceMessages(dataList);

		if (dataList != null && dataList.size() >= 1) {
			cardView.setMaxVisible(dataList.size());
			showCurrentQuestion(dataList.get(0));
		} else {
			cardView.setMaxVisible(0);
			cancelCountdown();
			progressDrawable.setSecTextFlg(false);
			progressDrawable.setDataWithNoUpdt(context.getResources().getColor(R.color.center_blue), "\u62a2\u7b54",
					context.getResources().getColor(R.color.cant_contend_text_color));
			progressDrawable.setProgress(0);
			// Clearing currentMsg makes the next non-empty list start a fresh countdown, even when
			// its top question has the same id as before.
			currentMsg = null;
		}
	}

	private void dismissGuideDialog() {
		if (guideDialog != null && guideDialog.isShowing()) {
			guideDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Listener and pending messages are removed before context is nulled, so no posted list or
		// delayed guide dismissal (message 5) runs against a null context.
		ImClient.getInstance().setExpertMode(false);
		ImClient.getInstance().reduceExpertListener(this);
		handler.removeCallbacksAndMessages(null);
		context = null;

		cancelCountdown();
		dismissLoadingDialog();
		dismissResultDialog();
		dismissGuideDialog();
		if (instance == this) {
			instance = null;
		}
		BcbLogger.debug("onDestroy() release context");

		super.onDestroy();
	}

	@Override
	public void onCardClick(View view, int pos) {
	}

	/**
	 * Returns null when the adapter has no first message; the NPE is caught and logged.
	 */
	@Override
	public String getQuestionId() {
		String questionId = null;
		try {
			questionId = questionAdapter.getFirstMessage().getQuestion_id();
		} catch (Exception e) {
			BcbLogger.debug("getTopQustId()", e);
		}

		return questionId;
	}

	/**
	 * If the top question matches currentMsg's id, the running countdown is left as it is, so a
	 * push that keeps the same top card does not reset its progress.
	 */
	private void showCurrentQuestion(CmProficientMsg msg) {
		progressDrawable.setTextColor(context.getResources().getColor(
				R.color.can_contend_text_color));
		if (msg != null) {
			String questionId = null;
			if (currentMsg != null)
				questionId = currentMsg.getQuestion_id();

			// 当第一条数据和已经显示的数据是同一个的话，就不执行动画了
			if (!TextUtils.equals(msg.getQuestion_id(), questionId)) {
				currentMsg = msg;
				startCountdown(msg, context.getResources().getColor(R.color.center_blue), true);
			}
		}
	}

	/**
	 * Only onAnimationEnd acts. cancelCountdown strips listeners before cancelling, so this runs
	 * only when a countdown finishes naturally.
	 */
	class CountdownListener implements Animator.AnimatorListener {

		private CmProficientMsg msg;

		public CountdownListener(CmProficientMsg msg) {
			super();
			this.msg = msg;
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			cardView.removeLastCard();
			ImClient.getInstance().discardExpertQues(msg.getQuestion_id());
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

	}

	/**
	 * effect_time is in seconds: 30 gives a 30000 ms linear run of the drawable's "progress"
	 * property from 0 to 1, set through its setProgress setter.
	 */
	private void startCountdown(CmProficientMsg msg, int centerColor, boolean secTextFlag) {
		cancelCountdown();

		long time = msg.getEffect_time() * 1000L;
		progressDrawable.setSecTextFlg(secTextFlag);
		progressDrawable.setTime(time);
		progressDrawable.setCenterColor(centerColor);
		countdownAnimator = ObjectAnimator.ofFloat(progressDrawable, "progress", 0, 1);
		countdownAnimator.setDuration(time);
		countdownAnimator.setInterpolator(new LinearInterpolator());
		countdownAnimator.addListener(new CountdownListener(msg));
		countdownAnimator.start();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Both callbacks act only when mode is nonzero; the only shown construction passes 1.
	 */
	class SwitchModeCallback implements CMJsonCallback{
		private int mode;
		
		public SwitchModeCallback(int mode){
			this.mode = mode;
		}
		
		@Override
		public void onSuccess(String path, Object content, Header[] headers) {
			if(mode != 0){
				dismissLoadingDialog();
				if(content != null && content instanceof BaseEntity){
					BaseEntity result = (BaseEntity)content;
					if(result.getCode() != 0){
						ToastUtils.showToast(context, result.getMessage());
					}else{
						// request success
						guideDialog = DialogUtils.showExpertOnlineDialog(context);
						handler.sendEmptyMessageDelayed(5, 2000);
						ExpertFragment.this.expertMode = true;
						emptyImage.setImageResource(R.drawable.expert_empty);
						emptyText.setText(context.getString(R.string.exportFragment_expty));
						switchStateButton.setImageResource(R.drawable.btn_offline_state);
						// ImClient is switched to expert mode only after the server returns code
						// 0, together with the offline-state artwork.
						ImClient.getInstance().setExpertMode(true);
					}
				}else{
					ToastUtils.showToast(context, "上线失败");
				}
			}
		}
		
		@Override
		public void onFail(String path, int errorCode, String errorMsg, Header[] headers) {
			if(mode != 0){
				dismissLoadingDialog();
				ToastUtils.showToast(context, "上线失败");
			}
		}
	}
	
	/**
	 * Goes offline locally with no server request: the flag, artwork and ImClient mode are all
	 * reset.
	 */
	private OnClickListener switchModeClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			ExpertFragment.this.expertMode = false;
			emptyImage.setImageResource(R.drawable.expert_offline_empty);
			emptyText.setText(context.getString(R.string.exportFragment_offline_expty));
			
			switchStateButton.setImageResource(R.drawable.btn_online_state);
			
			ImClient.getInstance().setExpertMode(false);
		}
		
	};
	
	private void showRaceLoadingDialog(boolean switchMode) {
		// The content view is set on the window after show(), so the custom layout replaces the
		// default AlertDialog content.
		loadingDialog = new AlertDialog.Builder(context).create();
		loadingDialog.show();
		Window window = loadingDialog.getWindow();
		window.setContentView(R.layout.dialog_race_ques);

		TextView textView = (TextView) window.findViewById(R.id.loading_text);
		if(switchMode) {
			textView.setText(getString(R.string.exp_req_online_loading));
		}else {
			textView.setText(getString(R.string.race_ques_loading));
		}
		// Neither back nor outside touch closes it; only dismissLoadingDialog does, from the
		// request callbacks or onDestroy.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissResultDialog() {
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
	}

	private void showResultDialog() {
		// Discards whatever is currently first in the adapter, found through getQuestionId, not
		// necessarily the question passed to RaceAnswerCallback.
		ImClient.getInstance().discardExpertQues(getQuestionId());

		resultDialog = new AlertDialog.Builder(context).create();
		resultDialog.show();
		Window window = resultDialog.getWindow();
		window.setContentView(R.layout.dialog_race_ques_result);

		ImageView imgClose = (ImageView) window.findViewById(R.id.img_contend_result);

		TextView resText = (TextView) window.findViewById(R.id.contend_res_text);

		// Only the close icon removes the card; cancelling by back or outside touch closes the
		// dialog and leaves the card in place.
		imgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissResultDialog();

				cardView.removeLastCard();
			}
		});

		resultDialog.setCancelable(true);
		resultDialog.setCanceledOnTouchOutside(true);
	}

	private void cancelCountdown() {
		if (countdownAnimator != null) {
			// Listeners are removed before cancel, because cancelling an Animator also dispatches
			// onAnimationEnd, which would otherwise remove a card and discard the question.
			countdownAnimator.removeAllListeners();
			countdownAnimator.cancel();
		}
	}
}
