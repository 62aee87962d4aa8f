// Stand-in for the OneAPM agent's AnalysisModule: no-op.
package com.oneapm.agent.android.module.analysis;

public class AnalysisModule {
	public static void onResume() {
	}

	public static void onPause() {
	}
}
