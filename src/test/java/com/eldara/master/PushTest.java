/*
 * Drives the app's push receiver under Robolectric and checks which screen starts or which
 * broadcast is sent for each payload. Each test first runs login, which resets static screen
 * flags, reseeds the backend with mechanic 1001 and stores that user. The helpers choose which
 * task the ActivityManager reports on top, because the tests expect tapped pushes to be routed
 * differently when the app is in the background and when it is in the foreground. They then send
 * the push SDK's intent, idle the main looper, and read started activities or sent broadcasts back
 * from the shadow application. next and nextOf consume started intents one at a time, in the order
 * they were started.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eldara.master.model.PushBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.fragment.InstallOrderFragment;
import com.eldara.master.ui.InstallDetailActivity;
import com.eldara.master.ui.NoticeDetialActivity;
import com.eldara.master.ui.NoticeActivity;
import com.eldara.master.ui.NoticeDialogActivity;
import com.eldara.master.ui.PushQuestionDialogActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.QuestionNewActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Pushes as the host delivers them to MasterPushReceiver: a tapped notification, a received one, a custom message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application of the current test, set in login; every static helper below reaches the
     * shadow application and the system services through it, so login must run before any of them.
     */
    static Application app;

    /**
     * Runs before each test, so every test starts with mechanic 1001 logged in.
     */
    @Before
    public void mechanicIsLoggedIn() {
        // The seed's only user has the same uid, auth_code and token that login stores through
        // setUser, so the backend and the app agree on who is logged in.
        login("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"token\":\"t-1001\"}]}");
    }

    /** A fresh app process: the statics earlier tests' screens left set (an open chat, notice or order list) are cleared. */
    static void login(String seed) {
        ChatActivity.isChatting = false;
        NoticeDetialActivity.current = null;
        InstallOrderFragment.sForeground = false;
        Backend.start(seed);
        app = RuntimeEnvironment.getApplication();
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"1001\",\"auth_code\":11000,\"token\":\"t-1001\"}", UserBean.class), app);
        // AppState fields are static, so without this reset a question popup left by an earlier
        // test would carry over into this one.
        AppState.pushQuestionDialog = null;
    }

    /** The screen on top of the device: another app's (background) or one of this app's (foreground). */
    static void onTop(String packageName, Class<?> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, screen.getName());
        // The shadow ActivityManager now reports exactly one task, so any code reading the running
        // tasks sees screen as the top activity; the package name is what separates this app from
        // others.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static void inBackground() {
        // Any package other than the app's own makes the app look backgrounded; the class name
        // here does not matter.
        onTop("com.android.launcher", Object.class);
    }

    /** The app is started and open on its home screen. */
    static QuestionActivity inForeground() {
        onTop(app.getPackageName(), QuestionActivity.class);
        // The start screen runs first, as on a cold launch, and the intent it queues is then fed
        // to the home screen, so the home screen is built from the intent the app actually
        // started.
        Robolectric.buildActivity(AppStartActivity.class).setup();
        QuestionActivity home = Robolectric.buildActivity(QuestionActivity.class, next()).setup().get();
        // Clears the queue so that next in a test sees only the activities started by the push
        // under test.
        shadowOf(app).clearNextStartedActivities();
        return home;
    }

    static void push(String action, String extra, String alert) {
        // The payload JSON travels in the push SDK's extra key; action completes the SDK's intent
        // prefix, so "NOTIFICATION_OPENED" gives the tapped-notification action.
        Intent intent = new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android.EXTRA", extra);
        // Only received notifications carry alert text; a null alert leaves the extra out entirely
        // rather than setting it to null.
        if (alert != null) {
            intent.putExtra("cn.jpush.android.ALERT", alert);
        }
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver and the work it queues before the assertions
        // read the queues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next() {
        // Pops the oldest started intent, or returns null once none are left, so repeated calls
        // walk through the starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    static Intent nextOf(Class<?> screen) {
        Intent intent = next();
        // Fails with the two class names when the next start is another screen; a null intent
        // fails with a NullPointerException instead.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from newest to oldest, so the latest broadcast wins when an action was sent more
        // than once; the method returns null when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void tappedNotificationRestartsTheAppOrOpensTheChat() {
        // With another app on top, a tapped question push restarts the app through
        // AppStartActivity instead of opening the popup directly.
        inBackground();
        push("NOTIFICATION_OPENED", "{\"type\":60,\"qid\":\"q60\"}", null);
        Intent start = nextOf(AppStartActivity.class);
        assertEquals("q60", start.getStringExtra("qid"));
        // Masks off all other flags, so only the two task flags are compared, and both must be
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Replaying the start intent passes qid on to the home screen's intent, which then opens
        // the popup.
        Robolectric.buildActivity(AppStartActivity.class, start).setup();
        // The home screen opens first, then the question popup as a tap in the app opens it.
        Robolectric.buildActivity(QuestionActivity.class, nextOf(QuestionActivity.class)).setup();
        assertEquals("q60", nextOf(PushQuestionDialogActivity.class).getStringExtra("qid"));

        // A type 7 tap goes straight to the chat even with the launcher still reported on top; the
        // payload fills AppState.questionAnswer, with the answer side set to the logged-in
        // mechanic 1001.
        push("NOTIFICATION_OPENED", "{\"type\":7,\"question_id\":\"q9\",\"question_uid\":\"2001\",\"sender_uid\":\"2001\",\"content\":\"刹车异响\"}", null);
        Intent chat = nextOf(ChatActivity.class);
        assertTrue(chat.getBooleanExtra("awake", false));
        assertEquals("q9", AppState.questionAnswer.getQuestionBean().getQuestion_id());
        assertEquals("1001", AppState.questionAnswer.getAnswerBean().getUid());
    }

    @Test
    public void tappedNotificationInTheAppOpensTheScreenOfItsType() {
        // With the app on top, each tap is routed by its payload type, and every push here is
        // followed by popping exactly the screens it started.
        inForeground();
        push("NOTIFICATION_OPENED", "{\"type\":201,\"subscribe_id\":\"s1\"}", null);
        Intent order = nextOf(InstallDetailActivity.class);
        assertEquals("s1", order.getStringExtra("id"));
        // The order screen receives the extra type "3" even though the payload carries only type
        // 201 and subscribe_id.
        assertEquals("3", order.getStringExtra("type"));
        // A type 1 payload reaches the same order detail screen, using target_id as the id.
        push("NOTIFICATION_OPENED", "{\"type\":1,\"command\":\"giveup\",\"target_id\":\"t1\"}", null);
        assertEquals("t1", nextOf(InstallDetailActivity.class).getStringExtra("id"));
        push("NOTIFICATION_OPENED", "{\"type\":16}", null);
        // Type 16 opens the question list on its second tab, item index 1.
        assertEquals(1, nextOf(QuestionNewActivity.class).getIntExtra("item", 0));
        push("NOTIFICATION_OPENED", "{\"type\":60,\"qid\":\"q60\"}", null);
        assertEquals("q60", nextOf(PushQuestionDialogActivity.class).getStringExtra("qid"));
        push("NOTIFICATION_OPENED", "{\"type\":5,\"msg_id\":\"m1\"}", null);
        // Type 5 both broadcasts redirectTo 333 to the home screen and starts two screens, the
        // notice list and then the home screen, which are popped in that order below.
        assertEquals(333, broadcast("QuestionActivity").getIntExtra("redirectTo", 0));
        nextOf(NoticeActivity.class);
        nextOf(QuestionActivity.class);
    }

    @Test
    public void receivedNotificationPopsUpOrRefreshes() throws Exception {
        // In the foreground, received (untapped) notifications become popups or refresh broadcasts
        // instead of opening the screen of their type.
        inForeground();
        push("NOTIFICATION_RECEIVED", "{\"type\":5,\"msg_id\":\"m1\"}", "您的认证已通过");
        PushBean bean = (PushBean) nextOf(NoticeDialogActivity.class).getSerializableExtra("pushBean");
        // The alert text becomes the popup bean's name.
        assertEquals("您的认证已通过", bean.getName());

        push("NOTIFICATION_RECEIVED", "{\"type\":60,\"qid\":\"q60\"}", "新问题");
        // This popup starts asynchronously, so the test waits until some start is queued before
        // popping it.
        Backend.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("q60", nextOf(PushQuestionDialogActivity.class).getStringExtra("qid"));

        push("NOTIFICATION_RECEIVED", "{\"type\":4,\"sparkle\":1}", "悬赏");
        // A type 4 push with sparkle 1 only broadcasts with showAnimation set; the null check
        // confirms it starts no screen.
        assertTrue(broadcast("UserRewardQuestion").getBooleanExtra("showAnimation", false));
        assertNull(next());

        push("NOTIFICATION_RECEIVED", "{\"type\":202}", "订单已被抢");
        // Type 202 only has to reach the order list as a broadcast; its extras are not checked.
        assertTrue(broadcast("InstallOrderFragment") != null);
    }

    @Test
    public void switchesMutePopups() {
        inForeground();
        // Both switches are restored in finally blocks because AppState is static, and a failed
        // assertion would otherwise leave popups muted for later tests.
        AppState.pushPopupEnabled = false;
        try {
            push("NOTIFICATION_RECEIVED", "{\"type\":5,\"msg_id\":\"m1\"}", "通知");
            assertNull(next());
        } finally {
            AppState.pushPopupEnabled = true;
        }
        // In the background a question push is muted only by questionPushEnabled; with that switch
        // back on, the next push opens its popup.
        inBackground();
        AppState.questionPushEnabled = false;
        try {
            push("NOTIFICATION_RECEIVED", "{\"type\":60,\"qid\":\"q60\"}", "新问题");
            assertNull(next());
        } finally {
            AppState.questionPushEnabled = true;
        }
        push("NOTIFICATION_RECEIVED", "{\"type\":60,\"qid\":\"q61\"}", "新问题");
        Intent offer = nextOf(PushQuestionDialogActivity.class);
        assertEquals("q61", offer.getStringExtra("qid"));
        // The default of -1 makes sure the status extra is really present and equal to 0.
        assertEquals(0, offer.getIntExtra("status", -1));
    }

    @Test
    public void customMessageRefreshesOrdersOnlyInTheApp() {
        // Custom messages refresh the order list only when the app's own package is on top; in the
        // background nothing is broadcast.
        inBackground();
        push("MESSAGE_RECEIVED", "{\"type\":201}", null);
        assertNull(broadcast("InstallOrderFragment"));
        onTop(app.getPackageName(), QuestionActivity.class);
        // In the foreground a new_order command triggers the refresh even with no type field.
        push("MESSAGE_RECEIVED", "{\"command\":\"new_order\"}", null);
        assertTrue(broadcast("InstallOrderFragment") != null);
    }

    @Test
    public void customMessageWhileTheAppHasNoTaskRefreshesNothing() {
        // An empty task list, not just another app's task, must also produce no refresh.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        push("MESSAGE_RECEIVED", "{\"type\":201}", null);
        assertNull(broadcast("InstallOrderFragment"));
    }
}
