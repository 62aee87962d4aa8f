package com.loopj.http.entity;

public class ApplyServiceResultData extends BaseEntity {
}
