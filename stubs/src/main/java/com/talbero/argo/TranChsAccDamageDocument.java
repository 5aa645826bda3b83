// Stand-in for the host platform's com.talbero.argo.TranChsAccDamageDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranChsAccDamageDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranChsAccDamage extends com.talbero.argo.XmlBeanElement {

        public java.lang.Object setDmgitemComponentDescription(java.lang.String a0) { setAttr("dmgitemComponentDescription", a0); return null; }

        public void setDmgitemComponentId(java.lang.String a0) { setAttr("dmgitemComponentId", a0); }

        public void setDmgitemDescription(java.lang.Object a0) { setAttr("dmgitemDescription", a0); }

        public void setDmgitemLength(java.lang.Object a0) { setAttr("dmgitemLength", a0); }

        public void setDmgitemLocation(java.lang.Object a0) { setAttr("dmgitemLocation", a0); }

        public void setDmgitemRepaired(java.util.Calendar a0) { setAttr("dmgitemRepaired", a0); }

        public void setDmgitemReported(java.util.Calendar a0) { setAttr("dmgitemReported", a0); }

        public void setDmgitemQuantity(int a0) { setAttr("dmgitemQuantity", a0); }

        public void setDmgitemSeverity(java.lang.String a0) { setAttr("dmgitemSeverity", a0); }

        public void setDmgitemType(java.lang.Object a0) { setAttr("dmgitemType", a0); }

        public void setDmgitemTypeDescription(java.lang.Object a0) { setAttr("dmgitemTypeDescription", a0); }

        public void setDmgitemWidth(java.lang.Object a0) { setAttr("dmgitemWidth", a0); }
    }
}
