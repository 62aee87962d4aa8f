/*
 * Opens the three web screens from a logged-in home screen with uid 1001 and drives them by
 * calling their WebViewClient and JavaScript interfaces directly. The bridge page answers gettoken
 * in two ways: a phone: link gets its answer through appCallBack, and the tmControl bridge takes
 * and returns Base64 JSON. Other schemes go to an outside activity. The shop page builds its URL
 * from a WebRequest map plus uid, source and token. The simple page loads ordinary links itself
 * and turns only real tel: links into the call dialog.
 */
package com.eldara.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldara.master.common.WebRequest;
import com.eldara.master.ui.FoundWebViewActivity;
import com.eldara.master.ui.MasterActivity;
import com.eldara.master.ui.QuestionActivity;
import com.eldara.master.ui.SubWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** The token-bridge page and its script bridge, the shop page and the simple page with phone links. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    static QuestionActivity home() {
        return DateWheelTest.home("{\"uid\":\"1001\",\"auth_code\":11000}", "");
    }

    /** The page navigates to url, as its script or a tapped link would. */
    static boolean navigate(WebView web, String url) {
        // Returns true when the page's own client handled the URL instead of letting the WebView
        // load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void bridgePageGetsASignedTokenFromTheApp() throws Exception {
        QuestionActivity home = home();
        // A link with a query opens the bridge page with the URL as given.
        Intent open = new Intent(home, FoundWebViewActivity.class).putExtra("url", "http://s.app.example/act?name=%E4%BF%AE");
        Activity page = Robolectric.buildActivity(FoundWebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.found_content);
        assertEquals("http://s.app.example/act?name=修", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("control"));

        assertTrue(navigate(web, "phone:gettoken:order=88&time=1700000000"));
        // The answer is loaded into the page as a javascript: URL, so the last loaded URL is the
        // callback.
        String callback = shadowOf(web).getLastLoadedUrl();
        assertTrue(callback, callback.startsWith("javascript:appCallBack('"));
        // 24 is the length of javascript:appCallBack(' and the last two characters are the closing
        // quote and bracket. Putting a dummy URL in front lets Uri parse the rest as a query.
        Uri args = Uri.parse("http://x/?" + callback.substring(24, callback.length() - 2));
        assertEquals("88", args.getQueryParameter("order"));
        assertEquals("0", args.getQueryParameter("uid"));
        assertTrue(args.getQueryParameter("token").length() > 0);
        // A quote in an argument stays inside the callback's string.
        navigate(web, "phone:gettoken:name=O'Neil");
        // The quote comes back escaped with a backslash, so it cannot end the JavaScript string
        // early.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("name=O\\'Neil"));

        // The same request through the page's script bridge, answered to TMAPP.mInCallBack.
        Object bridge = shadowOf(web).getJavascriptInterface("tmControl");
        Method invoke = bridge.getClass().getMethod("invokeNative", String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, "tm:jscall:gettoken:" + Base64.encodeToString("{\"order\":\"88\"}".getBytes(), Base64.NO_WRAP));
        // The bridge's answer is expected only after the main looper has run, so the test idles it
        // before reading the page's URL.
        shadowOf(Looper.getMainLooper()).idle();
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:TMAPP.mInCallBack('gettoken','"));
        // 41 is the length of javascript:TMAPP.mInCallBack('gettoken',' and the last two
        // characters are the closing quote and bracket. What is left is Base64 JSON whose token
        // field holds a query string.
        String json = new String(Base64.decode(answer.substring(41, answer.length() - 2), Base64.DEFAULT));
        Uri token = Uri.parse("http://x/?" + new JSONObject(json).getString("token"));
        assertEquals("88", token.getQueryParameter("order"));
        assertTrue(token.getQueryParameter("token").length() > 0);

        navigate(web, "mqqtribe://group/1");
        // A scheme the page does not handle is not loaded in the page; it goes to whatever
        // activity takes the URL as its data.
        assertEquals("mqqtribe://group/1", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.iv_close_web).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void shopPageOpensWithTheSignedDeviceQuery() {
        QuestionActivity home = home();
        Map<String, Object> map = new HashMap<>();
        map.put("url", "http://s.app.example/shop");
        map.put("kdt_id", "7");
        WebRequest request = new WebRequest();
        request.setMap(map);
        // The WebRequest goes in as the request extra; its map gives the base URL and the extra
        // query parameters.
        Activity page = Robolectric.buildActivity(SubWebViewActivity.class,
                new Intent(home, SubWebViewActivity.class).putExtra("request", request)).setup().get();
        WebView web = page.findViewById(R.id.wv_content);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/shop", loaded.getPath());
        assertEquals("7", loaded.getQueryParameter("kdt_id"));
        assertEquals("1001", loaded.getQueryParameter("uid"));
        assertEquals("android", loaded.getQueryParameter("source"));
        // uid comes from the logged-in user and source is fixed. Only the token's presence is
        // checked, not its value.
        assertTrue(loaded.getQueryParameter("token").length() > 0);

        page.findViewById(R.id.iv_left).performClick();
        assertTrue(page.isFinishing());
    }

    /** The simple web page (MasterActivity) opened from home on the help URL. */
    static WebView helpPage() {
        QuestionActivity home = home();
        Activity page = Robolectric.buildActivity(MasterActivity.class,
                new Intent(home, MasterActivity.class).putExtra("url", "http://s.app.example/help")).setup().get();
        return page.findViewById(R.id.wv_content);
    }

    @Test
    public void simplePageTurnsPhoneLinksIntoTheCallDialog() {
        WebView web = helpPage();
        assertEquals("http://s.app.example/help", shadowOf(web).getLastLoadedUrl());
        navigate(web, "http://s.app.example/help/2");
        assertEquals("http://s.app.example/help/2", shadowOf(web).getLastLoadedUrl());

        // A tel: link opens the call dialog with the number after the scheme and loads nothing, so
        // the page stays on help/2.
        navigate(web, "tel:4000000000");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("4000000000", ((TextView) dialog.getWindow().findViewById(R.id.tv_tel)).getText().toString());
        assertEquals("http://s.app.example/help/2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void simplePageLoadsALinkThatOnlyMentionsAPhoneLink() {
        WebView web = helpPage();
        // This URL only mentions tel: inside its query, so it is expected to load like any page
        // and open no dialog.
        navigate(web, "http://s.app.example/help/contact?how=tel:4000000000");
        assertEquals("http://s.app.example/help/contact?how=tel:4000000000", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bridgeCommandWithoutDataLeavesThePageUp() throws Exception {
        QuestionActivity home = home();
        Activity page = Robolectric.buildActivity(FoundWebViewActivity.class,
                new Intent(home, FoundWebViewActivity.class).putExtra("url", "http://s.app.example/act")).setup().get();
        WebView web = page.findViewById(R.id.found_content);
        Object bridge = shadowOf(web).getJavascriptInterface("tmControl");
        Method invoke = bridge.getClass().getMethod("invokeNative", String.class);
        invoke.setAccessible(true);
        // This is gettoken with nothing after it. The page must keep its URL, and the call must
        // not throw.
        invoke.invoke(bridge, "tm:jscall:gettoken");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://s.app.example/act", shadowOf(web).getLastLoadedUrl());
    }
}
