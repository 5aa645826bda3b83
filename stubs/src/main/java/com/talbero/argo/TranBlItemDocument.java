// Stand-in for the host platform's com.talbero.argo.TranBlItemDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranBlItemDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranBlItem extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.BlitemPackageTypeDocument.BlitemPackageType addNewBlitemPackageType() { return addChild("blitemPackageType", new com.talbero.argo.BlitemPackageTypeDocument.BlitemPackageType()); }

        public void setBlItemNbr(java.lang.Object a0) { setAttr("blItemNbr", a0); }

        public void setBlItemQty(java.lang.Double a0) { setAttr("blItemQty", a0); }

        public void setBlItemSeq(java.lang.Object a0) { setAttr("blItemSeq", a0); }

        public void setBlitemCommodityNote(java.lang.Object a0) { setAttr("blitemCommodityNote", a0); }

        public void setBlitemPackageType(com.talbero.argo.BlitemPackageTypeDocument.BlitemPackageType a0) { setAttr("blitemPackageType", a0); }

        public void setBlitemWeightTotalKg(double a0) { setAttr("blitemWeightTotalKg", a0); }
    }
}
