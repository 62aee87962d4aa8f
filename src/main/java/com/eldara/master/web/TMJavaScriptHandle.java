/*
 * Abstract base adding nothing to TMJavaScriptInterface; subclasses implement javaScriptMethodCall
 * and are passed to TMJavaScriptControl.setJavaScriptHandle.
 */
package com.eldara.master.web;

public abstract class TMJavaScriptHandle implements TMJavaScriptInterface
{
}
