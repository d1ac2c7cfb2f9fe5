/*
 * Lets fields carry an int value that stays at runtime, so reflection can read it.
 */
package com.bridador.helper.core.analytics.v1.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface LogEvent {

    int value();
}
