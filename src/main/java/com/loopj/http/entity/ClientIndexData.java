/*
 * Answer adding no fields to BaseEntity's code and message.
 */
package com.loopj.http.entity;

public class ClientIndexData extends BaseEntity {
}
