// Stand-in for the host platform's com.talbero.argo.test.annotation.PurgeEntity: one purge entity (by id) a test suite runs.
package com.talbero.argo.test.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PurgeEntity {

    java.lang.String value();
}
