/*
 * Binds the nine views of the grab-question layout into RobQuestionFragment fields by id. It fails
 * immediately if any view is missing or has the wrong type. No click listeners are set here; the
 * fragment wires them itself. unbind nulls every bound field and may be called only once.
 */
package com.eldara.master.fragment;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldara.master.R;
import com.eldara.master.widget.CircleImageView;
import com.zhy.view.flowlayout.TagFlowLayout;

public class RobQuestionFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the bindings as already cleared.
   */
  private RobQuestionFragment target;

  public RobQuestionFragment_ViewBinding(RobQuestionFragment target, View source) {
    this.target = target;

    target.tv_car_name = Utils.findRequiredViewAsType(source, R.id.tv_car_name, "field 'tv_car_name'", TextView.class);
    target.tv_money = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tv_money'", TextView.class);
    target.tv_question_content = Utils.findRequiredViewAsType(source, R.id.tv_question_content, "field 'tv_question_content'", TextView.class);
    target.ll_to_detail = Utils.findRequiredViewAsType(source, R.id.ll_to_detail, "field 'll_to_detail'", LinearLayout.class);
    target.civ_avater = Utils.findRequiredViewAsType(source, R.id.civ_avater, "field 'civ_avater'", CircleImageView.class);
    target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    target.tf_flowlayout = Utils.findRequiredViewAsType(source, R.id.tf_flowlayout, "field 'tf_flowlayout'", TagFlowLayout.class);
    target.iv_rob_question = Utils.findRequiredViewAsType(source, R.id.iv_rob_question, "field 'iv_rob_question'", ImageView.class);
    target.pb_loading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RobQuestionFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_car_name = null;
    target.tv_money = null;
    target.tv_question_content = null;
    target.ll_to_detail = null;
    target.civ_avater = null;
    target.tv_username = null;
    target.tf_flowlayout = null;
    target.iv_rob_question = null;
    target.pb_loading = null;
  }
}
