/*
 * Shows a home page built from server explore data plus two short question lists, and lets the
 * user claim a question, open a chat or detail page, and sign in daily. onViewCreated wires the
 * views and starts the sign-status check, then requests explore data. Only a successful explore
 * reply creates the adapter, and loadQuestions does nothing while the adapter is null, so the
 * question lists always load after it. Both lists share one paging cursor (maxId) and one hasNext
 * flag. Sign replies reach this fragment's own onSuccess/onFail, which tell them apart by tag; a
 * successful sign posts a delayed message that hides the sign banner.
 */
package com.eldara.newmaster.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.eldara.log.BcbLogger
import com.eldara.master.AppState
import com.eldara.master.MasterApplication
import com.eldara.master.R
import com.eldara.master.adapter.MainPageAdapter
import com.eldara.master.common.DialogUtils
import com.eldara.master.fragment.LazyLoadFragment
import com.eldara.master.holder.QuestionViewHolder
import com.eldara.master.model.QuestionAnswer
import com.eldara.master.model.QuestionBean
import com.eldara.master.model.RefreshEvent
import com.eldara.master.model.UserBean
import com.eldara.master.ui.ChatActivity
import com.eldara.master.ui.MakeQuestionActivity
import com.eldara.master.ui.QuestionDetailslActivity
import com.eldara.master.ui.QuestionNewActivity
import com.eldara.master.ui.SysSettingActivity
import com.eldara.master.utils.ToastUtils
import com.chanven.lib.cptr.PtrClassicFrameLayout
import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.google.gson.Gson
import com.loopj.http.bcb.CMHttpSender
import com.loopj.http.bcb.CMJsonCallback
import com.loopj.http.bcb.CMRequestType
import com.loopj.http.entity.BaseEntity
import com.loopj.http.entity.Config
import com.loopj.http.entity.ExploreData
import com.loopj.http.entity.QuestionListBeanRequest
import com.loopj.http.entity.SignEntity
import com.loopj.http.entity.SignStatus
import com.umeng.analytics.MobclickAgent

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Besides being the screen, the fragment is the CMJsonCallback for the sign-status and sign
 * requests, and the QuestionActionListener handed to the adapter through updateQuestion so that
 * question rows call back into it.
 */
