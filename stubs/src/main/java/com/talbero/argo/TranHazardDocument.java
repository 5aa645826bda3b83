// Stand-in for the host platform's com.talbero.argo.TranHazardDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class TranHazardDocument {

    public static class TranHazard {

        public com.talbero.argo.TranHazardPlacardDocument.TranHazardPlacard addNewTranHazardPlacard() { return null; }

        public void setHzrdiDcLgRef(java.lang.Object a0) {}

        public void setHzrdiDeckRestrictions(java.lang.Object a0) {}

        public void setHzrdiDescription(java.lang.String a0) {}

        public void setHzrdiEMSNumber(java.lang.Object a0) {}

        public void setHzrdiERGNumber(java.lang.Object a0) {}

        public void setHzrdiEmergencyTelephone(java.lang.Object a0) {}

        public void setHzrdiExplosiveClass(java.lang.Object a0) {}

        public void setHzrdiFlashPoint(double a0) {}

        public void setHzrdiHazIdUpper(java.lang.Object a0) {}

        public void setHzrdiImdgCode(java.lang.String a0) {}

        public void setHzrdiInhalationZone(java.lang.Object a0) {}

        public void setHzrdiLtdQty(java.lang.String a0) {}

        public void setHzrdiMFAG(java.lang.Object a0) {}

        public void setHzrdiMarinePollutants(java.lang.String a0) {}

        public void setHzrdiMoveMethod(java.lang.Object a0) {}

        public void setHzrdiNbrType(java.lang.String a0) {}

        public void setHzrdiNotes(java.lang.Object a0) {}

        public void setHzrdiPackageType(java.lang.Object a0) {}

        public void setHzrdiPackingGroup(java.lang.String a0) {}

        public void setHzrdiPageNumber(java.lang.Object a0) {}

        public void setHzrdiPlannerRef(java.lang.Object a0) {}

        public void setHzrdiProperName(java.lang.Object a0) {}

        public void setHzrdiQuantity(int a0) {}

        public java.lang.Object setHzrdiSecondaryIMO1(java.lang.String a0) { return null; }

        public java.lang.Object setHzrdiSecondaryIMO2(java.lang.String a0) { return null; }

        public void setHzrdiSubstanceLower(java.lang.Object a0) {}

        public void setHzrdiTechName(java.lang.Object a0) {}

        public void setHzrdiUNnum(java.lang.String a0) {}

        public void setHzrdiWeight(double a0) {}
    }
}
