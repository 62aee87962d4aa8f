/*
 * Response type that adds no fields or methods to BaseEntity.
 */
package com.loopj.http.entity;

public class ShowMasterCode extends BaseEntity {
}
