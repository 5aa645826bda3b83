// Stand-in for the host platform's com.talbero.argo.TranCrgDmgDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranCrgDmgDocument {

    public static class TranCrgDmg {

        public void setCrgdmgDescription(java.lang.Object a0) {}

        public void setCrgdmgQuantity(java.lang.Object a0) {}

        public void setCrgdmgSeverity(java.lang.String a0) {}

        public void setCrgdmgRepaired(java.util.Calendar a0) {}

        public void setCrgdmgReported(java.util.Calendar a0) {}

        public void setCrgdmgtypId(java.lang.String a0) {}
    }
}
