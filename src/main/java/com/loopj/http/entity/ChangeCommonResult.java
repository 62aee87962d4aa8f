package com.loopj.http.entity;

public class ChangeCommonResult extends BaseEntity {
}
