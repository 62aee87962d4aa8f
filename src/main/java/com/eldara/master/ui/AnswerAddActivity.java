/*
 * Screen for writing an answer to the question held in AppState.questionHolder. Text can be typed,
 * or dictated either through the recognizer dialog or by listening directly. An image can be taken
 * or picked; it is then compressed, shown and uploaded at once, and the returned URL is kept in
 * imageUrl and sent with the answer. Both network requests go through HttpApi with this activity
 * as the callback, and onResponse tells them apart by the tag "image" or "data". The draft is
 * cached per question id on back or key press and restored on create; a successful post fills
 * AppState.answerBean and finishes with result 101.
 */
package com.eldara.master.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.R;
import com.eldara.master.common.CacheUtils;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.image.ImageCompressor;
import com.eldara.master.image.ImageScanner;
import com.eldara.master.model.Answer;
import com.eldara.master.model.AnswerBean;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.JsonParser;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.ResizeLayout;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("all")
public class AnswerAddActivity extends Activity implements OnClickListener, HttpCallback{

	private Context context = this;
	private LinearLayout backButton, speakButton, photoButton;
	private RelativeLayout progressLayout;

	private ResizeLayout resizeLayout;
	private RelativeLayout voicePanel;

	EditText contentEdit;
	private ImageView addImageView, deleteImageView;
	/**
	 * An empty string means no image is attached; postAnswer sends "images" only when this is
	 * non-empty, and upload failure or the delete button resets it.
	 */
	private String imageUrl = "";
	/**
	 * Path of the compressed image produced in onActivityResult, read by showImage and
	 * uploadImage.
	 */
	String imagePath;
	private String content;
	private TextView submitButton;

	/**
	 * Target file for the camera; it is saved in onSaveInstanceState and restored in onCreate so
	 * onActivityResult can still find the photo if the activity was recreated meanwhile.
	 */
	File imageFile;

	private SpeechRecognizer recognizer;
	private RecognizerDialog recognizerDialog;
	private SharedPreferences prefs;
	private String engineType = SpeechConstant.TYPE_CLOUD;

	private HttpApi httpUtils = new HttpApi();

	LayoutHandler layoutHandler = new LayoutHandler();
	
	private int marginTop;
	
	/**
	 * Set only when the layout shrinks, and read by LayoutHandler to place the voice panel.
	 */
	int screenHeight;//可见区域高度
	/**
	 * Holds the last startListening return code, checked against ErrorCode.SUCCESS.
	 */
	int listenResult = ErrorCode.SUCCESS;

