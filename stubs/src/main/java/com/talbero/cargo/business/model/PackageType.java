// Stand-in for the host platform's com.talbero.cargo.business.model.PackageType: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class PackageType {

    public java.lang.String getPkgtypeDescription() { return null; }

    public java.lang.Long getPkgtypeGkey() { return null; }

    public java.lang.String getPkgtypeId() { return null; }

    public java.lang.String getPkgtypeUccCode() { return null; }

    public static com.talbero.cargo.business.model.PackageType findOrCreatePackageType(java.lang.String a0, java.lang.String a1) { return null; }
}