class QuestionFragment : LazyLoadFragment(), View.OnClickListener,
        QuestionViewHolder.QuestionActionListener, CMJsonCallback {

    /**
     * Recreated on every loadExploreData call; delaySignMessage posts to whichever instance is
     * current and posts nothing while this is still null.
     */
    private var signHandler: SignHandler? = null

    /**
     * Message what used for the delayed banner-hide message; pageHandler also reacts to this value
     * by reloading the second list.
     */
    private val hideSignWhat = 11

    /**
     * has_next from the last successful page of either list; 0 makes onRefresh show a no-more-data
     * toast instead of sending a request.
     */
    private var hasNext = 0

    private var recyclerView: RecyclerView? = null

    private var adapter: MainPageAdapter? = null

    private var networkLayout: LinearLayout? = null

    /**
     * On a hideSignWhat message, reloads the second list from its first page; other what values
     * are ignored.
     */
    private val pageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == hideSignWhat) {
                loadQuestions(typeSecond, "")
            }
        }
    }

    /**
     * next_max cursor from the last successful page of either list, sent as "max" by onRefresh. A
     * page of one type overwrites it for the other type.
     */
    private var maxId = ""

    /**
     * This lazy-load hook does nothing; loading starts from onViewCreated, pull-to-refresh and the
     * retry text.
     */
    override fun loadData() {

    }

    /**
     * Type codes sent as the "type" parameter. Clicked rows of typeFirst open a chat, and rows of
     * any other type open the question detail page.
     */
    private val typeFirst = 20

    private val typeSecond = 21

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.activity_new_main, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViews runs first so the list, the network layout and the refresh handler exist when
        // the explore callback touches them.
        initViews(view)

        loadExploreData()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Fetches explore data with uid and version. On success, a new adapter built from the reply
     * replaces any previous one, and the first question list is loaded into it. A null reply, a
     * non-zero code or a failed request shows the network retry layout instead. Either outcome
     * ends a running pull-to-refresh.
     */
    private fun loadExploreData() {
        if (httpSender == null) {
            httpSender = CMHttpSender(activity)
        }
        signHandler = SignHandler()
        val paramaters = HashMap<String, String>()
        paramaters["uid"] = MasterApplication.uid
        paramaters["version"] = MasterApplication.getVersionCode().toString()
        httpSender!!.getWithTokenOnUI(null, CMRequestType.MASTER_EXPLORE_DATA, paramaters, "", object : CMJsonCallback {
            override fun onSuccess(tag: String?, data: Any?, headers: Array<out Header>?) {
                // Stops the spinner started by refreshListener before any early return, so it
                // never keeps spinning.
                if (requireView().findViewById<PtrClassicFrameLayout>(R.id.pcf_main).isRefreshing) {
                    requireView().findViewById<PtrClassicFrameLayout>(R.id.pcf_main).refreshComplete()
                }

                if (data == null) {
                    showNetworkLayout()
                    return
                }
                val entity = data as ExploreData
                if (entity.code != 0) {
                    showNetworkLayout()
                    return
                }
                showRecyclerView()
                // The adapter must be set before loadQuestions, which returns early while adapter
                // is null.
                adapter = MainPageAdapter(activity, entity)
                recyclerView?.adapter = adapter
                loadQuestions(typeFirst, "")
            }

            override fun onFail(tag: String?, code: Int, message: String?, headers: Array<out Header>?) {
                if (requireView().findViewById<PtrClassicFrameLayout>(R.id.pcf_main).isRefreshing) {
                    requireView().findViewById<PtrClassicFrameLayout>(R.id.pcf_main).refreshComplete()
                }
                showNetworkLayout()
            }
        })

    }

    private fun showRecyclerView() {
        networkLayout?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    private fun showNetworkLayout() {
        networkLayout?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    /**
     * Requests one page of three questions of the given type and passes it to the adapter section
     * for that type. max is the paging cursor and is sent as "max" unless it equals "0". A null
     * reply or a failed request still calls updateQuestion with null and hasNext 0, and shows a
     * network toast. A non-zero code shows the server message and leaves the section and the
     * cursor untouched.
     */
    private fun loadQuestions(type: Int, max: String) {
        if (adapter == null) return
        if (httpSender == null) {
            httpSender = CMHttpSender(activity)
        }
        val paramaters = HashMap<String, String>()
        paramaters["limit"] = 3.toString()
        paramaters["type"] = type.toString()
        if (TextUtils.equals("0", max).not()) {
            paramaters["max"] = max
        }
        httpSender.getWithTokenOnUI(activity, CMRequestType.GET_QUES_LIST_NEW,
                paramaters, "", object : CMJsonCallback {
            override fun onSuccess(tag: String?, data: Any?, headers: Array<out Header>?) {
                if (data == null) {
                    Toast.makeText(requireContext(), requireContext().resources.getString(R.string.network), Toast.LENGTH_SHORT).show()
                    adapter?.updateQuestion(null, type, 0, this@QuestionFragment)
                } else {
                    val questionList = data as QuestionListBeanRequest
                    if (questionList.code != 0) {
                        Toast.makeText(requireContext(), questionList.message, Toast.LENGTH_SHORT).show()
                    } else {
                        // A successful page stores the cursor and has_next for the next onRefresh,
                        // whatever its type.
                        maxId = questionList.result.next_max
                        hasNext = questionList.result.has_next
                        adapter?.updateQuestion(questionList.result, type, hasNext, this@QuestionFragment)
                    }
                }

            }

            override fun onFail(tag: String?, code: Int, message: String?, headers: Array<out Header>?) {
                adapter?.updateQuestion(null, type, 0, this@QuestionFragment)
                Toast.makeText(requireContext(), requireContext().resources.getString(R.string.network), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 初始化View
     */
    private fun initViews(view: View) {
        // Registered here and unregistered in onDestroyView, so each created view holds one
        // registration for onRefreshEvent.
        EventBus.getDefault().register(this)
        recyclerView = view.findViewById<View>(R.id.rv_content) as RecyclerView
        networkLayout = view.findViewById<View>(R.id.ll_network) as LinearLayout
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_network).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_sign).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_title).setOnClickListener(this)

        requireView().findViewById<PtrClassicFrameLayout>(R.id.pcf_main).setPtrHandler(refreshListener)
        // Only pull-down refresh is used here; further pages come from onRefresh instead.
        requireView().findViewById<PtrClassicFrameLayout>(R.id.pcf_main).setLoadMoreEnable(false)

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recyclerView?.setNestedScrollingEnabled(false)
        recyclerView?.layoutManager = layoutManager
        val userBean = MasterApplication.getUser(context)
        // For a logged-in user the sign banner starts hidden, and only the sign-status reply can
        // show it again.
        userBean?.let {
            requireView().findViewById<RelativeLayout>(R.id.rl_index_sign).visibility = View.GONE
            val uid = userBean.uid
            checkSignStatus(uid)
        }

    }

    /**
     * Asks for today's sign status; the reply arrives in this fragment's onSuccess under the
     * "sign_status" tag. An empty uid sends nothing, and exceptions from the sender are logged,
     * not rethrown.
     */
    private fun checkSignStatus(uid: String) {
        try {
            if (!TextUtils.isEmpty(uid)) {
                val paramaters = HashMap<String, String>()
                paramaters["uid"] = uid
                httpSender.getWithTokenOnUI(context, CMRequestType.MASTER_SIGN_STATUS,
                        paramaters, "", this@QuestionFragment)
            }
        } catch (e: Exception) {
            BcbLogger.debug("",e)
        }
    }

    /**
     * Pull-to-refresh reloads explore data, which rebuilds the adapter and reloads the first list;
     * that callback also ends the refresh.
     */
    private val refreshListener = object : PtrDefaultHandler() {

        override fun onRefreshBegin(frame: PtrFrameLayout) {
            loadExploreData()
        }
    }

    /**
     * A filter change restarts that type's list from its first page.
     */
    override fun onFilterChanged(type: Int) {
        loadQuestions(type, "")
    }

    /**
     * Opens the full question list on tab 0 for typeFirst and on tab 1 for every other type.
     */
    override fun onMoreClick(type: Int) {
        val intent = Intent(requireContext(), QuestionNewActivity::class.java)
        if (type == typeFirst) {
            intent.putExtra("item", 0)
        } else {
            intent.putExtra("item", 1)
        }
        requireContext().startActivity(intent)
    }

    /**
     * typeFirst rows go to chat. The library QuestionBean becomes the app's QuestionBean through a
     * Gson round trip, so fields carry over only where their JSON names match, and a failed
     * conversion silently opens nothing. Other rows open the detail page with a fixed type of 40
     * and the question id.
     */
    override fun onItemClick(item: com.loopj.http.entity.QuestionBean, type: Int) {
        context?.let {
            if (type == typeFirst) {
                try {
                    val builder = Gson()
                    val json = builder.toJson(item)
                    val result = builder.fromJson(json, QuestionBean::class.java)
                    startChat(requireActivity(), result)
                } catch (e: Exception) {
                }
            } else {
                val intent = Intent(requireContext(), QuestionDetailslActivity::class.java)
                intent.putExtra("type", 40.toString())
                intent.putExtra("", item.question_id)
                requireContext().startActivity(intent)
            }
        }
    }

    /**
     * auth_code 11003, 11004 or 11006 gets the auth-failure dialog. Any other code converts the
     * bean through the same Gson round trip and passes it to grabQuestion. Nothing happens while
     * the fragment has no context.
     */
    override fun onAskClick(questionbean: com.loopj.http.entity.QuestionBean) {
        context?.let {
            if (MasterApplication.getAuthMessage(requireContext()).auth_code != 11003
                    && MasterApplication.getAuthMessage(requireContext()).auth_code != 11004
                    && MasterApplication.getAuthMessage(requireContext()).auth_code != 11006) {
                try {
                    val builder = Gson()
                    val json = builder.toJson(questionbean)
                    val result = builder.fromJson(json, QuestionBean::class.java)
                    grabQuestion(requireActivity(), result)
                } catch (e: Exception) {
                }
            } else {
                DialogUtils.showAuthFailDialog(MasterApplication.getAuthMessage(requireContext()), requireContext())
            }
        }
    }

    /**
     * Fetches the next page of a list. With hasNext 0 it stops the icon animation and shows a
     * no-data toast; otherwise it loads the page after maxId.
     */
    override fun onRefresh(type: Int, iv: ImageView) {
        if (hasNext == 0) {
            iv.clearAnimation()
            ToastUtils.showToast(requireContext(), getString(R.string.xlistview_footer_hint_nodata))
        } else {
            loadQuestions(type, maxId)
        }

    }

    /**
     * Claims a question. With no stored user it only shows a toast. If mechanic_uid is not "0",
     * the question already has a mechanic: the current user goes straight to chat, and anyone else
     * gets the failure dialog and a reload of the second list. Otherwise a non-empty grab_alert
     * from config is shown first, and the claim is sent only if option 1 is chosen. An empty alert
     * sends the claim at once, and a missing config only shows a toast.
     */
    private fun grabQuestion(activity: Activity, bean: QuestionBean) {

        if (httpSender == null) {
            httpSender = CMHttpSender()
        }
        // Left empty here; requestGrab fills in uid and the question id.
        val paramaters = HashMap<String, String>()
        val user = MasterApplication.getUser(MasterApplication.getInstance())
        user ?: kotlin.run {
            ToastUtils.showToast(activity, "")
            return
        }
        if ("0" != bean.mechanic_uid) {
            if (TextUtils.equals(user.uid, bean.mechanic_uid)) {
                startChat(activity, bean)
            } else {
                DialogUtils.showRobQuestionDialog(activity, R.drawable.icon_dialog_failed, "很抱歉，手慢无", "对不起，别的技师已经捷足先登了", null)
                loadQuestions(typeSecond, "")
            }
            return
        }
        val appConfig: Config? = MasterApplication.getConfig(activity)
        appConfig?.let {
            var remindInfo = appConfig.grab_alert
            if (!TextUtils.isEmpty(remindInfo)) {
                DialogUtils.showCompleteOneDialog(arrayOf("", remindInfo, "", ""), activity, object : DialogUtils.OptionCallback {
                    override fun onItemClicked(dialogView: AlertDialog, view: View, which: Int) {
                        // Option 0 only closes the dialog; every choice ends with the dismiss
                        // below.
                        when (which) {
                            0 -> {
                            }
                            1 -> {
                                requestGrab(activity, bean, paramaters, user)
                            }
                        }
                        dialogView.dismiss()
                    }
                })
            } else {
                requestGrab(activity, bean, paramaters, user)
            }
        } ?: kotlin.run { ToastUtils.showToast(activity, "") }
    }

    /**
     * Delivered on the main thread. Page 0 reloads the first list, page 1 reloads the second, and
     * other pages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshEvent) {
        when (event.page) {
            0 -> {
                loadQuestions(typeFirst, "")
            }
            1 -> {
                loadQuestions(typeSecond, "")
            }
        }
    }

    /**
     * Sends the claim behind a loading dialog. Code 0 opens chat, reloads the second list and
     * returns. Code 10053 also opens chat. Codes 10051, 10052, 20053 and any other code show the
     * failure dialog, using the server message instead of the built-in text when it is non-empty.
     * Every non-zero code then reloads the second list. A null reply or a failed request only
     * closes the dialog.
     */
    private fun requestGrab(activity: Activity, bean: QuestionBean, paramaters: HashMap<String, String>, user: UserBean) {
        val dialog = DialogUtils.showLoadingDialog("", activity)
        paramaters.put("uid", user.uid)
        paramaters.put("", bean.question_id)
        try {
            httpSender.getWithTokenOnUI(activity, CMRequestType.ROB_QUESTION_STATUS, paramaters, "", object : CMJsonCallback {
                override fun onSuccess(tag: String?, data: Any?, headers: Array<out Header>?) {
                    dialog?.dismiss()
                    data ?: return
                    val baseEntity = data as BaseEntity
                    when (baseEntity.code) {
                        0 -> {
                            dialog?.dismiss()
                            startChat(activity, bean)
                            loadQuestions(typeSecond, "")
                            return
                        }
                        10051 -> {
                            var remindInfo = "对不起，别的技师已经捷足先登了"
                            if (!TextUtils.isEmpty(baseEntity.message)) {
                                remindInfo = baseEntity.message
                            }
                            DialogUtils.showRobQuestionDialog(activity, R.drawable.icon_dialog_failed, "很抱歉，手慢无", remindInfo, null)
                        }
                        10052 -> {
                            var remindInfo = "限定时间内只允许抢一单！"
                            if (!TextUtils.isEmpty(baseEntity.message)) {
                                remindInfo = baseEntity.message
                            }
                            DialogUtils.showRobQuestionDialog(activity, R.drawable.icon_dialog_failed, "", remindInfo, null)
                        }
                        10053 -> {
                            startChat(activity, bean)
                        }
                        20053 -> {
                            var remindInfo = "问题已转交，不能再抢！"
                            if (!TextUtils.isEmpty(baseEntity.message)) {
                                remindInfo = baseEntity.message
                            }
                            DialogUtils.showRobQuestionDialog(activity, R.drawable.icon_dialog_failed, remindInfo, "", null)

                        }
                        else -> {
                            var remindInfo = "某些因素导致抢单失败，可以联系客服进行咨询"
                            if (!TextUtils.isEmpty(baseEntity.message)) {
                                remindInfo = baseEntity.message
                            }
                            DialogUtils.showRobQuestionDialog(activity, R.drawable.icon_dialog_failed, remindInfo, "", null)
                        }
                    }
                    dialog?.dismiss()
                    loadQuestions(typeSecond, "")

                }

                override fun onFail(tag: String?, code: Int, message: String?, headers: Array<out Header>?) {
                    dialog?.dismiss()
                }
            })
        } catch (e: Exception) {
            BcbLogger.debug("",e)
        }

    }

    /**
     * btn_sign is disabled before its request so repeat taps send nothing; the "master_sign" reply
     * handlers enable it again on failure.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_network -> loadExploreData()
            R.id.iv_setting -> {
                val intent = Intent(requireActivity(), SysSettingActivity::class.java)
                requireActivity().startActivity(intent)
            }
            R.id.btn_sign -> {
                requireView().findViewById<TextView>(R.id.btn_sign).isEnabled = false
                val uid = MasterApplication.getUser(context).uid
                signIn(uid)
            }
        }
    }

    /**
     * Sends the daily sign request; the reply comes back to this fragment under the "master_sign"
     * tag, and sender exceptions are logged.
     */
    private fun signIn(uid: String) {
        try {
            if (!TextUtils.isEmpty(uid)) {
                val paramaters = HashMap<String, String>()
                paramaters["uid"] = uid
                httpSender.getWithTokenOnUI(context, CMRequestType.MASTER_SIGN,
                        paramaters, "", this@QuestionFragment)
            }
        } catch (e: Exception) {
            BcbLogger.debug("",e)
        }
    }

    /**
     * Stores the question and the current uid in the shared AppState.questionAnswer before
     * starting ChatActivity; the intent itself only carries is_expert set to false.
     */
    private fun startChat(activity: Activity, bean: QuestionBean) {
        MobclickAgent.onEvent(activity, "")
        AppState.questionAnswer = QuestionAnswer()
        AppState.questionAnswer.questionBean = bean
        AppState.questionAnswer.uid = MasterApplication.getUser(activity).uid
        val intent = Intent(activity, ChatActivity::class.java)
        intent.putExtra("is_expert", false)
        requireActivity().startActivity(intent)
    }

    override fun onMakeQuestion() {
        MobclickAgent.onEvent(activity, "")
        MakeQuestionActivity.start(activity)
    }

    /**
     * Handles the replies to checkSignStatus and signIn, told apart by tag; an empty tag or null
     * data is ignored. For "sign_status" the banner is shown only when code is 0, a result exists,
     * today_sign is not 1 and auth_code is 11000; it then shows the streak (continuity) and the
     * points. For "master_sign", a non-zero code re-enables the button and shows the message in a
     * toast. Success keeps the button disabled, relabels it, shows the streak and the next points,
     * and hides the banner three seconds later.
     */
    override fun onSuccess(tag: String?, data: Any?, headers: Array<out Header>?) {
        if (TextUtils.isEmpty(tag) || data == null) return
        if (TextUtils.equals(tag, "sign_status")) {
            if (data is SignStatus && data.code == 0) {
                val result = data.result
                if (result == null || 1 == result.today_sign ||
                        MasterApplication.getAuthMessage(context).auth_code != 11000) return
                requireView().findViewById<RelativeLayout>(R.id.rl_index_sign).visibility = View.VISIBLE
                var string = getString(R.string.questionFragment_sign_tip)
                string = String.format(string, result.continuity)
                showSignTip(string)

                string = getString(R.string.questionFragment_curr_sign_score)
                string = String.format(string, result.points)
                showSignScore(string)
            }
        } else if (TextUtils.equals(tag, "master_sign")) {
            if (data is BaseEntity) {
                // The reply must be a SignEntity here, because as throws ClassCastException
                // otherwise. The smart cast is what lets data.result be read below.
                data as SignEntity
                if (data.code != 0) {
                    requireView().findViewById<TextView>(R.id.btn_sign).isEnabled = true
                    context?.let { Toast.makeText(context, data.message, Toast.LENGTH_LONG).show() }
                } else {
                    requireView().findViewById<TextView>(R.id.btn_sign).isEnabled = false
                    requireView().findViewById<TextView>(R.id.btn_sign).text = getString(R.string.questionFragment_signed_text)
                    val result = data.result
                    if (result != null) {
                        var signTip = getString(R.string.questionFragment_sign_tip)
                        signTip = String.format(signTip, result.continuity)
                        showSignTip(signTip)
                        var signScore = getString(R.string.questionFragment_next_sign_score)
                        signScore = String.format(signScore, result.nextpoints)
                        showSignScore(signScore)
                        // Delay in milliseconds: SignHandler hides the banner 3000 ms after a
                        // successful sign.
                        delaySignMessage(3000, hideSignWhat)
                    }
                }
            }
        }
    }

    /**
     * Posts an empty message with what i to signHandler after l milliseconds. SignHandler hides
     * the banner whatever the what value is.
     */
    private fun delaySignMessage(l: Long, i: Int) {
        signHandler?.sendEmptyMessageDelayed(i, l)
    }

    /**
     * Only a failed "master_sign" needs handling here: it re-enables the sign button so the user
     * can retry. A failed status check leaves the banner hidden.
     */
    override fun onFail(tag: String?, code: Int, message: String?, headers: Array<out Header>?) {
        if (TextUtils.isEmpty(tag)) return
        if (TextUtils.equals(tag, "master_sign")) {
            requireView().findViewById<TextView>(R.id.btn_sign).isEnabled = true
        }
    }

    /**
     * Colours the tip in three ranges: from the start up to the first marker, between the two
     * markers, and the single character at the second marker. setSpan requires 0 <= start <= end
     * <= length, and indexOf returns -1 for a missing marker, so the formatted text must contain
     * both markers in order.
     */
    private fun showSignTip(s: String) {
        if (TextUtils.isEmpty(s)) return
        val one = s.indexOf("", 0, false)
        val two = s.indexOf("", 0, false)
        val three = SpannableString(s)
        val span = ForegroundColorSpan(Color.parseColor(""))
        val queSpan = ForegroundColorSpan(Color.parseColor(""))
        three.setSpan(queSpan, 0, one, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        three.setSpan(span, one + 1, two, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        three.setSpan(queSpan, two, two + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_sign_tip).text = three
    }

    /**
     * Text before '+' and text after the second marker share one colour, and the part between them
     * gets the other. The characters at the two positions themselves stay uncoloured. For example,
     * with '+' at index 4 and the second marker at 7, ranges 0–4 and 8–end get the first colour
     * and 5–7 the second. The same setSpan ordering rule applies.
     */
    private fun showSignScore(s: String) {
        if (TextUtils.isEmpty(s)) return
        val oneIndex = s.indexOf("+", 0, false)
        val twoIndex = s.indexOf("", 0, false)
        val one = ForegroundColorSpan(Color.parseColor(""))
        val two = ForegroundColorSpan(Color.parseColor(""))
        val span = SpannableString(s)
        span.setSpan(one, 0, oneIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        span.setSpan(two, oneIndex + 1, twoIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        span.setSpan(one, twoIndex + 1, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_sign_score).text = span
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Pairs with the register call in initViews, so refresh events stop reaching this fragment
        // once it has no view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Hides the sign-in banner when the delayed message arrives.
     */
    inner class SignHandler : Handler() {
        /**
         * Ignores msg.what. requireView throws IllegalStateException once the view is gone, for
         * example when the 3000 ms delay outlives onDestroyView; that exception is caught and
         * logged.
         */
        override fun handleMessage(msg: Message?) {
            try {
                requireView().findViewById<RelativeLayout>(R.id.rl_index_sign).visibility = View.GONE
            } catch (e: Exception) {
                BcbLogger.debug("",e)
            } finally {
                super.handleMessage(msg)
            }
        }
    }


}
