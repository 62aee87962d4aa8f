package com.eldara.master.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.eldara.master.R;
import com.eldara.master.adapter.FragmentPagerTabAdapter;
import com.eldara.master.fragment.UserSettingFragment;
import com.eldara.master.manager.UserNotifier;
import com.eldara.master.model.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen that login, registration and pushes lead to; it pages the mechanic's tabs. A
 * logout anywhere returns to the register or login choice.
 */
public class QuestionActivity extends BaseActivity implements UserNotifier.UserListener {
	public static boolean isForeground = false;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		pager = (ViewPager) findViewById(R.id.vp_content);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new UserSettingFragment());
		new FragmentPagerTabAdapter(getSupportFragmentManager(), pager, fragments);
		UserNotifier.getInstance().addListener(this);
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
		super.onDestroy();
	}
}
