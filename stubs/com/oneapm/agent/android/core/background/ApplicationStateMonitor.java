// Stand-in for the OneAPM agent's ApplicationStateMonitor: no-op.
package com.oneapm.agent.android.core.background;

public class ApplicationStateMonitor {
	private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

	public static ApplicationStateMonitor getInstance() {
		return INSTANCE;
	}

	public void activityStarted() {
	}

	public void activityStopped() {
	}
}
