// Stand-in for the host platform's com.talbero.cargo.business.model.PackageType: a plain shell holding only the members the module calls.
package com.talbero.cargo.business.model;

public class PackageType {

    public boolean getPkgtypeDescription() { return false; }

    public java.lang.Object getPkgtypeGkey() { return null; }

    public java.lang.String getPkgtypeId() { return null; }

    public boolean getPkgtypeUccCode() { return false; }
}
