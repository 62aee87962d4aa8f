/*
 * One message between page JavaScript and native code: methodName and data arrive from the page,
 * sendData is filled for the reply, and sendCallBack hands the command back to its
 * TMJavaScriptControl.
 */
package com.eldara.master.web;

import org.json.JSONObject;

public class TMJavaScriptCommand {
    public String methodName;
    public JSONObject data;
    public JSONObject sendData;

    private TMJavaScriptControl javaScriptControl;

    public TMJavaScriptCommand(){

    }

    public TMJavaScriptCommand(TMJavaScriptControl javaScriptControl){
        this.javaScriptControl = javaScriptControl;
    }

    /**
     * Works only on instances built with the control constructor; the no-argument constructor
     * leaves the control null.
     */
    public void sendCallBack(){
        this.javaScriptControl.sendCommand(this);
    }
}
