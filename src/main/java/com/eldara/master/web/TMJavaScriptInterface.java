/*
 * Callback that receives each command parsed from a page call, with methodName set and data
 * possibly null.
 */
package com.eldara.master.web;

public interface TMJavaScriptInterface {
    public void javaScriptMethodCall(TMJavaScriptCommand command);
}
