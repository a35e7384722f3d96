/*
 * Field annotation kept at runtime for reflection, naming a preference key with int, float and
 * boolean defaults of -1, 0 and false.
 */
package app.pref.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PrefEntry {
    String key();

    int defInt() default -1;
    float defFloat() default 0f;
    boolean defBoolean() default false;
}
