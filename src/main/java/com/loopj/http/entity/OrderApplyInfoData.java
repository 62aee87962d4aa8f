package com.loopj.http.entity;

public class OrderApplyInfoData extends BaseEntity {
}
