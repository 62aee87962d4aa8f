package com.loopj.http.entity;

public class NoticeNewOneDataEntity extends BaseEntity {
}
