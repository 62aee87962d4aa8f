/*
 * Turns a link string into in-app navigation when a view is clicked. Web URLs open in one of two
 * web view activities, and app route strings matched against AppRoute values start specific
 * screens, log analytics events or show a cache-clearing dialog. The constructor stores the link,
 * context and optional type, and onClick reads them. The web check and the verification-index
 * check each run on their own, then a single else-if chain runs where the first matching route
 * wins. A string that matches nothing does nothing.
 */
package com.eldara.master.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.Set;

import com.eldara.master.MasterApplication;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.ui.BugCoupleBackActivity;
import com.eldara.master.ui.CarCaseActivity;
import com.eldara.master.ui.ChatCommonActivity;
import com.eldara.master.ui.CompleteActivity;
import com.eldara.master.ui.ContactServiceActivity;
import com.eldara.master.ui.FoundWebViewActivity;
import com.eldara.master.ui.InviteFriendActivity;
import com.eldara.master.ui.MasterPage;
import com.eldara.master.ui.MineOrderNewActivity;
import com.eldara.master.ui.NotificationSettingActivity;
import com.eldara.master.ui.OrderApplyActivity;
import com.eldara.master.ui.QuestionHistoryList;
import com.eldara.master.ui.QuestionListActivity;
import com.eldara.master.ui.RechargeActivity;
import com.eldara.master.ui.SysSettingActivity;
import com.eldara.master.ui.UserBankActivity;
import com.eldara.master.ui.UserBasicActivity;
import com.eldara.master.ui.UserFavoriteActivity;
import com.eldara.master.ui.WebViewActivity;
import com.eldara.master.utils.CacheUtils;
import com.eldara.master.statistics.StatisticsManager;
import com.eldara.newmaster.AppRoute;
import com.eldara.newmaster.rnActivity.FollowMechanicActivity;
import com.eldara.newmaster.rnActivity.MasterHuZhuActivity;
import com.umeng.analytics.MobclickAgent;

public class LinkClickListener implements View.OnClickListener {
    private String url;
    private Context context;
    /**
     * The value -1 means no "type" extra is sent; only the three-argument constructor changes it.
     */
    private int type = -1;

