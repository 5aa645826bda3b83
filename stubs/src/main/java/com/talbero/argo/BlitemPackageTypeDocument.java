// Stand-in for the host platform's com.talbero.argo.BlitemPackageTypeDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class BlitemPackageTypeDocument {

    public static class BlitemPackageType {

        public void setPkgtypeDescription(java.lang.String a0) {}

        public void setPkgtypeId(java.lang.String a0) {}

        public void setPkgtypeUccCode(java.lang.String a0) {}
    }
}
