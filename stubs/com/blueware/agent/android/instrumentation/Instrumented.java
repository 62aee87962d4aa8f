// Stand-in for the OneAPM agent's @Instrumented marker.
package com.blueware.agent.android.instrumentation;

public @interface Instrumented {
}
