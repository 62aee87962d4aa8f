package com.eldara.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.model.UserBean;
import com.eldara.master.ui.QuestionActivity;
import com.google.gson.Gson;
import com.loopj.http.entity.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test support: a mechanic who logged in earlier (user and config as login stored them) starts the app. */
public class Home {

    static QuestionActivity start(String seed, String userJson, String configJson) {
        Backend.start(seed);
        MasterApplication.setUser(new Gson().fromJson(userJson, UserBean.class), RuntimeEnvironment.getApplication());
        MasterApplication.setAuthMessage(null, RuntimeEnvironment.getApplication());
        MasterApplication.setConfig(new Gson().fromJson(configJson, Config.class), RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
    }

    /** The first TextView under the view whose text contains the given text, or null. */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The text of the newest dialog's title line (R.id.tv_name of the dialog layouts), or null. */
    static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString();
    }
}
