/*
 * Hosts a four-page question area: a ViewPager of four fragments switched by four header tabs.
 * onPageSelected keeps the tab highlights in step with the pager, whether the change came from a
 * tap or a swipe. The title bar leads to the new-question screen and the user's own questions.
 * While the activity lives, it is registered with StringNotifier and shows a logout dialog with
 * any string pushed to it.
 */
package com.eldara.master.ui;

import android.content.Intent;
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
import com.eldara.master.fragment.HelpQuestionFragment;
import com.eldara.master.fragment.MasterHelpQuestionFragment;
import com.eldara.master.fragment.MasterHelpQuestionFragment2;
import com.eldara.master.fragment.ResolvedQuestionFragment;
import com.eldara.master.manager.StringNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:提问页面
 */
public class MastersHelpActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener,StringNotifier.StringListener{
    private RelativeLayout recommendLayout,newLayout,rewardLayout,resolvedLayout;
    private TextView recommendText,newText,rewardText, resolvedText;
    private LinearLayout indicatorLayout;
    private TextView rightItemText,titleText;
    private RelativeLayout titleBar;
    private ViewPager pager;
    private FragmentPagerTabAdapter pagerAdapter;
    /**
     * The list order fixes pager indices 0 to 3, which must match both the tab clicks and the
     * cases in onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private ImageView backIcon,putQuestionIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masters_help);
        initViews();
    }

    private void initViews(){
        setTitlePadding(findViewById(R.id.navigationBar_titleBar));
        titleBar=(RelativeLayout)findViewById(R.id.navigationBar_titleBar);
        indicatorLayout = (LinearLayout)findViewById(R.id.ll_indicator);
        recommendLayout = (RelativeLayout)findViewById(R.id.rl_recommend);
        recommendText = (TextView)findViewById(R.id.tv_recommend);

        newLayout = (RelativeLayout)findViewById(R.id.rl_new);
        newText = (TextView)findViewById(R.id.tv_new);

        rewardLayout = (RelativeLayout)findViewById(R.id.rl_reward);
        rewardText = (TextView)findViewById(R.id.tv_reward);

        resolvedLayout = (RelativeLayout)findViewById(R.id.rl_resolved);
        resolvedText = (TextView)findViewById(R.id.tv_resolved);
        rightItemText=(TextView)findViewById(R.id.navigation_rightItem);
        titleText=(TextView)findViewById(R.id.navigationBar_title);
        backIcon=(ImageView)findViewById(R.id.navigation_backIcon);
        putQuestionIcon = (ImageView)findViewById(R.id.iv_put_question);

        pager = (ViewPager)findViewById(R.id.pager);
        // ViewPager treats a limit below 1 as 1, so one neighbouring page on each side stays
        // created.
        pager.setOffscreenPageLimit(0);
        fragments.add(new MasterHelpQuestionFragment());
        fragments.add(new ResolvedQuestionFragment());
        fragments.add(new HelpQuestionFragment());
        fragments.add(new MasterHelpQuestionFragment2());
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(),pager,fragments);

        titleText.setText("技师互助区");
        rightItemText.setVisibility(View.VISIBLE);
        rightItemText.setText(R.string.mine_qus_ask);
        backIcon.setOnClickListener(this);
        putQuestionIcon.setOnClickListener(this);
        // Marks the first tab by hand, because onPageSelected does not fire for the page shown at
        // start.
        recommendText.setSelected(true);

        pager.setOnPageChangeListener(this);
        recommendLayout.setOnClickListener(this);
        newLayout.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);
        resolvedLayout.setOnClickListener(this);
        // Paired with removeListener in onDestroy.
        StringNotifier.getInstance().addListener(this);
        rightItemText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The four tab layouts map to pager pages 0 to 3, and the resulting page change drives the
        // highlight update in onPageSelected. The other two cases open the new-question and
        // own-question screens.
        switch(v.getId()){
            case R.id.navigation_backIcon:
                finish();
                break;
            case R.id.rl_recommend:
                pager.setCurrentItem(0);
                break;
            case R.id.rl_new:
                pager.setCurrentItem(1);
                break;
            case R.id.rl_reward:
                pager.setCurrentItem(2);
                break;
            case R.id.rl_resolved:
                pager.setCurrentItem(3);
                break;
            case  R.id.iv_put_question:
                startActivity(new Intent(this,QuestionAddActivity.class));
                break;
            case R.id.navigation_rightItem:
                this.startActivity(new Intent(this, MineQuestionActivity.class));
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        switch(position){
            case 0:
                recommendText.setSelected(true);
                newText.setSelected(false);
                rewardText.setSelected(false);
                resolvedText.setSelected(false);

                recommendLayout.getChildAt(1).setVisibility(View.VISIBLE);
                newLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                rewardLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                resolvedLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                break;
            case 1:
                recommendText.setSelected(false);
                newText.setSelected(true);
                rewardText.setSelected(false);
                resolvedText.setSelected(false);

                recommendLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                newLayout.getChildAt(1).setVisibility(View.VISIBLE);
                rewardLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                resolvedLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                break;
            case 2:
                recommendText.setSelected(false);
                newText.setSelected(false);
                rewardText.setSelected(true);
                resolvedText.setSelected(false);

                recommendLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                newLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                rewardLayout.getChildAt(1).setVisibility(View.VISIBLE);
                resolvedLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                break;
            case 3:
                recommendText.setSelected(false);
                newText.setSelected(false);
                rewardText.setSelected(false);
                resolvedText.setSelected(true);

                recommendLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                newLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                rewardLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                resolvedLayout.getChildAt(1).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onValueChanged(String str) {
        DialogUtils.showLogoutDialog(str,this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringNotifier.getInstance().removeListener(this);
    }
}
