package com.eldara.newmaster.rnmodle;

import android.app.Activity;

import com.facebook.react.ReactPackage;

/**
 * React Native package of the "SelectListPage" list picker: the page reports the user's choice
 * through the callback (one left/right pair, or the chosen names and values of a multi-select).
 */
public class SelectListPackager implements ReactPackage {

    public interface SelectCallback {
        void selectValue(String left, String leftCode, String right, String rightCode);

        void selectMultiValues(String[] names, String[] values);
    }

    private final Activity activity;
    private final SelectCallback callback;

    public SelectListPackager(Activity activity, SelectCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Called by the script side: one left/right pair picked. */
    public void selectValue(String left, String leftCode, String right, String rightCode) {
        callback.selectValue(left, leftCode, right, rightCode);
    }

    /** Called by the script side: the picked codes and their names, of a multi-select. */
    public void selectMultiValues(String[] codes, String[] names) {
        callback.selectMultiValues(codes, names);
    }
}
