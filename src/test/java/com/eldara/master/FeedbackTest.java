/*
 * Walks through the bug report screen. A short report is refused with a toast and the screen stays
 * open. A screenshot is then attached through the image selector's result. A longer report is
 * submitted, and the test waits until the screen finishes with a success toast.
 */
package com.eldara.master;

import static com.eldara.master.PapersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.ui.BugCoupleBackActivity;
import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.ui.QuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Report a bug with a screenshot; a report under ten characters is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void mechanicReportsABugWithAScreenshot() throws Exception {
        QuestionActivity home = ProfileTest.home("{\"users\":[" + ProfileTest.USER + "]}", ProfileTest.USER);
        BugCoupleBackActivity report = Robolectric.buildActivity(BugCoupleBackActivity.class).setup().get();
        assertEquals("问题反馈", ((TextView) report.findViewById(R.id.tv_title)).getText().toString());

        ((TextView) report.findViewById(R.id.et_content)).setText("  闪退了  ");
        // The text is under ten characters whether or not the surrounding spaces are counted, so
        // the refusal does not depend on trimming.
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("请多输入些内容再提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        LinearLayout pictures = report.findViewById(R.id.ll_add_pic);
        // The first child is the add tile, and tapping it starts CmImgSelectorActivity for a
        // result.
        pictures.getChildAt(0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(CmImgSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        next(report);
        String shot = PapersTest.photo("shot.jpg").getAbsolutePath();
        // The selector answers with file paths in a string list under
        // BugCoupleBackActivity.listKey. One path here gives one picture tile placed before the
        // add tile.
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(BugCoupleBackActivity.listKey, new ArrayList<>(Arrays.asList(shot))));
        // The screenshot's tile, then the add tile.
        assertEquals(2, pictures.getChildCount());

        ((TextView) report.findViewById(R.id.et_content)).setText("打开订单页面时应用闪退了两次");
        // The submit button takes one tap per frame.
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.btn_submit).performClick();
        // Submission finishes asynchronously, so the success toast is read only after the screen
        // is finishing.
        Backend.await(report::isFinishing);
        assertEquals("反馈问题提交成功", ShadowToast.getTextOfLatestToast());
    }
}
