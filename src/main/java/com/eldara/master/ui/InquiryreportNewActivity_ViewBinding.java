/*
 * Binds the activity's layout views to its fields by id and routes taps on six views to its
 * handler methods. Each tapped view is kept in a field so unbind can remove its listener and clear
 * the fields. Lookups use ButterKnife's required-view helpers, which fail when a view id is absent
 * from the layout.
 */
package com.eldara.master.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldara.master.R;
import com.eldara.master.widget.EmojiTextView;

/**
 * Made by ButterKnife.bind(this) in the activity's onCreate, with the activity as target and as
 * the view source.
 */
public class InquiryreportNewActivity_ViewBinding implements Unbinder {
  private InquiryreportNewActivity target;

  private View viewAddQuesImg;
  private View viewSendReport;
  private View viewConsultVoice;
  private View viewAddStep;
  private View viewSaveReport;
  private View viewGoBack;

  /**
   * Fields are assigned first, and then clickable views get listeners that call the activity
   * methods of the same role.
   */
  public InquiryreportNewActivity_ViewBinding(final InquiryreportNewActivity target, View source) {
    this.target = target;

    View view;
    target.ll_car_info = Utils.findRequiredViewAsType(source, R.id.ll_car_info, "field 'll_car_info'", LinearLayout.class);
    target.tv_description_info = Utils.findRequiredViewAsType(source, R.id.tv_description_info, "field 'tv_description_info'", TextView.class);
    target.ll_inquiry_description = Utils.findRequiredViewAsType(source, R.id.ll_inquiry_description, "field 'll_inquiry_description'", LinearLayout.class);
    target.et_description_inquiry = Utils.findRequiredViewAsType(source, R.id.et_description_inquiry, "field 'et_description_inquiry'", EmojiTextView.class);
    target.ll_master_advise = Utils.findRequiredViewAsType(source, R.id.ll_master_advise, "field 'll_master_advise'", LinearLayout.class);
    target.et_description_advise = Utils.findRequiredViewAsType(source, R.id.et_description_advise, "field 'et_description_advise'", EditText.class);
    // This view is stored both as the activity's field and as a click target for selectReportImg.
    view = Utils.findRequiredView(source, R.id.ll_add_ques_img, "field 'll_add_ques_img' and method 'selectReportImg'");
    target.ll_add_ques_img = Utils.castView(view, R.id.ll_add_ques_img, "field 'll_add_ques_img'", LinearLayout.class);
    viewAddQuesImg = view;
    // ButterKnife's debouncing listener drops repeated taps that come in quick succession, so one
    // tap calls each handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectReportImg();
      }
    });
    target.ll_consult_mult_input = Utils.findRequiredViewAsType(source, R.id.ll_consult_mult_input, "field 'll_consult_mult_input'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_send_report, "field 'tv_send_report' and method 'sendReport'");
    target.tv_send_report = Utils.castView(view, R.id.tv_send_report, "field 'tv_send_report'", TextView.class);
    viewSendReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendReport();
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_kilometers = Utils.findRequiredViewAsType(source, R.id.tv_kilometers, "field 'tv_kilometers'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_consult_voice, "field 'iv_consult_voice' and method 'Voice'");
    target.iv_consult_voice = Utils.castView(view, R.id.iv_consult_voice, "field 'iv_consult_voice'", ImageView.class);
    viewConsultVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.Voice();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_add_view, "field 'll_add_view' and method 'addStep'");
    target.ll_add_view = Utils.castView(view, R.id.ll_add_view, "field 'll_add_view'", LinearLayout.class);
    viewAddStep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addStep();
      }
    });
    target.ll_step = Utils.findRequiredViewAsType(source, R.id.ll_step, "field 'll_step'", LinearLayout.class);
    // The navigation items are bound only for clicks; initViews looks up navigation_rightItem
    // again itself to set its text and visibility.
    view = Utils.findRequiredView(source, R.id.navigation_rightItem, "method 'saveReport'");
    viewSaveReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_leftItem, "method 'goBack'");
    viewGoBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  public void unbind() {
    InquiryreportNewActivity target = this.target;
    // A second unbind call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // View fields are set to null so the activity no longer refers to the released layout.
    target.ll_car_info = null;
    target.tv_description_info = null;
    target.ll_inquiry_description = null;
    target.et_description_inquiry = null;
    target.ll_master_advise = null;
    target.et_description_advise = null;
    target.ll_add_ques_img = null;
    target.ll_consult_mult_input = null;
    target.tv_send_report = null;
    target.tv_title = null;
    target.tv_kilometers = null;
    target.iv_consult_voice = null;
    target.ll_add_view = null;
    target.ll_step = null;

    // Each stored click view loses its listener, which held a reference to the activity.
    viewAddQuesImg.setOnClickListener(null);
    viewAddQuesImg = null;
    viewSendReport.setOnClickListener(null);
    viewSendReport = null;
    viewConsultVoice.setOnClickListener(null);
    viewConsultVoice = null;
    viewAddStep.setOnClickListener(null);
    viewAddStep = null;
    viewSaveReport.setOnClickListener(null);
    viewSaveReport = null;
    viewGoBack.setOnClickListener(null);
    viewGoBack = null;
  }
}
