/*
 * Exercises the invite screen with a logged-in mechanic whose invite code is W1001 and an app
 * config holding the invite texts. The first pass taps the share button. The second opens the
 * address-book screen, which reads the Contacts provider registered under the contacts authority,
 * and sends an SMS from one of its rows. The helpers next and text come from PapersTest and
 * RegisterTest.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static com.eldara.master.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.ui.InviteFriendActivity;
import com.eldara.master.ui.UserAddressActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.Platform;

/** Invite friends: the invite code and the config's invite text, a WeChat share and an SMS to a contact from the address book. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** The phone's address book. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are whatever the caller asked for. Each row supplies two values, so a
            // projection of any other length makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The spaced number lets the SMS assertion check that spacing is dropped: 139 0000
            // 0009 ends up as smsto:13900000009.
            cursor.addRow(new Object[] {"王五", "139 0000 0009"});
            cursor.addRow(new Object[] {"李四", "13900000008"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static InviteFriendActivity open() throws Exception {
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        // The invite code text is empty until loaded, so open returns only once it has text.
        Backend.await(() -> text(invite, R.id.tv_inviteCode).length() > 0);
        return invite;
    }

    @Test
    public void mechanicSharesTheInviteCodeAndTextsAContact() throws Exception {
        String user = "{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000,\"invite_code\":\"W1001\"}";
        ProfileTest.home("{\"users\":[" + user + "]}", user);
        // Config is set after home and before the screen opens; the test then expects tv_text1 to
        // carry the inviter's text1.
        MasterApplication.setConfig(new Gson().fromJson("{\"words\":{\"inviter\":{\"text1\":\"邀请好友认证\",\"text2\":\"返现¥30元\"}}}",
                Config.class), RuntimeEnvironment.getApplication());
        InviteFriendActivity invite = open();
        assertEquals("邀请码：W1001", text(invite, R.id.tv_inviteCode));
        assertEquals("邀请好友认证", text(invite, R.id.tv_text1));
        invite.findViewById(R.id.bt_wechat).performClick();
        // The share text carries the invite code, and sharing finishes the invite screen.
        assertTrue(Platform.lastShare.getText().contains("邀请码：W1001"));
        assertTrue(invite.isFinishing());

        // A fresh screen is needed because the first one finished.
        invite = open();
        // READ_CONTACTS is granted before the tap, and the next started activity is then expected
        // to be the address-book screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        invite.findViewById(R.id.bt_friends).performClick();
        Intent contacts = next(invite);
        assertEquals(UserAddressActivity.class.getName(), contacts.getComponent().getClassName());
        // The provider is registered before the address-book activity is built, so its query gets
        // the two fixed rows.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        UserAddressActivity book = Robolectric.buildActivity(UserAddressActivity.class, contacts).setup().get();
        ListView list = book.findViewById(R.id.listView);
        // Idles the main looper so the list is filled and laid out before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is a letter header row and child 1 the first contact row; bt_send sits on that
        // contact row.
        assertEquals("L", ((TextView) list.getChildAt(0).findViewById(R.id.tv_letter)).getText().toString());
        assertEquals("王五", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.bt_send).performClick();
        Intent sms = next(book);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("邀请码：W1001"));
    }
}
