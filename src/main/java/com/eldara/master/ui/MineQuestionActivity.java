/*
 * Shows the user's questions in a two-page pager, one page from MineQuestionListFragment and one
 * from ResolvedQuestionListFragment, with a tab header kept in step with the pager. Tapping a tab
 * moves the pager, and onPageSelected then marks that tab's text and shows its indicator while
 * resetting the other tab. While it exists, the activity also listens for string messages from
 * StringNotifier and shows each as a logout dialog; it stops listening in onDestroy.
 */
package com.eldara.master.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.adapter.FragmentPagerTabAdapter;
import com.eldara.master.common.DialogUtils;
import com.eldara.master.fragment.MineQuestionListFragment;
import com.eldara.master.fragment.ResolvedQuestionListFragment;
import com.eldara.master.manager.StringNotifier;

import java.util.ArrayList;
import java.util.List;

public class MineQuestionActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, StringNotifier.StringListener {
    private LinearLayout indicatorLayout;
    private RelativeLayout questionTab;
    private TextView questionTabText;
    private RelativeLayout answerTab;
    private TextView answerTabText;
    private ViewPager pager;
    private TextView titleText;
    private ImageView backButton;
    private FragmentPagerTabAdapter pagerAdapter;

    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_question);
        initViews();
    }

    private void initViews() {
        setTitlePadding(findViewById(R.id.title_layout));
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        indicatorLayout = (LinearLayout) findViewById(R.id.ll_indicator);
        questionTab = (RelativeLayout) findViewById(R.id.rl_mine_question);
        questionTabText = (TextView) findViewById(R.id.tv_mine_question);
        answerTab = (RelativeLayout) findViewById(R.id.rl_mine_answer);
        answerTabText = (TextView) findViewById(R.id.tv_mine_answer);
        pager = (ViewPager) findViewById(R.id.pager);

        titleText.setText(R.string.mine_qus_ask);

        // Fragment order fixes the page indices: 0 is MineQuestionListFragment and 1 is
        // ResolvedQuestionListFragment, matching the tab handling in onClick and onPageSelected.
        fragments.add(new MineQuestionListFragment());
        fragments.add(new ResolvedQuestionListFragment());

        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), pager, fragments);

        questionTab.setOnClickListener(this);
        answerTab.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
        // The first tab starts selected, matching page 0, which is shown at start.
        questionTabText.setSelected(true);
        backButton.setOnClickListener(this);
        // Paired with removeListener in onDestroy, so a destroyed screen gets no more messages.
        StringNotifier.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.rl_mine_question:
                pager.setCurrentItem(0);
                break;
            case R.id.rl_mine_answer:
                pager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Child 1 of each tab layout acts as its indicator. INVISIBLE rather than GONE keeps the
        // indicator's space, so the tab keeps its size when it switches.
        switch (position) {
            case 0:
                questionTabText.setSelected(true);
                answerTabText.setSelected(false);
                questionTab.getChildAt(1).setVisibility(View.VISIBLE);
                answerTab.getChildAt(1).setVisibility(View.INVISIBLE);
                break;
            case 1:
                questionTabText.setSelected(false);
                answerTabText.setSelected(true);
                questionTab.getChildAt(1).setVisibility(View.INVISIBLE);
                answerTab.getChildAt(1).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onValueChanged(String message) {
        DialogUtils.showLogoutDialog(message, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringNotifier.getInstance().removeListener(this);
    }
}
