// Stand-in for the OneAPM agent's OneApmAgent: no-op (nothing is reported).
package com.oneapm.agent.android;

import android.content.Context;

import com.oneapm.agent.android.core.utils.ContextConfig;

public class OneApmAgent {
	public static OneApmAgent init(Context context) {
		return new OneApmAgent();
	}

	public void setContextConfig(ContextConfig config) {
	}
}
