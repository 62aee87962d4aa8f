// Stand-in for RongCloud IMLib's MessageTag: names a message type on the wire and how it is stored.
package io.rong.imlib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTag {
	String value();

	int flag() default 0;
}
