/*
 * Answer that carries only BaseEntity's code and message.
 */
package com.loopj.http.entity;

public class IsCityChangedData extends BaseEntity {
}
