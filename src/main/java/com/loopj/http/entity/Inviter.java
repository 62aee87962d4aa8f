package com.loopj.http.entity;

/**
 * Same two lines of text as Register_success, for the invite screen.
 */
public class Inviter extends Register_success {
}
