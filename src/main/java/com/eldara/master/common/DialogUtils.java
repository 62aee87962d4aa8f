/*
 * Builds and shows the app's dialogs: confirm and hint prompts, bottom-sheet option menus, a copy
 * popup, a logout prompt, a star-rating comment form, a reward picker and a recording timer. Most
 * methods create an AlertDialog, call show(), then replace the window's content with a layout and
 * wire click listeners that dismiss the dialog and/or forward to a caller's callback. The comment
 * form keeps its views and chosen data in static fields. Those fields are shared with
 * resultHandler and the tag-loading callbacks, and its dismiss listener clears them. The feedback,
 * reward and countdown dialogs also keep state in static fields, so only one of each should be
 * open at a time.
 */
package com.eldara.master.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.eldara.carmaster.im.LocalUser;
import com.eldara.log.BcbLogger;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.listener.OnDialogItemClickListener;
import com.eldara.master.manager.BooleanNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.AuthMessage;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.CompleteActivity;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.AutoLineLinerLayout;
import com.eldara.master.widget.CircleImageView;
import com.eldara.master.widget.TagListView;
import com.eldara.master.widget.TagView;
import com.eldara.master.widget.TextRange;
import com.google.gson.Gson;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.CommentTagsBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * All members are static, and the static fields below are shared process-wide by every dialog this
 * class shows.
 */
public class DialogUtils {

	/**
	 * Last auth code seen by handleAuthJson. A user update is requested only when a newly parsed
	 * code differs from this value; it starts at 11000, so a first message carrying 11000 triggers
	 * no update.
	 */
	private static int authCode = 11000;
	/**
	 * Receives the comment-submit result posted from submitComment's HTTP callbacks and restores
	 * the form on the thread that owns this handler.
	 */
	private static Handler resultHandler;
	/**
	 * Tag list last returned by the server for the chosen star count. Tag views toggle each
	 * entry's selected flag, and the submit click reads those flags back from this same list.
	 */
	private static ArrayList<CommentTagsBean.CommentTag> tags;
	private static EditText commentInput;
	/**
	 * Whole-star rating chosen in the comment dialog; 0 means none yet, and submitComment refuses
	 * to send while it is 0 or less.
	 */
	private static int starScore = 0;
	/**
	 * Context of the open comment dialog. It is set and cleared together with the view fields
	 * around it, so a non-null value means those views are still valid.
	 */
	private static Context context;
	private static SubmitCallback submitCallback;
	private static RelativeLayout submitButton;
	private static ProgressBar submitProgress;
	/**
	 * Amount picked in the reward dialog; 0 means nothing picked, and the pay button treats 0 as
	 * no selection.
	 */
	private static float selectedReward;
	private static AppCompatRatingBar ratingBar;
	private static LinearLayout nextLayout;
	private static ProgressBar loadingTagsBar;

