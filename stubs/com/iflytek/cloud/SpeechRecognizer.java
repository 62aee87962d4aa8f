// Stand-in for iFlytek MSC's SpeechRecognizer: "hears" the text the run sets with setResultText(...).
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONObject;

public class SpeechRecognizer {
	private static String resultText;

	/** Text that every later recognition gives; null means nothing was said (error 10118). */
	public static void setResultText(String text) {
		resultText = text;
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		if (listener != null) listener.onInit(ErrorCode.SUCCESS);
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		listener.onBeginOfSpeech();
		listener.onEndOfSpeech();
		if (result() == null) listener.onError(noSpeech());
		else listener.onResult(result(), true);
		return ErrorCode.SUCCESS;
	}

	public void cancel() {
	}

	public void destroy() {
	}

	/** The set text in iFlytek's JSON result format, or null when none is set. */
	static RecognizerResult result() {
		return resultText == null ? null : new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":"
				+ JSONObject.quote(resultText) + "}]}]}");
	}

	static SpeechError noSpeech() {
		return new SpeechError(10118, "您好像没有说话哦");
	}
}
