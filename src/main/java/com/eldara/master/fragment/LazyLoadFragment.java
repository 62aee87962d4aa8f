package com.eldara.master.fragment;

/**
 * The lazily loading base that the order, grab and home fragments extend: BaseFragment under the
 * name they use.
 */
public abstract class LazyLoadFragment extends BaseFragment {
}
