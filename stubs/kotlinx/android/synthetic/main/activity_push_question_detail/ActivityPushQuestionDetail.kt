// Stands in for the kotlin-android-extensions synthetic properties of activity_push_question_detail.xml.
package kotlinx.android.synthetic.main.activity_push_question_detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.eldara.master.R
import com.eldara.master.widget.CircleImageView
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * Each property calls findViewById on every read and applies !!, so a view id missing from the
 * current layout throws NullPointerException at once. The same happens for any property read
 * before setContentView. kotlin-android-extensions instead caches looked-up views per activity and
 * yields null for an absent view.
 */
val Activity.civ_avater: CircleImageView get() = findViewById<CircleImageView>(R.id.civ_avater)!!
val Activity.civ_avater_detail: CircleImageView get() = findViewById<CircleImageView>(R.id.civ_avater_detail)!!
val Activity.civ_avater_detail3: CircleImageView get() = findViewById<CircleImageView>(R.id.civ_avater_detail3)!!
val Activity.iv_back: ImageView get() = findViewById<ImageView>(R.id.iv_back)!!
val Activity.iv_close: ImageView get() = findViewById<ImageView>(R.id.iv_close)!!
val Activity.iv_info_back: ImageView get() = findViewById<ImageView>(R.id.iv_info_back)!!
val Activity.iv_none: ImageView get() = findViewById<ImageView>(R.id.iv_none)!!
val Activity.iv_rob_question: ImageView get() = findViewById<ImageView>(R.id.iv_rob_question)!!
val Activity.ll_comment_list: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_comment_list)!!
val Activity.ll_logo: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_logo)!!
val Activity.ll_none: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_none)!!
val Activity.ll_tags_layout: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_tags_layout)!!
val Activity.ll_to_detail: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_to_detail)!!
val Activity.pb_loading: ProgressBar get() = findViewById<ProgressBar>(R.id.pb_loading)!!
val Activity.rb_cause1: RadioButton get() = findViewById<RadioButton>(R.id.rb_cause1)!!
val Activity.rb_cause2: RadioButton get() = findViewById<RadioButton>(R.id.rb_cause2)!!
val Activity.rb_cause3: RadioButton get() = findViewById<RadioButton>(R.id.rb_cause3)!!
val Activity.rg_selector: RadioGroup get() = findViewById<RadioGroup>(R.id.rg_selector)!!
val Activity.rl_common: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_common)!!
val Activity.rl_detail: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_detail)!!
val Activity.rl_dialog: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_dialog)!!
val Activity.rl_rob_result: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_rob_result)!!
val Activity.rl_user_all_info: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_user_all_info)!!
val Activity.rl_user_info: RelativeLayout get() = findViewById<RelativeLayout>(R.id.rl_user_info)!!
val Activity.sv_comment_list: ScrollView get() = findViewById<ScrollView>(R.id.sv_comment_list)!!
val Activity.tf_flowlayout: TagFlowLayout get() = findViewById<TagFlowLayout>(R.id.tf_flowlayout)!!
val Activity.tv_car_detail: TextView get() = findViewById<TextView>(R.id.tv_car_detail)!!
val Activity.tv_car_kilometers: TextView get() = findViewById<TextView>(R.id.tv_car_kilometers)!!
val Activity.tv_car_name: TextView get() = findViewById<TextView>(R.id.tv_car_name)!!
val Activity.tv_car_name1: TextView get() = findViewById<TextView>(R.id.tv_car_name1)!!
val Activity.tv_content: TextView get() = findViewById<TextView>(R.id.tv_content)!!
val Activity.tv_money: TextView get() = findViewById<TextView>(R.id.tv_money)!!
val Activity.tv_money1: TextView get() = findViewById<TextView>(R.id.tv_money1)!!
val Activity.tv_none: TextView get() = findViewById<TextView>(R.id.tv_none)!!
val Activity.tv_other_title: TextView get() = findViewById<TextView>(R.id.tv_other_title)!!
val Activity.tv_question_content: TextView get() = findViewById<TextView>(R.id.tv_question_content)!!
val Activity.tv_result_content: TextView get() = findViewById<TextView>(R.id.tv_result_content)!!
val Activity.tv_result_ok: TextView get() = findViewById<TextView>(R.id.tv_result_ok)!!
val Activity.tv_result_title: TextView get() = findViewById<TextView>(R.id.tv_result_title)!!
val Activity.tv_tag1: TextView get() = findViewById<TextView>(R.id.tv_tag1)!!
val Activity.tv_tag2: TextView get() = findViewById<TextView>(R.id.tv_tag2)!!
val Activity.tv_tag3: TextView get() = findViewById<TextView>(R.id.tv_tag3)!!
val Activity.tv_tag4: TextView get() = findViewById<TextView>(R.id.tv_tag4)!!
val Activity.tv_user_name: TextView get() = findViewById<TextView>(R.id.tv_user_name)!!
val Activity.tv_user_name3: TextView get() = findViewById<TextView>(R.id.tv_user_name3)!!
val Activity.tv_username: TextView get() = findViewById<TextView>(R.id.tv_username)!!
val Activity.v_bottom_line: View get() = findViewById<View>(R.id.v_bottom_line)!!
