/*
 * Exercises the chat screen against the backend and the IM client's test delivery. Each test seeds
 * one question with one owner message, sets the logged-in mechanic and the shared question state,
 * builds the screen and waits for its first two rows. Rows are read by asking the adapter for
 * fresh views, so positions are adapter positions, not laid-out children. Sending, resending and
 * rating go through the screen's own controls. What persists is checked by destroying the screen
 * and reopening it without reseeding.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.app.AlertDialog;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.carmaster.im.data.BcBTextMessage;
import com.eldara.carmaster.im.data.CMMessage;
import com.eldara.master.adapter.ChatAdapter;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.UserBean;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.CmImgSelectorActivity;
import com.eldara.master.ui.ExpertSuggest;
import com.eldara.master.ui.ImageDetialActivity;
import com.eldara.master.ui.VideoPlayActivity;
import com.eldara.master.ui.WebViewActivity;
import com.eldara.master.utils.StoragePaths;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Open a chat, load the conversation, send and resend, against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Seeded into the backend and parsed again as the logged-in user on each opening.
     */
    static final String MECHANIC = "{\"uid\":\"1001\",\"phone\":\"13800000001\",\"user_type\":1,\"auth_code\":11000,\"user_name\":\"王师傅\"}";
    /**
     * One open question, 501, from owner 2001, with one message already sent to the mechanic. The
     * rating tags are kept under key 5, and the rating test expects two of them after setting five
     * stars.
     */
    static final String SEED = "{\"users\":[" + MECHANIC + ","
            + "{\"uid\":\"2001\",\"phone\":\"13900000002\",\"user_type\":0,\"user_name\":\"车主小李\"}],"
            + "\"questions\":[{\"question_id\":\"501\",\"uid\":\"2001\",\"user_name\":\"车主小李\","
            + "\"question_content\":\"发动机异响怎么办\",\"created_at\":1700000000,\"can_mechanic_comment\":1}],"
            + "\"messages\":[{\"mid\":\"1\",\"answer_id\":\"1\",\"question_id\":\"501\",\"uid\":\"2001\",\"to_uid\":\"1001\","
            + "\"type\":1,\"content\":\"怠速时抖得厉害\",\"url\":\"\",\"created_at\":1700000100}],"
            + "\"comment_tags\":{\"5\":[\"描述清楚\",\"态度友好\"]}}";

    /** The mechanic opens question 501 of the car owner 2001 as the home list does, and waits for the conversation. */
    static ActivityController<ChatActivity> openChat(String seed) throws Exception {
        // Reseeds and drops the IM login, so the chat starts from this seed alone.
        Backend.start(seed);
        return reopenChat();
    }

    /**
     * Opens the chat on whatever the backend holds now; tests use it to see what a closed and
     * reopened chat loads.
     */
    static ActivityController<ChatActivity> reopenChat() throws Exception {
        MasterApplication.setUser(new Gson().fromJson(MECHANIC, UserBean.class), RuntimeEnvironment.getApplication());
        QuestionBean question = new QuestionBean();
        question.setQuestion_id("501");
        question.setUid("2001");
        question.setUser_name("车主小李");
        question.setQuestion_content("发动机异响怎么办");
        // Set before the activity is built, as the home list would set it; each opening replaces
        // the previous question.
        AppState.questionAnswer = new QuestionAnswer();
        AppState.questionAnswer.setQuestionBean(question);
        AppState.questionAnswer.setUid("1001");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("is_expert", false)).setup();
        ListView list = chat.get().findViewById(R.id.lv_chat);
        // Two rows: the question text and the owner's seeded message.
        Backend.await(() -> list.getAdapter().getCount() >= 2);
        return chat;
    }

    /** Opens the chat with these messages after the first, and the car owner's clip.mp4 already on the phone. */
    static ActivityController<ChatActivity> openChatWithClip(String messages) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(StoragePaths.getVideoDir(), "clip.mp4");
        video.getParentFile().mkdirs();
        // The video messages the tests add carry file_md5 clip, and the media test expects the
        // player to receive this file's path.
        Files.write(video.toPath(), new byte[] {0});
        // messages must start with a comma and end with the closing bracket, because it replaces
        // the end of the seed's message array; ",{...}]" adds one message after mid 1.
        return openChat(SEED.replace("\"created_at\":1700000100}]", "\"created_at\":1700000100}" + messages));
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view, independent of what the list has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of each row's content view, in order. */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View content = row(list, i).findViewById(R.id.tv_content);
            // Rows without a text content view, such as images, count as empty strings so
            // positions line up.
            out.add(content instanceof TextView ? ((TextView) content).getText().toString() : "");
        }
        return out;
    }

    /** What the car owner sends through the IM server; false while the mechanic is not connected. */
    static boolean ownerSends(String mid, String text) {
        BcBTextMessage message = new BcBTextMessage(text);
        // The extra ties the message to question 501 and owner 2001, with the caller's mid.
        message.setExtra("{\"question_id\":\"501\",\"sender_uid\":\"2001\",\"sender_uname\":\"车主小李\",\"type\":1,\"mid\":\"" + mid + "\"}");
        // Returns false until the mechanic's IM connection exists, so callers retry it inside
        // Backend.await.
        return RongIMClient.deliver("1001", message);
    }

    static boolean sent(ListView list, int position) {
        // A row counts as sent once it exists and its progress bar is gone.
        return list.getAdapter().getCount() > position
                && row(list, position).findViewById(R.id.pb_chat).getVisibility() == View.GONE;
    }

    @Test
    public void openedChatShowsConversationAndWhatOwnerSendsThroughIm() throws Exception {
        ActivityController<ChatActivity> chat = openChat(SEED);
        ListView list = chat.get().findViewById(R.id.lv_chat);
        assertEquals("车主小李", ((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Arrays.asList("发动机异响怎么办", "怠速时抖得厉害"), texts(list));
        // The flag is true while the screen is resumed, and the pause at the end clears it.
        assertTrue(ChatActivity.isChatting);

        // Retried until the screen's IM connection is up; the message then becomes row 2 with the
        // owner's avatar shown.
        Backend.await(() -> ownerSends("9", "现在还有异味"));
        Backend.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("现在还有异味", texts(list).get(2));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_user).getVisibility());
        chat.pause();
        assertFalse(ChatActivity.isChatting);
    }

    @Test
    public void sentTextImageAndVoiceAreKeptByBackend() throws Exception {
        ActivityController<ChatActivity> chat = openChat(SEED);
        ChatActivity screen = chat.get();
        ListView list = screen.findViewById(R.id.lv_chat);
        ((EditText) screen.findViewById(R.id.et_content)).setText("先检查一下火花塞");
        // The text becomes row 2 and the input is cleared.
        screen.findViewById(R.id.tv_send).performClick();
        Backend.await(() -> sent(list, 2));
        assertEquals("先检查一下火花塞", texts(list).get(2));
        assertEquals("", ((EditText) screen.findViewById(R.id.et_content)).getText().toString());

        // The photo is picked from the phone's gallery in the picker the chat opens.
        pickGalleryPhoto(screen);
        Backend.await(() -> sent(list, 3));
        // The image becomes row 3 once its upload has given it an image address.
        assertTrue(((ChatAdapter) list.getAdapter()).getMessage(3).getImg_url().startsWith("http://img.cdn.example/"));

        View voice = screen.findViewById(R.id.tv_voice);
        // Pressing down starts the recorder. The file is written before the release, so the
        // recorder's output holds bytes to upload.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The microphone's recording lands in the recorder's output file.
        Files.write(new File(screen.getCacheDir(), "default.mp3").toPath(), new byte[] {1, 2, 3, 4});
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Backend.await(() -> sent(list, 4));
        assertTrue(((ChatAdapter) list.getAdapter()).getMessage(4).getAudio_url().startsWith("http://audio.cdn.example/"));
        // No player opens those four bytes: a tap on the recording plays nothing and its row stops again, both when
        // it is downloaded and when it is played from the phone.
        for (int tap = 0; tap < 2; tap++) {
            row(list, 4).findViewById(R.id.tv_content).performClick();
            // Rebuilding the row after the tap makes the adapter bind the message's new playing
            // state.
            row(list, 4);
            Backend.await(() -> !((ChatAdapter) list.getAdapter()).getMessage(4).isPlaying());
        }

        // Reopening without reseeding shows what the backend kept: five rows, with the image as
        // type 2 and the voice as type 3 sent by 1001.
        chat.pause().stop().destroy();
        ListView reopened = reopenChat().get().findViewById(R.id.lv_chat);
        Backend.await(() -> reopened.getAdapter().getCount() == 5);
        ChatAdapter rows = (ChatAdapter) reopened.getAdapter();
        assertEquals("先检查一下火花塞", texts(reopened).get(2));
        assertEquals(2, rows.getMessage(3).getType());
        assertEquals(((ChatAdapter) list.getAdapter()).getMessage(3).getImg_url(), rows.getMessage(3).getImg_url());
        assertEquals(3, rows.getMessage(4).getType());
        assertEquals("1001", rows.getMessage(4).getSender().getUid());
    }

    /** Sends a photo from the phone's gallery, picked in the picker that the chat's image button opens. */
    static void pickGalleryPhoto(ChatActivity screen) throws Exception {
        // The gallery provider, under authority media, serves this one file, and the permissions
        // let the picker read it.
        ServiceReportTest.Gallery.photo = PapersTest.photo("engine.jpg").getPath();
        Robolectric.setupContentProvider(ServiceReportTest.Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        screen.findViewById(R.id.tv_image).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        CmImgSelectorActivity picker = Robolectric.buildActivity(CmImgSelectorActivity.class, pick).setup().get();
        ((ListView) ((ViewGroup) picker.findViewById(R.id.fl_img_selector)).getChildAt(0)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.tv_img_selector_ok).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void imageSentJustBeforeLeavingTheChatStillReachesTheOwner() throws Exception {
        ActivityController<ChatActivity> chat = openChat(SEED);
        ChatActivity screen = chat.get();
        pickGalleryPhoto(screen);
        // The mechanic leaves while the photo is still uploading.
        chat.pause().stop().destroy();
        // The upload finishes after the screen is gone. The test waits until the single stored
        // image message has net_state 2, then finds it as row 2 with its uploaded address.
        Backend.await(() -> {
            List<CMMessage> rows = DataSupport.where("type=?", "2").find(CMMessage.class);
            return rows.size() == 1 && rows.get(0).getNet_state() == 2;
        });

        ListView reopened = reopenChat().get().findViewById(R.id.lv_chat);
        Backend.await(() -> reopened.getAdapter().getCount() == 3);
        assertTrue(((ChatAdapter) reopened.getAdapter()).getMessage(2).getImg_url().startsWith("http://img.cdn.example/"));
    }

    @Test
    public void refusedTextIsMarkedFailedAndResentByTappingTheMark() throws Exception {
        // is_closed in place of can_mechanic_comment makes the backend refuse the send. The row
        // keeps its failure mark, and the reason shows in the time view.
        ActivityController<ChatActivity> chat = openChat(SEED.replace("\"can_mechanic_comment\":1", "\"is_closed\":true"));
        ListView list = chat.get().findViewById(R.id.lv_chat);
        ((EditText) chat.get().findViewById(R.id.et_content)).setText("火花塞换了吗");
        chat.get().findViewById(R.id.tv_send).performClick();
        Backend.await(() -> list.getAdapter().getCount() == 3 && row(list, 2).findViewById(R.id.tv_chat).getVisibility() == View.VISIBLE);
        assertEquals("问题已关闭", ((TextView) row(list, 2).findViewById(R.id.tv_time)).getText().toString());

        // Reseeding with the open question lets the resend succeed. The count stays 3, so the
        // failed row is reused rather than a new one added.
        Backend.start(SEED);
        row(list, 2).findViewById(R.id.tv_chat).performClick();
        Backend.await(() -> sent(list, 2) && row(list, 2).findViewById(R.id.tv_chat).getVisibility() == View.GONE);
        assertEquals(3, list.getAdapter().getCount());
        chat.pause().stop().destroy();
        ListView reopened = reopenChat().get().findViewById(R.id.lv_chat);
        Backend.await(() -> reopened.getAdapter().getCount() == 3);
        assertEquals("火花塞换了吗", texts(reopened).get(2));
    }

    @Test
    public void leavingAChatThatMayBeRatedAsksForTheRatingOnce() throws Exception {
        ActivityController<ChatActivity> chat = openChat(SEED);
        // Back on a question that allows rating shows the rating dialog instead of finishing.
        chat.get().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("车主小李", ((TextView) dialog.getWindow().findViewById(R.id.tv_name)).getText().toString());
        assertFalse(chat.get().isFinishing());
        ((RatingBar) dialog.getWindow().findViewById(R.id.ratingBar)).setRating(5);
        ViewGroup tags = dialog.getWindow().findViewById(R.id.ll_tags_container);
        // The tags load after five stars are set; the seed holds two under key 5.
        Backend.await(() -> tags.getChildCount() == 2);
        tags.getChildAt(1).performClick();
        dialog.getWindow().findViewById(R.id.rl_button_submit).performClick();
        Backend.await(() -> chat.get().isFinishing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        chat.pause().stop().destroy();

        // After rating, back on the reopened chat finishes at once. No new dialog appears, so the
        // latest one is still the first.
        ActivityController<ChatActivity> again = reopenChat();
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingAOneToOneConsultSendsItAsAConsult() throws Exception {
        // consult_type 1 marks a one-to-one consult, and four stars are submitted without picking
        // a tag.
        ActivityController<ChatActivity> chat = openChat(SEED.replace("\"can_mechanic_comment\":1", "\"can_mechanic_comment\":1,\"consult_type\":1"));
        chat.get().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.getWindow().findViewById(R.id.ratingBar)).setRating(4);
        dialog.getWindow().findViewById(R.id.rl_button_submit).performClick();
        Backend.await(() -> chat.get().isFinishing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoWhoseAttachmentIsNotJsonDoesNotPlayTheVideoDrawnBeforeIt() throws Exception {
        // Message 2's content is JSON with a url and file_md5, while message 3's content is a bare
        // address.
        String videos = ",{\"mid\":\"2\",\"question_id\":\"501\",\"uid\":\"2001\",\"to_uid\":\"1001\",\"type\":4,"
                + "\"content\":\"{\\\"url\\\":\\\"http://img.cdn.example/v/clip.mp4\\\",\\\"file_md5\\\":\\\"clip\\\"}\",\"created_at\":1700000200},"
                + "{\"mid\":\"3\",\"question_id\":\"501\",\"uid\":\"2001\",\"to_uid\":\"1001\",\"type\":4,\"content\":\"http://img.cdn.example/v/other.mp4\",\"created_at\":1700000300}]";
        ActivityController<ChatActivity> chat = openChatWithClip(videos);
        ListView list = chat.get().findViewById(R.id.lv_chat);
        Backend.await(() -> list.getAdapter().getCount() == 4);

        // Row 2 is bound first, so its video has been drawn before play is tapped on row 3; that
        // tap must start nothing.
        row(list, 2);
        row(list, 3).findViewById(R.id.iv_play).performClick();
        assertEquals(null, shadowOf(chat.get()).getNextStartedActivity());
    }

    @Test
    public void imagesVideosSuggestionsAndNoticeLinksOpenTheirScreens() throws Exception {
        // The seed adds an owner image (type 2), a suggestion sent by the mechanic (type 10,
        // suggest_id 77), a video with file_md5 clip (type 4) and a notice (type 2000). The
        // notice's JSON gives its title, text, button label and action address.
        String media = ",{\"mid\":\"2\",\"question_id\":\"501\",\"uid\":\"2001\",\"to_uid\":\"1001\",\"type\":2,"
                + "\"content\":\"http://img.cdn.example/q/a.jpg\",\"url\":\"http://img.cdn.example/q/a.jpg\",\"created_at\":1700000200},"
                + "{\"mid\":\"3\",\"question_id\":\"501\",\"uid\":\"1001\",\"to_uid\":\"2001\",\"type\":10,\"content\":\"\","
                + "\"suggest_id\":\"77\",\"created_at\":1700000300},"
                + "{\"mid\":\"4\",\"question_id\":\"501\",\"uid\":\"2001\",\"to_uid\":\"1001\",\"type\":4,"
                + "\"content\":\"{\\\"url\\\":\\\"http://img.cdn.example/v/clip.mp4\\\",\\\"file_md5\\\":\\\"clip\\\"}\",\"created_at\":1700000400},"
                + "{\"mid\":\"5\",\"question_id\":\"501\",\"uid\":\"2001\",\"to_uid\":\"1001\",\"type\":2000,"
                + "\"content\":\"{\\\"msg_title\\\":\\\"保养提醒\\\",\\\"msg_content\\\":\\\"该做保养了\\\",\\\"msg_btn\\\":\\\"去看看\\\","
                + "\\\"msg_action\\\":\\\"http://m.service.example/maintain\\\"}\",\"created_at\":1700000500}]";
        ActivityController<ChatActivity> chat = openChatWithClip(media);
        ChatActivity screen = chat.get();
        ListView list = screen.findViewById(R.id.lv_chat);
        Backend.await(() -> list.getAdapter().getCount() == 6);

        row(list, 2).findViewById(R.id.img_content).performClick();
        Intent image = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageDetialActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://img.cdn.example/q/a.jpg", image.getStringExtra("url"));

        TextView suggestion = row(list, 3).findViewById(R.id.tv_chat);
        assertEquals("您对车主小李发送了维修建议单", suggestion.getText().toString());
        ((Spanned) suggestion.getText()).getSpans(0, suggestion.length(), ClickableSpan.class)[0].onClick(suggestion);
        Intent suggest = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExpertSuggest.class.getName(), suggest.getComponent().getClassName());
        assertEquals("77", suggest.getStringExtra("sugg_id"));

        row(list, 4).findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the clip openChatWithClip wrote, as a file URI.
        assertEquals("file://" + new File(StoragePaths.getVideoDir(), "clip.mp4").getAbsolutePath(), play.getStringExtra("path"));

        View notice = row(list, 5);
        assertEquals("保养提醒", ((TextView) notice.findViewById(R.id.tv_chat_sys_notice)).getText().toString());
        Button open = notice.findViewById(R.id.btn_chat_sys_app);
        assertEquals("去看看", open.getText().toString());
        // The button opens the notice's msg_action address in the web screen.
        open.performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.service.example/maintain", web.getStringExtra("url"));
    }
}
