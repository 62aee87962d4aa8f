/*
 * Robolectric tests of the Q&A report editor, InquiryreportNewActivity. The first test opens it
 * from a chat, tries to send before uploading, adds a photo and a second step, uploads, sends with
 * result 33, and checks that the chat shows the report card and keeps it after being reopened. The
 * second test checks the limit on added steps. click idles the main looper after each tap so that
 * rapid taps each register.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.adapter.ChatAdapter;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.ui.InquiryreportNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The mechanic writes the Q&A report for the car owner, uploads it with a photo and sends it into the chat. */
@RunWith(RobolectricTestRunner.class)
public class InquiryReportTest {

    /** Butterknife's listeners take one click per frame; the frame passes before the next tap. */
    static void click(View view) {
        view.performClick();
        // Without this, the next click within the same frame would be swallowed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mechanicUploadsTheReportAndSendsItToTheOwner() throws Exception {
        // The answering mechanic opens the report from the chat; it holds what answer/getsummary gave.
        ActivityController<ChatActivity> open = ChatTest.openChat(ChatTest.SEED);
        // ChatTest.SEED gives a chat whose answering mechanic can write a report.
        ChatActivity chat = open.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // tv_right, the report entry, is only visible to the answering mechanic.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_right).getVisibility());
        chat.findViewById(R.id.tv_right).performClick();
        Backend.await(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        // This intent is kept: it routes the report's result back into the chat later.
        Intent edit = shadowOf(chat).getNextStartedActivityForResult().intent;
        InquiryreportNewActivity report = Robolectric.buildActivity(InquiryreportNewActivity.class, edit).setup().get();
        // The question text from the summary is already filled in.
        assertEquals("发动机异响怎么办", ((TextView) report.findViewById(R.id.et_description_inquiry)).getText().toString());

        click(report.findViewById(R.id.tv_send_report));
        // Sending is refused until the report has been uploaded.
        assertEquals("请上传问答报告后发送", ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.et_description_advise)).setText("拆下皮带检查张紧轮");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pulley.jpg");
        // A real 8 by 6 JPEG, so the uploaded photo is a readable image.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ((LinearLayout) report.findViewById(R.id.ll_add_ques_img)).getChildAt(0).performClick();
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(CmImgSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Stands in for the picker's answer: RESULT_OK with the path list under "default_list".
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("default_list", picked));

        click(report.findViewById(R.id.ll_add_view));
        // Steps added after the first go into ll_step, so its child 0 is step two.
        ViewGroup step2 = (ViewGroup) ((ViewGroup) report.findViewById(R.id.ll_step)).getChildAt(0);
        ((EditText) step2.findViewById(R.id.et_description_advise)).setText("更换张紧轮后异响消失");

        click(report.findViewById(R.id.navigation_rightItem));
        // Uploading ends in a dialog; it is dismissed before sending.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(report.findViewById(R.id.tv_send_report));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.tv_submit).performClick();
        assertTrue(report.isFinishing());
        // Confirming finishes the editor with result 33, and the message holds both steps' advice.
        assertEquals(33, shadowOf(report).getResultCode());
        String message = shadowOf(report).getResultIntent().getStringExtra("message");
        assertTrue(message, message.contains("更换张紧轮后异响消失") && message.contains("拆下皮带检查张紧轮"));

        // The chat sends it to the car owner as the report card; the backend keeps it in the conversation.
        shadowOf(chat).receiveResult(edit, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        ListView list = chat.findViewById(R.id.lv_chat);
        Backend.await(() -> ChatTest.sent(list, 2));
        // The card shows the first step's advice followed by "...".
        assertEquals("拆下皮带检查张紧轮...", ((TextView) ChatTest.row(list, 2).findViewById(R.id.tv_advise)).getText().toString());
        // The chat is destroyed so the reopened one must load the conversation from the backend.
        open.pause().stop().destroy();
        ListView reopened = ChatTest.reopenChat().get().findViewById(R.id.lv_chat);
        Backend.await(() -> reopened.getAdapter().getCount() == 3);
        // The backend keeps the exact report message as the third message.
        assertEquals(message, ((ChatAdapter) reopened.getAdapter()).getMessage(2).getContent());
    }

    @Test
    public void aDeletedStepMakesRoomForANewOne() {
        InquiryreportNewActivity report = Robolectric.buildActivity(InquiryreportNewActivity.class,
                new Intent().putExtra("question_id", "q1")).setup().get();
        ViewGroup steps = report.findViewById(R.id.ll_step);
        View add = report.findViewById(R.id.ll_add_view);
        // The first step and nine more are the most.
        for (int i = 0; i < 9; i++) click(add);
        assertEquals(9, steps.getChildCount());
        // At nine added steps the add button hides.
        assertEquals(View.GONE, add.getVisibility());

        click(steps.getChildAt(4).findViewById(R.id.tv_delete));
        // Deleting any step shows the add button again, and one more add fills the ninth place and
        // hides it.
        assertEquals(View.VISIBLE, add.getVisibility());
        click(add);
        assertEquals(9, steps.getChildCount());
        assertEquals(View.GONE, add.getVisibility());
    }
}
