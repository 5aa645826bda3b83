// Stand-in for the host platform's com.talbero.argo.test.SnxTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.test;

public class SnxTestCase {

    public static com.talbero.framework.util.ValueObject getEntityValueObject(com.talbero.framework.persistence.Entity a0) { return null; }

    public void assertSnxPropertyEquals(java.lang.String a0, com.talbero.framework.util.ValueObject a1, com.talbero.framework.util.ValueObject a2) {}
}
