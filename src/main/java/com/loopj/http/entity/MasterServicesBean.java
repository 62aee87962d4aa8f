/*
 * Serializable class declaring nothing, so parsing into it keeps nothing.
 */
package com.loopj.http.entity;

import java.io.Serializable;

public class MasterServicesBean implements Serializable {
}
