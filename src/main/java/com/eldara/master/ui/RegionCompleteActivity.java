/*
 * Lets the user keep up to four qualification images as cards, upload each new or replaced image,
 * and then submit the comma-joined URL list. loadQualificationImages builds cards and imagePaths
 * from the stored user. A tap on a card or on the add button sets selectedIndex and opens
 * showPickDialog. A camera (request 1) or gallery (request 2) result goes to a preview (request
 * 3). When the preview returns result code 3, onImagePicked shows the file and calls
 * uploadPicture, and the "image" response then writes the URL into imagePaths. Submitting joins
 * imagePaths, may ask for confirmation, and posts with the "data" tag.
 */
package com.eldara.master.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.eldara.master.model.AuthMessage;
import com.eldara.master.model.UserBeanResponse;
import com.eldara.master.manager.InitNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.HttpCallback;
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
 * 上传资质证件
 */
@SuppressLint("SimpleDateFormat")
public class RegionCompleteActivity extends BaseActivity implements OnClickListener, HttpCallback{

    /**
     * One URL per card, in card order. It starts from the stored user's list, and onResponse adds
     * or replaces entries as uploads finish. A card whose upload is still running has no entry
     * yet.
     */
    private List<String> imagePaths = new ArrayList<String>();
    /** 拍照 **/
    private String picturePath;
	/**
	 * -1 means the next picked image adds a new card. 0 or more means it replaces the card at that
	 * index. Both uploadPicture and onImagePicked read this.
	 */
	private int selectedIndex;// 点击图片位置索引
	/** selectedIndex as it was when the current image upload started. onResponse reads this. */
	private int uploadIndex;
	private LinearLayout cardContainer;
	private TextView submitButton, titleView , hintView;
	private ImageView closeButton;
	private LinearLayout addCardButton;
	/**
	 * Rebuilt by each submitQualification and read by uploadQualification, so a post can only go
	 * out after a submit has filled it.
	 */
	private StringBuffer imageUrls;
	private Context context = this;
	private ProgressBar progressBar;
	/**
	 * One client carries both request kinds. The tag passed with each call ("image" or "data") is
	 * how onResponse and onFailure tell them apart.
	 */
	private HttpApi uploader = new HttpApi();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		initViews();
		// Must follow initViews, because it writes to hintView, cardContainer and addCardButton,
		// which initViews looks up.
		loadQualificationImages();
		DialogUtils.showCompleteNoDialog(context);
	}

	public void initViews() {
		setTitlePadding(findViewById(R.id.comp_title));
		progressBar = (ProgressBar) findViewById(R.id.progress);
		cardContainer = (LinearLayout) findViewById(R.id.ll_card);
		addCardButton = (LinearLayout) findViewById(R.id.ll_add);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		titleView = (TextView) findViewById(R.id.tv_title);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		hintView = (TextView) findViewById(R.id.tv_text);

		titleView.setText(getString(R.string.complete_title));
		submitButton.setText(getString(R.string.present));
		submitButton.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		addCardButton.setOnClickListener(this);
	}

	/**
	 * 更新证件图片
	 */
	public void loadQualificationImages() {
		String whiteString = "职业证书，技师资格证，工作证等可以证明您是维修技师身份的证书，";
		String blueString = "最多上传4张";
		// The highlighted part is wrapped in a font tag carrying the integer from getColor, then
		// rendered by Html.fromHtml.
		blueString = whiteString + "<font color='"
				+ getResources().getColor(R.color.read) + "'>" + blueString
				+ "</font>";
		hintView.setText(Html.fromHtml(blueString));
		
		// With no stored user or an empty list, the screen shows no cards and keeps the add button
		// visible.
		if(MasterApplication.getUser(context) == null
				|| MasterApplication.getUser(context).getQualification_image().equals(""))
			return;

		String images = MasterApplication.getUser(context).getQualification_image();
		// Uses the same separator that submitQualification joins with. For example, "a,b" yields
		// two cards labelled 证件1 and 证件2, and imagePaths [a, b].
		String[]  imgUrls  = images.split(",");
		// 已经上传了4张图片，不用显示添加按钮
		if (imgUrls.length == 4) {
			addCardButton.setVisibility(View.GONE);
		}
		for (int i = 0; i < imgUrls.length; i++) {
			imagePaths.add(imgUrls[i]);
			View convertView = getLayoutInflater().inflate(R.layout.activity_complete_item, cardContainer, false);
			final String imagePath = imgUrls[i];
			RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.rl_root);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_id_card);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_card);
			textView.setText("证件"+ (i + 1));
			imageLoader.displayImage(imagePath,imageView,options);
			cardContainer.addView(convertView);
			// A final copy gives each listener its own index. A tap on the card frame replaces
			// that card, while a tap on the image only opens the detail view.
			final int position = i;
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					selectedIndex = position;
					showPickDialog();
				}
			});
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ImageDetialActivity.class);
					intent.putExtra("url", imagePath);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			});
		}
	}

	/** 提交前权限检测 **/
	public void checkAuthAndSubmit() {
		// An auth code of 11000 routes through the confirmation dialog first. Any other code posts
		// at once.
		if (MasterApplication.getAuthMessage(context).getAuth_code() == 11000)
			showAuthConfirmDialog();
		else
			uploadQualification();
	}

	/** 提交资质证件 **/
	public void submitQualification() {

		// Example: paths [a, b, c] give "a,b,c", because the last element is appended without a
		// trailing comma. An empty list only shows a toast.
		if (imagePaths.size() > 0) {
			imageUrls = new StringBuffer();
			int size = imagePaths.size();
			for(int i=0; i<size; i++) {
				if (i==size-1) {
					imageUrls.append(imagePaths.get(i));
				} else {
					imageUrls.append(imagePaths.get(i)+",");
				}
			}
			checkAuthAndSubmit();
		} else {
			ToastUtils.showToast(context, "请至少上传一张证件图片");
		}
	}

	/** 请求提交资质证件 **/
	public void uploadQualification() {
		// Hidden again by onResponse or onFailure, whichever the "data" request ends in.
		progressBar.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qualification_image", imageUrls.toString());
		// The "data" tag tells onResponse and onFailure that this was the submit request.
		uploader.post("data", "http://api.service.example/api6.1/user/mechanicupdate", params, this);
	}

	/**
	 * 选择图片
	 */
	public void showPickDialog() {
		
		DisplayMetrics dm = new DisplayMetrics();
        
        getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenWidth = dm.widthPixels;

		// The dialog is shown first, and its window content is then replaced with the img_select
		// layout, anchored to the bottom.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		android.view.Window window = dialog.getWindow();//window为这个dialog的窗体
		
        window.setGravity(Gravity.BOTTOM);//底部出现
        window.setWindowAnimations(R.style.dialogstyle); //添加底部弹出dialog特效
		window.setContentView(R.layout.img_select);

		//修改宽度为全屏
		LinearLayout layout = (LinearLayout) window.findViewById(R.id.ll_root);
		android.view.ViewGroup.LayoutParams params = layout.getLayoutParams();
		// Stretches the sheet to the full screen width in pixels.
		params.width = screenWidth;
		layout.setLayoutParams(params);
		
		TextView takePhoto = (TextView) window.findViewById(R.id.tv_take_photo);
		TextView choosePhoto = (TextView) window.findViewById(R.id.tv_pick_photo);
		TextView cancle = (TextView) window.findViewById(R.id.tv_cancle);

		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//点击拍照
		takePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without a mounted SD card the tap does nothing and the dialog stays open.
				if (!StoragePaths.isSdCardMounted()) return;
	             //调用系统相机
	        	 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	             // The path is kept in picturePath because onActivityResult reads it for request
	             // 1, where the camera writes to the EXTRA_OUTPUT location.
	             File pictureFile = StoragePaths.createTempImageFile();
	             if (pictureFile!=null) {
	            	 Uri localUri = Uri.fromFile(pictureFile);
	            	 if (localUri!=null)
		             intent.putExtra(MediaStore.EXTRA_OUTPUT, localUri);
	            	 
	      			picturePath = pictureFile.getAbsolutePath();
	             }
			     // Request codes: 1 is the camera, 2 is the gallery, and 3 (in onActivityResult)
			     // is the preview.
			     startActivityForResult(intent, 1);
			     dialog.dismiss();
			}
		});
		//点击从相册中获取
		choosePhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	             //调用系统图库
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				
				startActivityForResult(intent, 2);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;
		case R.id.tv_submit:
			MobclickAgent.onEvent(context, "Files_save");
			submitQualification();
			break;
		case R.id.ll_add:
			selectedIndex = -1;
			showPickDialog();
			break;

		default:
			break;
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}
	
	@Override
	public void onResponse(String content,String tag,Header[] headers) {
		// Runs for every response before the tag check. Both request kinds hide the progress bar
		// and re-enable submit.
		DialogUtils.handleAuthJson(content, context);
		progressBar.setVisibility(View.GONE);
		submitButton.setEnabled(true);		
		
		if (tag.equals("data")) {
			
			Gson gs = new Gson();
			UserBeanResponse response = gs.fromJson(content, UserBeanResponse.class);
			// Only code 0 counts as success. Any other code leaves the screen as it is, without a
			// message.
			if (response.getCode() == 0) {
				try {
					MasterApplication.setUser(response.getResult(), context);
					AuthMessage authMessage = new AuthMessage();
					authMessage.setAuth_code(response.getResult().getAuth_code());
					DialogUtils.checkAuth(authMessage, context);
					InitNotifier.getInstance().notifyListeners();
					// On success this stores the user, re-checks auth, notifies listeners, opens
					// QuestionActivity and closes this screen. Any exception along the way is only
					// logged.
					startActivity(new Intent(context, QuestionActivity.class));
					this.finish();
					UserNotifier.getInstance().requestUpdate();
				} catch (Exception e) {
					BcbLogger.error("", e);
				}
			}			
		} else if (tag.equals("image")) {
			
			try {
				JSONObject json = new JSONObject(content);
				// The upload response must carry a "url" field. Without it nothing changes in
				// imagePaths, and a newly added card is removed again.
				String url = json.getString("url");
				if (uploadIndex >= 0) {
					imagePaths.set(uploadIndex, url);
				} else {
					imagePaths.add(url);
				}				
			} catch (Exception e) {
				BcbLogger.error("", e);
				removeFailedCard();
			}
		}
	}

	/** Removes a newly added card whose image has no uploaded URL. */
	private void removeFailedCard() {
		// onImagePicked adds the card before the upload, so when there are more children than
		// URLs, the last card has no URL yet. Removing it and showing the add button undoes that
		// addition. Replacements (uploadIndex >= 0) keep their card.
		if (uploadIndex < 0 && cardContainer.getChildCount() > imagePaths.size()) {
			cardContainer.removeViewAt(cardContainer.getChildCount() - 1);
			addCardButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(int errorCode,String tag) {
		progressBar.setVisibility(View.GONE);
		submitButton.setEnabled(true);		
		// A failed submit only shows a network toast. A failed image upload also undoes a
		// just-added card.
		if (tag.equals("data")) {
			ToastUtils.showToast(context, getString(R.string.network));
		} else if (tag.equals("image")) {
			removeFailedCard();
			ToastUtils.showToast(context, "图片上传失败");
		}
	}

	/**
	 * 提示会改变认证状态
	 */
	public void showAuthConfirmDialog() {

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		android.view.Window window = dialog.getWindow();//window为这个dialog的窗体
		window.setContentView(R.layout.dialog_complete);

		TextView textView = (TextView) window.findViewById(R.id.tv_name);
		textView.setText("您确认要提交资料并重新审核么？这样可能造成一段时间无法使用答题功能");

		final RelativeLayout cancle = (RelativeLayout)window.findViewById(R.id.rl_cancle);
		final RelativeLayout submit = (RelativeLayout)window.findViewById(R.id.rl_submit);
		// Confirm posts the already built imageUrls. Cancel only dismisses, and nothing is sent.
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				uploadQualification();
				dialog.dismiss();
			}
		});

		cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// For the camera, picturePath was set before launch. For the gallery, the path is resolved
		// from the returned intent.
		if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
			if (requestCode == 2) {
				picturePath = FilePathResolver.getPath(this, data);
			}
			// An empty path or a missing file ends the flow with no card change.
			if (TextUtils.isEmpty(picturePath)) return;
			File file = new File(picturePath);
			if (file!=null && file.exists()) {
				
				try {
					Intent intent = new Intent(context,ImagePreviewActivity.class);
					intent.putExtra("path", picturePath);
					// The preview's answer arrives as request 3. Only its custom result code 3,
					// not RESULT_OK, leads to onImagePicked.
					startActivityForResult(intent, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == 3 && requestCode == 3) {
			onImagePicked();
		}
	}
	
	public void onImagePicked() {
		if (selectedIndex >= 0) {
			// The card at selectedIndex exists, because the index came from that card's own
			// listener.
			ImageView imageView = (ImageView) cardContainer.getChildAt(
					selectedIndex).findViewById(R.id.iv_id_card);
			imageLoader.displayImage("file://" + picturePath, imageView,options);
			uploadPicture();
		} else {
			
			View convertView = getLayoutInflater().inflate(R.layout.activity_complete_item, cardContainer, false);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_id_card);
			TextView textView = (TextView) convertView.findViewById(R.id.tv_card);
			// The number is taken before adding, so with two cards present the new one is labelled
			// 证件3.
			textView.setText("证件"+ (cardContainer.getChildCount() + 1));
			cardContainer.addView(convertView);
			imageLoader.displayImage("file://" + picturePath, imageView,options);
			uploadPicture();
			
			// At four cards the add button hides, matching the four-image limit in the hint.
			if (cardContainer.getChildCount() == 4) {
				addCardButton.setVisibility(View.GONE);
			}
			// Listeners are rebound on every card so the new one also gets a replace listener with
			// its own index.
			for(int i=0; i< cardContainer.getChildCount(); i++) {
				final int position = i;
				RelativeLayout layout = (RelativeLayout)cardContainer.getChildAt(i).findViewById(R.id.rl_root);
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectedIndex = position;
						showPickDialog();
					}
				});
			}
		}
	}
	
	
	/** 上传图片 **/
	public void uploadPicture() {
		progressBar.setVisibility(View.VISIBLE);
		submitButton.setEnabled(false);
		// Submit stays disabled until the upload answers. The snapshot pins where its URL goes,
		// even if another tap changes selectedIndex in the meantime.
		uploadIndex = selectedIndex;
		uploader.uploadImage("image", picturePath, this);		
		}
}
