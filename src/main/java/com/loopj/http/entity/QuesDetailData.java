package com.loopj.http.entity;

public class QuesDetailData extends BaseEntity {
}
