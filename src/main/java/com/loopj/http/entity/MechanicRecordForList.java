/*
 * Answer that adds nothing to BaseEntity's code and message.
 */
package com.loopj.http.entity;

public class MechanicRecordForList extends BaseEntity {
}