	static {

		// Built with the no-argument Handler constructor during static initialization, so it binds
		// to the Looper of whichever thread first loads this class. That thread must have a
		// Looper, for example the UI thread.
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dismiss listener of showCommentDialog nulls context together with the views.
				// This check drops results that arrive after the form is gone, so the view fields
				// below are not touched while null.
				if (msg != null && context != null) {
					switch (msg.what) {
					case 0:

						// Message what 0 carries the parsed response entity under the key "data";
						// submitComment puts it there on success.
						Serializable serializable = msg.getData().getSerializable(
								"data");

						// The spinner is hidden and the button re-enabled before the server code
						// is examined, so a rejected comment can be edited and sent again.
						submitProgress.setVisibility(View.GONE);
						submitButton.setEnabled(true);

						if (serializable != null) {
							BaseEntity bean = (BaseEntity) serializable;
							// A non-zero code means the server refused the comment, and its
							// message is shown as a toast; the form stays editable.
							if (bean.getCode() != 0) {
								ToastUtils.showToast(context, bean.getMessage());
							} else {
								// On code 0 the tag and input section is hidden and the stars are
								// locked as an indicator, so the same form cannot be submitted
								// twice. The caller is then notified.
								nextLayout.setVisibility(View.GONE);
								ratingBar.setIsIndicator(true);
								if (submitCallback != null) {
									submitCallback.onSubmitted();
								}
								ToastUtils.showToast(context, "评价成功");
							}
						}

						break;
					// Message what -1 comes from a failed request; only the submit controls are
					// restored, with no toast.
					case -1:
						submitProgress.setVisibility(View.GONE);
						submitButton.setEnabled(true);
						break;
					}
				}
			}
		};
	}

	/**
	 * Marker type for item clicks; the callbacks here receive the dialog, the clicked view and a
	 * button or row index, and must dismiss the dialog themselves.
	 */
	public interface OptionCallback extends OnDialogItemClickListener {
	}

	/**
	 * Called on the UI thread after the server accepts a comment.
	 */
	public interface SubmitCallback {
		public void onSubmitted();
	}

	/**
	 * Receives the open reward dialog and the non-zero amount picked; the dialog is left open, and
	 * closing it is up to the implementation.
	 */
	public interface RewardCallback {
		public void onRewardSelected(AlertDialog dialog, float reward);
	}

	/**
	 * 输入框页面
	 * 
	 * @param info
	 *            提示文字
	 * @param context
	 *            上下文
	 */
	public static void showEditTextDialog(final String[] info,
                                          final Context context, final OptionCallback call) {
		// The layout is first given through setView. AlertDialog sets FLAG_ALT_FOCUSABLE_IM when
		// its view cannot take text input, so passing a view with an EditText lets the soft
		// keyboard reach the input.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View localView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
		dialog.setView(localView);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		// Content is replaced only after show(), because show() makes AlertDialog install its own
		// content view, which would overwrite anything set before it.
		window.setContentView(R.layout.dialog_edittext);
		window.setBackgroundDrawableResource(R.color.transparent);


		final EditText et = (EditText) window.findViewById(R.id.et_data);

		TextView title = (TextView) window.findViewById(R.id.tip_content);

		TextView submit = (TextView) window.findViewById(R.id.tv_submit);
		TextView cancel = (TextView) window.findViewById(R.id.tv_cancle);

		// Only info[0] is read, as the title text; the array must hold at least one element.
		title.setText(info[0]);

		final List<TextView> list = new ArrayList<TextView>();
		list.add(cancel);
		list.add(submit);

		// Without a callback only the submit button is wired, to dismiss; the cancel button then
		// does nothing and the dialog closes only through the back key.
		if (call == null) {
			submit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			// The callback gets index 0 for cancel and 1 for submit, and the EditText as its view
			// so it can read the typed text. Neither button dismisses the dialog.
			for (int i = 0; i < list.size(); i++) {
				final int index = i;
				list.get(i).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						call.onItemClicked(dialog, et, index);
					}
				});
			}
		}
	}

	/**
	 * 确认对话框
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param reject
	 * @param accept
	 * @param callback
	 */
	public static void showConfirmDialog(Context context, String title, String content, String reject, String accept, final ConfirmCallback callback) {
		// Any failure while building the dialog is only logged; if it happens after show(), a
		// partly filled dialog stays on screen.
		try {
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_check);
			window.setBackgroundDrawableResource(R.color.transparent);

			TextView titleView = (TextView) window.findViewById(R.id.tip_content);
			TextView contentView = (TextView) window.findViewById(R.id.tv_name);
			TextView cancelView = (TextView) window.findViewById(R.id.tv_cancle);
			TextView confirmView = (TextView) window.findViewById(R.id.tv_submit);
			View line = (View) window.findViewById(R.id.dialog_view_line);

			// An empty or null title or content falls back to fixed default texts, so callers may
			// pass null for either.
			if (TextUtils.isEmpty(title)) {
				titleView.setText("提示");
			} else {
				titleView.setText(title);
			}
			if (TextUtils.isEmpty(content)) {
				contentView.setText("确认要执行此操作？");
			} else {
				contentView.setText(content);
			}
			// 拒绝侧
			if (TextUtils.isEmpty(reject)) {
				// The divider is set by each branch in turn, so the accept branch, which runs
				// last, decides its final state. For example, reject "No" with accept empty hides
				// it, and reject empty with accept "OK" leaves it visible.
				cancelView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			} else {
				cancelView.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				cancelView.setText(reject);
			}
			// 接受侧
			if (TextUtils.isEmpty(accept)) {
				confirmView.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			} else {
				confirmView.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				confirmView.setText(accept);
			}

			// Both buttons dismiss first and then call back, so a callback that opens another
			// dialog does not stack it over this one.
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
				}
			});
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
                    if (callback != null) {
                        callback.onConfirm();
                    }
				}
			});
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/**
	 * Exactly one of these runs per dialog, after it has been dismissed.
	 */
	public interface ConfirmCallback {
		void onConfirm();
		void onCancel();
	}

	/**
	 * 复制
	 * 
	 * @param text
	 * @param view
	 *            触发事件的view
	 * @param context
	 */
	public static PopupWindow showCopyPopup(String text, View view,
                                            Context context) {
		// Returns null and shows nothing when the anchor is null, has not been laid out yet (width
		// 0), or sits at or above the top screen edge (y 0 or less).
		PopupWindow pw = null;
		if(view != null) {
			int width = view.getWidth();
			int[] location = new int[2];
			if (width > 0) {
				view.getLocationOnScreen(location);

				// The popup is drawn directly above the anchor, so it needs room above the view's
				// top edge on screen.
				if(location[1] > 0) {
					ImageView copyView = new ImageView(context);
					RelativeLayout.LayoutParams copyLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					copyView.setLayoutParams(copyLayoutParams);
					copyView.setImageResource(R.drawable.icon_press_copy);
					int height = context.getResources()
							.getDimensionPixelSize(R.dimen.px56);
					int popWidth = context.getResources()
							.getDimensionPixelSize(R.dimen.px96);
					pw = new PopupWindow(copyView, popWidth, height);
					pw.setFocusable(true);
					pw.setOutsideTouchable(true);
					pw.setBackgroundDrawable(ContextCompat.getDrawable(context,
							android.R.drawable.screen_background_light_transparent));
					// Centers the popup horizontally over the anchor and places its bottom edge on
					// the anchor's top. For example, an anchor at x=100 and y=500 with width 200,
					// under a 96 by 56 popup, gives x = 100 + 100 - 48 = 152 and y = 500 - 56 =
					// 444.
					pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
									+ width / 2 - popWidth / 2,
							location[1] - height);
					copyView.setOnClickListener(new CopyClickListener(text, pw,
							context));
				}
			}
		}
		return pw;
	}

	/**
	 * Click handler for the copy popup: it closes the popup and puts the given text on the
	 * clipboard.
	 */
	public static class CopyClickListener implements View.OnClickListener {
		private String text;
		private PopupWindow pw;
		private Context context;

		public CopyClickListener(String text, PopupWindow pw, Context context) {
			this.text = text;
			this.pw = pw;
			this.context = context;
		}

		@Override
		public void onClick(View view) {
			try {
				// The popup is dismissed before copying, so it closes even when the text is empty
				// or the copy fails.
				pw.dismiss();
				if (!TextUtils.isEmpty(text)) {
					ClipboardManager cmb = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The current time in milliseconds serves only as the clip label, and the
					// copied text is trimmed of leading and trailing whitespace.
					cmb.setPrimaryClip(ClipData.newPlainText(
							System.currentTimeMillis() + "", text.trim()));
				}
			} catch (Exception e) {
				BcbLogger.debug("", e);
			}
		}
	}

	/**
	 * 处理验证消息
	 * 
	 * @param string
	 *            json消息
	 * @param context
	 */
	public static void handleAuthJson(String string, Context context) {
		try {
			// A malformed string, or a parse that yields null, throws inside this try and is only
			// logged, so no dialog appears and authCode keeps its old value.
			AuthMessage authMessage = new Gson().fromJson(string, AuthMessage.class);
			// The parsed message is stored before any check, so it is kept even when a logout
			// follows.
			MasterApplication.setAuthMessage(authMessage, context);
			// Codes 10001, 11001 and 10002 show the logout dialog with the server's text as it is;
			// any other code shows nothing here.
			if (authMessage.getAuth_code() == 10001
					|| authMessage.getAuth_code() == 11001
					|| authMessage.getAuth_code() == 10002) {
				showLogoutDialog(authMessage.getAuth_message(), context);
			}

			// A user refresh is requested only when the code changes. For example, 11000 then
			// 11006 requests one update, and a repeated 11006 requests none.
			if (authCode != authMessage.getAuth_code()) {
				UserNotifier.getInstance().requestUpdate();
			}
			authCode = authMessage.getAuth_code();
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}


	/**
	 * 判断用户验证信息，返回true表示可以进入后续操作
	 * 
	 * @param authMessage
	 * @param context
	 * @return
	 */
	public static boolean checkAuth(AuthMessage authMessage, Context context) {
		// Stays false when the message is null or any step throws, so callers go on only on a
		// clean pass.
		boolean ret = false;
		try {
			// Stored first, as in handleAuthJson, regardless of the outcome.
			MasterApplication.setAuthMessage(authMessage, context);
			// The same three codes as handleAuthJson block the caller and show the logout dialog;
			// every other code returns true.
			if (authMessage.getAuth_code() == 10001
					|| authMessage.getAuth_code() == 11001
					|| authMessage.getAuth_code() == 10002) {
				// A null server message is replaced by a generic text, and a present message gets
				// a suffix asking the user to log in again.
				if(authMessage.getAuth_message() == null) {
					showLogoutDialog("用户身份验证失败", context);
				} else {
					showLogoutDialog(authMessage.getAuth_message() + ",请重新登录", context);
				}
			} else {
				ret = true;
			}
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
		return ret;
	}

	/**
	 * 显示登出弹窗
	 * 
	 * @param authMessage
	 * @param context
	 */
	public static void showLogoutDialog(String authMessage, final Context context) {

		try {
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			// Not cancelable, so the back key cannot close it; the user must press the single
			// button, which always performs the logout below.
			dialog.setCancelable(false);
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_user);
			window.setBackgroundDrawableResource(R.color.transparent);

			TextView contentTextView = (TextView) window
					.findViewById(R.id.tv_name);
			contentTextView.setText(authMessage);

			TextView knowButton = (TextView) window.findViewById(R.id.tv_know);
			knowButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The push alias is reset with an empty alias and a callback that ignores the
					// result, only while the push service is running.
					if (!JPushInterface.isPushStopped(context))
						JPushInterface.setAlias(context, "", new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
							}
						});

					try {
						NotificationManager manager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// Cancels the notification with id 1111; a failure here is ignored so the
						// logout steps still run.
						manager.cancel(1111);
					}catch (Exception e) {
					}

					// Notifies listeners of the logout first and then clears the stored user, so
					// listeners run while the old user is still stored.
					UserNotifier.getInstance().logout();

					// 重置用户信息到null
					MasterApplication.setUser(null, context);
				}
			});

		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/**
	 * 显示等待弹窗
	 * 
	 * @param loadType
	 *            提示文字
	 */
	public static AlertDialog showLoadingDialog(String loadType, Context context) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The returned dialog stays open until the caller dismisses it. Outside touches are
		// ignored, but the back key can still cancel it.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_loading);
		window.setBackgroundDrawableResource(R.color.transparent);

		TextView content = (TextView) window.findViewById(R.id.tv_know);
		ImageView loadingImageView = (ImageView) window
				.findViewById(R.id.iv_loading);

		content.setText(loadType);
		// Spins the loading image with a linear interpolator, so the rotation speed is even rather
		// than easing in and out.
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.rotation_refresh);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		loadingImageView.startAnimation(operatingAnim);

		return dialog;
	}

	/**
	 * 显示待完善信息弹窗
	 * 
	 * @param authMessage
	 * @param context
	 */
	public static void showAuthFailDialog(final AuthMessage authMessage, final Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_complete_one);
		window.setBackgroundDrawableResource(R.color.transparent);

		TextView tipTextView = (TextView) window.findViewById(R.id.tv_name);

		tipTextView.setText(authMessage.getAuth_message());

		TextView exitButton = (TextView) window.findViewById(R.id.tv_cancle);
		TextView completeButton = (TextView) window.findViewById(R.id.tv_submit);

		// The button that opens CompleteActivity is shown only for auth code 11006; for every
		// other code only the exit button remains.
		if (authMessage.getAuth_code() == 11006) {
			completeButton.setVisibility(View.VISIBLE);
		} else {
			completeButton.setVisibility(View.GONE);
		}

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Starting an activity from a non-Activity context may need
				// FLAG_ACTIVITY_NEW_TASK, and no such flag is added here.
				Intent intent = new Intent(context, CompleteActivity.class);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * 显示拨号提示框
	 * 
	 * @param tel
	 * @param context
	 */

	public static void showCallDialog(final String tel, final Context context) {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.show();
		final Window root = ad.getWindow();

		// Slides up from the bottom with the dialogstyle window animation.
		root.setGravity(Gravity.BOTTOM);
		root.setWindowAnimations(R.style.dialogstyle);
		root.setContentView(R.layout.activity_dialog_tel);

		LinearLayout ll = (LinearLayout) root.findViewById(R.id.ll_root);
		ViewGroup.LayoutParams params = ll.getLayoutParams();
		// Width comes from AppState.screenWidth and height from the root layout's own layout
		// params, so the layout must declare a fixed or wrap height on ll_root.
		root.setLayout(AppState.screenWidth, params.height);
		TextView tv_tel = (TextView) root.findViewById(R.id.tv_tel);
		tv_tel.setText(tel);
		TextView tv_cancle = (TextView) root.findViewById(R.id.tv_cancle);
		TextView tv_ensure = (TextView) root.findViewById(R.id.tv_ensure);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		tv_ensure.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in. If no app can
				// handle it, the error is ignored and the dialog is still dismissed.
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + tel));
					context.startActivity(intent);
				} catch (Exception ex) {

				}
				ad.dismiss();
			}
		});

	}

	/**
	 * 显示应用权限检测不通过提示框
	 * 
	 * @param context
	 */
	public static void showAppSettingsDialog(final Context context) {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.show();
		ad.setCanceledOnTouchOutside(false);
		Window window = ad.getWindow();
		window.setContentView(R.layout.dialog_chat);
		window.setBackgroundDrawableResource(R.color.transparent);

		TextView cancel = (TextView) window.findViewById(R.id.tv_cancle);
		TextView ok = (TextView) window.findViewById(R.id.tv_submit);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
				// Opens the system app-details settings screen for the package named here, where
				// the user can grant permissions by hand.
				Uri packageURI = Uri.parse("package:com.eldara.master");
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * 提示专家下线
	 * 
	 * @param context
	 * @param listener
	 */
	public static void showExpertOutDialog(final Context context,
			final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_expert_out);
		TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancle);
		TextView tvSubmit = (TextView) window.findViewById(R.id.tv_submit);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}

				// The shared boolean state is set to false on every confirm, after the caller's
				// listener has run, and also when no listener is given.
				BooleanNotifier.getInstance().setState(false);
			}
		});
	}

	/**
	 * 专家规范弹框
	 * 
	 * @param context
	 */
	public static void showExpertRoleDialog(Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_expert_role);
		window.setBackgroundDrawableResource(R.color.transparent);
		TextView role_detail = (TextView) window.findViewById(R.id.role_detail);
		// Lets the long rules text scroll inside its fixed-size TextView.
		role_detail.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView ok = (TextView) window.findViewById(R.id.tv_submit);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 专家删除
	 * 
	 * @param context
	 */
	public static void showExpertRemoveDialog(Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		// The whole layout acts as one button, so a tap anywhere closes it, and so does a tap
		// outside.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_expert_romove);
		window.findViewById(R.id.chat_expert_guider_layout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * 退出专家抢单模式提示
	 * 
	 * @param context
	 */
	public static void showExitExpertDialog(Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_exit_expert_tip);
		TextView view = (TextView) window.findViewById(R.id.tv_know_btn);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 显示专家上线对话框
	 * 
	 * @param context
	 *            上下文
	 * 
	 * @return 对话框引用
	 */
	public static AlertDialog showExpertOnlineDialog(Context context) {

		// No buttons are wired; the caller gets the dialog to close it, or the user closes it with
		// back or an outside tap.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_expert_online);
		return dialog;
	}

	/**
	 * 显示通知更多操作下部弹窗
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            按钮回调
	 * @return AlertDialog实例
	 */
	public static AlertDialog showMoreNoticeDialog(Context context,
			final View.OnClickListener listener) {

		// Bottom-sheet pattern shared by the menu dialogs below: gravity BOTTOM, then the window
		// width is set to the full display width so the sheet spans the screen.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		DisplayMetrics metric = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metric);
		p.width = metric.widthPixels;
		window.setAttributes(p);
		window.setContentView(R.layout.dialog_notice_more_operator);
		final TextView cancal_all = (TextView) window
				.findViewById(R.id.cancal_all);
		final TextView read_all = (TextView) window.findViewById(R.id.read_all);
		final TextView cancelBtn = (TextView) window
				.findViewById(R.id.cancel_operator);
		cancal_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The listener is called without a null check, so callers must pass one. It
				// receives the tapped TextView itself, and callers tell the actions apart by that
				// view.
				listener.onClick(cancal_all);
			}
		});
		read_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(read_all);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public static AlertDialog showQuestionMenuDialog(Context context,
                                                     final View.OnClickListener listener, int state) {
// if state == -1 表示不能收藏
// state == 0表示未收藏
// state == 1表示已收藏
// state == -2表示不能举报
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		DisplayMetrics metric = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metric);
		p.width = metric.widthPixels;
		window.setAttributes(p);
		window.setContentView(R.layout.dialog_question_more_operator);
		final TextView inform = (TextView) window
				.findViewById(R.id.question_inform);
		final TextView favorite = (TextView) window
				.findViewById(R.id.question_favorite);
		// Any state other than 0, -1 or -2 (for example 1) falls to the final branch and shows the
		// remove-favorite text. With -2 the favorite button keeps the layout's own text.
		if (state == 0) {
			favorite.setText("收藏");
		} else if (state == -1) {
			favorite.setVisibility(View.GONE);
		} else if (state == -2) {
			inform.setVisibility(View.GONE);
		} else {
			favorite.setText("取消收藏");
		}
		final TextView cancelBtn = (TextView) window
				.findViewById(R.id.cancel_operator);
		inform.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Each action dismisses first and then forwards the tapped view, as in the other
				// bottom menus.
				listener.onClick(inform);
			}
		});
		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(favorite);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 显示收藏详情下部弹窗
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            触发按钮
	 * @return 弹出框对象
	 */
	public static AlertDialog showDeleteMenuDialog(Context context,
                                                   final View.OnClickListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		DisplayMetrics metric = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metric);
		p.width = metric.widthPixels;
		window.setAttributes(p);
		window.setContentView(R.layout.dialog_info_delete_operator);
		final TextView delete = (TextView) window.findViewById(R.id.delete_btn);
		final TextView cancelBtn = (TextView) window
				.findViewById(R.id.cancel_operator);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(delete);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * 下部弹窗，实时扩展选项个数
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            选项数据
	 * @param call
	 *            选项点击事件
	 * @return 弹出框对象
	 */
	public static AlertDialog showOptionsDialog(Context context,
			final List<String> list, final OptionCallback call) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		DisplayMetrics metric = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metric);
		p.width = metric.widthPixels;
		window.setAttributes(p);
		// Rows are built in code instead of a layout, so the sheet grows to as many rows as the
		// list holds; an empty list shows an empty sheet.
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		ll_lp.gravity = Gravity.CENTER;
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(context.getResources().getColor(R.color.line));
		// Each row is inflated from the item layout; the row view, not its inner TextView,
		// receives the click.
		for (int i = 0; i < list.size(); i++) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_item_operator, null);
			TextView btn = (TextView) view.findViewById(R.id.option_btn);
			btn.setText(list.get(i));
			final int index = i;
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes the row's position in the list as the index. The dialog is not
					// dismissed here, and call must be non-null.
					call.onItemClicked(dialog, v, index);

				}
			});
			ll.addView(view);
		}
		// Added after show(), so the rows are appended to the content AlertDialog has already
		// installed.
		window.addContentView(ll, ll_lp);

		return dialog;
	}

	/**
	 * 显示完善信息对话框
	 * 
	 * @param infoList
	 *            文字数组：内容、标题，其后为按钮文字
	 * @param context
	 */
	public static void showCompleteOneDialog(final String[] infoList,
			Context context, final OptionCallback call) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_complete_one);

		TextView tvTitle = (TextView) window.findViewById(R.id.tv_name);

		tvTitle.setText(infoList[1]);

		TextView tvContent = (TextView) window.findViewById(R.id.tip_content);
		TextView tvCancle = (TextView) window.findViewById(R.id.tv_cancle);
		TextView tvSubmit = (TextView) window.findViewById(R.id.tv_submit);

		// Both buttons start hidden; the loop below shows only those that have a text in infoList.
		tvCancle.setVisibility(View.GONE);
		tvSubmit.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(infoList[0])) {
			tvContent.setText(infoList[0]);
		}

		// Callback indices start at 1, so the index passed is always the array position minus one.
		int index = 1;
		List<TextView> list = new ArrayList<TextView>();

		list.add(tvTitle);
		list.add(tvContent);
		list.add(tvCancle);
		list.add(tvSubmit);

		// Array positions from 2 map to the views at the same positions in the list, so
		// infoList[2] labels cancel and infoList[3] labels submit. For example, {content, title,
		// "Later", "Go"} gives "Later" index 1 and "Go" index 2. Arrays longer than 4 run past the
		// four views.
		for (int i = 2; i < infoList.length; i++) {
			final int it = index;
			final TextView tv = list.get(i);
			tv.setVisibility(View.VISIBLE);
			tv.setText(infoList[i]);
			if (call == null) {
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else {
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a callback the dialog stays open; closing it is left to the
						// callback.
						call.onItemClicked(dialog, tv, it);
					}
				});
			}
			index = index + 1;
		}

	}

	/**
	 * 显示接单对话框
	 * 
	 * @param infoList
	 *            文字数组：内容、标题
	 * @param context
	 */
	public static void showReceivingOrderDialog(final String[] infoList,
			Context context, final OptionCallback call) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_complete_receiving_order);

		TextView tvTitle = (TextView) window.findViewById(R.id.tv_name);

		TextView tvContent = (TextView) window.findViewById(R.id.tip_content);
		TextView tvSubmit = (TextView) window.findViewById(R.id.tv_submit);

		// infoList must have at least two entries: [0] is the body and [1] the title.
		tvContent.setText(infoList[0]);
		tvTitle.setText(infoList[1]);

		if (call == null) {
			tvSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			tvSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Always index 0, the only button; the dialog is dismissed only when no
					// callback is given.
					call.onItemClicked(dialog, v, 0);
				}
			});
		}
	}

	/**
	 * 图片带提示对话框
	 * 
	 * @param infoList
	 *            文字数组：内容、标题
	 * @param imageHref
	 *            图片地址
	 * @param context
	 * @param call
	 *            确认按钮回调
	 */
	public static void showImageHintDialog(final String[] infoList,
			final String imageHref, Context context, final OptionCallback call) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		// Images are cached in memory and on disk, so reopening the hint with the same address
		// does not download it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();

		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_with_img_hint);
		// title
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_name);
		// content
		TextView tvContent = (TextView) window.findViewById(R.id.tip_content);

		TextView tvCancel = (TextView) window.findViewById(R.id.tv_no);
		TextView tvConfirm = (TextView) window.findViewById(R.id.tv_confirm);

		ImageView ivHint = (ImageView) window.findViewById(R.id.iv_hint);
		// With an empty or null address the image view keeps whatever its layout shows.
		if (!TextUtils.isEmpty(imageHref)) {
			ImageLoader.getInstance().displayImage(imageHref, ivHint, options);
		}

		tvContent.setText(infoList[0]);
		tvTitle.setText(infoList[1]);

		if (call == null) {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call.onItemClicked(dialog, v, 0);
				}
			});
		}


		// Cancel always just dismisses, whether or not a callback is given.
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 提示对话框
	 * 
	 * @param infoList
	 *            文字数组：内容、标题
	 * @param context
	 * @param call
	 *            确认按钮回调
	 */
	public static void showHintDialog(final String[] infoList, Context context,
			final OptionCallback call) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();

		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_hint);
		// title
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_name);
		// content
		TextView tvContent = (TextView) window.findViewById(R.id.tip_content);

		TextView tvCancel = (TextView) window.findViewById(R.id.tv_no);
		TextView tvConfirm = (TextView) window.findViewById(R.id.tv_confirm);

		ImageView ivHint = (ImageView) window.findViewById(R.id.iv_hint);
		// Same pattern as showImageHintDialog without loading an image: [0] is content, [1] is the
		// title and the confirm index is 0.
		tvContent.setText(infoList[0]);
		tvTitle.setText(infoList[1]);

		if (call == null) {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call.onItemClicked(dialog, v, 0);
				}
			});
		}

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * im提示对话框
	 * 
	 */
	public static void showImHintDialog(Context context) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		// Width and height are set to the full display size, so the hint covers the whole screen.
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metric);
		p.width = metric.widthPixels;
		p.height = metric.heightPixels;
		window.setAttributes(p);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_im_hint);
		TextView tvConfirm = (TextView) window.findViewById(R.id.tv_ok);
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 对话框抢单
	 * 
	 * @param context
	 * @param resId
	 *            图片资源id
	 * @param title
	 * @param content
	 * @param done
	 */
	public static void showRobQuestionDialog(Context context, int resId,
			String title, String content, final DoneCallback done) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_rob_question);

		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.rotation_refresh);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		ImageView ivLoading = (ImageView) window.findViewById(R.id.iv_loading);
		TextView tvTitle = (TextView) window.findViewById(R.id.tv_info);
		TextView tvContent = (TextView) window.findViewById(R.id.tv_describe);
		ivLoading.setImageResource(resId);
		tvTitle.setText(title);
		tvContent.setText(content);
		// The dialog closes itself one second later on the calling thread's Looper, and done fires
		// then, even if an outside tap closed the dialog earlier.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if(done != null){
					done.onDone();
				}
			}
		}, 1000);
	}

	/**
	 * Called once, after the automatic close.
	 */
	public interface DoneCallback {
		public void onDone();
	}

	public static void showFeedbackDialog(final Context context,
			final ReasonSelectListener listener) {

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		final Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setContentView(R.layout.dialog_fb_question);

		TextView submit = (TextView) window.findViewById(R.id.tv_submit);
		RadioButton rb1 = (RadioButton) window.findViewById(R.id.rb_btn1);
		RadioButton rb2 = (RadioButton) window.findViewById(R.id.rb_btn2);
		RadioButton rb3 = (RadioButton) window.findViewById(R.id.rb_btn3);

		final RadioGroup rGroup = (RadioGroup) window
				.findViewById(R.id.rb_select_grop);

		dialog.setCancelable(false);

		// Preselects the text of the group's first child, so submitting without touching any
		// option reports that first reason. The first child must be a RadioButton.
		RadioButton rb = (RadioButton) rGroup.getChildAt(0);
		selectedReason = rb.getText().toString().trim();

		// Each check change replaces the shared reason with the checked button's text.
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedReason = ((RadioButton) window
						.findViewById(checkedId)).getText().toString();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener gets the reason before the dialog is dismissed; with a null
				// listener the button does nothing.
				if (listener != null) {
					listener.onReasonSelected(selectedReason);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Reason of the open feedback dialog, shared through this static field and reset whenever a
	 * new feedback dialog opens.
	 */
	private static String selectedReason = "";

	/**
	 * Receives the chosen reason text when the feedback dialog is submitted.
	 */
	public interface ReasonSelectListener {
		public void onReasonSelected(String reason);
	}

	public static void showCompleteNoDialog(final Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_complete_no);
		window.setBackgroundDrawableResource(R.color.transparent);

		final TextView delete = (TextView) window.findViewById(R.id.tv_know);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 双按钮对话框
	 * 
	 * @param texts
	 *            文字数组（长度为4，内容分别是内容、标题、确认按钮文字、取消按钮文字）
	 * @param context
	 * @param call
	 *            回调 传出当前点击按钮的 TextView 控件（可用于关闭对话框）
	 */
	public static void showCompleteTwoDialog(final String[] texts,
			Context context, final OptionCallback call) {
		try {
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			window.setContentView(R.layout.dialog_complete_two);

			// title
			TextView tvTitle = (TextView) window.findViewById(R.id.tv_name);

			// content
			TextView tvContent = (TextView) window.findViewById(R.id.tip_content);

			// 两个按钮
			TextView tvSubmit = (TextView) window.findViewById(R.id.tv_submit);
			TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancle);

			tvContent.setText(texts[0]);
			tvTitle.setText(texts[1]);

			List<TextView> list = new ArrayList<TextView>();
			list.add(tvCancel);
			list.add(tvSubmit);

			// Button labels are replaced only when exactly four texts are given, [2] for submit
			// and [3] for cancel; any other length keeps the layout's own labels.
			if (texts.length == 4) {
				tvSubmit.setText(texts[2]);
				tvCancel.setText(texts[3]);
			}

			if (call == null) {

				tvSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else {
				// The callback gets index 0 for cancel and 1 for submit, along with the tapped
				// TextView. Without a callback only submit is wired, to dismiss.
				for (int i = 0; i < list.size(); i++) {
					final int index1 = i;
					final TextView tv = list.get(i);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							call.onItemClicked(dialog, tv, index1);
						}
					});
				}
			}

		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	/**
	 * Opens the bottom comment form for a target id: stars choose which tags load, tags and text
	 * are optional, and submit posts them. The views and the callback go into the static fields,
	 * which resultHandler and the tag loader use later, and dismissing clears them all.
	 */
	public static AlertDialog showCommentDialog(final Context context, final LocalUser user,
                                                final String id, final int type,
			final DisplayImageOptions options, SubmitCallback callback) {

		// These statics are overwritten by each call, so opening a second comment dialog redirects
		// results from the first one to the second.
		submitCallback = callback;
		DialogUtils.context = context;
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View localView = LayoutInflater.from(context).inflate(R.layout.dlg_comment, null);
		// As in showEditTextDialog, a view containing an EditText is set before show() so the
		// window allows the soft keyboard.
		dialog.setView(localView);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setWindowAnimations(R.style.dialogstyle);
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metric);
		p.width = metric.widthPixels;
		window.setAttributes(p); // 设置生效
		// Clears the alt-focusable flag directly as well, so the keyboard can open for the comment
		// input even after the content is replaced below.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dlg_comment);

		ratingBar = (AppCompatRatingBar) window.findViewById(R.id.ratingBar);
		// The rating bar's progress drawable must be a LayerDrawable with at least three layers;
		// only the third layer is tinted blue.
		LayerDrawable layerDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
		Drawable drawable = layerDrawable.getDrawable(2);
		drawable.setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);

		CircleImageView avatarIcon = (CircleImageView) window.findViewById(R.id.iv_icon);
		ImageLoader.getInstance().displayImage(user.avatar, avatarIcon, options);
		nextLayout = (LinearLayout) window.findViewById(R.id.ll_comment_next);
		ImageView close = (ImageView) window.findViewById(R.id.iv_dimss);
		TextView name = (TextView) window.findViewById(R.id.tv_name);
		loadingTagsBar = (ProgressBar) window.findViewById(R.id.pb_loadingtags);

		// The score is reset for every new dialog, so a score left from an earlier form cannot be
		// submitted.
		starScore = 0;
		commentInput = (EditText) window.findViewById(R.id.et_comment);
		commentInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentInput.setCursorVisible(true);
			}
		});
		TextView tvComment = (TextView) window
				.findViewById(R.id.tv_button_matchstyle);
		submitButton = (RelativeLayout) window
				.findViewById(R.id.rl_button_submit);
		submitProgress = (ProgressBar) window.findViewById(R.id.pb_submit);
		tvComment.setText("匿名提交");

		final AutoLineLinerLayout tagsLayout = (AutoLineLinerLayout) window
				.findViewById(R.id.ll_tags_container);

		name.setText(user.name);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
                                                float rating, boolean fromUser) {
						// 判断星级
						starScore = (int) rating;

						// The rating is cut to whole stars, so 3.5 stores 3. Every change shows
						// the spinner and sends a new tag request for that star count, and the
						// reply then replaces the tags on screen.
						loadingTagsBar.setVisibility(View.VISIBLE);
						loadCommentTags(context, (int) rating, tagsLayout);
					}
				});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the names of the tags whose selected flag the tag views toggled. With no
				// tags loaded the list is empty, and an empty JSON array is still sent.
				ArrayList<String> processedTags = new ArrayList<String>();
				if (tags != null && tags.size() >= 0) {
					for (int i = 0; i < tags.size(); i++) {
						if (tags.get(i).isSelected()) {
							processedTags.add(tags.get(i).getName());
						}
					}
				}

				submitComment(context, id, type, processedTags);
			}
		});

		// Clears every static reference so late callbacks find context null and skip the views.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// 销毁数据引用
				submitCallback = null;
				tags = null;
				submitProgress = null;
				submitButton = null;
				commentInput = null;
				DialogUtils.context = null;
				nextLayout = null;
				ratingBar = null;
				loadingTagsBar = null;
			}
		});
		return dialog;
	}

	/**
	 * Reads the input and score from the static fields set by showCommentDialog, so it must run
	 * while that dialog is open.
	 */
	private static void submitComment(final Context context, final String id,
                                      int type, ArrayList<String> processedTags) {
		String editable = commentInput.getText().toString().trim();
		// Validation order: stars first, then a logged-in user; either failure only shows a toast
		// and sends nothing.
		if (starScore <= 0) {
			ToastUtils.showToast(context, "请选择评价用户的星级！");
		} else {
			if (TextUtils.isEmpty(editable)) {
				editable = "";
			}
			UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
            if (user == null) {
                ToastUtils.showToast(context, "登录异常，请您重新登录后继续！");
            } else {
                // The button is disabled until resultHandler, or the catch below, re-enables it,
                // which blocks duplicate submits.
                submitProgress.setVisibility(View.VISIBLE);
                submitButton.setEnabled(false);
                CMHttpSender sender = new CMHttpSender(context);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("comment", editable);
                map.put("uid", user.getUid());
                map.put("target_id", id);
                map.put("mechanic_uid", user.getUid());
                // Type 0 sends "question"; every other value sends "p2p_consult".
                if (type == 0) {
                    map.put("type", "question");
                } else {
                    map.put("type", "p2p_consult");
                }
                // The chosen score goes in star5, while star is always sent as 0. For example,
                // four stars gives star5 "4" and star "0".
                map.put("star5", starScore + "");
                map.put("star", 0 + "");

				// Tags are sent as a JSON array of names; for example, two selected tags A and B
				// give the string ["A","B"].
				if (processedTags != null) {
					map.put("tags", new Gson().toJson(processedTags));
				}

				try {
                    sender.postWithTokenOnUI(context,
                            CMRequestType.SEND_COMMENT, map, "YOUR_API_SECRET", new CMJsonCallback() {
                        @Override
                        public void onSuccess(String tag, Object data,
                                              Header[] headers) {
                            // Results are relayed as messages rather than touching the views here,
                            // so the static handler does the UI work and can skip it after a
                            // dismiss.
                            Message message = new Message();
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("tag", tag);
                            bundle.putSerializable("data", (Serializable) data);
                            message.setData(bundle);
                            resultHandler.sendMessage(message);
                        }

                        @Override
                        public void onFail(String tag, int statusCode,
                                           String errorMessage, Header[] headers) {
                            // A failure carries no payload; the handler only restores the button
                            // and spinner.
                            resultHandler.sendEmptyMessage(-1);
                        }
                    });
                } catch (Exception e) {
                    // A request that throws before sending restores the controls right away, since
                    // no message will reach resultHandler.
                    submitProgress.setVisibility(View.GONE);
                    submitButton.setEnabled(true);
                    BcbLogger.debug("", e);
                }
            }
		}
	}

	/**
	 * Fetches the tag choices for a star count and renders them into the given layout on success.
	 */
	private static void loadCommentTags(final Context context, int star, final AutoLineLinerLayout tagsLayout) {

		CMHttpSender sender = new CMHttpSender(context);
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends is_mechanic as "1" and the star count as text.
		map.put("is_mechanic", "1");
		map.put("stars", star + "");
		try {
			sender.getWithTokenOnUI(context, CMRequestType.GET_COMMENT_TAG,
				map, "YOUR_API_SECRET", new CMJsonCallback() {

				@Override
				public void onSuccess(String tag, Object data,
						Header[] headers) {

					// The spinner is hidden on every reply; the tag section appears only when the
					// entity has code 0.
					loadingTagsBar.setVisibility(View.GONE);
					if (data != null) {
						CommentTagsBean bean = (CommentTagsBean) data;
						if (bean.getCode() == 0) {
							nextLayout.setVisibility(View.VISIBLE);
							// 显示数据到tag上
							renderTags(context, bean, tagsLayout);
						}
					}
				}

				@Override
				public void onFail(String tag, int statusCode,
						String errorMessage, Header[] headers) {
					loadingTagsBar.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			BcbLogger.debug("", e);
		}
	}

	private static void renderTags(final Context context, CommentTagsBean bean,
                                   AutoLineLinerLayout tagsLayout) {

		// The shared list is replaced before the size check. With a null or empty result the old
		// tag views stay on screen, while submit reads the new list and sends no tags.
		tags = bean.getResult().getTags();
		if (tags != null && tags.size() > 0) {

			Iterator<CommentTagsBean.CommentTag> iterator = tags.iterator();

			// Old tag views are removed only when new tags exist, so repeated star changes do not
			// pile up tags.
			tagsLayout.removeAllViews();

			while (iterator.hasNext()) {
				final CommentTagsBean.CommentTag tag = iterator.next();
				LayoutInflater inflater = LayoutInflater.from(context);
				final View tagView = inflater.inflate(R.layout.item_textview, null);
				final TextView tv = (TextView) tagView.findViewById(R.id.tv_item);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				tv.setLayoutParams(params);
				tv.setText(tag.getName());

				// Initial look follows the server's selected flag: blue outline when selected,
				// grey background when not.
				if (tag.isSelected()) {
					tagView.setBackgroundResource(R.drawable.shape_comment_tag_hollow_bg1);
					tv.setTextColor(context.getResources()
							.getColor(R.color.blue));
				} else {
					tagView.setBackgroundResource(R.drawable.shape_comment_tag_bg2);
					tv.setTextColor(context.getResources()
							.getColor(R.color.tv6));
				}

				tagView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each click flips both the look and the bean's selected flag, which is
						// what submit reads.
						if (tag.isSelected()) {
							tagView.setBackgroundResource(R.drawable.shape_comment_tag_bg2);
							tv.setTextColor(context.getResources().getColor(R.color.tv6));
							tag.setSelected(false);
						} else {
							tagView.setBackgroundResource(R.drawable.shape_comment_tag_hollow_bg1);
							tv.setTextColor(context.getResources().getColor(R.color.blue));
							tag.setSelected(true);
						}
					}
				});

				tagsLayout.addView(tagView);
			}
		}
	}

	/**
	 * @param info
	 *            需要显示的金钱列表
	 */
	public static AlertDialog showRewardDialog(final Context context, List<String> info,
                                               final RewardCallback callback, final int type) {
		// Reset on each open so an amount left from a previous reward dialog cannot be paid.
		selectedReward = 0;
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		final Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		WindowManager m = window.getWindowManager();
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		DisplayMetrics metric = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(metric);
		p.width = metric.widthPixels;
		window.setAttributes(p);
		// The content is set before the empty-list check just below, so a null or empty list
		// returns a shown dialog whose buttons have no listeners.
		window.setContentView(R.layout.dlg_reward_new);

		// 判空数值列表
		if (info == null || info.size() < 1)
			return dialog;

		// 显示操作按钮
		final TextView toPay = (TextView) window.findViewById(R.id.tv_to_pay);
        final TextView rewardTip = (TextView) window.findViewById(R.id.tv_reward_tip);
		final TextView balanceTip = (TextView) window.findViewById(R.id.tv_balance_num_tip);
		final TextView rewardNumTip = (TextView) window.findViewById(R.id.tv_reward_num_tip);

        TagListView rewardInterval = (TagListView) window
                .findViewById(R.id.tlv_reward_operate);

		// Type 1 labels the dialog for money; every other type labels it for points.
		if (type == 1) {
			rewardTip.setText("选择悬赏金额");
			balanceTip.setText("当前余额");
			rewardNumTip.setText("悬赏金额");

		}
		else {
			rewardTip.setText("选择积分");
			balanceTip.setText("当前积分");
			rewardNumTip.setText("支付积分");
		}

		// 显示悬赏金额数值
		final TextView rewardNum = (TextView) window.findViewById(R.id.tv_reward_num);

		// 显示当前用户余额
		TextView balanceNum = (TextView) window.findViewById(R.id.tv_balance_num);
		float balanceNumFlot = 0;
		int point = 0;


		if (type == 1) {
			// 显示当前余额
			try {
				// Balance comes from the stored user. If there is no user or the read fails, it
				// stays 0 and shows as ￥0.0.
				balanceNumFlot = (float) (MasterApplication.getUser(context).getBalance() / 1.0);
			} catch (Exception ex) {
			}
			balanceNum.setText("￥" + balanceNumFlot);

		}
		else {
			try {
				point = MasterApplication.getUser(context).getPoint();
			} catch (Exception ex) {
			}
			balanceNum.setText("" + point);

		}

		List<TextRange> target = new ArrayList<TextRange>();
		// Builds one tag per value. setStartIndex is given a color value here, and selected marks
		// whether the value can be chosen.
		for (int i = 0; i < info.size(); i++) {
			float rewardValue = 0;
			TextRange textRange = new TextRange();
			try {
				// A value that does not parse is logged and compared as 0, so it counts as
				// affordable.
				rewardValue = Float.parseFloat(info.get(i));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// First pass against the money balance; both branches below overwrite this result.
			if (rewardValue > balanceNumFlot) {
				textRange.setStartIndex(context.getResources().getColor(R.color.tv9));
				textRange.setSelected(false);
			} else {
				textRange.setSelected(true);
				textRange.setStartIndex(context.getResources().getColor(R.color.tv3));
			}
			// Money values are always selectable and prefixed with the currency label. Points are
			// checked against the user's points instead; for example, 50 points makes "10"
			// selectable and "100" greyed out.
			if (type == 1) {
				textRange.setSelected(true);
				textRange.setStartIndex(context.getResources().getColor(R.color.tv3));
				textRange.setLabel(context.getResources().getString(R.string.money_symbol));

			} else {
				if (rewardValue > point) {
					textRange.setStartIndex(context.getResources().getColor(R.color.tv9));
					textRange.setSelected(false);
				} else {
					textRange.setSelected(true);
					textRange.setStartIndex(context.getResources().getColor(R.color.tv3));

				}
				textRange.setLabel("");
			}
			textRange.setDescription(info.get(i));
			target.add(textRange);
		}
		// The description keeps the original string, which the selection listener parses back into
		// a number.
		rewardInterval.setTags(target);
		rewardInterval.setOnTagSelectedListener(new TagListView.OnTagSelectedListener() {
			@Override
			public void onTagSelected(TagView tag, TextRange range) {
				tag.setSelected(true);
				String ret = range.getDescription();
				rewardNum.setText(ret);
                // The selected description is parsed into selectedReward and shown as the amount
                // to pay.
                selectedReward = Float.parseFloat(ret);
			}
		});
		// 去支付点击事件
		toPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断金额
                if (selectedReward == 0) {
					// Nothing picked, or a pick of 0, only shows a toast and keeps the dialog
					// open.
					ToastUtils.showToast(context, "请正确选择后点击支付");
                } else if (callback != null) {
                    // The amount is reset after the callback so a second tap does not pay again
                    // without a new selection.
                    callback.onRewardSelected(dialog, selectedReward);
					selectedReward = 0;
				} else
					dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Called on the UI thread on every timer tick once the elapsed time passes the limit, until
	 * the dialog is dismissed.
	 */
	public interface TickCallback {
		public void onTick(AlertDialog dialog);
	}

	// 将 countdownSeconds 显示到 msg.obj 所指的 TextView 上
	public static Handler countdownHandler = new Handler() {
		// msg.obj must be a TextView; the number shown is read from countdownSeconds when the
		// message is handled, not when it is sent.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				((TextView) msg.obj).setText(countdownSeconds + "s");
			}
		}
	};
	/**
	 * Timer counters shared by the countdown dialog. tickCount counts seconds within the current
	 * minute, second is derived from it and minute counts full minutes; dismissing resets all
	 * three.
	 */
	private static int tickCount = 0;
	private static int second = 0;
	private static int minute = 0;

	/**
	 * 录音计时设置
	 * 
	 * @param context
	 * @param limitSeconds
	 * @return
	 */
	public static AlertDialog showCountdownDialog(final Context context,
                                                  final int limitSeconds, final TickCallback callback) {
		// 回调控制录音结束
		final AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.voiceTheme).create();
		// Uses the voiceTheme style; back can cancel it, and outside touches cannot.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);

		Window window = dialog.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		WindowManager.LayoutParams lParams = window.getAttributes();
		// The window is drawn at 90% opacity.
		lParams.alpha = 0.9f;
		window.setAttributes(lParams);
		window.setContentView(R.layout.dialog_timing);

		final TextView timeView = (TextView) window.findViewById(R.id.tv_time);
		// Ticks first one second after opening and then every second. context must be an Activity,
		// since each tick is handed to runOnUiThread through a cast.
		final Timer timer = new Timer();
		// Fires on the Timer thread each second. The counters advance and the text is drawn on
		// the UI thread.
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
							// Examples: tick 5 shows "00 : 05", tick 42 shows "00 : 42", and tick
							// 60 raises minute to 1, sets second to 0, shows "01 : 00" and
							// restarts tickCount at 0. The next tick shows "01 : 01".
							tickCount++;
							second = tickCount % 60;

							// Up to nine seconds the seconds get a leading zero; from 10 to 59
							// they are shown as they are. Minutes below 10 get a leading zero as
							// well.
							if (tickCount <= 9) {
								if (minute < 10) {
									timeView.setText("0" + minute + " : 0"
											+ second);

								} else {
									timeView.setText(minute + " : 0" + second);
								}
								// Elapsed seconds are minute * 60 + second. With a limit of 30 the
								// callback first fires at 31 and then on each later tick.
								if (minute * 60 + second > limitSeconds) {
									if (callback != null) {
										callback.onTick(dialog);
									}
								}

							} else if (tickCount <= 59) {

								if (minute < 10) {
									timeView.setText("0" + minute + " : "
											+ second);
								} else {
									timeView.setText(minute + " : " + second);
								}
								if (minute * 60 + second > limitSeconds) {
									if (callback != null) {
										callback.onTick(dialog);
									}
								}
							} else if (tickCount >= 60) {
								// At the 60th tick the minute rolls over, and tickCount is reset
								// afterwards so the next tick starts the new minute at 1.
								minute++;
								if (minute < 10) {
									timeView.setText("0" + minute + " : 0"
											+ second);
								} else {
									timeView.setText(minute + " : 0" + second);
								}
								if (minute * 60 + second > limitSeconds) {
									if (callback != null) {
										callback.onTick(dialog);
									}
								}
								tickCount = 0;
							} else if (callback != null) {
								callback.onTick(dialog);
							}
					}
				});
			}
		};
		// Scheduled after the views are found so the first tick always has timeView ready.
		timer.schedule(task, 1000, 1000);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Resets the shared counters and stops the timer so the next countdown dialog
				// starts from zero.
				second = 0;
				tickCount = 0;
				minute = 0;
				task.cancel();
				timer.cancel();
			}
		});
		return dialog;
	}

	/**
	 * Shown by countdownHandler with an "s" suffix each time it handles a message; change it
	 * before sending to alter the number shown.
	 */
	public static int countdownSeconds = 5;
	public static boolean pendingFlag = false;
}
