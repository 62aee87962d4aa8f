/*
 * Shows a pushed question as a dialog-style screen where the mechanic can grab it, decline it with
 * a reason, or open the asker's profile and recent reviews. onCreate requests the question using
 * the id from the intent. Replies to that request and to the profile, review-list and give-up
 * requests arrive in onSuccess, are wrapped in a Message, and are dispatched by tag on the
 * handler, which fills the views. One layout holds several overlaid panels (rl_dialog, rl_detail,
 * rl_user_all_info, rl_common, rl_rob_result), and onClick and the reply handlers switch between
 * them by changing visibility. Grabbing uses its own callback. On success it stores the question
 * in AppState, opens the chat and finishes.
 */
package com.eldara.master.ui

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.AppCompatRatingBar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.eldara.log.BcbLogger
import com.eldara.master.AppStartActivity
import com.eldara.master.AppState
import com.eldara.master.MasterApplication
import com.eldara.master.R
import com.eldara.master.common.DialogUtils
import com.eldara.master.model.QuestionAnswer
import com.eldara.master.model.QuestionBean
import com.eldara.master.model.RefreshEvent
import com.eldara.master.utils.ToastUtils
import com.google.gson.Gson
import com.loopj.http.bcb.CMHttpSender
import com.loopj.http.bcb.CMJsonCallback
import com.loopj.http.bcb.CMRequestType
import com.loopj.http.entity.BaseEntity
import com.loopj.http.entity.CarUserInfoBean
import com.loopj.http.entity.CommentData
import com.loopj.http.entity.CommentTag
import com.loopj.http.entity.MasterCommentUserListBean
import com.loopj.http.entity.PushQuestionData
import com.loopj.http.entity.UserBean
import com.nostra13.universalimageloader.core.ImageLoader
import com.umeng.analytics.MobclickAgent
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_push_question_detail.*

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

class PushQuestionDialogActivity : BaseActivity(), View.OnClickListener, CMJsonCallback {

    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * 网络回调转交主线程处理时使用的消息标识
     */
    private val messageWhat = 10
    /**
     * Created while the activity is constructed, so it is bound to the main looper and every view
     * update it does runs on the UI thread. Each branch casts the Bundle's "data" entry to the
     * entity type expected for that tag.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == messageWhat) {
                val data = msg.data
                val tag = data.getString("tag")
                val serializable = data.getSerializable("data")
                if (tag != null)
                    when (tag) {
                        "question_getmatchedquestioninfo" -> {
                            // A nonzero code means the question cannot be shown, so the dialog
                            // toasts the server message and closes without animation. Code 0 binds
                            // the views.
                            pushQuestionData = serializable as PushQuestionData
                            if (pushQuestionData!!.code != 0) {
                                ToastUtils.showToast(this@PushQuestionDialogActivity, pushQuestionData!!.message)
                                finish()
                                overridePendingTransition(0, 0)
                                return
                            }
                            bindQuestionView()
                        }
                        "mechanic_getuserprofile" -> {
                            val carUserInfoBean = serializable as CarUserInfoBean
                            if (carUserInfoBean.code != 0) {
                                ToastUtils.showToast(this@PushQuestionDialogActivity, carUserInfoBean.message)
                                return
                            }
                            // The profile reply triggers a second request for the reviews. The
                            // full info panel is bound now and the review list is filled in when
                            // its own reply arrives.
                            masterUser = carUserInfoBean.result.user
                            bindUserAllInfo()
                            requestMasterCommentList()
                        }
                        "mechanic_getusercommentlist" -> {
                            val commentUserListBean = serializable as MasterCommentUserListBean
                            if (commentUserListBean.code != 0) {
                                ToastUtils.showToast(this@PushQuestionDialogActivity, commentUserListBean.message)
                                return
                            }
                            // Stored even when empty, so a later tap on rl_user_info reuses it
                            // instead of fetching again.
                            comments = commentUserListBean.result.comment_list
                            showCommentList()
                        }
                        "question_giveupmatchedquestion" -> {
                            val master = serializable as BaseEntity
                            if (master.code != 0) {
                                ToastUtils.showToast(this@PushQuestionDialogActivity, master.message)
                            }
                            // The empty-reason submit from iv_back leaves reasonSelected false, so
                            // the screen stays on the reason panel. Only a reply after a radio
                            // choice closes it.
                            if (reasonSelected) {
                                finish()
                                overridePendingTransition(0, 0)
                            }
                        }
                    }
            }
        }
    }
    /**
     * Holds the loaded question payload and stays null until the question reply is handled. The
     * grab and profile actions read it.
     */
    private var pushQuestionData: PushQuestionData? = null
    /**
     * Defaults to empty when the intent has no "qid" extra. It is sent as question_id when loading
     * and when giving up.
     */
    private var questionId = ""
    /**
     * Read from the "status" intent extra, default 1. A value of 0 makes a successful grab restart
     * through AppStartActivity instead of opening ChatActivity directly.
     */
    private var status = 1
    /**
     * Lets the anonymous listeners and adapters below refer to the activity without a qualified
     * this.
     */
    private val self: PushQuestionDialogActivity = this
    /**
     * Filled from the profile reply. Together with comments it decides whether a tap on
     * rl_user_info needs a network call.
     */
    private var masterUser: UserBean? = null
    private var comments: ArrayList<CommentData>? = null
    /**
     * Set by the give-up radio group and checked by the give-up reply handler to decide whether to
     * close.
     */
    private var reasonSelected = false

