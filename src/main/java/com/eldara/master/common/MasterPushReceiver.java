/*
 * Reacts to the push SDK's broadcasts for a notification being opened, a notification arriving and
 * a pass-through message arriving. The first two parse the JSON extra with Gson into a PushBean
 * kept in AppState.pushBean, and type 60 pushes also into AppState.pushQuestionDialog. openInApp
 * and showQuestionChat read those shared fields afterwards, so the fields must be set before
 * either runs. Routing depends on the bean's numeric type and command and on whether the app's
 * task is in the foreground. In the background an opened push restarts the app or opens the chat;
 * in the foreground it goes straight to the target screen. Arriving pushes refresh lists or show
 * popups or a notice dialog.
 */
package com.eldara.master.common;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eldara.log.BcbLogger;
import com.eldara.master.AppStartActivity;
import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.fragment.InstallOrderFragment;
import com.eldara.master.manager.ShutdownNotifier;
import com.eldara.master.model.AnswerBean;
import com.eldara.master.model.PushBean;
import com.eldara.master.model.PushNewQuestionDialogBean;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.service.UserInfoFetcher;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.InstallDetailActivity;
import com.eldara.master.ui.NoticeDetialActivity;
import com.eldara.master.ui.NoticeDialogActivity;
import com.eldara.master.ui.PushQuestionDialogActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionNewActivity;
import com.eldara.master.utils.TopActivityUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MasterPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            // While a chat is open, opened notifications are ignored entirely, so AppState is left
            // untouched.
            if (ChatActivity.isChatting) {
                return;
            }

            Set<String> keys = bundle.keySet();
            // A notification without the extra payload has nothing to route and is dropped.
            if (keys == null || !keys.contains("cn.jpush.android.EXTRA")) {
                return;
            }

            try {
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                // The shared bean is replaced on every opened notification; a null parse result is
                // stored as well and stops the routing below.
                AppState.pushBean = new Gson().fromJson(extra, PushBean.class);

                if (AppState.pushBean != null) {
                    // Unlike the received branch, this branch keeps an existing question dialog
                    // bean, so one stored earlier, for example by the received branch, is not
                    // reparsed.
                    if (AppState.pushQuestionDialog == null && AppState.pushBean.getType() == 60) {
                        AppState.pushQuestionDialog = new Gson().fromJson(extra, PushNewQuestionDialogBean.class);
                    }

                    // Nothing is opened without a logged-in user.
                    if (MasterApplication.getUser(MasterApplication.getInstance()) != null) {
                        boolean isRunning = isAppInForeground(context);
                        if (!isRunning) {
                            // In the background, types 7 and 15 request a token and open the chat
                            // directly with isRunning false, which marks the intent with awake.
                            // Other types restart the app through AppStartActivity.
                            if (AppState.pushBean.getType() == 7 || AppState.pushBean.getType() == 15) {
                                new UserInfoFetcher(context).requestToken();
                                showQuestionChat(context, isRunning);
                            } else {
                                Intent i = new Intent(context, AppStartActivity.class);
                                i.putExtra("type", AppState.pushBean.getType());
                                // The type is always passed on; the command only when it is
                                // new_order.
                                if ("new_order".equals(AppState.pushBean.getCommand())) {
                                    i.putExtra("command", AppState.pushBean.getCommand());
                                }

                                // If a question dialog bean is present, a type 60 push that fails
                                // any popup check returns before the app is restarted, so the tap
                                // opens nothing. The checks are: a qid must exist, the chat must
                                // not be on top, and popups must be neither suppressed nor
                                // disabled.
                                if (AppState.pushBean.getType() == 60 && AppState.pushQuestionDialog != null) {
                                    if (TextUtils.isEmpty(AppState.pushQuestionDialog.getQid())) {
                                        return;
                                    }

                                    if (TopActivityUtils.isTopActivity(context, ChatActivity.class) || AppState.pushPopupSuppressed || !AppState.pushPopupEnabled || !AppState.questionPushEnabled) {
                                        return;
                                    }

                                    i.putExtra("qid", AppState.pushQuestionDialog.getQid());
                                }
                                // CLEAR_TASK with NEW_TASK drops any existing task, so the app
                                // starts fresh from AppStartActivity.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(i);
                            }
                        } else {
                            // In the foreground the target screen is opened directly.
                            openInApp(context);
                        }

                    }
                }
            } catch (Exception e) {
                // Any failure, such as malformed JSON, is logged and the broadcast ends without
                // opening anything.
                BcbLogger.debug("", e);
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            // Arrivals during a chat are ignored as well.
            if (ChatActivity.isChatting) {
                return;
            }
            Set<String> keys = bundle.keySet();
            if (keys == null || !keys.contains("cn.jpush.android.EXTRA")) {
                return;
            }

            try {
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                PushBean bean = new Gson().fromJson(extra, PushBean.class);
                AppState.pushBean = bean;
                // Here the question dialog bean is always replaced for type 60, unlike in the
                // opened branch.
                if (bean.getType() == 60) {
                    AppState.pushQuestionDialog = new Gson().fromJson(extra, PushNewQuestionDialogBean.class);
                }
                // The alert text is kept so it can become the bean's name when the app is in the
                // foreground.
                String msg = bundle.getString("cn.jpush.android.ALERT");
                boolean isRunning = isAppInForeground(context);

                if (!isRunning) {
                    if (bean.getType() == 7 || bean.getType() == 15) {
                        // 什么都不干，等待用户点击
                    }
                    // In the background only type 60 acts on arrival. It shows the question popup
                    // at once, with status 0, if every popup flag allows it, the qid is present
                    // and the chat is not on top; otherwise nothing is shown until the tap.
                    if (bean.getType() == 60 && AppState.pushQuestionDialog != null) {
                        if (!AppState.pushPopupSuppressed && AppState.pushPopupEnabled && AppState.questionPushEnabled) {
                            if (!TextUtils.isEmpty(AppState.pushQuestionDialog.getQid())) {
                                if (!TopActivityUtils.isTopActivity(context, ChatActivity.class)) {
                                    Intent intent2 = new Intent(context, PushQuestionDialogActivity.class);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent2.putExtra("qid", AppState.pushQuestionDialog.getQid());
                                    intent2.putExtra("status", 0);
                                    context.startActivity(intent2);
                                }
                            }
                        }
                    }
                } else {
                    if (AppState.pushBean != null) {
                        AppState.pushBean.setName(msg);
                        // This runs for every foreground arrival, before any type check.
                        ShutdownNotifier.getInstance().reset();
                        // Types 4, 7, 9, 11, 15 and 16 stop after these side effects and never
                        // reach the notice dialog. Types 7 and 15 call notifyFinish, and type 4
                        // with sparkle 1 broadcasts UserRewardQuestion with showAnimation true.
                        if (bean.getType() == 4 || bean.getType() == 7 || bean.getType() == 15 || bean.getType() == 16 || bean.getType() == 9 || 11 == bean.getType()) {
                            if (bean.getType() == 7 || bean.getType() == 15) {
                                ShutdownNotifier.getInstance().notifyFinish();
                            }
                            if (bean.getType() == 4) {
                                if (bean.getSparkle() == 1) {
                                    Intent i = new Intent();
                                    i.putExtra("showAnimation", true);
                                    i.setAction("UserRewardQuestion");
                                    context.sendBroadcast(i);
                                }
                            }
                            return;
                        }
                        // Types 6 and 8 refresh the user info and then continue, so they can still
                        // end in the notice dialog.
                        if (bean.getType() == 6 || bean.getType() == 8) {
                            new UserInfoFetcher(context).requestUserInfo(true);
                        }
                        if (bean.getType() == 60 && AppState.pushQuestionDialog != null) {
                            // The popup is shown 200 ms later on the main thread, after onReceive
                            // has returned. The flags, the question dialog bean and its qid are
                            // read when the timer fires, so a change made during those 200 ms
                            // still applies.
                            Observable.timer(200L, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aVoid) throws Exception {
                                            if (!AppState.pushPopupSuppressed && AppState.pushPopupEnabled && AppState.questionPushEnabled) {
                                                if (!TextUtils.isEmpty(AppState.pushQuestionDialog.getQid())) {
                                                    if (!TopActivityUtils.isTopActivity(context, ChatActivity.class)) {
                                                        Intent intent = new Intent(context, PushQuestionDialogActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("qid", AppState.pushQuestionDialog.getQid());
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }
                                        }
                                    });
                            // Type 60 ends here whether or not the popup is shown.
                            return;
                        }

                        // Both refresh checks can fire, so type 201 with command new_order, for
                        // example, sends the InstallOrderFragment broadcast twice.
                        if (bean.getType() == 201 || bean.getType() == 202) {
                            Intent intent2 = new Intent();
                            intent2.setAction(InstallOrderFragment.class.getSimpleName());
                            context.sendBroadcast(intent2);
                        }

                        if ("new_order".equals(bean.getCommand()) || "giveup".equals(bean.getCommand())) {
                            Intent intent2 = new Intent();
                            intent2.setAction(InstallOrderFragment.class.getSimpleName());
                            context.sendBroadcast(intent2);
                        }

                        // The remaining checks gate the notice dialog. The chat must not be on
                        // top, popups must be enabled with QuestionActivity in the foreground, and
                        // no notice detail may be open. The notice dialog must also be enabled
                        // with the install order list not in front, and a user must be logged in.
                        if (TopActivityUtils.isTopActivity(context, ChatActivity.class)) {
                            return;
                        }

                        if (!AppState.pushPopupEnabled || !QuestionActivity.isForeground) {
                            return;
                        }

                        if (NoticeDetialActivity.current != null) {
                            return;
                        }


                        if (!AppState.noticeDialogEnabled || InstallOrderFragment.sForeground) {
                            return;
                        }

                        if (MasterApplication.getUser(context) == null) {
                            return;
                        }

                        Intent intent2 = new Intent(context, NoticeDialogActivity.class);
                        // The whole bean goes to the dialog, with its name already set to the
                        // alert text.
                        intent2.putExtra("pushBean", bean);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent2);
                    }
                }
            } catch (Exception e) {
                Log.d("MasterPushReceiver", "onReceive()", e);
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {//透传消息
            // Pass-through messages only refresh the install order list, and only while the app is
            // in the foreground; they never touch AppState.
            if (bundle.containsKey("cn.jpush.android.EXTRA")) {
                try {
                    String extra = bundle.getString("cn.jpush.android.EXTRA");
                    if (!TextUtils.isEmpty(extra)) {
                        PushBean bean = new Gson().fromJson(extra, PushBean.class);
                        if (bean != null) {
                            if (bean.getType() == 201 || bean.getType() == 202) {
                                if (isAppInForeground(context)) {
                                    Intent intent2 = new Intent();
                                    intent2.setAction(InstallOrderFragment.class.getSimpleName());
                                    context.sendBroadcast(intent2);
                                }
                            }

                            if ("new_order".equals(bean.getCommand()) || "giveup".equals(bean.getCommand())) {
                                if (isAppInForeground(context)) {
                                    Intent intent2 = new Intent();
                                    intent2.setAction(InstallOrderFragment.class.getSimpleName());
                                    context.sendBroadcast(intent2);
                                }
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // Only a JSON syntax error is caught here.
                    BcbLogger.debug("", e);
                }
            }
        }
    }

    /**
     * Opens the screen a push tapped in the app leads to, for AppState.pushBean. The home screen
     * calls it too, for a push tapped in the background that restarted the app.
     */
    public void openInApp(Context context) {
        // Requires AppState.pushBean to be set, and checks for no logged-in user. Branches are
        // tried in order, so type 201 wins over any command and opens the detail with the
        // subscribe id and a fixed type "3". Type 202 with command giveup opens
        // InstallDetailActivity with the target id and type "202". Type 202 with no command falls
        // through to the message list.
        if (AppState.pushBean.getType() == 201) {
            Intent intent2 = new Intent(context, InstallDetailActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("id", AppState.pushBean.getSubscribe_id());
            intent2.putExtra("type", "3");
            context.startActivity(intent2);
        } else if ("new_order".equals(AppState.pushBean.getCommand()) || "giveup".equals(AppState.pushBean.getCommand())) {
            Intent intent2 = new Intent(context, InstallDetailActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("id", AppState.pushBean.getTarget_id());
            intent2.putExtra("type", String.valueOf(AppState.pushBean.getType()));
            context.startActivity(intent2);

        } else if (AppState.pushBean.getType() == 7 || AppState.pushBean.getType() == 9 || 11 == AppState.pushBean.getType() || 16 == AppState.pushBean.getType() || 15 == AppState.pushBean.getType()) {
            // Type 16 opens the new-question screen with item 1, types 7 and 15 open the chat as
            // running, and types 9 and 11 open nothing.
            if (AppState.pushBean.getType() == 16) {
                Intent intent2 = new Intent(context, QuestionNewActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("item", 1);
                context.startActivity(intent2);
            } else if (AppState.pushBean.getType() == 7 || 15 == AppState.pushBean.getType()) {
                showQuestionChat(context, true);
            }
        } else if (AppState.pushBean.getType() == 60 && AppState.pushQuestionDialog != null) {
            // These are the same popup checks as on arrival, but no status extra is added.
            if (!AppState.pushPopupSuppressed && AppState.pushPopupEnabled && AppState.questionPushEnabled) {
                if (!TextUtils.isEmpty(AppState.pushQuestionDialog.getQid())) {
                    if (!TopActivityUtils.isTopActivity(context, ChatActivity.class)) {
                        Intent intent2 = new Intent(context, PushQuestionDialogActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("qid", AppState.pushQuestionDialog.getQid());
                        context.startActivity(intent2);
                    }
                }
            }
        } else {
            if (NoticeDetialActivity.current == null) { //如果当前界面不是消息详情页，则调到消息页面
                Intent intent2 = new Intent(context, QuestionActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2);
                Intent pushIntent = new Intent();
                pushIntent.putExtra("redirectTo", 333);
                pushIntent.setAction(QuestionActivity.class.getSimpleName());
                context.sendBroadcast(pushIntent);
            }
        }
    }

    /**
     * 跳转到聊天交流界面
     */
    private void showQuestionChat(Context context, boolean isRunning) {
        try {
            // Builds a question and answer pair from the push fields and stores it in
            // AppState.questionAnswer before ChatActivity is started.
            QuestionBean questionBean = new QuestionBean();
            questionBean.setQuestion_id(AppState.pushBean.getQuestion_id());
            questionBean.setQuestion_content(AppState.pushBean.getContent());
            questionBean.setUid(AppState.pushBean.getQuestion_uid());
            questionBean.setType(AppState.pushBean.getType());
            questionBean.setIs_expert(false);

            AnswerBean answerBea = new AnswerBean();

            AppState.questionAnswer = new QuestionAnswer();
            // When the current user asked the question, the answer side is the push's sender, so
            // both answer uids take the sender uid; otherwise the current user is the answerer.
            if (MasterApplication.getUser(MasterApplication.getInstance()).getUid().equals(AppState.pushBean.getQuestion_uid())) {
                answerBea.setUid(AppState.pushBean.getSender_uid());
                AppState.questionAnswer.setUid(AppState.pushBean.getSender_uid());
            } else {
                AppState.questionAnswer.setUid(MasterApplication.getUser(MasterApplication.getInstance()).getUid());
                answerBea.setUid(MasterApplication.getUser(MasterApplication.getInstance()).getUid());
            }

            AppState.questionAnswer.setQuestionBean(questionBean);
            AppState.questionAnswer.setAnswerBean(answerBea);

            Intent intent = new Intent(context, ChatActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // isOwn and is_master are set only for the asker; a call made while the app is not
            // running adds awake.
            if (MasterApplication.getUser(MasterApplication.getInstance()).getUid().equals(AppState.pushBean.getQuestion_uid())) {
                intent.putExtra("isOwn", true);
                intent.putExtra("is_master", true);
            }

            if (!isRunning) {
                intent.putExtra("awake", true);
            }

            intent.putExtra("is_expert", false);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are printed and nothing opens; one example is having no logged-in user when
            // the call comes from openInApp.
            e.printStackTrace();
        }
    }

    /**
     * 判断应用是否处于前台
     */
    private boolean isAppInForeground(Context context) {

        // The result is true only when the top task's activity is of "com.eldara.master" (no task
        // means background) and, since recent platforms list only the caller's own tasks, the
        // process named "com.eldara.master" also runs with foreground importance.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null
                || !"com.eldara.master".equals(tasks.get(0).topActivity.getPackageName()))
            return false;

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null)
            return false;

        // Only the process named exactly as the package counts, so the app's other processes never
        // make it foreground.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && "com.eldara.master".equals(process.processName)) {
                return true;
            }
        }

        return false;
    }
}
