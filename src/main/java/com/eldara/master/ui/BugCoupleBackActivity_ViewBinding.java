/*
 * Finds BugCoupleBackActivity's required views inside a source view and assigns them to the
 * activity's fields. Clicks on the back and submit views are routed through debouncing listeners
 * to close and submitQuestion. The binding keeps both clicked views so unbind can detach their
 * listeners. unbind clears every bound field and can succeed only once.
 */
package com.eldara.master.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldara.master.R;
import com.eldara.master.widget.EmojiEditText;

/**
 * Wires BugCoupleBackActivity's fields and its back and submit handlers to the views in source.
 */
public class BugCoupleBackActivity_ViewBinding implements Unbinder {
  private BugCoupleBackActivity target;

  private View backView;

  private View submitView;

  public BugCoupleBackActivity_ViewBinding(BugCoupleBackActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public BugCoupleBackActivity_ViewBinding(final BugCoupleBackActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // One lookup serves both the field and the click handler. The description names both, so a
    // missing view reports which binding failed.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'close'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    backView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so close or submitQuestion does not run twice from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btn_submit' and method 'submitQuestion'");
    target.btn_submit = Utils.castView(view, R.id.btn_submit, "field 'btn_submit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitQuestion();
      }
    });
    target.et_content = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'et_content'", EmojiEditText.class);
    target.tv_hint_data = Utils.findRequiredViewAsType(source, R.id.tv_hint_data, "field 'tv_hint_data'", TextView.class);
    target.ll_add_pic = Utils.findRequiredViewAsType(source, R.id.ll_add_pic, "field 'll_add_pic'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BugCoupleBackActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of touching views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.iv_back = null;
    target.btn_submit = null;
    target.et_content = null;
    target.tv_hint_data = null;
    target.ll_add_pic = null;

    // Listeners are removed before the references are dropped so the views stop calling into the
    // activity.
    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
