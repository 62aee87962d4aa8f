// Stand-in for the Baidu map SDK's SuggestionSearchOption (the search finds nothing, so nothing is kept).
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	public SuggestionSearchOption keyword(String keyword) {
		return this;
	}

	public SuggestionSearchOption city(String city) {
		return this;
	}
}
