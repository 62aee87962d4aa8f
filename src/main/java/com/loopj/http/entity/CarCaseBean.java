package com.loopj.http.entity;

public class CarCaseBean extends BaseEntity {
}
