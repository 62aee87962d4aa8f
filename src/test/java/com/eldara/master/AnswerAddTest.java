/*
 * Drives AnswerAddActivity under Robolectric against the backend that Backend.start launches.
 * answeringQuestionQ1 seeds that backend, logs in mechanic 4001 and stores question q1 in the
 * static AppState.questionHolder, and it must run before open() builds the screen. The first test
 * walks through a whole answer: a short submit is refused, the draft survives leaving and
 * reopening, dictation appends to it, a gallery photo attaches, and a valid submit closes the
 * screen, fills AppState.answerBean, lists the answer in the question detail and clears the draft.
 * The second test checks that a camera photo reaches a screen rebuilt from saved state.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.AnswerAddActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** A mechanic answers a question with dictated text and a photo; the draft waits while away. */
@RunWith(RobolectricTestRunner.class)
public class AnswerAddTest {

    /**
     * No intent is passed, so the only question the screen is given is the one answeringQuestionQ1
     * has put into AppState.questionHolder.
     */
    static AnswerAddActivity open() {
        return Robolectric.buildActivity(AnswerAddActivity.class).setup().get();
    }

    /** Mechanic 4001 is logged in and answers question q1. */
    static void answeringQuestionQ1() {
        // The seed is shared with QuestionDetailTest. The later check for exactly 2 answers
        // assumes it gives q1 one answer already.
        Backend.start(QuestionDetailTest.SEED);
        // The mechanic is logged in by setting the user on the application directly, with no login
        // screen involved.
        MasterApplication.setUser(new Gson().fromJson("{\"uid\":\"4001\",\"auth_code\":11000}", UserBean.class),
                RuntimeEnvironment.getApplication());
        QuestionBean q = new QuestionBean();
        q.setQuestion_id("q1");
        // A fresh holder replaces whatever a previous test left in this static field.
        AppState.questionHolder = new QuestionAnswer();
        AppState.questionHolder.setQuestionBean(q);
    }

    @Test
    public void mechanicDictatesAnAnswerAddsAPhotoAndSubmits() throws Exception {
        answeringQuestionQ1();

        AnswerAddActivity screen = open();
        EditText edit = screen.findViewById(R.id.et_answer);
        edit.setText("换皮带");
        screen.findViewById(R.id.tv_submit).performClick();
        // Three characters are not enough: submit is refused with a toast asking for more input,
        // and the screen stays open.
        assertEquals("您需要多输入一些才能提交哟", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.ll_back).performClick();
        // Leaving by the back button finishes the screen without submitting, which keeps the typed
        // text as a draft.
        assertTrue(screen.isFinishing());

        screen = open();
        edit = screen.findViewById(R.id.et_answer);
        // A new instance shows the same text, so the draft outlives the activity that typed it.
        assertEquals("换皮带", edit.getText().toString());
        SpeechRecognizer.setResultText("怠速时异响多半是张紧轮，建议更换");
        screen.findViewById(R.id.ll_speak).performClick();
        // The dictated sentence is appended after the existing draft rather than replacing it, so
        // the field reads 换皮带 followed by the recognizer text.
        assertEquals("换皮带怠速时异响多半是张紧轮，建议更换", edit.getText().toString());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "belt.jpg");
        // Writes a real 8×6 JPEG into the cache dir so the screen has a decodable file at the
        // returned Uri.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        screen.findViewById(R.id.ll_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric does not run the gallery app, so the pick result, carrying the photo's file
        // Uri, is delivered to the screen by hand.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // screen is reassigned above and so is not effectively final. This copy is what the
        // lambdas below capture.
        AnswerAddActivity answering = screen;
        // iv_delete becoming visible marks the photo as attached. await polls because the
        // attachment may finish after this call returns.
        Backend.await(() -> answering.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);

        shadowOf(screen).setCurrentFocus(edit);
        screen.findViewById(R.id.tv_submit).performClick();
        Backend.await(answering::isFinishing);
        // A successful submit ends the screen with result code 101 and leaves the answer in the
        // static AppState.answerBean, with the full dictated text and one small attachment.
        assertEquals(101, shadowOf(screen).getResultCode());
        assertEquals("换皮带怠速时异响多半是张紧轮，建议更换", AppState.answerBean.getAnswer_content());
        assertEquals(1, AppState.answerBean.getAttachs_small().size());

        // The question's detail now lists the new answer after the one it had.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailslActivity.class).putExtra("question_id", "q1");
        QuestionDetailslActivity detail = Robolectric.buildActivity(QuestionDetailslActivity.class, intent).setup().get();
        ListView answers = detail.findViewById(R.id.lv_answers);
        // The detail list reaches 2 entries: the seeded answer at index 0 and the new one at index
        // 1.
        Backend.await(() -> answers.getAdapter().getCount() == 2);
        assertEquals("换皮带怠速时异响多半是张紧轮，建议更换", ((com.eldara.master.model.AnswerBean) answers.getAdapter().getItem(1)).getAnswer_content());
        // A new answer screen starts empty. A successful submit clears the draft, unlike the back
        // press earlier, which kept it.
        assertEquals("", open().<EditText>findViewById(R.id.et_answer).getText().toString());
    }

    /**
     * The camera intent names an output file through EXTRA_OUTPUT. The test writes the image there
     * itself, then recreates the activity before the result arrives.
     */
    @Test
    public void photoTakenWhileTheScreenIsRecreatedStillArrives() throws Exception {
        answeringQuestionQ1();

        ActivityController<AnswerAddActivity> controller = Robolectric.buildActivity(AnswerAddActivity.class).setup();
        controller.get().findViewById(R.id.ll_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivity();
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output path comes from the intent, and its folder may not exist yet, so it is
        // created before writing.
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        // Short of memory while the camera app is open, the screen is made again from its saved state.
        controller.recreate();
        // After recreate the controller holds a new instance. The photo can only show if the
        // output path survived through saved state, since this instance never started the camera.
        AnswerAddActivity screen = controller.get();
        // The camera result carries an empty intent. The photo is the file already written at the
        // EXTRA_OUTPUT path.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Backend.await(() -> screen.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
    }
}