	public void initViews() {
		recognizer = SpeechRecognizer.createRecognizer(this, initListener);
		recognizerDialog = new RecognizerDialog(this, initListener);
		prefs = getSharedPreferences("com.iflytek.setting",
				Activity.MODE_PRIVATE);

		contentEdit = (EditText) findViewById(R.id.et_answer);
		addImageView = (ImageView) findViewById(R.id.iv_add);
		deleteImageView = (ImageView) findViewById(R.id.iv_delete);
		backButton = (LinearLayout) findViewById(R.id.ll_back);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		speakButton = (LinearLayout) findViewById(R.id.ll_speak);
		photoButton = (LinearLayout) findViewById(R.id.ll_photo);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
		
		resizeLayout = (ResizeLayout) findViewById(R.id.rl_root);
		voicePanel = (RelativeLayout) findViewById(R.id.rl_speak);
		
		photoButton.setOnClickListener(this);
		speakButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		deleteImageView.setOnClickListener(this);
		submitButton.setText(getString(R.string.answer));
		submitButton.setVisibility(View.VISIBLE);
		
		// A smaller height is treated as the keyboard opening and records the new visible height;
		// any other change marks arg1 = 1 so the handler hides the voice panel. Both cases go
		// through layoutHandler as message what = 1.
		resizeLayout.setOnResizeListener(new ResizeLayout.SizeChangedListener() {
			@Override
			public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
				Message msg = layoutHandler.obtainMessage(1);
				if (height < oldHeight) {
					screenHeight = height;//键盘弹出后的可见高度
				} else {
					msg.arg1 = 1;//键盘收起
				}
				layoutHandler.sendMessage(msg);
			}
		});
	}
	
	public void fillDraft(){
		// The draft is keyed by the current question id, with "" as the default when nothing was
		// cached, and the cursor is then moved to the end of the restored text.
		String loadedText = CacheUtils.getValue(context, AppState.questionHolder.getQuestionBean().getQuestion_id(), "").toString();
		contentEdit.setText(loadedText);
		contentEdit.setSelection(contentEdit.getText().toString().length());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target saved before recreation; a fresh start leaves imageFile null.
		String savedImageFile = savedInstanceState == null ? null : savedInstanceState.getString("imageFile");
		if (savedImageFile != null) {
			imageFile = new File(savedImageFile);
		}
		setContentView(R.layout.activity_answer_add);
		// initViews must run before fillDraft, because fillDraft writes into contentEdit.
		initViews();
		fillDraft();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			MobclickAgent.onEvent(context, "Answer_submit");
			submit();
			break;
		case R.id.ll_back:
			// Saves the current text as this question's draft before leaving, so reopening the
			// screen restores it.
			CacheUtils.putValue(context, AppState.questionHolder.getQuestionBean().getQuestion_id(), contentEdit.getText().toString());
			finish();
			break;
		case R.id.iv_delete:
			// Only the URL is cleared; imagePath keeps its value, but postAnswer looks only at
			// imageUrl.
			imageUrl = "";
			addImageView.setVisibility(View.GONE);
			deleteImageView.setVisibility(View.GONE);
			break;
		case R.id.ll_photo:
			MobclickAgent.onEvent(context, "AnswerDetail_addImg");
			showImageSourceDialog();
			break;
		case R.id.ll_speak:
			MobclickAgent.onEvent(context, "AnswerDetail_VoiceClick");
			// Parameters are set before either path starts. The "iat_show" preference, true by
			// default, picks the dialog with dialogListener; otherwise listening starts directly
			// with recognizerListener and its return code decides which toast is shown.
			configureRecognizer();
			boolean isShowDialog = prefs.getBoolean("iat_show", true);
			if (isShowDialog) {
				recognizerDialog.setListener(dialogListener);
				recognizerDialog.show();
				showToast(getString(R.string.text_begin));
			} else {
				listenResult = recognizer.startListening(recognizerListener);
				if (listenResult != ErrorCode.SUCCESS) {
					showToast("听写失败,错误码：" + listenResult);
				} else {
					showToast(getString(R.string.text_begin));
				}
			}
			break;
		}
	}
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press, not only Back, overwrites the cached draft before the default handling
		// runs.
		CacheUtils.putValue(context, AppState.questionHolder.getQuestionBean().getQuestion_id(), contentEdit.getText().toString());
		return super.onKeyDown(keyCode, event);
	}

	public void configureRecognizer() {
		// Resets the recognizer's parameters first, so each session starts from the values set
		// below.
		recognizer.setParameter(SpeechConstant.PARAMS, null);
		recognizer.setParameter(SpeechConstant.ENGINE_TYPE, engineType);
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// "en_us" selects English; any other stored value, "mandarin" by default, is passed as the
		// accent for Chinese.
		String lag = prefs.getString("iat_language_preference", "mandarin");
		if (lag.equals("en_us")) {
			recognizer.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			recognizer.setParameter(SpeechConstant.ACCENT, lag);
		}
		// The endpoint and punctuation settings are read as strings from the preferences,
		// defaulting to "4000", "1000" and "1".
		recognizer.setParameter(SpeechConstant.VAD_BOS,
				prefs.getString("iat_vadbos_preference", "4000"));
		recognizer.setParameter(SpeechConstant.VAD_EOS,
				prefs.getString("iat_vadeos_preference", "1000"));
		recognizer.setParameter(SpeechConstant.ASR_PTT,
				prefs.getString("iat_punc_preference", "1"));
		// Recorded audio is written under the external storage directory.
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment
				.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
	}

	private LexiconListener lexiconListener = new LexiconListener() {

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			if (error == null) {
				showToast("词典更新成功");
			} else {
				showToast("词典更新失败,错误码：" + error.getErrorCode());
			}
		}
	};

	/**
	 * Used only on the direct-listening path; it rebuilds the whole field on each result rather
	 * than appending.
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		// 用HashMap存储听写结果
		private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
		// Snapshot of the field at session start; every result is appended after this text, not
		// after earlier results.
		private String typedText = "";

		public void onBeginOfSpeech() {
			mIatResults.clear();
			typedText = contentEdit.getText().toString();
			showToast("开始说话");
		}

		public void onError(SpeechError error) {
			showToast(error.getPlainDescription(true));
		}

		public void onEndOfSpeech() {
			showToast("结束说话");
		}

		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d("iat", results.getResultString());

			String text = JsonParser.parseIatResult(results
					.getResultString());

			String sn = null;
			// 读取json结果中的sn字段
			try {
				JSONObject resultJson = new JSONObject(
						results.getResultString());
				sn = resultJson.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Each partial result is stored under its "sn". A repeated sn overwrites its entry,
			// and LinkedHashMap keeps first-arrival order, so the text stays in spoken order. If
			// parsing fails, sn is null and all such results share one entry. The map is cleared
			// when each session begins, and the session's results follow the text present then.
			mIatResults.put(sn, text);

			// For example, with typedText "Hi ", sn 1 = "good" and sn 2 = "day", the field becomes
			// "Hi goodday". A later revision of sn 1 then replaces "good" in place instead of
			// duplicating it.
			StringBuffer resultBuffer = new StringBuffer();
			resultBuffer.append(typedText);
			for (String key : mIatResults.keySet()) {
				resultBuffer.append(mIatResults.get(key));
			}

			contentEdit.setText(resultBuffer.toString());
			contentEdit.setSelection(contentEdit.length());
		}

		public void onVolumeChanged(int volume, byte[] data) {
		}

		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	// 听写监听器
	private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {
		// Unlike recognizerListener, each dialog result is appended to the field as it arrives,
		// with no merging by sn.
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results
					.getResultString());
			contentEdit.append(text);
			contentEdit.setSelection(contentEdit.length());
		}

		public void onError(SpeechError error) {
			showToast(error.getPlainDescription(true));
		}

	};

	/**
	 * 初始化监听器。
	 */
	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d("iat", "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showToast("初始化失败，错误码：" + code);
			}
		}
	};
	final void showToast(String text) {
		ToastUtils.showToast(context, text);
	}
	/**
	 * Opens a bottom dialog as wide as the screen. The dialog is shown before its window content
	 * is replaced, because AlertDialog installs its own content when it is shown. Taking a photo
	 * uses request code 1 and picking one uses request code 2, which onActivityResult tells apart.
	 */
	public void showImageSourceDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int winWidth = dm.widthPixels;
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		window.setContentView(R.layout.img_select);
		LinearLayout root = (LinearLayout) window.findViewById(R.id.ll_root);
		ViewGroup.LayoutParams params = root.getLayoutParams();
		params.width = winWidth;
		root.setLayoutParams(params);
		TextView takeTextView = (TextView) window
				.findViewById(R.id.tv_take_photo);
		TextView pickTextView = (TextView) window
				.findViewById(R.id.tv_pick_photo);
		TextView cancelTextView = (TextView) window.findViewById(R.id.tv_cancle);
		cancelTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		takeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each capture gets a new time-stamped file, which the camera writes to through
				// EXTRA_OUTPUT.
				imageFile = new File(Environment.getExternalStorageDirectory(),
						System.currentTimeMillis() + ".jpg");

				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(imageFile));
				startActivityForResult(intent, 1);
				dialog.dismiss(); // 隐藏对话框
			}
		});
		pickTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results and any other request code are ignored. Code 1 loads the photo from
		// imageFile, code 2 reads the picked URI through the content resolver, and an exception on
		// that path is only logged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Bitmap bitmap = ImageScanner.loadBitmap(imageFile.getPath(),
					context);
			if (bitmap != null) {
				imagePath = ImageCompressor.compress(bitmap, context);
				showImage(imagePath);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
				if (bitmap != null) {
					imagePath = ImageCompressor.compress(bitmap, context);
					showImage(imagePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes this.imagePath, which onActivityResult has just set to the same value it passes in.
	 * The image is sampled and then scaled to the ImageView's layout size; if decoding returns
	 * null, nothing is shown and nothing is uploaded.
	 */
	public void showImage(String imagePath) {
		ViewGroup.LayoutParams imageViewParams = addImageView.getLayoutParams();
		Bitmap scaledBitmap = ImageCompressor.decodeSampled(this.imagePath,
				imageViewParams.width, imageViewParams.height);
		if (scaledBitmap != null) {
			scaledBitmap = ImageCompressor.scaleBitmap(scaledBitmap,
					imageViewParams.width, imageViewParams.height);
			addImageView.setVisibility(View.VISIBLE);
			addImageView.setImageBitmap(scaledBitmap);
			uploadImage();
		}
	}

	public void uploadImage() {
		// Submit stays disabled while the upload runs, and onResponse re-enables it for either
		// outcome.
		submitButton.setEnabled(false);
		httpUtils.uploadImage("image", imagePath, this);
	}

	/**
	 * The text is trimmed before checking. Empty text and text shorter than 6 characters are
	 * rejected with a toast; for example, "hello" (5 characters) is refused.
	 */
	public void submit() {
		content = contentEdit.getText().toString().trim();
		if (content.equals("")) {
			ToastUtils.showToast(context, "请输入您的答案");
			return;
		}
		if (content.length() < 6) {
			ToastUtils.showToast(context, "您需要多输入一些才能提交哟");
			return;
		}
		postAnswer();
	}

	/**
	 * Shows progress and disables submit until onResponse, then sends content, the optional image
	 * URL and the question id with tag "data".
	 */
	public void postAnswer() {
		hideKeyboard();
		submitButton.setEnabled(false);
		progressLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		if(!imageUrl.equals("")){
			map.put("images", imageUrl);
		}
		map.put("question_id", AppState.questionHolder.getQuestionBean().getQuestion_id());
		httpUtils.get("data", "http://api.app.example/api1.2/qa/addanswer/", map, this);
	}

	/**
	 * Code 0 means success; any other code shows the server's "message". A parse or field error is
	 * only logged, which leaves the screen open with submit re-enabled.
	 */
	public void handleAnswerResponse(String response) {
		JSONObject resultJson = null;
		try {
			resultJson = new JSONObject(response);
			int code = resultJson.getInt("code");
			if (code == 0) {
				DialogUtils.handleAuthJson(resultJson.toString(), context);
				JSONObject result = resultJson.getJSONObject("result");
				// The parsed Answer and its user are copied field by field into a new
				// AppState.answerBean for the caller to read.
				Answer answer = new Gson().fromJson(result.toString(), Answer.class);
				AppState.answerBean = new AnswerBean();
				AppState.answerBean.setUid(answer.getUid());
				AppState.answerBean.setUser_name(answer.getUser().getUser_name());
				AppState.answerBean.setAvatar_file_small(answer.getUser().getAvatar_file_small());
				AppState.answerBean.setAvatar_file_big(answer.getUser().getAvatar_file_big());
				AppState.answerBean.setAvatar_file(answer.getUser().getAvatar_file());
				AppState.answerBean.setAnswer_content(answer.getAnswer_content());
				AppState.answerBean.setAnswer_id(answer.getAnswer_id());
				AppState.answerBean.setSex(answer.getUser().getSex());
				AppState.answerBean.setTitle(answer.getUser().getTitle());
				AppState.answerBean.setAdd_time(answer.getAdd_time());
				AppState.answerBean.setIsbestanswer(answer.getIsbestanswer());
				AppState.answerBean.setAttachs(answer.getAttachs());
				AppState.answerBean.setAttachs_small(answer.getAttachs_small());
				AppState.answerBean.setAttachs_big(answer.getAttachs_big());
				AppState.answerBean.setVerified_status(answer.getUser().getVerified_status());
				// Updates the shared question's count locally and clears its draft, since the
				// answer is now posted.
				AppState.questionHolder.getQuestionBean().setAnswer_count(AppState.questionHolder.getQuestionBean().getAnswer_count() + 1);
				CacheUtils.putValue(context, AppState.questionHolder.getQuestionBean().getQuestion_id(), "");
				// Result code 101 tells the caller that an answer was added.
				setResult(101);
				finish();
			} else {
				ToastUtils.showToast(context, resultJson.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageFile != null) {
			outState.putString("imageFile", imageFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		// The recognizer is cancelled before it is destroyed, and both happen before the
		// superclass teardown.
		recognizer.cancel();
		recognizer.destroy();
		super.onDestroy();
	}

	@Override
	public void onResponse(String response, String tag, Header[] headers) {
		onResponse(response, tag);
	}

	@Override
	public void onFailure(int statusCode, String tag) {
		onResponse(null, tag);
	}

	public void onResponse(String response, String tag) {
		// Both tags first hide progress and re-enable submit, undoing what postAnswer and
		// uploadImage set.
		progressLayout.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		if (tag.equals("data")) {
			if (response == null) {
				ToastUtils.showToast(context, "网络异常");
			} else {
				handleAnswerResponse(response);
			}
		} else if (tag.equals("image")) {
			if (response == null) {
				imageUrl = "";
				ToastUtils.showToast(context, "图片上传失败");
			} else {
				try {
					JSONObject root = new JSONObject(response);
					// If "url" is missing, the exception is caught, imageUrl is cleared so no
					// earlier image is attached, and the delete button stays hidden.
					imageUrl = root.getString("url");
					addImageView.setEnabled(false);
					addImageView.setVisibility(View.VISIBLE);
					deleteImageView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					imageUrl = "";
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Handles the message what = 1 posted by the resize listener. With arg1 = 1 it hides the voice
	 * panel; otherwise it places the panel directly above the keyboard.
	 */
	@SuppressLint("HandlerLeak")
	class LayoutHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.arg1 == 1){
					voicePanel.setVisibility(View.GONE);//当键盘收起时，隐藏语音panel
					break;
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voicePanel.getLayoutParams();
				// For example, a visible height of 900 and a panel height of 200 give a top margin
				// of 700, so the panel's bottom edge meets the keyboard.
				marginTop = screenHeight - params.height;
				params.setMargins(0, marginTop, 0, 0);
				voicePanel.setLayoutParams(params);
				voicePanel.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
