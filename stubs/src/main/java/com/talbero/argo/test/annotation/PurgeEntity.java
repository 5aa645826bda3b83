// Stand-in for the host platform's com.talbero.argo.test.annotation.PurgeEntity: a plain shell holding only the members the module calls.
package com.talbero.argo.test.annotation;

public @interface PurgeEntity {

    java.lang.String value() default "";
}
