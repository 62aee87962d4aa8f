/*
 * Shows a mechanic's profile page for the id passed in the "master_id" intent extra, using one
 * RecyclerView adapter with three tabs: profile facts, a question list and a comment list.
 * onCreate checks the extra, builds the views, then sends a user-info request and a homepage
 * request. This activity's own onSuccess handles the user-info reply, and HomepageCallback decides
 * whether the paid consultation bar appears. Questions and comments are paged with a "max" cursor
 * kept in nextQuestionMax and nextCommentMax: a cursor of 0 replaces a tab's list, and any other
 * value appends to it. loadingFlag stops a second scroll-triggered page while one is in flight.
 * The adapter's load-more callback is used as the follow/unfollow action, which reloads user info
 * afterwards.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.MasterInfoAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.ToastUtils;
import com.loopj.http.bcb.CMHttpSender;
import com.loopj.http.bcb.CMJsonCallback;
import com.loopj.http.bcb.CMRequestType;
import com.loopj.http.data.Master;
import com.loopj.http.entity.BaseEntity;
import com.loopj.http.entity.CommentForList;
import com.loopj.http.entity.MasterHomePage;
import com.loopj.http.entity.MasterInfo;
import com.loopj.http.entity.QuestionForList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * @Description  技师主页
 */

public class MasterPage extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, MasterInfoAdapter.MasterInfoListener, CMJsonCallback{
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private String masterId;

    private MasterInfoAdapter adapter;
    /**
     * Updated on every scroll and compared with the adapter's item count to detect that the list
     * bottom has been reached.
     */
    private int lastVisiblePosition;

    /**
     * Set only by showMasterInfo, so it holds the last profile that was actually displayed; the
     * avatar viewer reads it.
     */
    private MasterInfo masterDetail;
    /**
     * Replaced by every user-info reply of the right type, even one with a nonzero code; the
     * follow actions and the consultation screen read it.
     */
    private MasterInfo masterInfo;
    private LinearLayout adviseLayout;
    private TextView adviseText;
    /**
     * Stays null until a successful homepage reply arrives, and clicks on the consultation bar do
     * nothing until then.
     */
    private MasterHomePage.MasterHomePageService askService;
    private final String tag = "MasterPage";
    /**
     * Every request in this activity goes through this instance, and onDestroy calls its cancelAll
     * before the superclass teardown.
     */
    private CMHttpSender sender = new CMHttpSender(this);

    /**
     * Paging cursors taken from each reply's next_max; 0 requests the first page.
     */
    private int nextQuestionMax = 0;
    private int nextCommentMax = 0;
    private int pageMax = 0;
    /**
     * Set only after a page request was handed to the sender without throwing, and cleared in both
     * success and failure of the question and comment callbacks.
     */
    private boolean loadingFlag=false;
    /**
     * The comment flag starts false, so comments page on scroll only after a reply reports
     * has_more > 0. The question flag starts true, so tab 1 can page before its first reply.
     */
    private boolean hasMoreComments = false;
    private boolean hasMoreQuestions = true;

