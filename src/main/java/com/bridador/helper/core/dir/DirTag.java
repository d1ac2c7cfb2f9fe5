/*
 * Marks a static field of Dir as a managed directory; path defaults to the field's value.
 */
package com.bridador.helper.core.dir;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DirTag {
	
	int type();
	
	String path() default "";
	
}
