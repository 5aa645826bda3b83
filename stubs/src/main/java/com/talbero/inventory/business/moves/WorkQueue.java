// Stand-in for the host platform's com.talbero.inventory.business.moves.WorkQueue: a plain shell holding only the members the module calls.
package com.talbero.inventory.business.moves;

public class WorkQueue {

    public static com.talbero.inventory.business.moves.WorkQueue findOrCreateWorkQueue(java.lang.Long a0, java.lang.Long a1) { return null; }

    public static com.talbero.inventory.business.moves.WorkQueue findOrCreateWorkQueue(java.lang.Long a0, java.lang.String a1) { return null; }

    public static com.talbero.inventory.business.moves.WorkQueue findOrCreateWorkQueue(java.lang.Long a0, long a1) { return null; }

    public static com.talbero.inventory.business.moves.WorkQueue findWorkQueue(java.lang.String a0) { return null; }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.argo.business.atoms.LocTypeEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, com.talbero.inventory.business.atoms.WqTypeEnum a1) {}

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) {}
}