    public LinkClickListener(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    public LinkClickListener(Context context, String url, int type) {
        this.url = url;
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Every exception is caught and logged, so a failed start, bad cast or null context makes
        // the click do nothing.
        try {
            // A null or empty link ends the click with no action and no log entry.
            if (!TextUtils.isEmpty(url)) {
                // This check is not part of the route chain below, so after a web page is started
                // the same URL is still compared against every route.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Uri uri = Uri.parse(url);
                    // URLs with query parameters open in FoundWebViewActivity
                    Set<String> names = uri.getQueryParameterNames();
                    Class<?> cls = names.size() > 0 ? FoundWebViewActivity.class : WebViewActivity.class;
                    Intent intent = new Intent(context, cls);
                    if (type != -1) {
                        intent.putExtra("type", type);
                    }
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
                // This is a standalone if, so a match starts CompleteActivity and the else-if
                // chain below is still evaluated.
                if (AppRoute.VERIFY_INDEX.getUrl().equals(url)) {
                    Intent i = new Intent(context, CompleteActivity.class);
                    context.startActivity(i);
                }
                // From here on the routes are compared by exact string equality in order, and only
                // the first match acts.
                if (AppRoute.ACCOUNT_LOG.getUrl().equals(url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // These routes open a fixed server page rather than the clicked link.
                    intent.putExtra("url", "http://api.service.example/api6.1/mechanic/accountdetail");
                    context.startActivity(intent);
                } else if (AppRoute.FAVORITE_MINE.getUrl().equals(url)) {
                    MobclickAgent.onEvent(context, "WDSC");
                    Intent intent = new Intent(context, UserFavoriteActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.VERIFY_INTRO.getUrl().equals(url)) {
                    // no action for this route
                } else if (AppRoute.LEVEL_INTRO.getUrl().equals(url)) {
                    // This is the only branch that checks for a null context. In the other
                    // branches a null context fails when the Intent is built or started, and the
                    // failure ends in the catch below.
                    if (context != null) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://api.service.example/api6.1/web/mechaniclevel");
                        context.startActivity(intent);
                    }
                } else if (AppRoute.ANSWER_README.getUrl().equals(url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "http://api.service.example/api6.1/web/mechanicmust/");
                    context.startActivity(intent);
                } else if (AppRoute.INVITE_FRIENDS.getUrl().equals(url)) {
                    MobclickAgent.onEvent(context, "Mine_Invite");
                    MobclickAgent.onEvent( context,  "WDYQHY" );
                    Intent intent = new Intent(context, InviteFriendActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.CONTACT_US.getUrl().equals(url)) {
                    // The cast requires the context to be an Activity. With an application or
                    // service context it throws, and the click is only logged.
                    ContactServiceActivity.Companion.start((Activity)context);
                } else if (AppRoute.SETTINGS.getUrl().equals(url)) {
                    Intent intent = new Intent(context, SysSettingActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.ABOUT_US.getUrl().equals(url)) {
                    MobclickAgent.onEvent( context, "Mine_aboutUsPV");
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "http://api.service.example/api6.1/web/about/");
                    context.startActivity(intent);
                } else if (AppRoute.MINE_USERICON.getUrl().equals(url)) {
                    // Nothing opens when there is no current user or the user has no uid.
                    if (MasterApplication.getUser(context) != null) {
                        String uid = MasterApplication.getUser(context).getUid();
                        if (uid != null) {
                            Intent intent = new Intent(context, MasterPage.class);
                            intent.putExtra("master_id", uid);
                            context.startActivity(intent);
                        }
                    }
                } else if (AppRoute.MINE_BASEINFO.getUrl().equals(url)) {
                    MobclickAgent.onEvent( context, "Mine_SettingPV");
                    Intent intent = new Intent(context, UserBasicActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.MINE_QUESTION.getUrl().equals(url)) {
                    Intent intent = new Intent(context, MasterHuZhuActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.MINE_ANSWERS.getUrl().equals(url)) {
                    MobclickAgent.onEvent( context, "Mine_historyPV");
                    Intent intent = new Intent(context, QuestionHistoryList.class);
                    context.startActivity(intent);
                } else if (AppRoute.MINE_BEANACCEPT.getUrl().equals(url)) {
                    MobclickAgent.onEvent( context, "Mine_historyPV" );
                    Intent  intent = new Intent(context, QuestionListActivity.class);
                    // The flag is sent as the String "1", not as an int.
                    intent.putExtra("mbflag", String.valueOf(1));
                    context.startActivity(intent);
                } else if (AppRoute.MINE_MONEY.getUrl().equals(url)) {
                    MobclickAgent.onEvent( context, "Mine_CashClick");
                    Intent intent = new Intent(context, UserBankActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.ORDER_MINE.getUrl().equals(url)) {
                    // This route is counted through StatisticsManager rather than MobclickAgent.
                    StatisticsManager.getInstance().logEvent("master-order");
                    Intent intent = new Intent(context, MineOrderNewActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.MECHANIC_FOLLOWING.getUrl().equals(url)) {
                    Intent intent = new Intent(context, FollowMechanicActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.FEEDBACK_BUG.getUrl().equals(url)) {
                    Intent intent = new Intent(context, BugCoupleBackActivity.class);
                    context.startActivity(intent);
                }
                else if (AppRoute.BRANDS_CASE.getUrl().equals(url)) {
                    Intent intent = new Intent(context, CarCaseActivity.class);
                    context.startActivity(intent);
                    // The event is logged after the start call, so if startActivity throws, the
                    // event is not recorded.
                    MobclickAgent.onEvent( context, "FXQXAL" );
                } else if (  AppRoute.MASTER_HELP.getUrl().equals(url) ) {

                    MobclickAgent.onEvent( context, "JSHZ");
                    Intent intent = new Intent(context, MasterHuZhuActivity.class);
                    context.startActivity(intent);

                }
                else if ( AppRoute.FOLLOW_CASE.getUrl().equals(url) ) {
                    // no action for this route
                } else if (AppRoute.PUSH_SETTING.getUrl().equals(url)) {
                    Intent intent = new Intent(context, NotificationSettingActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.MECHANIC_SERVICES.getUrl().equals(url)) {
                    Intent intent = new Intent(context, OrderApplyActivity.class);
                    context.startActivity(intent);
                } else if (AppRoute.MECHANIC_BOND.getUrl().equals(url)) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    context.startActivity(intent);
                } else if (url.startsWith(AppRoute.REDIRECT_TO.getUrl())) {
                    String webViewUrl = url.replace("qcdsmaster://redirect/to?url=", "");
                    Intent intent = new Intent(context, FoundWebViewActivity.class);
                    intent.putExtra("url", webViewUrl);
                    context.startActivity(intent);
                } else if (url.startsWith(AppRoute.PHRASE.getUrl())) {
                    Intent intent = new Intent(context, ChatCommonActivity.class);
                    context.startActivity(intent);
                }else if (url.startsWith( AppRoute.CLEAR_CACHE.getUrl()) ) {

                  // The cache is not cleared on the click itself; it is cleared only from the
                  // dialog callback.
                  DialogUtils.showCompleteOneDialog(new String[]{"", "确定清理所有缓存？", "取消", "确定"}, context, new DialogUtils.OptionCallback() {
                      @Override
                      public void onItemClicked(AlertDialog dialog, View v, int index) {
                          // Only a callback index of 2 clears the cache, and the dialog is
                          // dismissed for every index.
                          if (index == 2) {
                              CacheUtils.Companion.clearCache( context );
                          }
                          dialog.dismiss();
                      }
                  });

                }
            }

        } catch (Exception e) {
            // The logged message includes the link, so a failing route can be identified from the
            // log.
            Log.e("LinkClickListener", "Failed to handle link click: " + url, e);
        }
    }
}
