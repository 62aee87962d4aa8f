/*
 * Serializable holder for one string-keyed map, null until setMap stores the given reference.
 */
package com.eldara.master.common;

import java.io.Serializable;
import java.util.Map;

public class WebRequest implements Serializable {

	
	private Map<String, Object> map = null;
	

	public Map<String, Object> getMap() {
		return map;
	}


	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

}
