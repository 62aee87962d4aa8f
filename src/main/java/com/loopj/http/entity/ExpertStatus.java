/*
 * Backend response read only for BaseEntity's code and message; it adds no fields.
 */
package com.loopj.http.entity;

public class ExpertStatus extends BaseEntity {
}
