/*
 * Bridges a WebView page and native code in both directions. The constructor registers an inner
 * object under the name "tmControl". Page calls to invokeNative are parsed into
 * TMJavaScriptCommand objects and passed to the handle set with setJavaScriptHandle. Replies go
 * back through sendCommand, which calls the page's TMAPP.mInCallBack function. Each command keeps
 * a reference to this control, so a handler can fill sendData and call sendCallBack.
 */
package com.eldara.master.web;

import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.eldara.log.BcbLogger;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;

public class TMJavaScriptControl {
    private TMInJavaScriptControl inJavaScriptControl;
    private TMJavaScriptHandle javaScriptHandle;
    private WebView webView;

    public TMJavaScriptControl(WebView webView){
        this.webView = webView;
        this.webView.addJavascriptInterface(new TMInJavaScriptControl(), "tmControl");
    }

    public void setJavaScriptHandle(TMJavaScriptHandle javaScriptHandle) {
        this.javaScriptHandle = javaScriptHandle;
    }

    public void sendCommand(TMJavaScriptCommand command) {
        // When there is no reply data, the unquoted text null is placed inside the quotes.
        String sendData = "null";
        try {
            if (command.sendData != null) {
                // NO_WRAP keeps the Base64 text on one line, because a line break would end the
                // quoted JavaScript string literal.
                sendData = Base64.encodeToString(JSONObjectInstrumentation.toString(command.sendData, 0).getBytes(), Base64.NO_WRAP);
            }
            final String commandStr = "javascript:TMAPP.mInCallBack('" + command.methodName + "','" + sendData + "')";
            // Posting runs loadUrl on the WebView's UI thread, so sendCommand may be called from
            // the JavaScript bridge thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(commandStr);
                }
            });
        } catch (JSONException e) {
            BcbLogger.debug("", e);
        }
    }


    private class TMInJavaScriptControl {
        @JavascriptInterface
        public void invokeNative(String event) {
            // Expected form is "tm:jscall:" + method name + ":" + Base64 JSON; any other string is
            // ignored. After the prefix is removed, arr[0] is the name and arr[1] the payload,
            // which never holds a colon since Base64 has none.
            if (event.startsWith("tm:jscall:")) {
                event = event.replace("tm:jscall:", "");
                String[] arr = event.split(":");
                TMJavaScriptCommand command = new TMJavaScriptCommand(TMJavaScriptControl.this);
                command.methodName = arr[0];
                byte[] dateDecode = Base64.decode(arr.length > 1 ? arr[1] : "", Base64.DEFAULT);
                try {
                    // If the payload is missing or is not JSON, data stays null and the handler is
                    // still called.
                    command.data = JSONObjectInstrumentation.init(new String(dateDecode));
                } catch (JSONException e) {
                    // ignore parser error
                }
                // This runs on the WebView's bridge thread, not the UI thread, so handlers that
                // touch views must switch threads.
                if (javaScriptHandle != null) {
                    javaScriptHandle.javaScriptMethodCall(command);
                }
            }
        }
    }
}
