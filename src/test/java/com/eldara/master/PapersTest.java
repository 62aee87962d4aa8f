/*
 * Drives the mechanic's papers screens end to end under Robolectric. Each test seeds the backend
 * and the stored login, builds a screen, taps its views, then checks toasts, card rows and the
 * user saved in MasterApplication. Photos reach a form through pick, which fakes the gallery pick
 * and the preview confirmation; awaitIdle or Backend.await then waits for the upload to finish.
 * The helpers next, photo and pick are static, and ProfileTest reuses them. The last test drives
 * the WeChat auth entry and WeChatLogin directly and records the listener calls in order.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.pay.WeChatLogin;
import com.eldara.master.ui.CompleteActivity;
import com.eldara.master.ui.ImagePreviewActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.RegionCompleteActivity;
import com.eldara.master.ui.RegisterActivity;
import com.eldara.master.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** ID and qualification papers, qualification images only, WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class PapersTest {

    /**
     * Template for the seeded user: %d takes the auth code and %s takes extra JSON members, so
     * extra must be empty or begin with a comma. For example, login(11006, "") yields
     * {"uid":"3001","phone":"13800000031","user_type":1,"auth_code":11006}.
     */
    static final String USER = "{\"uid\":\"3001\",\"phone\":\"13800000031\",\"user_type\":1,\"auth_code\":%d%s}";

    /** Seeds the backend with one mechanic and logs that mechanic in on the device. */
    static void login(int authCode, String extra) {
        // The same JSON goes to the backend and, once Gson parses it, into the local login, so the
        // server and the device start with the same user.
        String user = String.format(USER, authCode, extra);
        Backend.start("{\"users\":[" + user + "]}");
        MasterApplication.setUser(new Gson().fromJson(user, UserBean.class), RuntimeEnvironment.getApplication());
        // Storage and camera permissions are granted up front, so the photo pickers start their
        // intents rather than asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static Intent next(Activity activity) {
        // Returns the oldest activity intent the screen started and removes it from the queue, or
        // returns null when none is left. Tests must therefore call it in the order the screens
        // are opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    static File photo(String name) throws Exception {
        // Writes an 8 by 6 all-black RGB JPEG into the app cache as a small valid upload,
        // replacing any earlier file of that name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the picker sheet's gallery row, picks the photo, confirms it on the preview screen. */
    static void pick(Activity screen, File photo) {
        // Precondition: the caller has just opened the picker sheet, so that sheet is the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_photo).performClick();
        Intent gallery = next(screen);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Answers the gallery intent as if this file had been chosen. The screen reacts by
        // starting the preview, which is the next intent taken below.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent preview = next(screen);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is built from the exact intent the screen sent, so it sees the same extras.
        Activity confirm = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        confirm.findViewById(R.id.tv_submit).performClick();
        // Confirming finishes the preview, and that finish is what sets the result code read
        // below.
        assertTrue(confirm.isFinishing());
        // Hands the preview's own result code back with no data, which completes the round trip
        // the form is waiting for.
        shadowOf(screen).receiveResult(preview, shadowOf(confirm).getResultCode(), null);
    }

    static List<String> cards(Activity screen, int container) {
        List<String> labels = new ArrayList<>();
        ViewGroup group = screen.findViewById(container);
        // Adds one label per child row in layout order; an empty container gives an empty list.
        for (int i = 0; i < group.getChildCount(); i++) {
            labels.add(((TextView) group.getChildAt(i).findViewById(R.id.tv_card)).getText().toString());
        }
        return labels;
    }

    static void awaitIdle(Activity screen) throws Exception {
        // The screen hides its progress view once an upload or request ends, so this waits for
        // that.
        Backend.await(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void newMechanicSubmitsPapersAndSeesThemUnderReview() throws Exception {
        // Registration ends on RegisterActivity with the new, not yet verified (11006) mechanic logged in.
        login(11006, "");
        RegisterActivity registered = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Tapping complete on the registration screen starts the papers form, which is the next
        // intent taken.
        registered.findViewById(R.id.tv_complete).performClick();
        Intent open = next(registered);
        // The registration screen marks the form as opened from registration.
        assertTrue(open.getBooleanExtra("from", false));
        CompleteActivity form = Robolectric.buildActivity(CompleteActivity.class, open).setup().get();
        // The form opens with a notice dialog, which must be dismissed before its fields are used.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_know).performClick();

        form.<TextView>findViewById(R.id.et_real_name).setText("张三");
        form.<TextView>findViewById(R.id.et_id_num).setText("110101199001010033");
        // Submitting with a name and ID number but no ID photo stops at the first missing item.
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择身份证照片", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.ll_card).performClick();
        // Tapping the ID picker row opens the picker sheet that pick needs.
        pick(form, photo("id.jpg"));
        awaitIdle(form);
        // Once the ID photo is uploaded, its preview row replaces the picker row.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_card).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_card).getVisibility());
        form.findViewById(R.id.tv_submit).performClick();
        // An ID photo alone is not enough: at least one qualification image is required.
        assertEquals("请至少上传一张证件图片", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.ll_add).performClick();
        pick(form, photo("cert.jpg"));
        awaitIdle(form);
        // Cards are labelled by position, starting at 1.
        assertEquals(Arrays.asList("证件1"), cards(form, R.id.ll_authen_card));

        form.findViewById(R.id.tv_submit).performClick();
        // A successful submit finishes the form, opens the home screen and also closes the
        // registration screen that opened the form.
        Backend.await(form::isFinishing);
        assertEquals(QuestionActivity.class.getName(), next(form).getComponent().getClassName());
        assertTrue(registered.isFinishing());
        UserBean saved = MasterApplication.getUser(form);
        // The stored user now carries the review code 11003 that the submit returned.
        assertEquals(11003, saved.getAuth_code());
        assertEquals("张三", saved.getRealname());
        // Uploaded images come back as CDN URLs shaped host/xx/xx/name.jpg, which these patterns
        // match with word characters.
        assertTrue(saved.getId_card_image_small().matches("http://img\\.cdn\\.example/\\w\\w/\\w\\w/\\w+\\.jpg"));
        assertTrue(saved.getQualification_image_small().matches("http://img\\.cdn\\.example/\\w\\w/\\w\\w/\\w+\\.jpg"));

        // Under review (11003) the papers show read-only: no submit, no pickers.
        CompleteActivity review = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        assertEquals("张三", review.<TextView>findViewById(R.id.et_real_name).getText().toString());
        assertFalse(review.findViewById(R.id.et_real_name).isEnabled());
        assertEquals(View.GONE, review.findViewById(R.id.tv_submit).getVisibility());
        assertEquals(View.VISIBLE, review.findViewById(R.id.rl_card).getVisibility());
        assertEquals(Arrays.asList("证件1"), cards(review, R.id.ll_authen_card));
        // The ID photo is fetched back from the upload's CDN address and shown.
        ImageView idPhoto = review.findViewById(R.id.iv_id_card);
        // The image loader sets a RoundedDrawable only once the image is downloaded and shown, so
        // this waits for both.
        Backend.await(() -> idPhoto.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        // The latest dialog is kept and then compared by identity, which proves that neither
        // picker row opened a new sheet.
        Dialog shown = ShadowDialog.getLatestDialog();
        review.findViewById(R.id.ll_add).performClick();
        review.findViewById(R.id.ll_card).performClick();
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedUploadAddsNoCardAndTheFourthCardHidesAdd() throws Exception {
        // Three comma-separated URLs in each qualification field give the form three cards to
        // start with.
        String three = "http://img.cdn.example/a.jpg,http://img.cdn.example/b.jpg,http://img.cdn.example/c.jpg";
        String papers = ",\"qualification_image\":\"" + three + "\",\"qualification_image_small\":\"" + three
                + "\",\"qualification_image_big\":\"" + three + "\"";
        // Here the stored papers come from the local login, not from a request.
        login(11004, papers);
        CompleteActivity form = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        assertEquals(Arrays.asList("证件1", "证件2", "证件3"), cards(form, R.id.ll_authen_card));

        // The upload server has no image bucket: the upload fails and no card is added.
        Backend.start("{\"buckets\":[],\"users\":[" + String.format(USER, 11004, papers) + "]}");
        form.findViewById(R.id.ll_add).performClick();
        pick(form, photo("first.jpg"));
        // The failure is reported only by a toast, so the test waits for that text.
        Backend.await(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, cards(form, R.id.ll_authen_card).size());
        // After a failure the count stays at 3 and the add row stays visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_add).getVisibility());

        // A fresh backend with no bucket override lets the next upload succeed.
        Backend.start("{\"users\":[" + String.format(USER, 11004, papers) + "]}");
        form.findViewById(R.id.ll_add).performClick();
        pick(form, photo("fourth.jpg"));
        awaitIdle(form);
        assertEquals(Arrays.asList("证件1", "证件2", "证件3", "证件4"), cards(form, R.id.ll_authen_card));
        // With four cards the add row is hidden, so four is the most cards this form offers to
        // hold.
        assertEquals(View.GONE, form.findViewById(R.id.ll_add).getVisibility());
    }

    @Test
    public void rejectedMechanicResubmitsTheStoredIdPhoto() throws Exception {
        String id = "http://img.cdn.example/id.jpg", card = "http://img.cdn.example/a.jpg";
        // The stored user already has a name, ID number, ID photo URL and one card, so the submit
        // needs no new pick.
        login(11004, ",\"realname\":\"张三\",\"id_card\":\"110101199001010033\",\"id_card_image\":\"" + id + "\",\"id_card_image_small\":\"" + id
                + "\",\"qualification_image\":\"" + card + "\",\"qualification_image_small\":\"" + card + "\",\"qualification_image_big\":\"" + card + "\"");
        CompleteActivity form = Robolectric.buildActivity(CompleteActivity.class).setup().get();
        form.findViewById(R.id.tv_submit).performClick();
        Backend.await(form::isFinishing);
        // The stored ID photo URL is sent unchanged and is exactly what the saved user keeps.
        assertEquals(id, MasterApplication.getUser(form).getId_card_image());
    }

    @Test
    public void verifiedMechanicIsAskedToConfirmThenAddsAQualification() throws Exception {
        login(11000, ",\"qualification_image\":\"http://img.cdn.example/a.jpg\"");
        RegionCompleteActivity region = Robolectric.buildActivity(RegionCompleteActivity.class).setup().get();
        // RegionCompleteActivity lists its cards in ll_card rather than ll_authen_card.
        assertEquals(Arrays.asList("证件1"), cards(region, R.id.ll_card));

        // With a stored code of 11000, the submit first shows a confirmation dialog instead of
        // sending anything.
        region.findViewById(R.id.tv_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确认要提交资料并重新审核么？这样可能造成一段时间无法使用答题功能",
                ((TextView) confirm.findViewById(R.id.tv_name)).getText().toString());
        // Cancelling hides the dialog and submits nothing.
        confirm.findViewById(R.id.rl_cancle).performClick();
        assertFalse(confirm.isShowing());

        region.findViewById(R.id.ll_add).performClick();
        pick(region, photo("cert2.jpg"));
        awaitIdle(region);
        assertEquals(Arrays.asList("证件1", "证件2"), cards(region, R.id.ll_card));
        // The upload's reply goes through handleAuthJson too and, having no auth_code, leaves the stored auth at 0:
        // this submit asks no confirmation.
        region.findViewById(R.id.tv_submit).performClick();
        Backend.await(region::isFinishing);
        assertEquals(QuestionActivity.class.getName(), next(region).getComponent().getClassName());
        UserBean saved = MasterApplication.getUser(region);
        // After this submit the saved code is 11003, the same as after a first submission.
        assertEquals(11003, saved.getAuth_code());
        // The qualification field is a comma-joined list: the stored image stays first and the new
        // upload is appended after it.
        String[] images = saved.getQualification_image().split(",");
        assertEquals("http://img.cdn.example/a.jpg", images[0]);
        assertTrue(images[1].matches("http://img\\.cdn\\.example/\\w\\w/\\w\\w/\\w+\\.jpg"));
    }

    /**
     * EventBus subscriber that keeps the last BaseResp posted on the default bus, so a test can
     * check by identity which response was forwarded.
     */
    public static class Events {
        Object auth;

        @Subscribe
        public void on(BaseResp resp) {
            auth = resp;
        }
    }

    /**
     * Builds a response with the given error code. BaseResp leaves getType abstract, so an
     * anonymous subclass supplies the send-auth command type.
     */
    static BaseResp authAnswer(int errCode) {
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return ConstantsAPI.COMMAND_SENDAUTH;
            }
        };
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void weChatAuthorisesButTheLoginStopsAtTheBlankSexKey() throws Exception {
        // Mechanic 1001 is bound through third_unique_id u-1001, which equals the WeChat user's
        // unionid; wx-ok is the code the WeChat side accepts.
        Backend.start("{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"third_unique_id\":\"u-1001\"}],"
                + "\"wechat_users\":[{\"code\":\"wx-ok\",\"openid\":\"o-1001\",\"unionid\":\"u-1001\",\"nickname\":\"老王\",\"sex\":1}]}");
        Events events = new Events();
        // The subscriber is registered only for the success case and unregistered in finally, so
        // the default bus keeps nothing from this test even when an assertion fails.
        EventBus.getDefault().register(events);
        try {
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            BaseResp ok = authAnswer(BaseResp.ErrCode.ERR_OK);
            entry.onResp(ok);
            // Identity check: the entry posts the same response object it received.
            assertTrue(events.auth == ok);
            assertEquals("微信授权成功", ShadowToast.getTextOfLatestToast());
            // After each answer the entry finishes, so every answer below gets a freshly built
            // entry.
            assertTrue(entry.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A cancelled auth shows its own toast.
        entry.onResp(authAnswer(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("已取消微信登录", ShadowToast.getTextOfLatestToast());
        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(authAnswer(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals("微信授权被拒绝", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // Calls are recorded in order, and each await waits for the list to grow by one, so the
        // list matches the order of the requests.
        List<String> calls = new ArrayList<>();
        WeChatLogin.LoginListener listener = new WeChatLogin.LoginListener() {
            public void onLoginSuccess() {
                calls.add("success");
            }

            public void onLoginFailed() {
                calls.add("failed");
            }
        };
        // The same WeChatLogin serves every call below and is released at the end.
        WeChatLogin login = WeChatLogin.getInstance(RuntimeEnvironment.getApplication());
        // A WeChat errcode answer (40029, unknown code) fails the login.
        assertTrue(login.loginWithCode("wx-bad", listener));
        Backend.await(() -> calls.size() == 1);
        // A valid code gets a token and the user info, whose "sex" the code reads under a blank key (getString("")):
        // the login fails there, before user/loginthird, though the WeChat account is bound to mechanic 1001.
        assertTrue(login.loginWithCode("wx-ok", listener));
        Backend.await(() -> calls.size() == 2);
        assertEquals(Arrays.asList("failed", "failed"), calls);
        // user/loginthird as the user info step sends it: a bound account logs in, an unbound one is told why.
        login.loginThirdParty("19", "u-1001", "o-1001", "http://img.cdn.example/wx.jpg", "1", "老王");
        Backend.await(() -> calls.size() == 3);
        login.loginThirdParty("19", "u-9", "o-9", "0", "0", "新用户");
        Backend.await(() -> calls.size() == 4);
        assertEquals(Arrays.asList("failed", "failed", "success", "failed"), calls);
        assertEquals("该微信尚未绑定账号，请先用手机号登录", ShadowToast.getTextOfLatestToast());
        // A server error fails the login too.
        Backend.start("{\"users\":[{\"uid\":\"1001\",\"third_unique_id\":{}}]}");
        login.loginThirdParty("19", "u-1001", "o-1001", "0", "1", "老王");
        Backend.await(() -> calls.size() == 5);
        login.release();
    }
}
