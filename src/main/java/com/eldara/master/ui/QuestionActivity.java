package com.eldara.master.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldara.carmaster.im.ImClient;
import com.eldara.master.R;
import com.eldara.master.adapter.FragmentPagerTabAdapter;
import com.eldara.master.common.MasterPushReceiver;
import com.eldara.master.fragment.ExpertFragment;
import com.eldara.master.fragment.RewardQuestionFragment;
import com.eldara.master.fragment.UserSettingFragment;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;
import com.eldara.master.service.UserInfoFetcher;
import com.eldara.newmaster.fragment.QuestionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen that login, registration and pushes lead to: a pager of the mechanic's tabs with
 * a bottom bar. A logout anywhere returns to the register or login choice.
 */
public class QuestionActivity extends BaseActivity implements UserNotifier.UserListener, View.OnClickListener,
		ViewPager.OnPageChangeListener {
	public static boolean isForeground = false;
	private ViewPager pager;
	private List<View> tabs = new ArrayList<View>();
	/**
	 * The push receiver's broadcast (action "QuestionActivity"): redirectTo 333 opens the message
	 * page.
	 */
	private BroadcastReceiver redirectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("redirectTo", 0) == 333) {
				startActivity(new Intent(context, NoticeActivity.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		pager = (ViewPager) findViewById(R.id.vp_content);
		List<Fragment> fragments = new ArrayList<Fragment>();
		addTab(fragments, new QuestionFragment(), R.id.tv_tab_home);
		addTab(fragments, new RewardQuestionFragment(), R.id.tv_tab_reward);
		addTab(fragments, new UserSettingFragment(), R.id.tv_tab_mine);
		// The pages from home to mine stay alive; the expert page, last, is made when it comes near.
		pager.setOffscreenPageLimit(fragments.size() - 1);
		addTab(fragments, new ExpertFragment(), R.id.tv_tab_expert);
		new FragmentPagerTabAdapter(getSupportFragmentManager(), pager, fragments);
		pager.addOnPageChangeListener(this);
		onPageSelected(0);
		UserNotifier.getInstance().addListener(this);
		registerReceiver(redirectReceiver, new IntentFilter(QuestionActivity.class.getSimpleName()));
		// Logged in to IM from the start, so the expert tab gets the question cards sent over it.
		new UserInfoFetcher(this).requestToken();
		// A push tapped in the background restarted the app with its "type": its screen opens over
		// this one, as in the app; 1001 is a question won in the background, whose chat opens.
		if (savedInstanceState == null && getIntent().getIntExtra("type", 0) == 1001) {
			startActivity(new Intent(this, ChatActivity.class).putExtra("is_expert", false));
		} else if (savedInstanceState == null && getIntent().hasExtra("type")) {
			new MasterPushReceiver().openInApp(this);
		}
	}

	private void addTab(List<Fragment> fragments, Fragment fragment, int tabId) {
		fragments.add(fragment);
		View tab = findViewById(tabId);
		tab.setOnClickListener(this);
		tabs.add(tab);
	}

	@Override
	public void onClick(View v) {
		pager.setCurrentItem(tabs.indexOf(v), false);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	/**
	 * Brings the home screen back to its first page.
	 */
	public void resetToHome() {
		pager.setCurrentItem(0);
	}

	@Override
	public void onUserLogout() {
		ImClient.getInstance().disConnect();
		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		finish();
	}

	@Override
	public void onUserUpdate() {
	}

	@Override
	public void onUserLogin(UserBean user) {
	}

	@Override
	public void onRegion() {
	}

	@Override
	protected void onDestroy() {
		UserNotifier.getInstance().removeListener(this);
		unregisterReceiver(redirectReceiver);
		super.onDestroy();
	}
}
