package com.eldara.carmaster.im;

/**
 * State of the IM connection, handed from RcClient's status listener to the IM_STATUS observers.
 */
public enum ImStatus {
	CONNECTING, CONNECTED, DISCONNECTED
}
