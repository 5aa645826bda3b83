// Stand-in for the host platform's com.talbero.argo.test.annotation.PurgeSettings: the purge entities a test suite runs.
package com.talbero.argo.test.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface PurgeSettings {

    com.talbero.argo.test.annotation.PurgeEntity[] value();
}
