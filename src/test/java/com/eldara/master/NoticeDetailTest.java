/*
 * Robolectric tests open a system notice from the notice centre and check both layouts of
 * NoticeDetialActivity. A notice whose inner content is a string with a url is shown as one text
 * ending in a clickable link. A notice whose inner content is an array is shown as a list of rows.
 * read() reuses NoticeCentreTest.open with this seed, switches to the system tab and waits for two
 * notices plus the list's two non-data positions. It then clicks a row and builds the detail
 * screen from the intent the centre started.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.master.fragment.NoticeSysFragment;
import com.eldara.master.ui.NoticeActivity;
import com.eldara.master.ui.NoticeDetialActivity;
import com.eldara.master.ui.WebViewActivity;
import com.eldara.master.utils.TimeFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Read a system notice picked in the notice centre: a text with its web link, or a list of detail rows. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailTest {

    /**
     * The newer notice carries a string content and a url. The older one carries an array of two
     * items, and only the second item has an image.
     */
    static final String SEED = "{\"users\":[{\"uid\":\"1001\",\"user_type\":1,\"auth_code\":11000}],\"notices\":["
            + "{\"uid\":\"1001\",\"created_at\":1700000000,\"is_read\":0,\"content\":{\"alert\":\"新功能上线\","
            + "\"content\":{\"content\":\"技师学院开课了\",\"url\":\"http://www.example/school\"}}},"
            + "{\"uid\":\"1001\",\"created_at\":1690000000,\"is_read\":1,\"content\":{\"alert\":\"本周案例\","
            + "\"content\":{\"content\":[{\"content\":\"第一步：检查油路\"},{\"content\":\"第二步：换火花塞\",\"image\":\"http://img.cdn.example/case.jpg\"}]}}}]}";

    /** Opens the notice centre's system tab and taps the notice in the given row. */
    static NoticeDetialActivity read(int row) throws Exception {
        NoticeActivity centre = NoticeCentreTest.open(SEED);
        centre.findViewById(R.id.ll_sys).performClick();
        ListView list = (ListView) NoticeCentreTest.page(centre, NoticeSysFragment.class).findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter().getCount() == 2 + 2);
        // Row 0 is at list position 1 because position 0 holds no notice.
        list.performItemClick(null, row + 1, 0);
        Intent intent = shadowOf(centre).getNextStartedActivity();
        return Robolectric.buildActivity(NoticeDetialActivity.class, intent).setup().get();
    }

    @Test
    public void mechanicReadsANoticeAndOpensItsLink() throws Exception {
        NoticeDetialActivity detail = read(0);
        assertEquals("新功能上线", NoticeCentreTest.text(detail.getWindow().getDecorView(), R.id.sys_msg_detail_title));
        // created_at is in seconds while formatDate takes milliseconds, so 1700000000 becomes
        // 1700000000000L.
        assertEquals(TimeFormatUtils.formatDate(1700000000000L), NoticeCentreTest.text(detail.getWindow().getDecorView(), R.id.sys_msg_detail_date));
        TextView content = (TextView) detail.findViewById(R.id.sys_msg_detail_single_content);
        // The shown text is the notice content with a link label appended after a hyphen. The
        // clickable span covers that label.
        assertEquals("技师学院开课了-网页链接", content.getText().toString());

        Spanned text = (Spanned) content.getText();
        // Only one span is expected, and invoking its onClick directly stands in for a tap on the
        // link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example/school", web.getStringExtra("url"));
    }

    @Test
    public void noticeWithDetailRowsIsShownAsAList() throws Exception {
        NoticeDetialActivity detail = read(1);
        ListView rows = (ListView) detail.findViewById(R.id.sys_msg_detail_mult_content);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Three rows means the title row at position 0 followed by the two content items.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("本周案例", NoticeCentreTest.text(rows.getAdapter().getView(0, null, rows), R.id.sys_msg_detail_title));
        View second = rows.getAdapter().getView(2, null, rows);
        assertEquals("第二步：换火花塞", NoticeCentreTest.text(second, R.id.sys_msg_detail_item_text));
        // The second item has an image url, so its image view is shown.
        assertTrue(second.findViewById(R.id.sys_msg_detail_item_img).getVisibility() == View.VISIBLE);
    }
}
