/*
 * Submits a form with images. Each image path is uploaded in turn, its returned URL is appended to
 * a params entry, and once every path has been tried the params are posted with the given request
 * type. start flattens the groups into (key, path) pairs, and an Upload walks through them one
 * request at a time; each answer moves on through next on the UI thread. cancel stops further
 * steps and requests, and release also drops the activity and callback so later answers are
 * ignored.
 */
package com.eldara.master.upload;

import android.app.Activity;
import android.text.TextUtils;

import com.eldara.log.BcbLogger;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.UPYunEntity;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uploads the images of a question, feedback or report to upyun one after another, then posts the
 * text params with the stored image paths under the request's key. An image that fails is left
 * out; the callback gets the number that went up.
 */
public class QuestionSubmitter {

    /**
     * onSuccess carries the number of images that uploaded plus the post's entity; onFailure gets
     * the server or request message, which can be null.
     */
    public interface SubmitCallback {
        void onSuccess(int uploadedCount, Object result);

        void onFailure(String message);
    }

    private Activity activity;
    private SubmitCallback callback;
    private CMHttpSender sender;
    /**
     * Set by cancel and cleared by each start; it is checked before every upload step and before
     * the final answer is reported.
     */
    private boolean cancelled;

    public QuestionSubmitter(Activity activity, SubmitCallback callback) {
        this.activity = activity;
        this.callback = callback;
        sender = new CMHttpSender(activity);
    }

    /** Images go into params[key] as comma-separated paths. */
    public void submit(List<String> images, HashMap<String, String> params, CMRequestType type, String key) {
        HashMap<String, List<String>> groups = new HashMap<>();
        // A null list becomes empty, so the text params are still posted with no images.
        groups.put(key, images == null ? new ArrayList<String>() : images);
        start(groups, params, type);
    }

    /** Step n's images go into params["step_image[n]"]. */
    public void submit(HashMap<Integer, ArrayList<String>> stepImages, HashMap<String, String> params, CMRequestType type) {
        HashMap<String, List<String>> groups = new HashMap<>();
        if (stepImages != null) {
            for (Map.Entry<Integer, ArrayList<String>> e : stepImages.entrySet()) {
                // Each step number gets its own key, so step 2 gives "step_image[2]"; a null list
                // for a step is skipped in start.
                groups.put("step_image[" + e.getKey() + "]", e.getValue());
            }
        }
        start(groups, params, type);
    }

    public void cancel() {
        cancelled = true;
        sender.cancelAll();
    }

    public void release() {
        cancel();
        activity = null;
        callback = null;
    }

    private void start(HashMap<String, List<String>> groups, HashMap<String, String> params, CMRequestType type) {
        // Clears an earlier cancel, so the same submitter can be reused for a new submission.
        cancelled = false;
        List<String[]> pending = new ArrayList<>();
        // HashMap order decides which group uploads first; within a group the paths keep list
        // order, so each key's URLs follow the images' order, minus any that failed.
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            if (e.getValue() != null) {
                for (String path : e.getValue()) pending.add(new String[] {e.getKey(), path});
            }
        }
        new Upload(pending.iterator(), params, type).next();
    }

    private class Upload implements CMJsonCallback {
        final Iterator<String[]> pending;
        final HashMap<String, String> params;
        final CMRequestType type;
        /**
         * The pair being uploaded, with the key first and the path second; the answer callback
         * reads it to know which params entry to extend.
         */
        String[] current;
        /**
         * Counts only uploads that were answered with code 200.
         */
        int uploaded;

        Upload(Iterator<String[]> pending, HashMap<String, String> params, CMRequestType type) {
            this.pending = pending;
            this.params = params;
            this.type = type;
        }

        void next() {
            // Stopping here also skips the final post, so a cancelled submission reports nothing.
            if (cancelled || activity == null) return;
            while (pending.hasNext()) {
                current = pending.next();
                try {
                    // Only one upload is in flight at a time, and return waits for its answer to
                    // call next again; a path whose send throws is logged and the loop tries the
                    // next one.
                    sender.postImgToUpy(activity, CMRequestType.POST_IMG_TO_UPY, current[1], this);
                    return;
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
            }
            // Reached when no images are left, including when there were none.
            post();
        }

        /** Upload answers arrive on a pool thread; the next step runs on the UI thread. */
        @Override
        public void onSuccess(String tag, final Object entity, Header[] headers) {
            // After release the activity is null and the chain stops, so nothing is posted.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (entity instanceof UPYunEntity && ((UPYunEntity) entity).getCode() == 200) {
                        String paths = params.get(current[0]);
                        String url = ((UPYunEntity) entity).getUrl();
                        // URLs are joined with commas, so a second image gives "url1,url2".
                        params.put(current[0], TextUtils.isEmpty(paths) ? url : paths + "," + url);
                        uploaded++;
                    }
                    next();
                }
            });
        }

        @Override
        public void onFail(String tag, int statusCode, String message, Header[] headers) {
            // A failed upload is passed on as a null entity, which skips that image and moves to
            // the next one.
            onSuccess(tag, null, headers);
        }

        void post() {
            try {
                sender.post(activity, type, params, new CMJsonCallback() {
                    @Override
                    public void onSuccess(String tag, Object entity, Header[] headers) {
                        if (cancelled || callback == null) return;
                        // A BaseEntity with a nonzero code is a failure; any other entity,
                        // including null, is reported as success.
                        if (entity instanceof BaseEntity && ((BaseEntity) entity).getCode() != 0) {
                            callback.onFailure(((BaseEntity) entity).getMessage());
                        } else {
                            callback.onSuccess(uploaded, entity);
                        }
                    }

                    @Override
                    public void onFail(String tag, int statusCode, String message, Header[] headers) {
                        if (!cancelled && callback != null) callback.onFailure(message);
                    }
                });
            } catch (Exception e) {
                BcbLogger.debug("", e);
                // A post that cannot be sent is reported with a null message.
                if (callback != null) callback.onFailure(null);
            }
        }
    }
}
