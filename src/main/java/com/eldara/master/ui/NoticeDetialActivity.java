/*
 * Shows the detail screen for one system notice. It reads a NoticeBean from the "noticeBean"
 * intent extra. If only an "id" extra is present, it fetches the notice list over HTTP, and
 * onResponse stores the matching notice back into the intent and reruns showNotice. Text content
 * goes into a scroll view, with a trailing icon and link that opens WebViewActivity when the
 * notice carries a URL. List content is converted to NoticeDetail rows for DetailAdapter, whose
 * first row is a title-and-date header. The static current reference and the StringNotifier
 * registration live from onCreate/initViews until onDestroy.
 */
package com.eldara.master.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.R;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.model.NoticeBean;
import com.eldara.master.model.NoticeBeanContentContent.NoticeDetail;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.TimeFormatUtils;
import com.eldara.master.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description 系统通知消息详情页面
 */
@SuppressLint("all")
public class NoticeDetialActivity extends BaseActivity implements View.OnClickListener, StringNotifier.StringListener, HttpCallback {

	// ************************** constants business
	public static NoticeDetialActivity current;

	// ************************** views
	private TextView titleBarText;//标题栏显示的内容
	private ImageView backButton;// 导航栏返回按钮

	private TextView detailTitle; //带有列表的通知详情页面，第一行显示的标题
	private TextView detailDate;//第一行显示的消息时间
	private ListView multiContentList;//消息的列表容器

	private ScrollView singleContentScroll;//是纯文本类型的消息载体
	private TextView singleContent;//纯内容的详情显示，细节

