package com.eldara.master.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldara.master.AppState;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.QuestionAdapter;
import com.eldara.master.listener.OnSelectListener;
import com.eldara.master.listener.OnValueChangeListener;
import com.eldara.master.model.QuestionAnswer;
import com.eldara.master.model.QuestionBean;
import com.eldara.master.model.QuestionListBeanRequest;
import com.eldara.master.ui.ChatActivity;
import com.eldara.master.ui.QuestionDetailslActivity;
import com.eldara.master.utils.HttpApi;
import com.eldara.master.utils.HttpCallback;
import com.eldara.master.utils.ToastUtils;
import com.eldara.master.widget.refresh.XListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

import java.util.HashMap;

/**
 * The questions the mechanic answered that are in one answer phase, 20 a page, as QuestionListActivity lists them.
 */
public class PhaseQuestionListFragment extends Fragment implements HttpCallback, XListView.OnLoadMoreListener {

    private String phase;
    private String nextMax = "";
    private XListView listView;
    private TextView emptyText;
    private QuestionAdapter adapter;
    private HttpApi http = new HttpApi();

    public void setPhase(String phase) {
        this.phase = phase;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_phase_question_list, container, false);
        listView = (XListView) root.findViewById(R.id.listView);
        emptyText = (TextView) root.findViewById(R.id.tv_empty);
        adapter = new QuestionAdapter(getActivity(), ImageLoader.getInstance(), new DisplayImageOptions.Builder().cacheInMemory(true).build());
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        adapter.setOnItemClickListener(new OnSelectListener() {
            @Override
            public void onSelect(int position) {
                Intent intent = new Intent(getActivity(), QuestionDetailslActivity.class);
                intent.putExtra("questionBean", adapter.getQuestion(position));
                intent.putExtra("type", String.valueOf(0));
                startActivity(intent);
            }
        });
        adapter.setOnAskClickListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                QuestionBean bean = adapter.getQuestion(value);
                AppState.questionAnswer = new QuestionAnswer();
                AppState.questionAnswer.setQuestionBean(bean);
                AppState.questionAnswer.setUid(MasterApplication.getUser(getActivity()).getUid());
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("is_expert", false);
                startActivity(intent);
            }
        });
        requestQuestions();
        return root;
    }

    private void requestQuestions() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("limit", "20");
        if (!nextMax.equals("")) map.put("max", nextMax);
        map.put("type", String.valueOf(8));
        map.put("phase", phase);
        http.get("", "http://api.example/api6.1/qa/getquestionlist/", map, this);
    }

    @Override
    public void onSuccess2(String result, String tag, Header[] headers) {
        listView.finishRefresh();
        listView.finishLoadMore();
        QuestionListBeanRequest bean = new Gson().fromJson(result, QuestionListBeanRequest.class);
        if (bean == null || getActivity() == null) return;
        if (bean.getCode() != 0) {
            ToastUtils.showToast(getActivity(), bean.getMessage());
            return;
        }
        if (nextMax.equals("")) adapter.clear();
        adapter.addQuestions(bean.getResult().getData(), phase);
        nextMax = bean.getResult().getNext_max();
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(int statusCode, String tag) {
        listView.finishRefresh();
        listView.finishLoadMore();
        if (getActivity() != null) ToastUtils.showToast(getActivity(), "网络不给力，请稍后再试");
    }

    @Override
    public void onRefresh() {
        nextMax = "";
        requestQuestions();
    }

    @Override
    public void onLoadMore() {
        requestQuestions();
    }
}
