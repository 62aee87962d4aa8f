// Stand-in for the OneAPM agent's TraceFieldInterface (a marker here).
package com.blueware.agent.android.api.v2;

public interface TraceFieldInterface {
}
