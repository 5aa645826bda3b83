// Stand-in for the host platform's com.talbero.argo.business.reports.DigitalAsset: a plain shell holding only the members the module calls.
package com.talbero.argo.business.reports;

public class DigitalAsset {

    public static com.talbero.argo.business.reports.DigitalAsset findGroovyClass(java.lang.String a0) { return null; }

    public java.lang.Object getDaGkey() { return null; }

    public java.lang.Object getDaGroovyCode() { return null; }

    public static com.talbero.argo.business.reports.DigitalAsset hydrate(java.io.Serializable a0) { return null; }
}
