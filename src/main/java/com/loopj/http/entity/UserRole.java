/*
 * Response type declaring nothing beyond what BaseEntity provides.
 */
package com.loopj.http.entity;

public class UserRole extends BaseEntity {
}
