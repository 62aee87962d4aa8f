/*
 * Declares no members, so it carries only what BaseEntity provides.
 */
package com.loopj.http.entity;

public class ApplyServiceData extends BaseEntity {
}
