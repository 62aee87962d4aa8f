/*
 * Hosts three order fragments in a ViewPager, switched by a radio-button tab bar. Checking a radio
 * button moves the pager, and OrderPageChangeListener checks the matching button back, logs an
 * analytics event for the page and sets InstallOrderFragment.sForeground. A banner built from the
 * app config's subscribe_rush entry appears only on page 0, fading in and out as the user switches
 * pages. Tapping it opens the entry's URL in WebViewActivity.
 */
package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.log.BcbLogger;
import com.eldara.master.MasterApplication;
import com.eldara.master.R;
import com.eldara.master.adapter.FragmentPagerTabAdapter;
import com.eldara.master.fragment.InstallOrderFragment;
import com.eldara.master.fragment.MineOrderFragment;
import com.eldara.master.fragment.RobbedOrderFragment;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.loopj.http.entity.Subscribe_Rush;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, UserNotifier.UserListener {
    private RadioGroup tabGroup;
    private RadioButton waitOrderTab;
    private RadioButton robbedOrderTab;
    private RadioButton mineOrderTab;
    private ViewPager pager;
    private RelativeLayout completeLayout;
    private TextView completeText;
    /**
     * Set only when the config has a subscribe_rush entry; page 0 brings the banner back only
     * then.
     */
    private boolean completeAvailable;
    private FragmentPagerTabAdapter pagerAdapter;
    private ImageView backButton;

    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.rl_complete:
                try {
                    // Each link in the config chain is checked, so a missing config, entry or URL
                    // makes the tap do nothing.
                    if (MasterApplication.getConfig(this) != null && MasterApplication.getConfig(this).getSubscribe_rush() != null && MasterApplication.getConfig(this).getSubscribe_rush().getUrl() != null) {
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.putExtra("url", MasterApplication.getConfig(this).getSubscribe_rush().getUrl());
                        intent.putExtra("type", "125");
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    BcbLogger.debug("", e);
                }
                break;
        }
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        waitOrderTab = (RadioButton) findViewById(R.id.rb_wait_order);
        robbedOrderTab = (RadioButton) findViewById(R.id.rb_robbed_order);
        mineOrderTab = (RadioButton) findViewById(R.id.rb_mine_order);
        pager = (ViewPager) findViewById(R.id.pager);
        completeLayout = (RelativeLayout) findViewById(R.id.rl_complete);
        completeText = (TextView) findViewById(R.id.tv_completeLeft);
        // Fills the banner text, or hides the banner when the config or its subscribe_rush entry
        // is missing.
        showCompleteBanner();

        // List order sets the page indices 0, 1 and 2 used by onCheckedChanged and
        // OrderPageChangeListener; only the first fragment is given the pager.
        fragments.add(new InstallOrderFragment(pager));
        fragments.add(new RobbedOrderFragment());
        fragments.add(new MineOrderFragment());

        pager.setOffscreenPageLimit(0);
        UserNotifier.getInstance().addListener(this);
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), pager, fragments);
        pager.setOnPageChangeListener(new OrderPageChangeListener());

        tabGroup.setOnCheckedChangeListener(this);

        completeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void showCompleteBanner() {
        try {
            if (MasterApplication.getConfig(this) != null) {
                Subscribe_Rush subscribe_rush = MasterApplication.getConfig(this).getSubscribe_rush();
                if (subscribe_rush != null) {
                    completeText.setText(subscribe_rush.getText() + "");
                    completeAvailable = true;
                } else {
                    completeLayout.setVisibility(View.GONE);
                }
            } else {
                completeLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            BcbLogger.debug("", e);
        }

    }


    /**
     * Fades the banner from transparent to opaque over 500 ms. setFillAfter(false) leaves no alpha
     * on the view afterwards, so its visibility alone decides whether it shows.
     */
    private void fadeInComplete() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

        alphaAnimation.setDuration(500);

        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(false);

        completeLayout.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * The reverse fade, from opaque to transparent over 300 ms.
     */
    private void fadeOutComplete() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        alphaAnimation.setDuration(300);

        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(false);

        completeLayout.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The pager's callback then checks this same button again. It is already checked, so no
        // further callback follows and the two listeners settle instead of looping.
        switch (checkedId) {
            case R.id.rb_wait_order:
                pager.setCurrentItem(0);
                break;
            case R.id.rb_robbed_order:
                pager.setCurrentItem(1);
                break;
            case R.id.rb_mine_order:
                pager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onUserUpdate() {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onUserLogin(UserBean userBean) {
    }

    @Override
    public void onRegion() {
    }

    private class OrderPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                MobclickAgent.onEvent(MyOrderActivity.this, "WaitOrderClick");
                waitOrderTab.setChecked(true);
                // The banner fades in only if it was hidden, and is made visible only when the
                // config supplied it.
                if (completeAvailable) {
                    if (completeLayout.getVisibility() == View.GONE) {
                        fadeInComplete();
                    }
                    completeLayout.setVisibility(View.VISIBLE);
                }
                // Set true when page 0 is selected and false when page 1 or 2 is.
                InstallOrderFragment.sForeground = true;
            } else if (position == 1) {
                MobclickAgent.onEvent(MyOrderActivity.this, "GetOrderClick");
                InstallOrderFragment.sForeground = false;
                robbedOrderTab.setChecked(true);

                // The banner fades out only when it was showing, and is then hidden.
                if (completeLayout.getVisibility() == View.VISIBLE) {
                    fadeOutComplete();
                }
                completeLayout.setVisibility(View.GONE);
            } else if (position == 2) {
                MobclickAgent.onEvent(MyOrderActivity.this, "MineOrders");
                InstallOrderFragment.sForeground = false;
                mineOrderTab.setChecked(true);
                if (completeLayout.getVisibility() == View.VISIBLE) {
                    fadeOutComplete();
                }
                completeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

}
