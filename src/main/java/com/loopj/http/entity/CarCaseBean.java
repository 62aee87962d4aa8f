package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of cases/getlist: the repair cases, each with its brand, title and page link.
 */
public class CarCaseBean extends BaseEntity {
	private List<CarCase> result;

	public List<CarCase> getResult() {
		return result;
	}

	public static class CarCase implements Serializable {
		private String brand;
		private String title;
		private String link;

		public String getLink() {
			return link;
		}

		@Override
		public String toString() {
			return brand + " · " + title;
		}
	}
}
