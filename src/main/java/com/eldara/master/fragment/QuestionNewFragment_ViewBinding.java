/*
 * Wires the views of a question screen layout into fields of a QuestionNewFragment and routes
 * clicks back to it. The constructor looks up each view by id in the given root view. It fails at
 * once if a required view is missing or has the wrong type. It attaches debounced click listeners
 * to the two tab rows and the sign button, which call the fragment's ShowCommonQuestion,
 * ShowQuestion and toSign. Those three clickable views are kept in fields so that unbind can
 * detach their listeners after nulling every fragment field it set. unbind may run only once per
 * instance.
 */
package com.eldara.master.fragment;

import android.support.annotation.CallSuper;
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

public class QuestionNewFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the bound views. unbind sets it to null, and that is how a second
   * unbind call is detected.
   */
  private QuestionNewFragment target;

  /**
   * These three views are kept only so that unbind can remove their click listeners; the
   * fragment's own fields are nulled separately.
   */
  private View rlCommonQuestionView;
  private View rlPayQuestionView;
  private View signBtnView;

  public QuestionNewFragment_ViewBinding(final QuestionNewFragment target, View source) {
    this.target = target;

    target.ll_indicator = Utils.findRequiredViewAsType(source, R.id.ll_indicator, "field 'll_indicator'", LinearLayout.class);
    // Looked up as a plain View first, so the same instance can be cast into the fragment field
    // and also stored here for listener removal.
    View rlCommonQuestionView = Utils.findRequiredView(source, R.id.rl_common_question, "field 'rl_common_question' and method 'ShowCommonQuestion'");
    target.rl_common_question = Utils.castView(rlCommonQuestionView, R.id.rl_common_question, "field 'rl_common_question'", RelativeLayout.class);
    this.rlCommonQuestionView = rlCommonQuestionView;
    // DebouncingOnClickListener filters rapid repeat clicks, so a quick double tap does not call
    // ShowCommonQuestion twice.
    rlCommonQuestionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ShowCommonQuestion();
      }
    });
    target.tv_title_common = Utils.findRequiredViewAsType(source, R.id.tv_title_common, "field 'tv_title_common'", TextView.class);
    View rlPayQuestionView = Utils.findRequiredView(source, R.id.rl_pay_question, "field 'rl_pay_question' and method 'ShowQuestion'");
    target.rl_pay_question = Utils.castView(rlPayQuestionView, R.id.rl_pay_question, "field 'rl_pay_question'", RelativeLayout.class);
    this.rlPayQuestionView = rlPayQuestionView;
    rlPayQuestionView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ShowQuestion();
      }
    });
    target.tv_title_pay = Utils.findRequiredViewAsType(source, R.id.tv_title_pay, "field 'tv_title_pay'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", NoScrollViewpager.class);
    target.rl_index_sign = Utils.findRequiredViewAsType(source, R.id.rl_index_sign, "field 'rl_index_sign'", RelativeLayout.class);
    target.iv_sign_left_img = Utils.findRequiredViewAsType(source, R.id.iv_sign_left_img, "field 'iv_sign_left_img'", ImageView.class);
    target.signTip = Utils.findRequiredViewAsType(source, R.id.tv_sign_tip, "field 'signTip'", TextView.class);
    target.scoreTip = Utils.findRequiredViewAsType(source, R.id.tv_count_tip, "field 'scoreTip'", TextView.class);
    View signBtnView = Utils.findRequiredView(source, R.id.tv_sign, "field 'signBtn' and method 'toSign'");
    target.signBtn = Utils.castView(signBtnView, R.id.tv_sign, "field 'signBtn'", TextView.class);
    this.signBtnView = signBtnView;
    signBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSign();
      }
    });
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.status_line = Utils.findRequiredView(source, R.id.status_line, "field 'status_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    QuestionNewFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_indicator = null;
    target.rl_common_question = null;
    target.tv_title_common = null;
    target.rl_pay_question = null;
    target.tv_title_pay = null;
    target.pager = null;
    target.rl_index_sign = null;
    target.iv_sign_left_img = null;
    target.signTip = null;
    target.scoreTip = null;
    target.signBtn = null;
    target.status_line = null;

    // Clearing the listeners means these views no longer hold callbacks that reference the
    // fragment.
    this.rlCommonQuestionView.setOnClickListener(null);
    this.rlCommonQuestionView = null;
    this.rlPayQuestionView.setOnClickListener(null);
    this.rlPayQuestionView = null;
    this.signBtnView.setOnClickListener(null);
    this.signBtnView = null;
  }
}
