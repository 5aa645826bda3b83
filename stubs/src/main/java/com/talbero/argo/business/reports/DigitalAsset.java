// Stand-in for the host platform's com.talbero.argo.business.reports.DigitalAsset: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reports;

public class DigitalAsset {

    public void applyFieldChanges(com.talbero.framework.portal.FieldChanges a0) {}

    public static com.talbero.argo.business.reports.DigitalAsset createDigitalAsset(com.talbero.argo.business.atoms.DigitalAssetTypeEnum a0, java.lang.String a1, java.lang.String a2, byte[] a3) { return null; }

    public static com.talbero.argo.business.reports.DigitalAsset findGroovyClass(java.lang.String a0) { return null; }

    public java.lang.Object getDaGkey() { return null; }

    public java.lang.Object getDaGroovyCode() { return null; }

    public static com.talbero.argo.business.reports.DigitalAsset hydrate(java.io.Serializable a0) { return null; }
}
