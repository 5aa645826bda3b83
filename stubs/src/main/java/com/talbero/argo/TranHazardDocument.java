// Stand-in for the host platform's com.talbero.argo.TranHazardDocument: a generated XML element holding its values (XmlBeanElement), with only the members the module calls.
package com.talbero.argo;

public class TranHazardDocument extends com.talbero.argo.XmlBeanElement {

    public static class TranHazard extends com.talbero.argo.XmlBeanElement {

        public com.talbero.argo.TranHazardPlacardDocument.TranHazardPlacard addNewTranHazardPlacard() { return addChild("tranHazardPlacard", new com.talbero.argo.TranHazardPlacardDocument.TranHazardPlacard()); }

        public void setHzrdiDcLgRef(java.lang.Object a0) { setAttr("hzrdiDcLgRef", a0); }

        public void setHzrdiDeckRestrictions(java.lang.Object a0) { setAttr("hzrdiDeckRestrictions", a0); }

        public void setHzrdiDescription(java.lang.String a0) { setAttr("hzrdiDescription", a0); }

        public void setHzrdiEMSNumber(java.lang.Object a0) { setAttr("hzrdiEMSNumber", a0); }

        public void setHzrdiERGNumber(java.lang.Object a0) { setAttr("hzrdiERGNumber", a0); }

        public void setHzrdiEmergencyTelephone(java.lang.Object a0) { setAttr("hzrdiEmergencyTelephone", a0); }

        public void setHzrdiExplosiveClass(java.lang.Object a0) { setAttr("hzrdiExplosiveClass", a0); }

        public void setHzrdiFlashPoint(double a0) { setAttr("hzrdiFlashPoint", a0); }

        public void setHzrdiHazIdUpper(java.lang.Object a0) { setAttr("hzrdiHazIdUpper", a0); }

        public void setHzrdiImdgCode(java.lang.String a0) { setAttr("hzrdiImdgCode", a0); }

        public void setHzrdiInhalationZone(java.lang.Object a0) { setAttr("hzrdiInhalationZone", a0); }

        public void setHzrdiLtdQty(java.lang.String a0) { setAttr("hzrdiLtdQty", a0); }

        public void setHzrdiMFAG(java.lang.Object a0) { setAttr("hzrdiMFAG", a0); }

        public void setHzrdiMarinePollutants(java.lang.String a0) { setAttr("hzrdiMarinePollutants", a0); }

        public void setHzrdiMoveMethod(java.lang.Object a0) { setAttr("hzrdiMoveMethod", a0); }

        public void setHzrdiNbrType(java.lang.String a0) { setAttr("hzrdiNbrType", a0); }

        public void setHzrdiNotes(java.lang.Object a0) { setAttr("hzrdiNotes", a0); }

        public void setHzrdiPackageType(java.lang.Object a0) { setAttr("hzrdiPackageType", a0); }

        public void setHzrdiPackingGroup(java.lang.String a0) { setAttr("hzrdiPackingGroup", a0); }

        public void setHzrdiPageNumber(java.lang.Object a0) { setAttr("hzrdiPageNumber", a0); }

        public void setHzrdiPlannerRef(java.lang.Object a0) { setAttr("hzrdiPlannerRef", a0); }

        public void setHzrdiProperName(java.lang.Object a0) { setAttr("hzrdiProperName", a0); }

        public void setHzrdiQuantity(int a0) { setAttr("hzrdiQuantity", a0); }

        public java.lang.Object setHzrdiSecondaryIMO1(java.lang.String a0) { setAttr("hzrdiSecondaryIMO1", a0); return null; }

        public java.lang.Object setHzrdiSecondaryIMO2(java.lang.String a0) { setAttr("hzrdiSecondaryIMO2", a0); return null; }

        public void setHzrdiSubstanceLower(java.lang.Object a0) { setAttr("hzrdiSubstanceLower", a0); }

        public void setHzrdiTechName(java.lang.Object a0) { setAttr("hzrdiTechName", a0); }

        public void setHzrdiUNnum(java.lang.String a0) { setAttr("hzrdiUNnum", a0); }

        public void setHzrdiWeight(double a0) { setAttr("hzrdiWeight", a0); }
    }
}
