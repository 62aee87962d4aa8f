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
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.ui.InquiryreportNewActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.InquiryReportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** B14 the mechanic writes the Q&A report for the car owner, uploads it with a photo and sends it into the chat. */
@RunWith(RobolectricTestRunner.class)
public class InquiryReportTest {

    static InquiryreportNewActivity open() {
        // What the chat hands over after answer/getsummary: the question's id and its text.
        InquiryReportData data = new Gson().fromJson("{\"code\":0,\"result\":{\"question\":{\"question_content\":\"冷车启动发动机异响\"}}}",
                InquiryReportData.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InquiryreportNewActivity.class)
                .putExtra("question_id", "q1").putExtra("data", data);
        return Robolectric.buildActivity(InquiryreportNewActivity.class, intent).setup().get();
    }

    /** Butterknife's listeners take one click per frame; the frame passes before the next tap. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mechanicUploadsTheReportAndSendsItToTheOwner() throws Exception {
        Backend.start(QuestionDetailTest.SEED);
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"4002\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        InquiryreportNewActivity report = open();
        assertEquals("冷车启动发动机异响", ((TextView) report.findViewById(R.id.et_description_inquiry)).getText().toString());

        click(report.findViewById(R.id.tv_send_report));
        assertEquals("请上传问答报告后发送", ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.et_description_advise)).setText("拆下皮带检查张紧轮");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pulley.jpg");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ((LinearLayout) report.findViewById(R.id.ll_add_ques_img)).getChildAt(0).performClick();
        Intent pick = shadowOf(report).getNextStartedActivity();
        assertEquals(CmImgSelectorActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("default_list", picked));

        click(report.findViewById(R.id.ll_add_view));
        ViewGroup step2 = (ViewGroup) ((ViewGroup) report.findViewById(R.id.ll_step)).getChildAt(0);
        ((EditText) step2.findViewById(R.id.et_description_advise)).setText("更换张紧轮后异响消失");

        click(report.findViewById(R.id.navigation_rightItem));
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(report.findViewById(R.id.tv_send_report));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.tv_submit).performClick();
        assertTrue(report.isFinishing());
        assertEquals(33, shadowOf(report).getResultCode());
        String message = shadowOf(report).getResultIntent().getStringExtra("message");
        assertTrue(message, message.contains("更换张紧轮后异响消失") && message.contains("拆下皮带检查张紧轮"));
    }
}
