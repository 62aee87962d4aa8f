package com.eldara.master.fragment;

import android.view.View;

/**
 * The lazily loading base that the order, grab and home fragments extend: BaseFragment under the
 * name they use.
 */
public abstract class LazyLoadFragment extends BaseFragment {

	/**
	 * The fragment's view; throws while there is none.
	 */
	public final View requireView() {
		View view = getView();
		if (view == null) {
			throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
		}
		return view;
	}
}
