// Stand-in for the host platform's com.talbero.argo.BlitemPackageTypeDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class BlitemPackageTypeDocument extends com.talbero.argo.XmlBeanElement {

    public static class BlitemPackageType extends com.talbero.argo.XmlBeanElement {

        public void setPkgtypeDescription(java.lang.String a0) { setAttr("pkgtypeDescription", a0); }

        public void setPkgtypeId(java.lang.String a0) { setAttr("pkgtypeId", a0); }

        public void setPkgtypeUccCode(java.lang.String a0) { setAttr("pkgtypeUccCode", a0); }
    }
}
