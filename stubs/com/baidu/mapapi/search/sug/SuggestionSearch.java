// Stand-in for the Baidu map SDK's SuggestionSearch: without Baidu's servers every search finds nothing.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/** Delivers an empty result to the listener. */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (listener != null) listener.onGetSuggestionResult(new SuggestionResult());
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