	// ************************** data properties
	//URL链接，只是为了打开一个连接，并不是对于每个信息都会有
	private String imageUrl;//当有这个链接显示的时候，表示是网页链接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sys_notice_detial);
		// Other code can reach the live screen through this static field; onDestroy sets it back
		// to null.
		current = this;
		// initViews must run before showNotice, because showNotice writes straight into the views
		// looked up there.
		initViews();
		showNotice();
	}

	private void initViews() {
		// **初始化导航栏
		setTitlePadding(findViewById(R.id.layout_title_bar));
		titleBarText = (TextView) findViewById(R.id.topbar_content);
		titleBarText.setText("通知详情");
		backButton = (ImageView) findViewById(R.id.topbar_left_btn);

		detailTitle = (TextView) findViewById(R.id.sys_msg_detail_title);
		detailDate = (TextView) findViewById(R.id.sys_msg_detail_date);
		//有多项信息内容
		multiContentList = (ListView) findViewById(R.id.sys_msg_detail_mult_content);
		//是单项信息内容
		singleContentScroll = (ScrollView) findViewById(R.id.sys_msg_detail_single_root);
		singleContent = (TextView) findViewById(R.id.sys_msg_detail_single_content);

		backButton.setOnClickListener(this);
		//注册通知消息提示
		StringNotifier.getInstance().addListener(this);
	}

	/**
	 * Description 填充信息，显示通知
	 */
	private void showNotice() {
		//没有通知数据时直接返回
		if (getIntent() == null) {
			return;
		}
		// There are two entry paths: a full bean in the extras, or only a message id, which needs
		// a network lookup first.
		if (!getIntent().hasExtra("noticeBean")) {
			// Opened from the notice popup with the notice's msg_id as "id": it is looked up in the
			// system notice list (onResponse).
			if (getIntent().hasExtra("id")) {
				// The request goes out with no parameters under the tag "list", and nothing is
				// shown until onResponse finds the notice and calls this method again.
				httpUtils.get("list", "http://api.app.example/api6.1/message/list/", new HashMap<String, String>(), this);
			}
			return;
		}
		//获取到metial数据，并显示数据
		NoticeBean mBean = (NoticeBean) getIntent().getSerializableExtra("noticeBean");
		if (mBean == null) {
			return;
		}
		if (TextUtils.isEmpty(mBean.getContent().getAlert())) {
			detailTitle.setText("");
		} else {
			detailTitle.setText(mBean.getContent().getAlert());
		}

		Object contentObj = null;
		try {
			// created_at is in seconds and formatDate takes milliseconds, so 1500000000 becomes
			// 1500000000000. If any nested getter here throws, the error is logged and contentObj
			// stays null, so only the title and perhaps the date are shown.
			detailDate.setText(TimeFormatUtils.formatDate(mBean.getCreated_at() * 1000L));
			imageUrl = mBean.getContent().getContent().getUrl();//URL
			contentObj = mBean.getContent().getContent().getContent();
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}

		if (contentObj == null) {
			return;
		}

		// The content may be a plain String or a List of maps; any other type leaves both content
		// views in their layout default state.
		if (contentObj instanceof String) {
			//contentObj is the normal String for showing
			singleContentScroll.setVisibility(View.VISIBLE);
			multiContentList.setVisibility(View.GONE);

			//内容显示
			String content = (String) contentObj;
			if (!TextUtils.isEmpty(imageUrl)) {
				//URl不为空，显示链接
				SpannableString s = new SpannableString(content + "-网页链接");
				int length = s.length();
				s.setSpan(
					new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
						@Override
						public Drawable getDrawable() {
							Drawable drawable = getResources().getDrawable(R.drawable.net_icon);
							// The icon is drawn at a fixed 40 by 40 pixels, regardless of text
							// size.
							drawable.setBounds(0, 0, 40, 40);
							return drawable;
						}

					},
					length - 5,
					length - 4,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				s.setSpan(new WebLinkSpan(),
					length - 4,
					length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				singleContent.setText(s);
				// Without LinkMovementMethod the TextView would not pass touches to the
				// ClickableSpan, and the link would not respond.
				singleContent.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				//URL为空，不显示
				singleContent.setText(contentObj + "");
			}

		} else if (contentObj instanceof List) {
			//contentObj is a List<Map<String,String>> for showing
			try {
				singleContentScroll.setVisibility(View.GONE);
				multiContentList.setVisibility(View.VISIBLE);

				// The cast is unchecked, so a malformed element only fails inside convertDetails;
				// that ClassCastException is caught and logged below.
				List<NoticeDetail> notilist = convertDetails((List<Map<String, String>>) contentObj);
				//多项信息内容显示
				DetailAdapter adapter = new DetailAdapter(mBean.getContent().getAlert(),mBean.getCreated_at(), notilist);
				multiContentList.setAdapter(adapter);
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}
	}

	/**
	 * Description 转换显示
	 */
	private List<NoticeDetail> convertDetails(List<Map<String, String>> maps) {
		// A null list yields a null result, which the adapter treats as header-only.
		if (maps == null) {
			return null;
		}

		List<NoticeDetail> notilist = new ArrayList<>();
		int count = maps.size();
		for (int i = 0; i < count; i++) {
			Map<String, String> dataMap = maps.get(i);
			// Null entries are dropped, so row positions can be fewer than the source list size.
			if (dataMap == null) {
				continue;
			}

			NoticeDetail bean = new NoticeDetail();
			// A missing "content" or "image" key leaves that field unset, and getView then hides
			// the matching view.
			if (dataMap.containsKey("content")) {
				bean.setContent(dataMap.get("content"));
			}
			if (dataMap.containsKey("image")) {
				bean.setImage(dataMap.get("image"));
			}
			notilist.add(bean);
		}

		return notilist;
	}

	/** The system notice list: the notice with the "id" this screen was opened with is shown. */
	@Override
	public void onResponse(String result, String tag, Header[] headers) {
		try {
			// The response's "result" array is re-serialized and parsed by Gson into NoticeBean
			// objects, using a TypeToken for the generic list type.
			List<NoticeBean> notices = new Gson().fromJson(new JSONObject(result).getJSONArray("result").toString(), new TypeToken<List<NoticeBean>>() {
			}.getType());
			for (NoticeBean notice : notices) {
				// Every notice whose msg_id matches the "id" extra is put into the intent and
				// rendered, so with duplicates the last match is what stays on screen. With no
				// match the screen stays blank.
				if (TextUtils.equals(notice.getMsg_id(), getIntent().getStringExtra("id"))) {
					getIntent().putExtra("noticeBean", notice);
					showNotice();
				}
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	@Override
	public void onFailure(int statusCode, String httpBody) {
		// On any HTTP failure the user only sees a network toast; no retry is made.
		ToastUtils.showToast(this, getString(R.string.network));
	}

	// ************ event listeners
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_btn:
			//start为1时跳转到问答界面
			if (getIntent().getIntExtra("start", 0) == 1)
				startActivity(new Intent(NoticeDetialActivity.this, QuestionActivity.class));
			// Result code 101 is returned with this screen's intent, which after a lookup also
			// holds the "noticeBean" extra.
			setResult(101, this.getIntent());
			finish();
			break;
		default:
			break;
		}
	}
		
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops a late message from opening a dialog over a screen that is
		// being destroyed.
		StringNotifier.getInstance().removeListener(this);
		current = null;
		super.onDestroy();
	}

	@Override
	public void onValueChanged(String message) {
		DialogUtils.showLogoutDialog(message, this);
	}

	// ******************************** helper classes
	/**
	 * ListView使用的适配类
	 */
	class DetailAdapter extends BaseAdapter {
		// ****** constants business
		private final int headerType = 1;
		/**
		 * The view type values must lie in [0, getViewTypeCount()), which is 0..1, so that
		 * ListView can recycle the header and item layouts separately.
		 */
		private final int itemType = 0;
		// ****** data properties
		private List<NoticeDetail> details;
		private int screenWidth = 0;

		/** 第一行标题 **/
		private String alert;
		/** 第一行的时间 **/
		private long createdTime;

		public DetailAdapter(String alert,long createdTime,List<NoticeDetail> data) {
			this.details = data;
			this.alert = alert;

			// Converts the seconds value to the milliseconds that TimeFormatUtils.formatDate
			// expects.
			this.createdTime = 1000 * createdTime;

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The screen width in pixels is the target width used in every image height
			// calculation below.
			screenWidth = dm.widthPixels;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return headerType;
			} else {
				return itemType;
			}
		}

		@Override
		public int getCount() {
			// The count adds one for the header at position 0, so row p shows details[p - 1]; with
			// 3 details the count is 4.
			return (details != null) ? details.size() + 1 : 1;
		}

		@Override
		public Object getItem(int position) {
			// getView reads details directly, so items and ids are not exposed through the
			// adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == headerType) {
				HeaderViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(NoticeDetialActivity.this).inflate(
						R.layout.adapter_sys_msg_detail_item_header,
						null);
					holder = new HeaderViewHolder();
					holder.titleView = (TextView) convertView
						.findViewById(R.id.sys_msg_detail_title);
					holder.dateView = (TextView) convertView.findViewById(R.id.sys_msg_detail_date);
					convertView.setTag(holder);
				} else {
					// Reused header views already carry their holder in the tag, so the lookups
					// are skipped.
					holder = (HeaderViewHolder) convertView.getTag();
				}

				if (TextUtils.isEmpty(alert)) {
					holder.titleView.setText("");
				} else {
					holder.titleView.setText(alert);
				}
				holder.dateView.setText(TimeFormatUtils.formatDate(createdTime));
			} else {
				ItemViewHolder holder = null;
				//条目视图每次都重新创建
				if (true) {
					convertView = LayoutInflater.from(NoticeDetialActivity.this).inflate(
						R.layout.adapter_sys_msg_detail_item,
						null);
					holder = new ItemViewHolder();
					holder.textView = (TextView) convertView
						.findViewById(R.id.sys_msg_detail_item_text);
					holder.imageView = (ImageView) convertView
						.findViewById(R.id.sys_msg_detail_item_img);
					holder.marginView = convertView.findViewById(R.id.sys_msg_detail_item_margin);
					convertView.setTag(holder);
				} else {
					holder = (ItemViewHolder) convertView.getTag();
				}

				try {
					// The position is shifted by one to skip the header row.
					NoticeDetail detail = details.get(position - 1);
					if (detail != null) {
						//末尾几行才显示底部边距
						if (position < details.size() - 2) {
							holder.marginView.setVisibility(View.GONE);
						} else {
							holder.marginView.setVisibility(View.VISIBLE);
						}

						if (TextUtils.isEmpty(detail.getContent())) {
							holder.textView.setVisibility(View.GONE);
						} else {
							holder.textView.setVisibility(View.VISIBLE);
							String content = detail.getContent();
							// Whenever the notice has a URL, every item's text gets the same
							// icon-and-link suffix, with the same span offsets as the single-text
							// case.
							if (!TextUtils.isEmpty(imageUrl)) {
								SpannableString s = new SpannableString(content + "-网页链接");
								int length = s.length();
								s.setSpan(
									new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
										@Override
										public Drawable getDrawable() {
											Drawable drawable = getResources().getDrawable(
												R.drawable.net_icon);
											drawable.setBounds(0, 0, 40, 40);
											return drawable;
										}

									},
									length - 5,
									length - 4,
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
								s.setSpan(new WebLinkSpan(),
									length - 4,
									length,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								holder.textView.setText(s);
								holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
							} else {
								holder.textView.setText(content);
							}

						}

						if (TextUtils.isEmpty(detail.getImage())) {
							holder.imageView.setVisibility(View.GONE);
						} else {
							holder.imageView.setVisibility(View.VISIBLE);
							//just display image once

							if (!detail.getImage().equals(holder.imageView.getTag())) {
								ImageLoader.getInstance().displayImage(
									detail.getImage(),
									holder.imageView,
									options,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											BcbLogger
												.debug("NoticeDetialActivity(), start loading ");
										}

										@Override
										public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
											// After a failure, the height is taken from the
											// memory-cached bitmap if there is one; otherwise
											// adjustImageHeight falls back to the current
											// drawable.
											int height = getCachedImageHeight(imageUri);
											adjustImageHeight((ImageView) view, height);
											BcbLogger.debug("NoticeDetialActivity(), load failed, height="
												+ height + ", url=" + imageUri);
										}

										@Override
										public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
											BcbLogger.debug("NoticeDetialActivity(), width="
												+ loadedImage.getWidth() + ", height="
												+ loadedImage.getHeight());

											// The image is scaled to screen width with its aspect
											// ratio kept, using integer math with the multiply
											// done first. A 600x300 bitmap on a 1080-pixel screen
											// gives 300 * 1080 / 600 = 540.
											int height = loadedImage.getHeight() * screenWidth
												/ loadedImage.getWidth();
											RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
												RelativeLayout.LayoutParams.MATCH_PARENT, height);
											view.setLayoutParams(params);
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											int height = getCachedImageHeight(imageUri);
											adjustImageHeight((ImageView) view, height);
											BcbLogger.debug("NoticeDetialActivity(), load cancel, height="
												+ height + ", url=" + imageUri);
										}
									});
							}
						}
					}
				} catch (Exception e) {
					BcbLogger.debug("", e);
				}
			}

			return convertView;
		}

		private void adjustImageHeight(ImageView img, int height) {
			// A height of zero or less means no cached size was found, so the drawable already in
			// the view is used instead; with no drawable the layout is left unchanged.
			if (height <= 0) {
				Drawable drawable = img.getDrawable();
				if (drawable == null)
					return;

				// adjust height according to screen width
				height = drawable.getIntrinsicHeight() * screenWidth / drawable.getIntrinsicWidth();
			}

			// Only a positive height is applied, so a zero-height drawable never collapses the
			// view.
			if (height > 0) {
				BcbLogger.debug("setHeightForView, height=" + height);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
				img.setLayoutParams(params);
			}
		}
		/**
		 * Description 根据内存缓存中的图片按屏幕宽度计算显示高度
		 */
		private int getCachedImageHeight(String url) {
			// Returns 0 for an empty URL or when no bitmap is found under that key in the memory
			// cache; callers treat 0 as unknown.
			if (TextUtils.isEmpty(url))
				return 0;

			int height = 0;
			Bitmap bitmap = imageLoader.getMemoryCache().get(url);
			if (bitmap != null) {
				height = bitmap.getHeight() * screenWidth / bitmap.getWidth();
			}
			return height;
		}

	}

	/**
	 * 标题+时间 标题布局 通知详情顶部组件
	 * 当消息内容是一个列表的时候，部分可以显示在这里,用于显示标题与时间
	 */
	static class HeaderViewHolder {
		public TextView titleView;
		public TextView dateView;
	}

	/**
	 * 列表条目组件
	 * 显示文本与图片
	 */
	static class ItemViewHolder {
		public TextView textView;//发布的文本信息
		public ImageView imageView;//发布的图片信息
		public View marginView;//底部设计的边距
	}

	class WebLinkSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Draws the link in the app's blue with no underline, instead of the default link
			// style.
			ds.setColor(getResources().getColor(R.color.blue));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(NoticeDetialActivity.this, WebViewActivity.class);
			// imageUrl is read at click time, so the link opens whatever URL the notice currently
			// shown set; "type" is passed as the fixed value "125".
			intent.putExtra("url", imageUrl);
			intent.putExtra("type", "125");
			startActivity(intent);
		}

	}
}
