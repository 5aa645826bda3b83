// Stand-in for the host platform's com.talbero.argo.TranEqoItemDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranEqoItemDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranEqoItem extends com.talbero.argo.XmlBeanElement {

        public void setEqoiCscExpiration(java.lang.String a0) { setAttr("eqoiCscExpiration", a0); }

        public void setEqoiEqConditionId(java.lang.String a0) { setAttr("eqoiEqConditionId", a0); }

        public void setEqoiEqGradeId(java.lang.String a0) { setAttr("eqoiEqGradeId", a0); }

        public void setEqoiEqHeight(java.lang.String a0) { setAttr("eqoiEqHeight", a0); }

        public void setEqoiEqIsoGroup(java.lang.String a0) { setAttr("eqoiEqIsoGroup", a0); }

        public void setEqoiEqSize(java.lang.String a0) { setAttr("eqoiEqSize", a0); }

        public void setEqoiManufactureDateMax(java.util.Calendar a0) { setAttr("eqoiManufactureDateMax", a0); }

        public void setEqoiManufactureDateMin(java.util.Calendar a0) { setAttr("eqoiManufactureDateMin", a0); }

        public void setEqoiRemarks(java.lang.Object a0) { setAttr("eqoiRemarks", a0); }

        public void setEqoiSafeWeightMin(java.lang.String a0) { setAttr("eqoiSafeWeightMin", a0); }

        public void setEqoiSerialRanges(java.lang.String a0) { setAttr("eqoiSerialRanges", a0); }

        public void setEqoiTareWeightMax(java.lang.String a0) { setAttr("eqoiTareWeightMax", a0); }

        public void setEqoiTareWeightMin(java.lang.String a0) { setAttr("eqoiTareWeightMin", a0); }
    }
}
