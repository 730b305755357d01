/*
 * Runtime-retained field annotation with two switches, serialize and deserialize, both true by
 * default, that reflective code can read per field.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldSerialization {
    boolean serialize() default true;

    boolean deserialize() default true;
}
