/*
 * Drives the settings tab of the home screen under Robolectric. home seeds the backend and the
 * login, grants the photo permissions and reaches QuestionActivity through AppStartActivity. The
 * single test changes the avatar, first backing out of the camera and then picking through
 * PapersTest.pick. It then opens the avatar detail, binds a payout account, and checks that each
 * row starts its screen with the expected request code.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.CompleteActivity;
import com.eldara.master.ui.ImageDetialActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.UserApplyActivity;
import com.eldara.master.ui.UserBasicActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The profile centre, the home screen's settings tab: avatar, payout account and the rows' screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Stored user with a real name, which the payout form shows, and an ID photo URL, but no
     * payout account.
     */
    static final String USER = "{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000,"
            + "\"realname\":\"张三\",\"id_card_image\":\"http://img.cdn.example/id.jpg\"}";

    /** The mechanic, logged in earlier, starts the app and lands on the home screen with the settings tab. */
    static QuestionActivity home(String seed, String user) {
        Backend.start(seed);
        MasterApplication.setUser(new Gson().fromJson(user, UserBean.class), RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        return Robolectric.buildActivity(QuestionActivity.class, next(start)).setup().get();
    }

    /**
     * Taps a row, then checks the activity it started for a result and the request code used. The
     * matching plain started record is also removed, so later next calls skip it.
     */
    static ShadowActivity.IntentForResult clickForResult(Activity screen, int id, Class<?> target, int requestCode) {
        screen.findViewById(id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, because a request started from a fragment carries the
        // fragment's index in the upper bits of the code.
        assertEquals(requestCode, started.requestCode & 0xffff);
        next(screen);
        return started;
    }

    @Test
    public void mechanicChangesAvatarAndBindsPayoutAccount() throws Exception {
        QuestionActivity home = home("{\"users\":[" + USER + "]}", USER);
        View payBadge = home.findViewById(R.id.iv_alipayPoint);
        // The badge shows while no payout account is bound.
        assertEquals(View.VISIBLE, payBadge.getVisibility());

        // Backing out of the camera, which has left its file empty, opens no preview.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home.findViewById(R.id.rl_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent camera = next(home);
        // Creates the empty file the camera was told to write to, which is what a capture that was
        // backed out of leaves behind.
        new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).createNewFile();
        shadowOf(home).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts no preview.
        assertNull(next(home));
        home.findViewById(R.id.rl_logo).performClick();
        // The second tap reopens the picker sheet, which pick needs as its latest dialog.
        PapersTest.pick(home, PapersTest.photo("me.jpg"));
        // The upload updates the stored user, so the test waits until its small avatar URL is
        // non-empty.
        Backend.await(() -> !MasterApplication.getUser(home).getAvatar_file_small().isEmpty());
        String avatar = MasterApplication.getUser(home).getAvatar_file_big();
        assertTrue(avatar.matches("http://img\\.cdn\\.example/\\w\\w/\\w\\w/\\w+\\.jpg"));
        ImageView avatarView = home.findViewById(R.id.iv_logo);
        Backend.await(() -> avatarView.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        avatarView.performClick();
        Intent detail = next(home);
        assertEquals(ImageDetialActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the big avatar URL.
        assertEquals(avatar, detail.getStringExtra("url"));

        ShadowActivity.IntentForResult pay = clickForResult(home, R.id.rl_pay, UserApplyActivity.class, 101);
        UserApplyActivity apply = Robolectric.buildActivity(UserApplyActivity.class, pay.intent).setup().get();
        assertEquals("收款人：张三", ((TextView) apply.findViewById(R.id.tv_realname)).getText().toString());
        ((TextView) apply.findViewById(R.id.et_alipay)).setText("zhangsan@example.com");
        apply.findViewById(R.id.tv_submit).performClick();
        Backend.await(apply::isFinishing);
        // Feeding the form's result back makes the home screen read the saved account and hide the
        // badge.
        shadowOf(home).receiveResult(pay.intent, shadowOf(apply).getResultCode(), null);
        assertEquals("zhangsan@example.com", MasterApplication.getUser(home).getAlipay());
        assertEquals(View.GONE, payBadge.getVisibility());

        // The two remaining rows start their screens with request codes 102 and 103.
        clickForResult(home, R.id.rl_basicUser, UserBasicActivity.class, 102);
        clickForResult(home, R.id.rl_papers, CompleteActivity.class, 103);
    }
}
