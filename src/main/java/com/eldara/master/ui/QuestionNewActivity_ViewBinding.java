/*
 * Binds QuestionNewActivity's views by id into its fields and routes clicks on the two tab headers
 * to ShowCommonQuestion and ShowQuestion through debouncing listeners. The header views are kept
 * here so unbind can detach their listeners. unbind also nulls every bound field and may run only
 * once.
 */
package com.eldara.master.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldara.master.R;
import com.eldara.master.widget.NoScrollViewpager;

public class QuestionNewActivity_ViewBinding implements Unbinder {
  private QuestionNewActivity target;

  private View commonQuestionView;

  private View payQuestionView;

  public QuestionNewActivity_ViewBinding(final QuestionNewActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException with the quoted description when the id is
    // missing or the view has the wrong type, so layout mismatches fail at bind time.
    target.ll_indicator = Utils.findRequiredViewAsType(source, R.id.ll_indicator, "field 'll_indicator'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_common_question, "field 'rl_common_question' and method 'ShowCommonQuestion'");
    target.rl_common_question = Utils.castView(view, R.id.rl_common_question, "field 'rl_common_question'", RelativeLayout.class);
    commonQuestionView = view;
    // The debouncing listener ignores repeat clicks in quick succession, so a fast double tap
    // switches tabs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ShowCommonQuestion();
      }
    });
    target.tv_title_common = Utils.findRequiredViewAsType(source, R.id.tv_title_common, "field 'tv_title_common'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_pay_question, "field 'rl_pay_question' and method 'ShowQuestion'");
    target.rl_pay_question = Utils.castView(view, R.id.rl_pay_question, "field 'rl_pay_question'", RelativeLayout.class);
    payQuestionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ShowQuestion();
      }
    });
    target.tv_title_pay = Utils.findRequiredViewAsType(source, R.id.tv_title_pay, "field 'tv_title_pay'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", NoScrollViewpager.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back_img, "field 'iv_back'", ImageView.class);
  }

  @Override
  public void unbind() {
    QuestionNewActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_indicator = null;
    target.rl_common_question = null;
    target.tv_title_common = null;
    target.rl_pay_question = null;
    target.tv_title_pay = null;
    target.pager = null;
    target.iv_back = null;

    // Listeners are removed so the header views no longer call into the activity.
    commonQuestionView.setOnClickListener(null);
    commonQuestionView = null;
    payQuestionView.setOnClickListener(null);
    payQuestionView = null;
  }
}
