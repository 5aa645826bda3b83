// Stand-in for the host platform's com.talbero.argo.TranBlItemDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranBlItemDocument {

    public static class TranBlItem {

        public com.talbero.argo.BlitemPackageTypeDocument.BlitemPackageType addNewBlitemPackageType() { return null; }

        public void setBlItemNbr(java.lang.Object a0) {}

        public void setBlItemQty(java.lang.Double a0) {}

        public void setBlItemSeq(java.lang.Object a0) {}

        public void setBlitemCommodityNote(java.lang.Object a0) {}

        public void setBlitemPackageType(com.talbero.argo.BlitemPackageTypeDocument.BlitemPackageType a0) {}

        public void setBlitemWeightTotalKg(double a0) {}
    }
}
