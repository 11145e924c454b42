// Stand-in for Capacitor's Android runtime, which can't be built here (see README.md).
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the plug-in that the web layer calls. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
    /**
     * The name has no default here, unlike in Capacitor's annotation.
     */
    String name();
}
