/*
 * Shows a paged, pull-to-refresh list of the user's questions in one of two modes. The mode comes
 * from the "mbflag" extra and sets both the title and empty hint and a request parameter. Refresh
 * and load-more callbacks from the list wait 500 ms and then call requestQuestions, which pages
 * with the nextMax cursor; the HTTP result returns to onResponse or onFailure on this same object.
 * nextMax and canLoadMore are the shared paging state: an empty nextMax marks a first-page
 * request, and canLoadMore gates load-more requests. One of three layouts is visible at a time:
 * the list, a network-error panel with a reload button, or an empty-state panel.
 */
package com.eldara.master.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.common.TimeUtil;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.manager.StringNotifier;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.QuestionListBeanRequest;
import com.eldara.master.model.UserBean;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.refresh.XListView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;

@SuppressLint("InflateParams")
public class QuestionListActivity extends BaseActivity implements View.OnClickListener, StringNotifier.StringListener, UserNotifier.UserListener, HttpCallback, XListView.OnLoadMoreListener{


    /**
     * Mode parsed from the "mbflag" extra; 0 selects the first title and hint, any other value the
     * second, and the value is sent unchanged as the mbflag request parameter.
     */
    private int mbFlag;
    private ImageView backButton;
    private LinearLayout networkLayout;
    private LinearLayout emptyLayout;
    private TextView reloadButton;
    private TextView emptyHint;
    private TextView titleText;
    private Context context=this;
    private XListView listView;
    private QuestionAdapter adapter;
    private Handler handler;
    private int selectedPosition;
    /**
     * True when a load-more may send a request; it is cleared while one is pending and after the
     * last page.
     */
    private boolean canLoadMore = true;
    /**
     * Totals taken from the latest response with code 0.
     */
    private String count;
    private String bestCount;
    /**
     * Paging cursor taken from the last page's next_max; the empty string means the next request
     * is for the first page and omits max.
     */
    private String nextMax = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_list);
        initViews();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back_img);
        networkLayout = (LinearLayout) findViewById(R.id.ll_network);
        reloadButton = (TextView) findViewById(R.id.tv_reload);
        listView = (XListView) findViewById(R.id.listView);
        emptyLayout = (LinearLayout) findViewById(R.id.mail_no_data);
        emptyHint = (TextView) findViewById(R.id.tv_mailNoData);
        titleText = (TextView) findViewById(R.id.tv_title_txt);

        reloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        handler = new Handler();

        UserNotifier.getInstance().addListener(this);
        StringNotifier.getInstance().addListener(this);
        // Integer.parseInt throws NumberFormatException when the extra is absent or not a number,
        // so callers must always pass it as a numeric string.
        mbFlag = Integer.parseInt(getIntent().getStringExtra("mbflag"));

        if(mbFlag==0){
            titleText.setText("答题量");
            emptyHint.setText("还没有答题，快去答题吧！");
        }else{
            titleText.setText("被采纳");
            emptyHint.setText("还没有被采纳，快去答题吧！");
        }

        // imageLoader and options are not declared here and are inherited from BaseActivity.
        adapter = new QuestionAdapter(context, imageLoader, options);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnSelectListener() {

            @Override
            public void onSelect(int position) {

                // Opens the detail screen for the tapped row with request code 101; a null bean
                // for that position is ignored.
                selectedPosition = position;
                QuestionBean bean = adapter.getQuestion(selectedPosition);
                if (bean != null) {
                    Intent intent = new Intent(context, QuestionDetailslActivity.class);
                    intent.putExtra("questionBean", bean);
                    intent.putExtra("type", String.valueOf(0));
                    startActivityForResult(intent, 101);
                }
            }
        });

        adapter.setOnAskClickListener(new OnValueChangeListener() {

            @Override
            public void onValueChanged(int value) {

                QuestionBean bean = adapter.getQuestion(value);
                // The chat screen receives the question through the shared AppState.questionAnswer
                // rather than an extra, so it is filled before startActivity.
                AppState.questionAnswer = new QuestionAnswer();
                AppState.questionAnswer.setQuestionBean(bean);
                AppState.questionAnswer.setUid(MasterApplication.getUser(context).getUid());
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("is_expert", false);
                startActivity(intent);

            }
        });

        // onRefresh is the listener path that resets nextMax and loads page one.
        listView.startRefresh();
    }

    /**
     * Builds the query for one page of 20 rows; max is added only when nextMax holds a cursor, so
     * an empty cursor fetches the first page.
     */
    public void requestQuestions() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("limit", "20");
        if(!nextMax.equals("")){
            map.put("max", nextMax);
        }
        map.put("mbflag",String.valueOf(mbFlag));
        map.put("type", String.valueOf(8));
        httpUtils.get("", "http://api.example/api6.1/qa/getquestionlist/", map, this);
    }

    @Override
    public void onResponse(String result, String tag, Header[] headers) {
        // Both indicators are stopped and the list made visible before parsing, so the spinner
        // ends whatever the body contains.
        resetListState();
        showList();
        Gson gson = new Gson();
        QuestionListBeanRequest bean = gson.fromJson(result, QuestionListBeanRequest.class);
        if (bean != null) {
            if (bean.getCode() == 0) {
                count = bean.getResult().getCount();
                bestCount = bean.getResult().getBestcount();
                // An empty cursor means this answers a refresh: old rows are dropped and paging is
                // re-enabled before the new page is added.
                if(nextMax.equals("")){
                    listView.stopRefresh();
                    canLoadMore = true;
                    adapter.clear();
                }
                // An empty page ends paging; on the first page it also switches to the empty-state
                // panel, while on later pages the rows already loaded stay.
                if (bean.getResult().getData().size() == 0) {
                    canLoadMore = false;
                    ToastUtils.showToast(context, getString(R.string.nodata));
                    listView.stopRefresh();
                    if(nextMax.equals("")){
                        showEmptyState();
                    }
                } else {
                    // Example: a first page with 20 rows, next_max "A" and has_next 1 leaves 20
                    // rows, nextMax "A" and canLoadMore true, so the next load-more sends max=A;
                    // has_next 0 would set canLoadMore false instead.
                    adapter.addQuestions(bean.getResult().getData(), "5");
                    nextMax = bean.getResult().getNext_max();
                    if (bean.getResult().getHas_next() == 0) {
                        listView.stopLoadMore();
                        canLoadMore = false;
                    } else {
                        listView.stopLoadMore();
                        canLoadMore = true;
                    }
                }
            } else {
                // A non-zero code re-enables load-more so the user can retry, and shows the
                // server's message.
                canLoadMore = true;
                ToastUtils.showToast(context, bean.getMessage());
            }
        }
    }

    @Override
    public void onFailure(int code, String error_msg) {
        resetListState();
        canLoadMore = true;
        // The error panel replaces the list only when the failed request was for the first page; a
        // failed later page keeps the loaded rows and only allows another load-more.
        if(nextMax.equals("")){
            showNetworkError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // umeng
        MobclickAgent.onResume(context);
    }


    public void onPause() {
        super.onPause();
        // umeng
        MobclickAgent.onPause(context);
    }

    @Override
    public void onClick(final View button) {
        switch (button.getId()) {
            case R.id.iv_back_img:
                finish();
                break;

            // Retries with the current cursor; the error panel appears only when nextMax is empty,
            // so this reloads the first page.
            case R.id.tv_reload:// 重新加载
                requestQuestions();
                break;
            default:
                break;
        }
    }

    public void showNetworkError() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.VISIBLE);
        reloadButton.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showEmptyState() {
        listView.setVisibility(View.GONE);
        networkLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // After 500 ms, clears the cursor so requestQuestions asks for the first page and
        // onResponse replaces the rows.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                nextMax = "";
                requestQuestions();
            }

        }, 500);
    }

    /**
     * Ends both the refresh and the load-more indicator, since either may have started the
     * request, and stamps the refresh time.
     */
    private void resetListState(){
        listView.finishRefresh();
        listView.finishLoadMore();
        listView.setRefreshTime(TimeUtil.currentTimeString());
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // canLoadMore is cleared before the request, so repeated load-more callbacks send
                // only one request while it is pending. The response sets it again, unless it was
                // the last page.
                if (canLoadMore) {
                    canLoadMore = false;
                    requestQuestions();
                }
            }

        }, 500);
    }

    @Override
    public void onUserLogin(UserBean bean) {
    }

    @Override
    public void onUserLogout() {
        // Logging out closes this screen.
        finish();
    }

    @Override
    public void onUserUpdate() {
    }

    @Override
    public void onValueChanged(String content) {
        // Messages broadcast through StringNotifier are shown in the logout dialog.
        DialogUtils.showLogoutDialog(content, context);
    }

    @Override
    public void onRegion() {

    }

    @Override
    protected void onDestroy() {
        // Unregisters from both notifier singletons joined in initViews, so they stop calling into
        // a destroyed activity.
        UserNotifier.getInstance().removeListener(this);
        StringNotifier.getInstance().removeListener(this);
        super.onDestroy();
    }
}
