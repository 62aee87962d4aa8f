/*
 * Response type that carries only BaseEntity's code and message, with nothing of its own.
 */
package com.loopj.http.entity;

public class ExpertSuggestData extends BaseEntity {
}
