// Stand-in for the host platform's com.talbero.argo.AppointmentTransactionDocument: a plain shell holding only the members the module calls.
package com.talbero.argo;

public class AppointmentTransactionDocument {

    public static class AppointmentTransaction {

        public java.util.Calendar getAppointmentDate() { return null; }

        public java.lang.String getAppointmentEqClass() { return null; }

        public java.lang.String getAppointmentFacilityId() { return null; }

        public java.lang.String getAppointmentGateId() { return null; }

        public java.lang.String getAppointmentId() { return null; }

        public java.util.Calendar getAppointmentTime() { return null; }

        public java.lang.String getAppointmentType() { return null; }

        public java.lang.String getCategory() { return null; }

        public java.lang.String getChassisAccessoryId() { return null; }

        public java.lang.String getChassisId() { return null; }

        public java.lang.String getChassisIsOwners() { return null; }

        public java.lang.String getChassisType() { return null; }

        public java.lang.String getContainerAccessoryId() { return null; }

        public com.talbero.argo.EdiAgent getContainerAgent1() { return null; }

        public com.talbero.argo.EdiAgent getContainerAgent2() { return null; }

        public java.lang.String getContainerId() { return null; }

        public java.lang.String getContainerType() { return null; }

        public com.talbero.argo.EdiCommodity getEdiCommodity() { return null; }

        public com.talbero.argo.EdiDriver getEdiDriver() { return null; }

        public com.talbero.argo.EdiFlexFields getEdiFlexFields() { return null; }

        public com.talbero.argo.EdiHazard[] getEdiHazardArray() { return null; }

        public com.talbero.argo.EdiVesselVisit getEdiInboundVesselVisit() { return null; }

        public com.talbero.argo.EdiVesselVisit getEdiOutboundVesselVisit() { return null; }

        public com.talbero.argo.EdiShippingLine getEdiShippingLine() { return null; }

        public com.talbero.argo.EdiTruck getEdiTruck() { return null; }

        public com.talbero.argo.EdiTruckingCompany getEdiTruckingCompany() { return null; }

        public com.talbero.argo.EdiRouting getExportRouting() { return null; }

        public java.lang.String getFreightKind() { return null; }

        public com.talbero.argo.EdiWeight getGrossWeight() { return null; }

        public java.lang.String getIsXrayInspectionRequired() { return null; }

        public com.talbero.argo.EdiFacility getLoadFacility() { return null; }

        public java.lang.String getMsgReferenceNbr() { return null; }

        public java.lang.Object getOogDimensions() { return null; }

        public java.lang.String getOrderNbr() { return null; }

        public java.lang.Object getReleaseNbr() { return null; }

        public java.lang.Object getSealNbr1() { return null; }

        public java.lang.Object getSealNbr2() { return null; }

        public java.lang.Object getSealNbr3() { return null; }

        public java.lang.Object getSealNbr4() { return null; }
    }
}
