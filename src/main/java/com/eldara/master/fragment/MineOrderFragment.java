/*
 * Hosts four order lists in a ViewPager, with a tab header of four clickable layouts, each with a
 * text and a bottom line. Header clicks move the pager, and the pager's onPageSelected updates the
 * header and records analytics events. The two directions meet only through the page index, so the
 * order of the fragments list must match the header order. onCreate must run before onCreateView,
 * because the inflater is taken from the context it stores.
 */
package com.eldara.master.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.master.R;
import com.eldara.master.adapter.FragmentPagerTabAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MineOrderFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{

	private View rootView;
	/**
	 * Page index order is 0 maintenance, then RobbedOrderFragment with types 3, 1 and 2 for
	 * indexes 1 to 3, rebuilt each time the view is created.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private FragmentPagerTabAdapter pagerAdapter;
	private Context context;
	private LinearLayout indicatorLayout;
	private RelativeLayout maintenanceOrderLayout;
	private RelativeLayout installOrderLayout;
	private RelativeLayout diagnoseOrderLayout;
	private RelativeLayout rescueOrderLayout;

	private TextView maintenanceOrderText;
	private TextView installOrderText;
	private TextView diagnoseOrderText;
	private TextView rescueOrderText;

	private View maintenanceBottomLine;
	private View installBottomLine;
	private View diagnoseBottomLine;
	private View rescueBottomLine;

	/**
	 * Nothing is loaded lazily here. Each child fragment handles its own data.
	 */
	@Override
	protected void loadData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Uses the context set in onCreate, and passes false so the fragment manager, not the
		// inflater, attaches the view to the container.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.fragment_mine_order, container, false);
		initViews();

		return rootView;
	}

	private void initViews() {
		indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_indicator);
		maintenanceOrderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_maintenance_order);
		maintenanceOrderText = (TextView) rootView.findViewById(R.id.tv_maintenance_order);
		maintenanceBottomLine = rootView.findViewById(R.id.ll_maintenance_bottom_line);

		installOrderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_install_order);
		installOrderText = (TextView) rootView.findViewById(R.id.tv_install_order);
		installBottomLine = rootView.findViewById(R.id.ll_install_bottom_line);

		diagnoseOrderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_diagnose_order);
		diagnoseOrderText = (TextView) rootView.findViewById(R.id.tv_diagnose_order);
		diagnoseBottomLine = rootView.findViewById(R.id.ll_diagnose_bottom_line);

		rescueOrderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_rescue_order);
		rescueOrderText = (TextView) rootView.findViewById(R.id.tv_rescue_order);
		rescueBottomLine = rootView.findViewById(R.id.ll_rescue_bottom_line);

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Cleared first so a recreated view does not add a second set of four fragments.
        fragments.clear();
        fragments.add(new MaintenanceOrderFragment());
	    fragments.add(new RobbedOrderFragment().setType(3));
        fragments.add(new RobbedOrderFragment().setType(1));
	    fragments.add(new RobbedOrderFragment().setType(2));
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept.
        viewPager.setOffscreenPageLimit(0);
		pagerAdapter = new FragmentPagerTabAdapter(getChildFragmentManager(), viewPager, fragments);
	    // This listener is the only thing that updates the header's selected text and bottom
	    // lines.
	    viewPager.setOnPageChangeListener(this);

		// Marks the first tab's text selected here because showing the first page at start does
		// not call onPageSelected.
		maintenanceOrderText.setSelected(true);
		maintenanceOrderLayout.setOnClickListener(this);
		installOrderLayout.setOnClickListener(this);
		rescueOrderLayout.setOnClickListener(this);
		diagnoseOrderLayout.setOnClickListener(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
	}

	@Override
	public void onClick(View v) {
		// Header to page mapping: install to 1, diagnose to 2, rescue to 3, matching the fragments
		// order. Changing the page then calls onPageSelected, which updates the header.
		switch (v.getId())
		{
			case R.id.rl_maintenance_order:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rl_install_order:
				viewPager.setCurrentItem(1);
				break;
			case R.id.rl_diagnose_order:
				viewPager.setCurrentItem(2);
				break;
			case R.id.rl_rescue_order:
				viewPager.setCurrentItem(3);
				break;

		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Each case selects one text and shows one bottom line while clearing the other three. An
	 * analytics event is recorded for pages 0, 1 and 3 but not for page 2. Positions outside 0 to
	 * 3 change nothing.
	 */
	@Override
	public void onPageSelected(int position) {

		switch (position)
		{
			case 0:
				MobclickAgent.onEvent(getActivity(), "MaintOrders");
				maintenanceOrderText.setSelected(true);
				installOrderText.setSelected(false);
				rescueOrderText.setSelected(false);
				diagnoseOrderText.setSelected(false);
				maintenanceBottomLine.setVisibility(View.VISIBLE);
				installBottomLine.setVisibility(View.INVISIBLE);
				diagnoseBottomLine.setVisibility(View.INVISIBLE);
				rescueBottomLine.setVisibility(View.INVISIBLE);
				break;

			case 1:
				MobclickAgent.onEvent(getActivity(), "InstallOrders");
				maintenanceOrderText.setSelected(false);
				installOrderText.setSelected(true);
				diagnoseOrderText.setSelected(false);
				rescueOrderText.setSelected(false);
				maintenanceBottomLine.setVisibility(View.INVISIBLE);
				installBottomLine.setVisibility(View.VISIBLE);
				diagnoseBottomLine.setVisibility(View.INVISIBLE);
				rescueBottomLine.setVisibility(View.INVISIBLE);
				break;

			case 2:
				maintenanceOrderText.setSelected(false);
				installOrderText.setSelected(false);
				diagnoseOrderText.setSelected(true);
				rescueOrderText.setSelected(false);
				maintenanceBottomLine.setVisibility(View.INVISIBLE);
				installBottomLine.setVisibility(View.INVISIBLE);
				diagnoseBottomLine.setVisibility(View.VISIBLE);
				rescueBottomLine.setVisibility(View.INVISIBLE);
				break;
			case 3:
				MobclickAgent.onEvent(getActivity(), "RescueOrders");
				maintenanceOrderText.setSelected(false);
				installOrderText.setSelected(false);
				diagnoseOrderText.setSelected(false);
				rescueOrderText.setSelected(true);
				maintenanceBottomLine.setVisibility(View.INVISIBLE);
				installBottomLine.setVisibility(View.INVISIBLE);
				diagnoseBottomLine.setVisibility(View.INVISIBLE);
				rescueBottomLine.setVisibility(View.VISIBLE);
				break;
			default:

				break;

		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
