// Stand-in for the host platform's com.talbero.argo.TranEqoItemDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranEqoItemDocument {

    public static class TranEqoItem {

        public void setEqoiCscExpiration(java.lang.String a0) {}

        public void setEqoiEqConditionId(java.lang.String a0) {}

        public void setEqoiEqGradeId(java.lang.String a0) {}

        public void setEqoiEqHeight(java.lang.String a0) {}

        public void setEqoiEqIsoGroup(java.lang.String a0) {}

        public void setEqoiEqSize(java.lang.String a0) {}

        public void setEqoiManufactureDateMax(java.util.Calendar a0) {}

        public void setEqoiManufactureDateMin(java.util.Calendar a0) {}

        public void setEqoiRemarks(java.lang.Object a0) {}

        public void setEqoiSafeWeightMin(java.lang.String a0) {}

        public void setEqoiSerialRanges(java.lang.String a0) {}

        public void setEqoiTareWeightMin(java.lang.String a0) {}
    }
}
