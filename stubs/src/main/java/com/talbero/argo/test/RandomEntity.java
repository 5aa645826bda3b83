// Stand-in for the host platform's com.talbero.argo.test.RandomEntity: a plain shell holding only the members the module calls.
package com.talbero.argo.test;

public class RandomEntity {

    public RandomEntity() {
        }

    public RandomEntity(com.talbero.framework.portal.FieldChanges a0) {
        }

    public RandomEntity(com.talbero.framework.portal.FieldChanges a0, boolean a1) {
        }

    public static java.lang.Object NULL_VALUE;

    public com.talbero.framework.persistence.Entity getEntityWithMaxChanges(java.lang.String a0) { return null; }

    public com.talbero.framework.persistence.Entity getEntityWithMinChanges(java.lang.String a0) { return null; }

    public static java.lang.Object getRandomStr() { return null; }
}
