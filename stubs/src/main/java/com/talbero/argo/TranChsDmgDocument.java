// Stand-in for the host platform's com.talbero.argo.TranChsDmgDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranChsDmgDocument {

    public static class TranChsDmg {

        public java.lang.Object setDmgitemComponentDescription(java.lang.String a0) { return null; }

        public void setDmgitemComponentId(java.lang.String a0) {}

        public void setDmgitemDepth(java.lang.Object a0) {}

        public void setDmgitemDescription(java.lang.Object a0) {}

        public void setDmgitemLength(java.lang.Object a0) {}

        public void setDmgitemLocation(java.lang.Object a0) {}

        public void setDmgitemRepaired(java.util.Calendar a0) {}

        public void setDmgitemReported(java.util.Calendar a0) {}

        public void setDmgitemQuantity(int a0) {}

        public void setDmgitemSeverity(java.lang.String a0) {}

        public void setDmgitemType(java.lang.Object a0) {}

        public void setDmgitemTypeDescription(java.lang.Object a0) {}

        public void setDmgitemWidth(java.lang.Object a0) {}
    }
}
