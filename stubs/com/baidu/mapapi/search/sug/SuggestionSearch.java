// Stand-in for the Baidu map SDK's SuggestionSearch: suggests, from the places the run sets, those whose name holds the
// typed keyword in the searched city.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuggestionSearch {
	private static List<SuggestionResult.SuggestionInfo> places = new ArrayList<>();
	private OnGetSuggestionResultListener listener;

	/** Sets the places that later searches choose from. */
	public static void setPlaces(SuggestionResult.SuggestionInfo... known) {
		places = new ArrayList<>(Arrays.asList(known));
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	/** Delivers the matching places to the listener. */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		SuggestionResult result = new SuggestionResult();
		for (SuggestionResult.SuggestionInfo place : places) {
			if (!option.keyword.isEmpty() && place.key.contains(option.keyword)
					&& (option.city == null || option.city.isEmpty() || option.city.equals(place.city))) {
				result.getAllSuggestions().add(place);
			}
		}
		if (listener != null) listener.onGetSuggestionResult(result);
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
