/*
 * Pages a ViewPager through a fixed list of fragments, using each fragment's root view as the page
 * object. The constructor sets itself as the pager's adapter. instantiateItem adds the fragment on
 * demand and attaches its view, and destroyItem only detaches that view.
 */
package com.eldara.master.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以Fragment作为页面的PagerAdapter
 */
public class FragmentPagerTabAdapter extends PagerAdapter {
	
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private int pageIndex = 0;
	
	public FragmentPagerTabAdapter(FragmentManager fm, ViewPager pager, List<Fragment> fragments) {
		this.fragments = fragments;
		this.fragmentManager = fm;
		this.viewPager = pager;
		this.viewPager.setAdapter(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the fragment's view itself.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the fragment stays added, so instantiateItem can reuse it.
		container.removeView(fragments.get(position).getView());
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		
		// 尚未添加的Fragment先同步添加，保证其视图已创建
		if(!fragment.isAdded()) {
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.add(fragment, fragment.getClass().getSimpleName());
			trans.commitAllowingStateLoss();
			// Runs the add right away so the fragment's view exists before getView is read below.
			fragmentManager.executePendingTransactions();
		}
		if(fragment.getView().getParent() == null) {
			container.addView(fragment.getView());
		}
		return fragment.getView();
	}
	

}
