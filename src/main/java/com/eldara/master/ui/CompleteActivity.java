/*
 * Shows the user's real name, ID number, ID card photo and qualification images, and lets the user
 * change and submit them when their auth state allows it. Photos come from the camera (request 1)
 * or the gallery (request 2). They pass through a preview screen (request 3) and are then
 * uploaded. The ID card upload reports back to the activity itself, while each qualification
 * upload gets its own callback that knows which slot to fill. Uploaded URLs gather in
 * idCardImageUrl and qualificationImages, which submitProfile posts. Listeners added to the user
 * and string notifiers in populateUserData are removed in onDestroy.
 */
package com.eldara.master.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.utils.FilePathResolver;
import com.eldara.master.manager.InitNotifier;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.AuthMessage;
import com.eldara.master.model.UserBean;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.PermissionRequester;
import com.eldara.master.utils.PermissionsActivity;
import com.eldara.master.utils.StoragePaths;
import com.eldara.master.utils.ToastUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the click listener for every view here, as the HttpCallback for profile submits and ID
 * card uploads, and as a notifier listener so it can react to logout and to server messages.
 */
@SuppressLint("SimpleDateFormat")
public class CompleteActivity extends BaseActivity implements OnClickListener, StringNotifier.StringListener, UserNotifier.UserListener,HttpCallback{
	private LinearLayout cardContainer,addCardLayout;
	private TextView submitButton,titleText;
	private ImageView backButton;
	private Context context = this;
	private ProgressBar progressBar;
	private EditText realNameEdit,idNumberEdit;
	private ImageView idCardImage;
	private LinearLayout idCardPlaceholder;
	private RelativeLayout idCardLayout;
	private TextView callButton;
	/**
	 * Computed once in onCreate before initViews runs; when false, the text fields are disabled
	 * and no photo or submit click listeners are attached.
	 */
	private boolean editable = false;
	/**
	 * idCardImageUrl is sent as id_card_images. It starts as the user's stored id_card_image and
	 * is replaced by a successful idCard upload. pendingPhotoPath is the local path of the newest
	 * ID card photo.
	 */
	private String idCardImageUrl,pendingPhotoPath;
	private String[] permissions;
	/**
	 * Image URLs in display order; index i matches child i of cardContainer, which is what lets an
	 * upload callback replace an entry by position.
	 */
	private List<String> qualificationImages = new ArrayList<String>();	
	/**
	 * Slot that an upload should replace, or -1 to append a new image; its value is copied into
	 * CertifyUploadCallback when the upload starts.
	 */
	private int selectedImageIndex;
	// true while picking the ID card photo, false for qualification images
	private boolean idCardMode;
	/**
	 * Local path of the newest qualification photo, used when idCardMode is false.
	 */
	private String frontPhotoPath;
	/**
	 * Read from the boolean extra "from"; when true, a successful submit also opens
	 * QuestionActivity.
	 */
	private boolean fromQuestion = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		AuthMessage authMessage = MasterApplication.getAuthMessage(this);
		// Only auth codes 11006 and 11004 enable editing; a null auth message leaves the form
		// read-only.
		editable = authMessage != null && (11006 == authMessage.getAuth_code() || 11004 == authMessage.getAuth_code());
		if(getIntent() != null){
			fromQuestion = getIntent().getBooleanExtra("from", false);
		}
		// These three permissions are requested with code 122 before any photo picker opens.
		permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA};
		// initViews must run first, because populateUserData fills and wires the views it looks
		// up, and both depend on editable already being set.
		initViews();
		populateUserData();
	}
	
	public void initViews(){
		setTitlePadding(findViewById(R.id.comp_title));
		progressBar = (ProgressBar)findViewById(R.id.progress);
		cardContainer = (LinearLayout)findViewById(R.id.ll_authen_card);
		addCardLayout = (LinearLayout)findViewById(R.id.ll_add);
		submitButton = (TextView)findViewById(R.id.tv_submit);
		titleText = (TextView)findViewById(R.id.tv_title);
		backButton = (ImageView)findViewById(R.id.iv_back);
        titleText.setText(getString(R.string.user_setting_complete));
		realNameEdit = (EditText)findViewById(R.id.et_real_name);
		idNumberEdit = (EditText)findViewById(R.id.et_id_num);
		idCardImage = (ImageView)findViewById(R.id.iv_id_card);
		idCardPlaceholder = (LinearLayout)findViewById(R.id.ll_card);
		idCardLayout = (RelativeLayout)findViewById(R.id.rl_card);
		callButton = (TextView)findViewById(R.id.tv_call);
		submitButton.setText(getString(R.string.present));
		submitButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		
		// A null user, an empty value or an ID number of "0" all give an empty field.
		UserBean user = MasterApplication.getUser(context);
		String realName = user == null ? null : user.getRealname();
		String idNumber = user == null ? null : user.getId_card();
		if(TextUtils.isEmpty(realName)) realName = "";
		if(TextUtils.isEmpty(idNumber)) idNumber = "";
		if("0".equals(idNumber)) idNumber = "";
		realNameEdit.setText(realName);
		idNumberEdit.setText(idNumber);

		// In read-only mode the photo views get no listeners, so no upload or submit path can
		// start.
		if(!editable){
			realNameEdit.setEnabled(false);
			idNumberEdit.setEnabled(false);
			submitButton.setVisibility(View.GONE);
		}else{
			submitButton.setVisibility(View.VISIBLE);
			submitButton.setOnClickListener(this);
			addCardLayout.setOnClickListener(this);
			idCardPlaceholder.setOnClickListener(this);
			idCardLayout.setOnClickListener(this);
			idCardImage.setOnClickListener(this);
		}
	}
	
	private void populateUserData(){
		// Registered before the null-user return, so the removal in onDestroy always pairs with a
		// registration.
		UserNotifier.getInstance().addListener(this);
		StringNotifier.getInstance().addListener(this);
		if(MasterApplication.getUser(context) == null) return;
		
		// With no qualification image on record, a dialog is shown as soon as the screen opens.
		if(TextUtils.isEmpty(MasterApplication.getUser(context).getQualification_image())) {
			DialogUtils.showCompleteNoDialog(context);
		}
		
		// Small and big lists are both split from comma-separated strings, and position i in each
		// refers to the same image; if splitting throws, the arrays keep whatever they held and
		// the screen goes on.
		String[] qCardSmall = null;
		String[] qCardBig = null;
		try {
			if(!TextUtils.isEmpty(MasterApplication.getUser(context).getQualification_image_small())){
				qCardSmall = MasterApplication.getUser(context).getQualification_image_small().split(",");
				qCardBig = MasterApplication.getUser(context).getQualification_image_big().split(",");
			}
		} catch (Exception e) {
		}
		// The small ID card image decides whether the placeholder or the card layout is visible;
		// the full-size URL is kept so that submitting without a new photo sends the existing one.
		String idCardImage = MasterApplication.getUser(context).getId_card_image_small();
		if(TextUtils.isEmpty(idCardImage)){
			idCardPlaceholder.setVisibility(View.VISIBLE);
			idCardLayout.setVisibility(View.GONE);
		}else{
			idCardPlaceholder.setVisibility(View.GONE);
			idCardLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(idCardImage, this.idCardImage, options);
			idCardImageUrl = MasterApplication.getUser(context).getId_card_image();
		}
		// Four or more images hide the add button: 3 images give length 3, which is not greater
		// than 3, so the button stays; 4 hide it.
		if(qCardSmall != null && qCardSmall.length > 3){
			addCardLayout.setVisibility(View.GONE);
		}else{
			addCardLayout.setVisibility(View.VISIBLE);
		}
		if(qCardSmall != null){
			for(int i = 0; i < qCardSmall.length; i++){
				// The small URLs seed qualificationImages, so images the user leaves alone are
				// resubmitted as those small URLs.
				qualificationImages.add(qCardSmall[i]);
				View view = getLayoutInflater().inflate(R.layout.activity_complete_item, cardContainer, false);
				final String smallUrl = qCardSmall[i];
				final String bigUrl = qCardBig[i];
				RelativeLayout root = (RelativeLayout)view.findViewById(R.id.rl_root);
				TextView text = (TextView)view.findViewById(R.id.tv_card);
				text.setText("证件" + (i+1));
				final ImageView cardImage = (ImageView)view.findViewById(R.id.iv_id_card);
				imageLoader.displayImage(smallUrl, cardImage, options);
				cardContainer.addView(view);
				// Tapping the row picks a replacement for slot i, and tapping the image opens the
				// large version; neither is wired when the form is read-only.
				if(editable){
					final int position = i;
					root.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectedImageIndex = position;
							showImageSourceDialog(false);
						}
					});
					cardImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ImageDetialActivity.class);
							intent.putExtra("url", bigUrl);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});
				}
			}
		}
	}
	
	/**
	 * With no auth message a toast asks the user to log in again; code 11000 first asks for
	 * confirmation through showResubmitDialog; any other code submits at once.
	 */
	private void trySubmit(){
		AuthMessage authMessage = MasterApplication.getAuthMessage(context);
		if(authMessage == null){
			ToastUtils.showToast(this, "请重新登陆后进行尝试");
		}else if(authMessage.getAuth_code() == 11000){
			showResubmitDialog();
		}else{
			submitProfile();
		}
	}
	
	/**
	 * Posts the trimmed name and ID with the image URLs under type "data", so the reply is handled
	 * by the "data" branch of onResponse.
	 */
	public void submitProfile(){
		String realName = realNameEdit.getText().toString();
		String idNumber = idNumberEdit.getText().toString();
		progressBar.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("realname", realName.trim());
		params.put("id_card", idNumber.trim());
		params.put("id_card_images", idCardImageUrl);
		// Joins the list with commas and no trailing comma: ["u1","u2","u3"] gives "u1,u2,u3", and
		// an empty list gives "".
		StringBuilder builder = new StringBuilder();
		if(qualificationImages != null){
			int size = qualificationImages.size();
			for(int i = 0; i < size; i++){
				if(i > 0){
					builder.append(",");
				}
				builder.append(qualificationImages.get(i));
			}
		}
		params.put("qualification_image", builder.toString());
		httpUtils.post("data", "https://api.mechanic-app.example/api6.1/user/mechanicupdate", params, this);	
	}
	
	/**
	 * The mode is stored in a field because the camera listener and onActivityResult must know
	 * which path field to fill, and the activity result does not carry that flag.
	 */
	private void showImageSourceDialog(boolean idCardMode){
		this.idCardMode = idCardMode;
		// The dialog is stretched to the screen width in pixels and anchored at the bottom.
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int w = dm.widthPixels;  
		final AlertDialog dialog =  new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		window.setContentView(R.layout.img_select);
		
		LinearLayout root = (LinearLayout)window.findViewById(R.id.ll_root);
		 ViewGroup.LayoutParams p = root.getLayoutParams();
		 p.width = w;
		 root.setLayoutParams(p);
		final TextView takePhoto = (TextView)window.findViewById(R.id.tv_take_photo);
		final TextView selectPhoto = (TextView)window.findViewById(R.id.tv_pick_photo);
		TextView cancel = (TextView)window.findViewById(R.id.tv_cancle);
		cancel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		takePhoto.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// The camera opens only when storage is mounted; otherwise the tap does nothing
				// and the dialog stays open. The file path is saved before launch because
				// onActivityResult reads it back from the field. If no temp file is created, the
				// camera still starts, and the path field keeps its previous value.
				if(StoragePaths.isSdCardMounted()){
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File photo = StoragePaths.createTempImageFile();
					if(photo != null){
						Uri imageUri = Uri.fromFile(photo);	
						if(imageUri != null){
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);						
						}
						if(CompleteActivity.this.idCardMode){
							pendingPhotoPath = photo.getAbsolutePath();
						}else{
							frontPhotoPath = photo.getAbsolutePath();
						}
						
					}										
					startActivityForResult(intent, 1);
					dialog.dismiss();
				}
			}
		});
		selectPhoto.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The gallery result's file path is resolved later in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		// Checks run in order: name, ID number, ID card image URL, then at least one qualification
		// image; whitespace-only text counts as empty, and the first failure shows a toast and
		// stops.
		case R.id.tv_submit:
			MobclickAgent.onEvent(context, "Files_save");
			String realName = realNameEdit.getText().toString();
			String idNumber = idNumberEdit.getText().toString();
			if(!TextUtils.isEmpty(realName)&&!TextUtils.isEmpty(realName.trim())){
				if(!TextUtils.isEmpty(idNumber)&&!TextUtils.isEmpty(idNumber.trim())){
					if(TextUtils.isEmpty(idCardImageUrl)){
						ToastUtils.showToast(this, "请选择身份证照片");
						return;
					}
					if(qualificationImages == null || qualificationImages.size() < 1){
						ToastUtils.showToast(context, "请至少上传一张证件图片");
						return;
					}
					trySubmit();					
				}else{
					ToastUtils.showToast(this, "请填写身份证号码");
				}
			}else{
				ToastUtils.showToast(this, "请填写真实姓名");
			}
			break;
		// Both the empty placeholder and an existing card open the picker in ID card mode, but
		// only when the permission request returns false.
		case R.id.ll_card:
			if(!PermissionRequester.request(this, permissions, 122)){
				showImageSourceDialog(true);
			}
			break;
		case R.id.rl_card:
			if(!PermissionRequester.request(this, permissions, 122)){
				showImageSourceDialog(true);
			}
			break;
		// The large stored image opens only while no new ID card photo has been chosen, since that
		// image would no longer match the new one.
		case R.id.iv_id_card:
			if(TextUtils.isEmpty(pendingPhotoPath)){
				if(!TextUtils.isEmpty(MasterApplication.getUser(context).getId_card_image_big()))	{
					Intent intent = new Intent(this,ImageDetialActivity.class);
					intent.putExtra("url", MasterApplication.getUser(context).getId_card_image_big());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}				
			}
			break;
		case R.id.ll_add:
			if(PermissionRequester.request(this, permissions, 122)){
				return;
			}
			// -1 tells the upload callback to append a new card instead of replacing one.
			selectedImageIndex = -1;
			showImageSourceDialog(false);
			break;
		case R.id.tv_call:
			DialogUtils.showCallDialog("4000000000", this);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		httpUtils.cancel();
		StringNotifier.getInstance().removeListener(this);
		UserNotifier.getInstance().removeListener(this);
		context = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	/**
	 * Messages from StringNotifier are shown in the logout dialog.
	 */
	@Override
	public void onValueChanged(String msg) {
		DialogUtils.showLogoutDialog(msg, context);
	}

	@Override
	public void onResponse(String response, String type, Header[] headers) {
		// Submit is re-enabled here because uploadImage disables it.
		progressBar.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		if(type.equals("data")){
			if(response == null){
				ToastUtils.showToast(context, getString(R.string.network));
			}else{
				Gson gson = new Gson();
				UserBeanResponse userBeanResponse = null;
				try{
					userBeanResponse = gson.fromJson(response, UserBeanResponse.class);
				}catch(Exception e){
					BcbLogger.debug("", e);
				}
				if(userBeanResponse == null){
					ToastUtils.showToast(context, getString(R.string.network));
				}else if(userBeanResponse.getCode()==0){	
					try{
						MasterApplication.setUser(userBeanResponse.getResult(), context);
						AuthMessage currentAuth = new AuthMessage();
						currentAuth.setAuth_code(userBeanResponse.getResult().getAuth_code());
						DialogUtils.checkAuth(currentAuth, context);
						if(fromQuestion){
							InitNotifier.getInstance().notifyListeners();
							startActivity(new Intent(context,QuestionActivity.class));
						}
						finish();
						UserNotifier.getInstance().requestUpdate();
					}catch(Exception e){
					}			
				}else{
					ToastUtils.showToast(context, userBeanResponse.getMessage());
				}
			}
		}else if("idCard".equals(type)){
			if(TextUtils.isEmpty(response)){
				ToastUtils.showToast(context, "身份证图片上传失败");
			}else{
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					// The ID card only counts as uploaded when the code is 200 and the returned
					// url is non-empty; any other reply keeps the old idCardImageUrl.
					if(200 != code){
						ToastUtils.showToast(context, "身份证图片上传失败");
					}else{
						String url = json.getString("url");
						if(TextUtils.isEmpty(url)){
							ToastUtils.showToast(context, "身份证图片上传失败");
						}else{
							idCardImageUrl = url;
							idCardPlaceholder.setVisibility(View.GONE);
							idCardLayout.setVisibility(View.VISIBLE);
							// The preview shows the local file instead of loading the new URL back
							// from the server.
							imageLoader.displayImage("file://" + pendingPhotoPath, idCardImage, options);
						}
					}
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, String type) {
		progressBar.setVisibility(View.GONE);
		submitButton.setEnabled(true);
		if(type.equals("data")){
			ToastUtils.showToast(context, getString(R.string.network));

		}else if(type.equals("image") || type.equals("idCard")){
			ToastUtils.showToast(context, "图片上传失败");
		}
	}
		
	/**
	 * Confirmation used for auth code 11000; only its submit button calls submitProfile.
	 */
	public void showResubmitDialog(){
		final AlertDialog dialog =  new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_complete);
		TextView name = (TextView)window.findViewById(R.id.tv_name);
		name.setText("您确认要提交资料并重新审核么？这样可能造成一段时间无法使用答题功能");
		final TextView cancel = (TextView)window.findViewById(R.id.tv_cancle);
		final TextView submit = (TextView)window.findViewById(R.id.tv_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitProfile();
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 122 is the permission request code used in onClick. A result of PERMISSIONS_DENIED shows the hint to
		// grant permissions in settings.
		if(requestCode == 122 && resultCode == PermissionsActivity.PERMISSIONS_DENIED){
			ToastUtils.showToast(this, "请到设置中设置相关权限");
		}else if(requestCode == 1 || requestCode == 2){
			submitButton.setEnabled(true);
			if(Activity.RESULT_OK == resultCode){
				if(requestCode == 2){
					try{
						if(idCardMode){
							pendingPhotoPath = FilePathResolver.getPath(this, data);
						}else{
							frontPhotoPath = FilePathResolver.getPath(this, data);
						}
					}catch(Exception e){
						ToastUtils.showToast(this, "请尝试选择系统相册打开！");
					}
					
				}
				String filePath = idCardMode ? pendingPhotoPath : frontPhotoPath;
				if(!TextUtils.isEmpty(filePath)){
					File file =new File(filePath);
					if(file != null && file.exists()){
						try{
							Intent intent = new Intent(context,ImagePreviewActivity.class);
							intent.putExtra("path", filePath);
							startActivityForResult(intent, 3);
						}catch(Exception e){
						}
					}
				}
			}
		}else if(resultCode == 3 && requestCode == 3){
			if(idCardMode){
				uploadImage(pendingPhotoPath, true);
			}else{
				uploadImage(frontPhotoPath, false);
			}
		}
	}
	
	/**
	 * Submit stays disabled until one of the upload callbacks runs, so a profile is not posted
	 * while an image upload is still in progress.
	 */
	private void uploadImage(String filePath,boolean isIdCard){
		progressBar.setVisibility(View.VISIBLE);
		submitButton.setEnabled(false);
		if(isIdCard){
			httpUtils.uploadImage("idCard", filePath, this);
		}else{
			httpUtils.uploadImage("certify", filePath, new CertifyUploadCallback(selectedImageIndex,filePath));
		}
		
	}

	/**
	 * One instance per qualification upload, holding the target slot and local path from the
	 * moment the upload started.
	 */
	class CertifyUploadCallback implements HttpCallback{
		private int position;
		private String localPath;
		public CertifyUploadCallback(int position,String localPath) {
			this.position = position;
			this.localPath = localPath;
		}

		@Override
		public void onResponse(String response, String type, Header[] headers) {
			progressBar.setVisibility(View.GONE);
			submitButton.setEnabled(true);
			if("certify".equals(type)){
				if(response == null){
					ToastUtils.showToast(context, "图片上传失败");
				}else{
					try {
						JSONObject json = new JSONObject(response);
						int code = json.getInt("code");
						if(200 != code){
							ToastUtils.showToast(context, "图片上传失败");
							return;
						}
						String url = json.getString("url");
						// A position of 0 or more replaces that entry; -1 appends a new one. The
						// view update below follows the same split.
						if(position >= 0 ){
							qualificationImages.set(position, url);
						}else{
							qualificationImages.add(url);
						}
					} catch (Exception e) {
						BcbLogger.debug("", e);
						ToastUtils.showToast(context, "图片上传失败");
						return;
					}
					if(position >= 0){
						// The existing card at the same index shows the local file as its new
						// preview.
						ImageView image = (ImageView)cardContainer.getChildAt(position).findViewById(R.id.iv_id_card);
						imageLoader.displayImage("file://" + localPath, image, options);
					}else{
						View view = getLayoutInflater().inflate(R.layout.activity_complete_item, cardContainer, false);
						ImageView image = (ImageView)view.findViewById(R.id.iv_id_card);
						TextView text = (TextView)view.findViewById(R.id.tv_card);
						// Label and index come from the child count before the view is added: with
						// 2 cards the new one is labelled 3 and gets index 2, matching its
						// position in qualificationImages.
						text.setText("证件" + (cardContainer.getChildCount() + 1));
						final int index = cardContainer.getChildCount();
						view.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								selectedImageIndex = index;
								showImageSourceDialog(false);
							}
						});
						cardContainer.addView(view);
						imageLoader.displayImage("file://" + localPath, image, options);
						// Reaching four cards hides the add button, the same limit
						// populateUserData applies.
						if(cardContainer.getChildCount() >= 4){
							addCardLayout.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, String type) {
			// Every failed qualification upload gets the same toast, and the list and cards stay
			// as they were.
			progressBar.setVisibility(View.GONE);
			submitButton.setEnabled(true);
			ToastUtils.showToast(context, "图片上传失败");
		}
		
	}

	@Override
	public void onUserLogout() {
		finish();
		
	}

	/**
	 * Login, region and user-update events need no handling on this screen.
	 */
	@Override
	public void onUserLogin(UserBean user) {
		
	}

	@Override
	public void onRegion() {
		
	}

	@Override
	public void onUserUpdate() {
		
	}
}
