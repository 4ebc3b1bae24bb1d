/*
 * Marks methods that native code calls; CLASS retention keeps the mark in class files but not for
 * reflection at run time.
 */
package middleware.media.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates Java methods called by native methods.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD})
public @interface CalledByNative {
    String value() default "";
}
