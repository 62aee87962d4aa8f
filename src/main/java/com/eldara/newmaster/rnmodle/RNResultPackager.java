package com.eldara.newmaster.rnmodle;

import android.app.Activity;

import com.facebook.react.ReactPackage;

/**
 * React Native package of the app's own native module: the RN pages (help zone, followed
 * mechanics, pick masters) call its methods, which hand the request to the hosting activity's
 * callback.
 */
public class RNResultPackager implements ReactPackage {

    /** 关注列表：取消关注某技师 */
    public interface FollowListCallback {
        void cancelFollow(String uid);
    }

    /** 选择技师：系统赠送金币、所选技师（JSON 数组）和咨询费 */
    public interface AddQuestionCallback {
        void submitConsult(int gold, String masters, double consultMoney);
    }

    public interface AskCallback {
    }

    private final Activity activity;
    private FollowListCallback followListCallback;
    private AddQuestionCallback addQuestionCallback;
    private AskCallback askCallback;

    public RNResultPackager(Activity activity) {
        this.activity = activity;
    }

    public RNResultPackager(Activity activity, FollowListCallback followListCallback) {
        this(activity);
        this.followListCallback = followListCallback;
    }

    public RNResultPackager(AddQuestionCallback addQuestionCallback, Activity activity, AskCallback askCallback) {
        this(activity);
        this.addQuestionCallback = addQuestionCallback;
        this.askCallback = askCallback;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Called by the script side: unfollow a mechanic. */
    public void cancelFollow(String uid) {
        if (followListCallback != null) {
            followListCallback.cancelFollow(uid);
        }
    }

    /** Called by the script side: pay for and ask the chosen masters. */
    public void submitConsult(int gold, String masters, double consultMoney) {
        if (addQuestionCallback != null) {
            addQuestionCallback.submitConsult(gold, masters, consultMoney);
        }
    }
}
