/*
 * Response type that declares no fields or methods beyond BaseEntity.
 */
package com.loopj.http.entity;

public class PrePay extends BaseEntity {
}
