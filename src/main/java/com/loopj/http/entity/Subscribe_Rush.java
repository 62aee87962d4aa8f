package com.loopj.http.entity;

/**
 * Text and link of the order-grab entry, same shape as TipsInfo.
 */
public class Subscribe_Rush extends TipsInfo {
}