    /**
     * Moves the reply onto the handler instead of touching views here. A null entity is dropped
     * without any message. The entity must be Serializable to fit in the Bundle.
     */
    override fun onSuccess(tag: String?, entity: Any?, headers: Array<Header?>?) {
        if (entity != null) {
            val msg = Message()
            msg.what = messageWhat
            val data = Bundle()
            data.putString("tag", tag)
            data.putSerializable("data", entity as Serializable?)
            msg.data = data
            handler.sendMessage(msg)
        }
    }

    /**
     * Clears earlier rows first, so repeated opens of the profile panel don't duplicate reviews.
     * Each review gets one inflated row with avatar, name, time, stars and text.
     */
    private fun showCommentList() {
        ll_comment_list.removeAllViews()
        if (comments != null && comments!!.size > 0) {
            ll_none.visibility = View.GONE
            ll_comment_list.visibility = View.VISIBLE
            sv_comment_list.visibility = View.VISIBLE
            v_bottom_line.visibility = View.VISIBLE
            comments!!.forEachIndexed { _, item ->
                val view = LayoutInflater.from(this).inflate(R.layout.activity_comment_user_item, null)
                val ivAvater = view.findViewById<View>(R.id.iv_user) as ImageView
                val tvName = view.findViewById<View>(R.id.tv_name) as TextView
                val tvTime = view.findViewById<View>(R.id.tv_time) as TextView
                val ratingBar = view.findViewById<View>(R.id.ratingBar) as AppCompatRatingBar
                val tvContent = view.findViewById<View>(R.id.tv_comment_content) as TextView
                val userBean = item.from_user
                ratingBar.rating = item.star
                val ratingDrawable = ratingBar.progressDrawable as LayerDrawable
                // Tints the third layer (index 2) of the rating bar's layer drawable red with
                // SRC_ATOP, keeping the drawable's shape.
                ratingDrawable.getDrawable(2).setColorFilter(resources.getColor(R.color.red4422), PorterDuff.Mode.SRC_ATOP)
                ImageLoader.getInstance().displayImage(userBean.avatar_file, ivAvater, options)
                tvName.text = userBean.user_name
                tvTime.text = item.created_at_friendly

                val content = item.content
                // A review with empty content shows a fixed placeholder instead of a blank line.
                tvContent.text = if (TextUtils.isEmpty(content)) "此评价没有内容！" else content

                ll_comment_list.addView(view)
            }
        } else {
            ll_none.visibility = View.VISIBLE
            ll_comment_list.visibility = View.GONE
            sv_comment_list.visibility = View.GONE
            // INVISIBLE rather than GONE keeps the divider's space in the layout while the
            // empty-state view is shown.
            v_bottom_line.visibility = View.INVISIBLE
        }
    }