    /**
     * Filled by onListLoaded; a view's index in this list is the tab number (0 profile, 1
     * questions, 2 comments) that onTabClick and the scroll listener use.
     */
    private List tabViews = new ArrayList();
    private int currentTab = 0;
    /**
     * True when the logged-in uid equals masterId; HomepageCallback hides the consultation bar on
     * one's own page.
     */
    private boolean isOwnPage = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master_page);
        // Without a non-empty extra the page closes before any view setup or request.
        if (!hasMasterIdExtra()) {
            finish();
        } else {
            initViews();
            loadMasterInfo();
            // A homepage failure is only logged, and the profile request already sent still fills
            // the page.
            try {
                loadHomepage();
            } catch (Exception e) {
                BcbLogger.debug("",e);
            }
        }
    }

    private void initViews(){
        progressBar = (ProgressBar) findViewById(R.id.progress);
        recyclerView = (RecyclerView) findViewById(R.id.master_page_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.master_page_swipe_refresh);
        adviseLayout = (LinearLayout)findViewById(R.id.ll_master_advise);
        adviseText=(TextView)findViewById(R.id.tv_master_advise);

        swipeRefreshLayout.setOnRefreshListener(this);
        adviseLayout.setOnClickListener(this);

        // Registers this activity for each tab view present in tabViews at this moment.
        for(Iterator iterator = tabViews.iterator(); iterator.hasNext();) {
            ((View)iterator.next()).setOnClickListener(this);
        }

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MasterInfoAdapter(imageLoader, options, this);
        // Tab 0 is shown first and has no paging, so the load-more row starts off.
        adapter.setLoadMoreEnabled(false);

        // Placeholder with zero counts and "-" texts lets the header bind before the user-info
        // reply; showMasterInfo replaces it.
        Master master = new Master();
        master.setAgree_count(0);
        master.setAnswer_count(0);
        master.setLevel(0);
        master.setRealname("-");
        master.setVerified_status(0);
        master.setTitle("-");
        adapter.setMaster(master);

        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerview, int i) {
                super.onScrollStateChanged(recyclerview, i);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. Paging starts only once scrolling
                // stops, no page is loading, and the last visible row is the final item. Example:
                // 11 items with last visible position 10 gives 10 + 1 == 11, so the next page
                // loads.
                if (i == 0 && !MasterPage.this.loadingFlag && MasterPage.this.lastVisiblePosition + 1 == MasterPage.this.adapter.getItemCount()) {
                    if (MasterPage.this.currentTab == 1) {
                        // Stops paging on tab 1 once a reply has reported no further questions.
                        if (!MasterPage.this.hasMoreQuestions) {
                            return;
                        }
                        MasterPage.this.loadQuestions(MasterPage.this.nextQuestionMax);
                    }
                    if (MasterPage.this.currentTab == 2 && MasterPage.this.hasMoreComments) {
                        MasterPage.this.loadComments(MasterPage.this.nextCommentMax);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerview, int i, int j) {
                super.onScrolled(recyclerview, i, j);
                // The idle callback carries no positions, so the last visible row is recorded here
                // on every scroll for the check above.
                MasterPage.this.lastVisiblePosition = MasterPage.this.layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Clears both the pull-to-refresh spinner and the centre progress bar; the error paths use it.
     */
    private void hideLoading(){
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Also stores the extra in masterId as a side effect; an extra that is present but empty
     * counts as missing.
     */
    private boolean hasMasterIdExtra(){
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("master_id")){
            masterId = intent.getStringExtra("master_id");
            if (!TextUtils.isEmpty(masterId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy(){
        sender.cancelAll();
        super.onDestroy();
    }

    private void loadHomepage() throws Exception {
        // Recreates the sender if it has been cleared.
        if(sender==null){
            sender=new CMHttpSender(this);
        }
        HashMap<String,String> params=new HashMap<String,String>();
        String uid = null;
        // With no logged-in user this call throws and is only logged; uid then stays null,
        // isOwnPage becomes false, and the request goes out without a uid.
        try{
            uid = MasterApplication.getUser(MasterApplication.getInstance()).getUid();
        }catch (Exception e){
            BcbLogger.debug("",e);
        }
        // masterId is non-null here because onCreate validated it first.
        isOwnPage = masterId.equals(uid);
        if(!TextUtils.isEmpty(uid)){
            params.put("uid", uid);
        }
        params.put("mechanic_uid",masterId);
        HomepageCallback callback=new HomepageCallback();
        // The reply goes to HomepageCallback rather than this activity's onSuccess.
        sender.getWithTokenOnUI(this,CMRequestType.USER_MASTER_HOMEPAGE,params,"MNQW23XCVOPa",callback);

    }

    private void loadMasterInfo() {
        UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
        // Without a logged-in user a toast asks for a new login, and the indicators are never
        // started.
        if (user == null) {
            ToastUtils.showToast(this, "登录异常，请重新登录！");
            return;
        }
        // Both indicators stay on until showMasterInfo, hideLoading or onFail clears them.
        swipeRefreshLayout.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("uid", masterId);
        params.put("current_uid", user.getUid());
        try {
            // The callback is this activity; onSuccess accepts only the "get_user_info" action.
            sender.getWithTokenOnUI(this, CMRequestType.GET_USER_INFO, params, "MNQW23XCVOPa", this);
        } catch (Exception e) {
            BcbLogger.debug(tag, e);
        }
        // Keeps the question cursor at 0 while the question tab is still empty, so its first load
        // starts from the top.
        if (adapter.getTabItems(1).size() <= 0) {
            nextQuestionMax = 0;
        }
    }

    private void loadQuestions(int max){
        // Ten items per page, starting after the cursor given by the previous reply's next_max.
        HashMap params = new HashMap();
        params.put("limit", "10");
        params.put("type", "8");
        params.put("uid", masterId);
        params.put("max", max+"");
        try {
            // The cursor is passed to QuestionCallback, which replaces the list when it is 0 and
            // appends otherwise.
            sender.getWithTokenOnUI(this, CMRequestType.GET_QUES_LIST, params, "MNQW23XCVOPa", new QuestionCallback(max));
            // If the call above throws, the flag stays false, so the next idle scroll can try
            // again.
            loadingFlag = true;
        } catch (Exception e) {
            BcbLogger.debug(tag, e);
        }
    }

    private void loadComments(int max){
        HashMap params = new HashMap();
        params.put("limit", "10");
        params.put("uid", masterId);
        params.put("max", max+"");
        try {
            // Works like loadQuestions, but for comments, whose callback writes adapter tab 2.
            sender.getWithTokenOnUI(this, CMRequestType.MECHANIC_GET_COMMENTS, params, "MNQW23XCVOPa", new CommentCallback(max));
            loadingFlag = true;
        } catch (Exception e) {
            BcbLogger.debug(tag, e);
        }
    }

    @Override
    public void onSuccess(String s, Object o, Header[] headers) {
        // Only user-info replies are handled here; any other action returns without touching the
        // indicators.
        if (TextUtils.isEmpty(s) || !TextUtils.equals("get_user_info", s)){
            return;
        }
        if (o == null){
            hideLoading();
            return;
        }
        if (!(o instanceof MasterInfo)){
            hideLoading();
            return;
        }
        masterInfo = (MasterInfo) o;
        // A nonzero code stops the indicators and leaves the displayed profile as it was.
        if (masterInfo.getCode() != 0){
            hideLoading();
        }else {
            showMasterInfo(masterInfo);
            if (adapter.getTabItems(1).size() <= 0) {
                nextQuestionMax = 0;
            }
        }
    }

    /**
     * Builds the profile tab as four single-entry maps (answer count, repair experience, brands,
     * self-introduction) and sets tab 0 to that content.
     */
    public void showMasterInfo(MasterInfo masterInfo){
        masterDetail = masterInfo;
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        ArrayList items = new ArrayList();

        Map item1 = new HashMap();
        item1.put("答题量", String.valueOf(masterInfo.getResult().getAnswer_count()));
        items.add(item1);

        Map item2 = new HashMap();
        String workStr = "";
        long start_time = masterInfo.getResult().getStart_time();
        // A start time of zero or less shows "无" (none).
        if ( start_time <= 0){
            workStr = "无";
        }else {
            // start_time is in seconds, so it is scaled to milliseconds and the gap is floored to
            // whole 365-day years, with a minimum of 1. Example: 400 days ago gives 1 year, and
            // 100 days ago gives 0, which is then shown as 1.
            long dis = (System.currentTimeMillis() - start_time * 1000) / 1000 / 60 / 60 / 24 / 365;
            if (dis <=0){
                dis = 1;
            }
            workStr = dis+"年工作经验";
        }
        item2.put("维修经验", workStr);
        items.add(item2);

        Map item3 = new HashMap();
        String skill = "";
        // A comma list becomes space-separated with a trailing space, so "a,b" becomes "a b ".
        String[] mems = masterInfo.getResult().getMem().split(",");
        for (String mem : mems){
            skill = skill+mem+" ";
        }
        item3.put("擅长品牌", skill);
        items.add(item3);

        Map item4 = new HashMap();
        item4.put("自我介绍", masterInfo.getResult().getWord());
        items.add(item4);
        // Replaces the placeholder Master set in initViews.
        adapter.setMaster(masterInfo.getResult());
        adapter.setTabData(items, 0);
        adapter.setCurrentTab(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(String s, int i, String s1, Header[] headers) {
        BcbLogger.debug("tag="+s+", code="+i+", msg="+s1);
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_master_advise:
                ///客户咨询时跳转到QuestionConsultActivty
                try {
                    if(askService!=null) {
                        // The consultation screen gets the loaded profile and the price from the
                        // homepage reply.
                        QuestionConsultActivity.start(this, masterInfo, askService.getMoney());
                    }
                }catch (Exception e){
                    BcbLogger.debug("",e);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (currentTab == 0){
            loadMasterInfo();
        }
        if (currentTab == 1){
            nextQuestionMax = 0;
            loadQuestions(0);
        }
        if (currentTab == 2){
            nextCommentMax = 0;
            loadComments(0);
        }
    }

    @Override
    public void onQuestionClick(QuestionForList.ItemQuestion question) {
        // Opens the question detail with type "20" and the question's id.
        Intent intent = new Intent(this, QuestionDetailslActivity.class);
        intent.putExtra("type", "20");
        intent.putExtra("id",question.getQuestion_id());
        startActivity(intent);
    }

    @Override
    public void onUrlClick(String url) {
        // The image comes from masterDetail's large avatar, so nothing happens before
        // showMasterInfo has run.
        if (masterDetail==null){
            return;
        }
        String url2 = masterDetail.getResult().getAvatar_file_big();
        Intent intent = new Intent(this, ImageDetialActivity.class);
        intent.putExtra("url",url2);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        UserBean user = MasterApplication.getUser(MasterApplication.getInstance());
        if (user == null || masterInfo == null){
            return;
        }
        Master master = masterInfo.getResult();
        if (master == null){
            return;
        }
        if(master.getHas_follow()==1){//已关注
            DialogUtils.showConfirmDialog(this, "确认取消", "技师帮助您解决爱车问题，仔细考虑哦", "取消", "确认", new DialogUtils.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    followMechanic(user, 1);
                }

                @Override
                public void onCancel() {
                }
            });
        }else{//未关注
            followMechanic(user, 0);
        }
    }

    /**
     * isByFollow 1 selects the cancel-follow request and any other value selects follow, both sent
     * as POST with the viewer's and the mechanic's uids.
     */
    private void followMechanic(final UserBean user, int isByFollow){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", user.getUid());
        params.put("mechanic_uid", masterInfo.getResult().getUid());
        try {
            super.sender.postWithTokenOnUI(this, isByFollow==1? CMRequestType.USER_CANCELFOLLOW_MECHANIC:CMRequestType.USER_FOLLOW_MECHANIC, params, "MNQW23XCVOPa", new FollowCallback());
        } catch (Exception e) {
            BcbLogger.debug("",e);
        }
    }

    @Override
    public void onRetry() {
        finish();
    }

    @Override
    public void onTabClick(View v) {
        adapter.setHeaderVisible(true);
        if(tabViews.contains(v)) {
            // Every tab is first reset to the grey colour with style 2 (Typeface.ITALIC) and its
            // underline hidden. The tapped tab then gets style 1 (Typeface.BOLD) and a visible
            // line.
            for (Iterator iterator = tabViews.iterator(); iterator.hasNext(); ) {
                View tabView = (View) iterator.next();
                TextView title = (TextView) tabView.findViewWithTag("title");
                title.setTextColor(getResources().getColor(R.color.tv9));
                title.setTypeface(title.getTypeface(), 2);
                View statusLine = (View) tabView.findViewWithTag("line");
                statusLine.setVisibility(View.INVISIBLE);
            }

            TextView title = (TextView) v.findViewWithTag("title");
            title.setTextColor(getResources().getColor(R.color.tv2));
            title.setTypeface(title.getTypeface(), 1);
            View lineView = (View) v.findViewWithTag("line");
            lineView.setVisibility(View.VISIBLE);

            // The tab number is the view's position in tabViews.
            int index = tabViews.indexOf(v);
            if (index == 0){
                // Each tab loads lazily, only while its list is empty; otherwise the cached items
                // are shown again.
                if (adapter.getTabItems(0).size() <= 0){
                    loadMasterInfo();
                }
                adapter.setCurrentTab(0);
                adapter.setLoadMoreEnabled(false);
            }
            if (index == 1){
                if (adapter.getTabItems(1).size() <= 0){
                    swipeRefreshLayout.setRefreshing(true);
                    loadQuestions(0);
                }
                // The load-more row follows the has-more value from the last question or comment
                // reply.
                adapter.setLoadMoreEnabled(hasMoreQuestions);
                adapter.setCurrentTab(1);
            }
            if (index == 2){
                if (adapter.getTabItems(2).size() <= 0){
                    swipeRefreshLayout.setRefreshing(true);
                    loadComments(0);
                }
                adapter.setLoadMoreEnabled(hasMoreComments);
                adapter.setCurrentTab(2);
            }
            adapter.notifyDataSetChanged();
            // Set after the adapter has switched, because the scroll listener and onRefresh read
            // this value.
            currentTab = index;
        }
    }

    @Override
    public void onListLoaded(List list) {
        // The adapter hands over its tab views, replacing the current list.
        tabViews = list;
    }


    class CommentCallback implements CMJsonCallback {
        /**
         * Holds the cursor the request was sent with: 0 means a first page that replaces tab 2,
         * and anything else means a page to append.
         */
        private int pageType = 0;
        public CommentCallback(int type){
            pageType = type;
        }

        @Override
        public void onSuccess(String s, Object o, Header[] headers) {
            // Indicators and loadingFlag are cleared before any check, so every outcome unblocks
            // further paging.
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            loadingFlag = false;
            if (o == null){
                showEmpty();
                return;
            }
            if (!(o instanceof CommentForList)){
                showEmpty();
                return;
            }
            CommentForList questionForList = (CommentForList) o;
            if (questionForList.getCode() != 0){
                showEmpty();
                return;
            }
            CommentForList.CommentList result = questionForList.getResult();
            if (result == null){
                showEmpty();
                return;
            }
            // Stored for the next scroll-triggered request.
            nextCommentMax = result.getNext_max();
            if (result.getHas_more() > 0){
                hasMoreComments = true;
                adapter.setLoadMoreEnabled(true);
            }else{
                hasMoreComments = false;
                adapter.setLoadMoreEnabled(false);
            }
            List<CommentForList.ItemComment> list = result.getData();
            // Only a first page decides header visibility, showing it when the list has items.
            if (pageType == 0){
                if(list.size() > 0) {
                    adapter.setHeaderVisible(true);
                }else{
                    adapter.setHeaderVisible(false);
                }
                adapter.setTabData(list, 2);
            }else{
                adapter.addTabData(list, 2);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFail(String s, int i, String s1, Header[] headers) {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            loadingFlag = false;
        }

        /**
         * On an appended page an error leaves the existing list untouched.
         */
        private void showEmpty(){
            if (pageType == 0){
                hideLoading();
            }
        }
    }

    class QuestionCallback implements CMJsonCallback {
        /**
         * Same cursor convention as CommentCallback: 0 replaces the question list and anything
         * else appends.
         */
        private int pageType = 0;
        public QuestionCallback (int type){
            pageType = type;
        }

        @Override
        public void onSuccess(String s, Object o, Header[] headers) {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            loadingFlag = false;
            if (o == null){
                showEmpty();
                return;
            }
            if (!(o instanceof QuestionForList)){
                showEmpty();
                return;
            }
            QuestionForList questionForList = (QuestionForList) o;
            if (questionForList.getCode() != 0){
                showEmpty();
                return;
            }
            QuestionForList.QuestionList result = questionForList.getResult();
            if (result == null){
                showEmpty();
                return;
            }
            nextQuestionMax = result.getNext_max();
            // Questions use the has_next field where comments use has_more.
            if (result.getHas_next() > 0){
                hasMoreQuestions = true;
                adapter.setLoadMoreEnabled(true);
            }else{
                hasMoreQuestions = false;
                adapter.setLoadMoreEnabled(false);
            }
            List<QuestionForList.ItemQuestion> list = result.getData();
            // Unlike comments, header visibility follows every page here, so an empty appended
            // page hides it.
            if (list.size() > 0) {
                adapter.setHeaderVisible(true);
            } else {
                adapter.setHeaderVisible(false);
            }
            if (pageType == 0) {
                adapter.setQuestions(list);
            } else {
                adapter.addQuestions(list);
            }
        }

        @Override
        public void onFail(String s, int i, String s1, Header[] headers) {
            swipeRefreshLayout.setRefreshing(false);
            loadingFlag = false;
            progressBar.setVisibility(View.GONE);
        }

        private void showEmpty(){
            if (pageType == 0){
                hideLoading();
            }
        }
    }

    class FollowCallback implements CMJsonCallback{
        @Override
        public void onSuccess(String action, Object o, Header[] headers) {
            // Cast before the action is checked, so both branches share it.
            BaseEntity entity = (BaseEntity) o;
            if(TextUtils.equals(action,"mechanic_follow")){
                if(entity==null){
                    ToastUtils.showToast(MasterPage.this,"关注失败");
                    return;
                }
                if(entity.getCode()!=0){
                    ToastUtils.showToast(MasterPage.this,entity.getMessage());
                    return;
                }
                ToastUtils.showToast(MasterPage.this, "关注成功");
            }else if (TextUtils.equals(action, "mechanic_cancelfollow")){
                if(entity==null){
                    ToastUtils.showToast(MasterPage.this,"取消关注失败");
                    return;
                }
                if(entity.getCode()!=0){
                    ToastUtils.showToast(MasterPage.this,entity.getMessage());
                    return;
                }
                ToastUtils.showToast(MasterPage.this,"取关注成功");
            }
            // Reached after a successful follow or unfollow, or an unmatched action. Reloading
            // updates has_follow, so the next tap takes the right branch in onLoadMore.
            loadMasterInfo();
        }

        @Override
        public void onFail(String action, int code, String msg, Header[] headers) {
            // Shows the failure message from the request.
            ToastUtils.showToast(MasterPage.this,msg);
        }
    }

    class HomepageCallback implements CMJsonCallback{
        @Override
        public void onSuccess(String action, Object o, Header[] headers) {
            if (!TextUtils.equals("master_homepage", action)||o==null) {
                return;
            }
            if (!(o instanceof MasterHomePage)) {
                return;
            }
            MasterHomePage page = (MasterHomePage) o;
            if(page.getResult()==null||page.getCode()!=0){
                return;
            }

            // The bar appears only when the service is open (1) and the page belongs to someone
            // else, and its label shows the price per consultation.
            askService = page.getResult().getTxt_ask();
            if (askService.getOpen() == 1 && !isOwnPage) {
                adviseLayout.setVisibility(View.VISIBLE);
                adviseText.setText("发起咨询（" + askService.getMoney() + "元/次）");
            } else {
                adviseLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFail(String s, int i, String s1, Header[] headers) {

        }
    }
}
