package com.eldara.master.fragment;

/**
 * A page that loads its data when it becomes visible: BaseFragment's lazyLoad/loadData contract under the name its
 * pages extend.
 */
public abstract class LazyLoadFragment extends BaseFragment {
}