    /**
     * Failures of the profile or review-list requests only toast, leaving the dialog open. Any
     * other failed request, including loading the question or giving it up, toasts and closes the
     * screen.
     */
    override fun onFail(tag: String?, i: Int, message: String?, headers: Array<Header?>?) {
        when (tag) {
            "mechanic_getuserprofile" -> {
                ToastUtils.showToast(self, message)
                return
            }
            "mechanic_getusercommentlist" -> {
                ToastUtils.showToast(self, message)
                return
            }
        }
        ToastUtils.showToast(self, message)
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Returns from the detail panel to the compact dialog.
            R.id.iv_close -> {
                rl_detail.visibility = View.GONE
                rl_dialog.visibility = View.VISIBLE
            }
            R.id.iv_info_back -> {
                rl_detail.visibility = View.VISIBLE
                // Restores the close icon that bindUserAllInfo swapped out when the full profile
                // panel opened.
                iv_close.setImageResource(R.drawable.icon_dialog_close)
                rl_user_all_info.visibility = View.GONE
            }
            R.id.ll_to_detail -> {
                rl_detail.visibility = View.VISIBLE
                rl_dialog.visibility = View.GONE
            }
            R.id.tv_result_ok -> {
                finish()
                overridePendingTransition(0, 0)
            }
            R.id.iv_back -> {
                //提交反馈原因
                rl_common.visibility = View.VISIBLE
                rl_detail.visibility = View.GONE
                rl_dialog.visibility = View.GONE
                iv_close.visibility = View.GONE
                rl_user_all_info.visibility = View.GONE
                submitGiveUpReason("")
            }
            R.id.iv_rob_question -> {
                try {
                    val gson = Gson()
                    // Converts the payload's question to QuestionBean by a JSON round trip,
                    // matching fields by their JSON names. If the data is not loaded yet, the
                    // exception is only logged and the tap does nothing.
                    val pqd = gson.toJson(pushQuestionData!!.result.question)
                    val question = gson.fromJson(pqd, QuestionBean::class.java)
                    tryRobQuestion(this, question)
                } catch (e: Exception) {
                    BcbLogger.debug("", e)
                }
            }
            R.id.rl_user_info -> {
                // Reuses the cached profile and reviews when both are present. Otherwise it starts
                // the profile request, whose reply chains into the review request.
                if (masterUser != null && comments != null) {
                    bindUserAllInfo()
                    showCommentList()
                } else requestCarUserInfo()
            }
        }
    }

    /**
     * Creates the sender on first use. It does nothing when the question payload or its user is
     * missing, so the tap has no visible effect then.
     */
    private fun requestCarUserInfo() {
        if (sender == null) {
            sender = CMHttpSender(self)//创建新的发送器
        }
        if (pushQuestionData != null) {
            val user = pushQuestionData!!.result.user
            if (user != null) {
                val uid = user.uid
                val parameters = HashMap<String, String>()
                parameters["user_id"] = uid
                try {
                    sender!!.getWithTokenOnUI(self, CMRequestType.GET_CARUSER_INFO, parameters, "YOUR_APP_PASSWORD", this)
                } catch (e: Exception) {
                    BcbLogger.debug("", e)
                }
            }
        }
    }

    private fun requestMasterCommentList() {
        val parameters = HashMap<String, String>()
        parameters["user_id"] = pushQuestionData!!.result.user.uid
        // Asks the server for at most five reviews of the asker.
        parameters["limit"] = "5"
        try {
            sender!!.getWithTokenOnUI(self, CMRequestType.GET_MASTER_COMMENT_USER_LIST, parameters, "YOUR_APP_PASSWORD", this)
        } catch (e: Exception) {
            BcbLogger.debug("", e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_question_detail)
        initData()
        // Listeners are attached after initData, but the views stay inert until the question reply
        // shows the dialog panel.
        bindClickListeners()
    }

    private fun bindClickListeners() {
        iv_back.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        ll_to_detail.setOnClickListener(this)
        iv_rob_question.setOnClickListener(this)
        tv_result_ok.setOnClickListener(this)
        rl_user_info.setOnClickListener(this)
        iv_info_back.setOnClickListener(this)
    }

    private fun initData() {
        // Clears every JPush notification, since the pushed question is now on screen.
        JPushInterface.clearAllNotifications(self)
        val intent = intent
        status = intent.getIntExtra("status", 1)
        // Set before the login check, so the flag is true even for the early finish. onDestroy
        // resets it either way.
        AppState.isPushDialogShowing = true
        val user = MasterApplication.getUser(MasterApplication.getInstance())
        // Without a logged-in user nothing is requested and the screen closes immediately.
        if (user == null) {
            finish()
            return
        }
        val parameters = HashMap<String, String>()//封装请求参数
        if (intent != null) {
            if (intent.hasExtra("qid")) {
                questionId = intent.getStringExtra("qid")
            }
            parameters["question_id"] = questionId
        }

        fragmentTransaction = supportFragmentManager.beginTransaction()
        // The request carries question_id (possibly empty) and the current user's uid. Its reply
        // is handled under the tag "question_getmatchedquestioninfo".
        parameters["uid"] = user.uid
        try {
            sender!!.getWithTokenOnUI(self, CMRequestType.GET_PUSH_QUESTION_DATA, parameters, "YOUR_APP_PASSWORD", this)
        } catch (e: Exception) {
            BcbLogger.debug("", e)
        }
    }

    /**
     * Fills both the compact dialog and the detail panel from one payload. The loading bar is
     * hidden and the dialog shown before the null checks, so the screen leaves the loading state
     * even when no question arrives.
     */
    private fun bindQuestionView() {
        pb_loading.visibility = View.GONE
        rl_dialog.visibility = View.VISIBLE
        iv_close.visibility = View.VISIBLE
        if (pushQuestionData == null) return
        val question = pushQuestionData!!.result.question ?: return
        if (TextUtils.isEmpty(question.series))
            tv_car_name.text = "车型:未知"
        else
            tv_car_name.text = "车型:" + question.series
        tv_money.text = "¥ " + question.consult_price_amount

        val attachs = question.attachs_big
        if (attachs != null && attachs.size > 0) {
            // The "[图]" prefix marks a question that has large attachments. The same rule is
            // repeated for the detail panel's text.
            tv_question_content.text = "[图]" + question.question_content
        } else {
            tv_question_content.text = question.question_content
        }


        val user = pushQuestionData!!.result.user

        if (user != null) {
            ImageLoader.getInstance().displayImage(user.avatar_file, civ_avater, options)
            tv_username.text = user.user_name
            val userTags = pushQuestionData!!.result.user_tags
            // Each user tag string becomes one item_tag TextView in the flow layout.
            val adapter: TagAdapter<String> = object : TagAdapter<String>(userTags) {
                override fun getView(parent: FlowLayout, position: Int, o: String): View {
                    val tv = LayoutInflater.from(self).inflate(R.layout.item_tag, null, false) as TextView
                    tv.text = o
                    return tv
                }
            }
            tf_flowlayout.adapter = adapter


            if (attachs != null && attachs.size > 0) {
                tv_content.text = "[图]" + question.question_content
            } else {
                tv_content.text = question.question_content
            }

            ImageLoader.getInstance().displayImage(user.avatar_file, civ_avater_detail, options)
            tv_user_name.text = user.user_name
            tv_tag1.text = "平均对话次数：" + user.avg_append
            tv_tag2.text = "好评率：" + user.favorable_rate_str
            val modelYear = user.model_year
            val modelName = user.model_name
            //车品牌详情
            val brandName = user.brand_name
            // 车系列
            val seriesName = user.series_name
            // Year and model get their suffixes only when present. For example, year "2018", brand
            // "B", series "S" and model "M" give "2018款BSM型".
            var modelYearStr = ""
            var modelNameStr = ""
            if (!TextUtils.isEmpty(modelYear)) {
                modelYearStr = "${modelYear}款"
            }
            if (!TextUtils.isEmpty(modelName)) {
                modelNameStr = "${modelName}型"
            }

            //判断车品牌详情
            if (!TextUtils.isEmpty(brandName)) {
                val carDetailStr = modelYearStr + brandName + seriesName + modelNameStr
                tv_car_detail.text = carDetailStr
                tv_car_detail.visibility = View.VISIBLE
            }
            val kilometers = question.question_extra.kilometers
            if (!TextUtils.isEmpty(kilometers)) {
                tv_car_kilometers.text = kilometers + "公里"
                tv_car_kilometers.visibility = View.VISIBLE
            }
            //已为TA服务的次数
            val question_count = question.related_question_count
            tv_other_title.text = "我已服务TA " + question_count + "次"
            //图片
            val logos = question.attachs_small
            // The thumbnail strip is rebuilt from attachs_small and hidden when the list is empty.
            if (logos.size > 0) {
                ll_logo.visibility = View.VISIBLE
                ll_logo.removeAllViews()
                for (i in logos.indices) {
                    val imageView = View.inflate(ll_logo.getContext(),
                            R.layout.item_imageview, null) as ImageView
                    val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)

                    // Each thumbnail is forced to the px124 dimension in both directions with a
                    // 26-pixel right margin.
                    param.width = ll_logo.getResources().getDimension(R.dimen.px124).toInt()
                    param.height = ll_logo.getResources().getDimension(R.dimen.px124).toInt()
                    param.setMargins(0, 0, 26, 0)
                    imageView.scaleType = ImageView.ScaleType.FIT_START
                    imageView.minimumHeight = ll_logo.getResources().getDimension(R.dimen.px124).toInt()
                    imageView.minimumWidth = ll_logo.getResources().getDimension(R.dimen.px124).toInt()
                    imageView.contentDescription = null
                    imageView.layoutParams = param
                    imageLoader.displayImage(logos[i],
                            imageView, options)
                    // Captures this loop index for the click listener, which opens the large image
                    // at the same position in attachs_big.
                    val c = i
                    imageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val i1 = Intent(self,
                                    ImageDetialActivity::class.java)
                            i1.putExtra("url", question.attachs_big[c])
                            startActivity(i1)
                            overridePendingTransition(0, 0)
                        }
                    })
                    ll_logo.addView(imageView)
                }
            } else {
                ll_logo.visibility = View.GONE
            }

            //上一条问题信息
            pushQuestionData!!.result.user_last_questions

            if (TextUtils.isEmpty(question.series))
                tv_car_name1.text = "车型:未知"
            else
                tv_car_name1.text = "车型:" + question.series
            tv_money1.text = "¥ " + question.consult_price_amount
            //反馈原因列表
            val reasons = pushQuestionData!!.result.give_up_reasons
            // Labels and the listener are set only when at least three reasons exist. Otherwise
            // the radio buttons keep their layout text and choosing one sends nothing.
            if (reasons != null && reasons.size >= 3) {
                rb_cause1.text = reasons[0]
                rb_cause2.text = reasons[1]
                rb_cause3.text = reasons[2]
                rg_selector.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                        // Marked before submitting, so the give-up reply for this choice closes
                        // the screen.
                        reasonSelected = true
                        when (checkedId) {
                            R.id.rb_cause1 -> {
                                submitGiveUpReason(reasons[0])
                            }
                            R.id.rb_cause2 -> {
                                submitGiveUpReason(reasons[1])
                            }
                            R.id.rb_cause3 -> {
                                submitGiveUpReason(reasons[2])
                            }
                        }
                    }
                })
            }
            // Prepares the empty-state view used by showCommentList when the asker has no reviews.
            iv_none.setImageResource(R.drawable.icon_comment_nodata)
            ll_none.setBackgroundColor(resources.getColor(R.color.f5))
            tv_none.text = "该用户还没有收到过评价"
        }
    }

    /**
     * Switches to the full profile panel and shows the close icon used there. Tag rows are rebuilt
     * from commented_tags, and the tag container is hidden when the list is empty.
     */
    private fun bindUserAllInfo() {
        if (masterUser != null) {
            ImageLoader.getInstance().displayImage(masterUser!!.avatar_file, civ_avater_detail3, options)
            tv_user_name3.text = masterUser!!.user_name
            val carUseRecently = masterUser!!.car_series_recently
            val creditScore = masterUser!!.credit_score
            tv_tag3.text = "常用车型：" + carUseRecently
            tv_tag4.text = "信誉分：" + creditScore
            iv_close.setImageResource(R.drawable.icon_circle_close)
            rl_user_all_info.visibility = View.VISIBLE
            rl_detail.visibility = View.GONE
            val commentTags = masterUser!!.commented_tags
            if (commentTags != null && commentTags.size > 0) {
                ll_tags_layout.removeAllViews()
                for (tag: CommentTag in commentTags) {
                    val tagView = LayoutInflater.from(this).inflate(R.layout.item_comment_tag, null)
                    val tvTag = tagView.findViewById<View>(R.id.tv_tag) as TextView
                    val tvCount = tagView.findViewById<View>(R.id.tv_count) as TextView
                    tvTag.text = tag.tag
                    // Turns the count into text for the TextView.
                    tvCount.text = tag.count.toString() + ""
                    ll_tags_layout.addView(tagView)
                }
            } else {
                ll_tags_layout.visibility = View.GONE
            }
        }
    }

    /**
     * 去提交反馈原因
     */
    fun submitGiveUpReason(reason: String) {

        // Posts the current questionId with the given reason, which may be empty. The reply goes
        // through onSuccess and the handler.
        val parameters = HashMap<String, String>()//封装请求参数
        parameters["question_id"] = questionId
        parameters["reason"] = reason
        try {
            sender!!.postWithTokenOnUI(this, CMRequestType.POST_PUSH_QUESTION_REASON, parameters,
                    "YOUR_APP_PASSWORD", this)
        } catch (e: Exception) {
            BcbLogger.debug("", e)
        }
    }

    /**
     * 抢单
     */
    private fun tryRobQuestion(activity: Activity, question: QuestionBean) {
        // Uses the same sender field as the other requests and creates it if it is still missing.
        if (sender == null) {
            sender = CMHttpSender(activity)
        }
        val parameters = HashMap<String, String>()//封装请求参数
        val master = MasterApplication.getUser(MasterApplication.getInstance())
        if (master == null) {
            ToastUtils.showToast(activity, "登录失效，请重新登录后尝试！")
            return
        }
        // A mechanic_uid of "0" is the only case that sends a grab request.
        if ("0" == question.mechanic_uid) {
            val config = MasterApplication.getConfig(activity)
            if (config != null) {
                val grab_alert = config.grab_alert
                if (!TextUtils.isEmpty(grab_alert)) {
                    // When the config has a grab alert, the request is sent only if the dialog
                    // reports option 1. Any option dismisses the dialog.
                    DialogUtils.showCompleteOneDialog(arrayOf("", grab_alert, "继续抢答", "取消"), activity, DialogUtils.OptionCallback { dialogView, view, which ->
                        if (which == 1) sendRobRequest(activity, question, parameters, master)
                        dialogView.dismiss()
                    })
                } else {
                    sendRobRequest(activity, question, parameters, master)
                }
            } else ToastUtils.showToast(activity, "登录异常请，尝试重新登录！")
        } else if (TextUtils.equals(master.uid, question.mechanic_uid)) {
            saveAnswerAndOpenChat(activity, question)
            finish()
            overridePendingTransition(0, 0)
        } else {
            // Assigned to someone else: the result panel replaces the dialog with a fixed "too
            // slow" message.
            rl_rob_result.visibility = View.VISIBLE
            rl_dialog.visibility = View.GONE
            iv_close.visibility = View.GONE
            tv_result_content.text = "对不起，别的技师已经捷足先登了"
            tv_result_title.text = "很抱歉，手慢无"
        }
    }

    /**
     * 保存数据并跳转页面
     */
    private fun saveAnswerAndOpenChat(activity: Activity, question: QuestionBean) {
        // Replaces the shared AppState.questionAnswer with this question and the logged-in user's
        // uid before starting the next screen, which can then read it.
        AppState.questionAnswer = QuestionAnswer()
        AppState.questionAnswer.setQuestionBean(question)
        AppState.questionAnswer.setUid(MasterApplication.getLoginUser(activity).uid)
        if (status == 0) {
            // A status of 0 restarts through AppStartActivity with type 1001 instead of opening
            // the chat itself.
            val intent = Intent(self, AppStartActivity::class.java)
            intent.putExtra("type", 1001)
            startActivity(intent)
        } else {
            MobclickAgent.onEvent(activity, "DJTWXQ")
            val intents = Intent(activity, ChatActivity::class.java)
            // NEW_TASK with CLEAR_TOP reuses an existing ChatActivity in the task and clears the
            // activities above it.
            intents.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intents.putExtra("is_expert", false)
            startActivity(intents)
        }
    }

    /**
     * Fills the shared parameter map with uid and qid and shows the loading bar. The reply goes to
     * the inline callback, not to the activity's onSuccess, so the handler never sees grab
     * results.
     */
    private fun sendRobRequest(activity: Activity, question: QuestionBean, parameters: HashMap<String, String>, master: com.eldara.master.model.UserBean) {
        pb_loading.visibility = View.VISIBLE
        parameters["uid"] = master.uid//以uid为参数
        parameters["qid"] = question.question_id//以问题id为参数
        try {
            sender!!.getWithTokenOnUI(activity, CMRequestType.ROB_QUESTION_STATUS, parameters,
                    "YOUR_APP_PASSWORD", object : CMJsonCallback {
                override fun onSuccess(requestType: String, entity: Any?, headers: Array<Header?>) {
                    pb_loading.visibility = View.GONE
                    if (entity != null) {
                        val baseEntity = entity as BaseEntity
                        val code = baseEntity.code
                        // Codes 0 and 10053 both count as a successful grab and lead to the chat.
                        // Codes 10051, 10052 and 20053, and every other code, show the result
                        // panel with the server message, or a fixed text when that message is
                        // empty.
                        if (code == 0) {//抢答成功
                            saveAnswerAndOpenChat(activity, question)
                            finish()
                            overridePendingTransition(0, 0)
                        } else if (code == 10051) {//抢单失败
                            rl_rob_result.visibility = View.VISIBLE
                            rl_dialog.visibility = View.GONE
                            iv_close.visibility = View.GONE
                            val message = if (TextUtils.isEmpty(baseEntity.message))
                                "对不起，别的技师已经捷足先登了"
                            else
                                baseEntity.message
                            tv_result_title.text = "很抱歉，手慢无"
                            tv_result_content.text = message

                        } else if (code == 10052) {
                            rl_rob_result.visibility = View.VISIBLE
                            rl_dialog.visibility = View.GONE
                            iv_close.visibility = View.GONE
                            val message = if (TextUtils.isEmpty(baseEntity.message))
                                "限定时间内只允许抢一单！"
                            else
                                baseEntity.message
                            tv_result_title.text = "失败了"
                            tv_result_content.text = message
                        } else if (code == 10053) {
                            saveAnswerAndOpenChat(activity, question)
                            finish()
                            overridePendingTransition(0, 0)
                        } else if (code == 20053) {
                            rl_rob_result.visibility = View.VISIBLE
                            rl_dialog.visibility = View.GONE
                            iv_close.visibility = View.GONE
                            val message = if (TextUtils.isEmpty(baseEntity.message))
                                "问题已转交，不能再抢！"
                            else
                                baseEntity.message
                            tv_result_title.text = "失败了"
                            tv_result_content.text = message
                        } else {
                            rl_rob_result.visibility = View.VISIBLE
                            rl_dialog.visibility = View.GONE
                            iv_close.visibility = View.GONE
                            val message = if (TextUtils.isEmpty(baseEntity.message))
                                "某些因素导致抢单失败，可以联系客服进行咨询"
                            else
                                baseEntity.message
                            tv_result_title.text = "失败了"
                            tv_result_content.text = message
                        }
                    }
                }

                // A failed grab request only hides the loading bar, leaving the dialog as it was
                // without any message.
                override fun onFail(requestType: String, errorCode: Int, errorMessage: String, headers: Array<Header?>) {
                    pb_loading.visibility = View.GONE
                }
            })
        } catch (e: Exception) {
            BcbLogger.debug("", e)
        }
    }

    /**
     * Doing nothing here, not even calling super, means the back key never closes the dialog. It
     * leaves only through the finish paths above.
     */
    override fun onBackPressed() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Posts a RefreshEvent for page 1 so any EventBus subscriber can reload after the dialog
        // closes.
        AppState.isPushDialogShowing = false
        val event = RefreshEvent()
        event.page = 1
        EventBus.getDefault().post(event)
    }
}
