/*
 * Serializable type that declares no fields, so it holds nothing.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class AskAllowedGold implements Serializable {
}
