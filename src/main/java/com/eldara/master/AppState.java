/*
 * Every value is a public static field with no accessors or locking, so any class reads and writes
 * them directly. Values last until the process ends, and nothing in this class resets them.
 */
package com.eldara.master;

import android.os.Handler;

import com.eldara.master.model.AnswerBean;
import com.eldara.master.model.MasterQuestion;
import com.eldara.master.model.PushBean;
import com.eldara.master.model.PushNewQuestionDialogBean;
import com.eldara.master.model.QuestionAnswer;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared between screens, pushes and dialogs.
 */
public class AppState {
	public static boolean needUpdateCheck = true;
	public static List<String> pendingList = new ArrayList<String>(); // 选中的品牌名
	/**
	 * Null until some other class assigns it.
	 */
	public static Handler handler;

	public static PushBean pushBean;
	public static PushNewQuestionDialogBean pushQuestionDialog;
	public static boolean pushPopupEnabled = true;
	public static boolean pushPopupSuppressed = false;
	public static boolean questionPushEnabled = true;
	public static boolean noticeDialogEnabled = true;
	public static boolean isPushDialogShowing = false;

	public static QuestionAnswer questionAnswer;
	public static QuestionAnswer currentQuestion;
	public static QuestionAnswer questionHolder;
	public static AnswerBean answerBean;
	public static MasterQuestion masterQuestion;
	public static String questionId;
	public static boolean isQuestionOwner;
	public static Object pendingPayment;

	public static int acceptState;
	public static int counterC;
	public static int askCount;
	public static int sysCount;
	/**
	 * Computed once when the class loads, from the system display metrics, and never recomputed,
	 * so it keeps the width seen at that moment.
	 */
	public static int screenWidth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
}
