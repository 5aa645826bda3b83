// Stand-in for the host platform's com.talbero.argo.business.extract.ChargeableAppointmentEvent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.extract;

public class ChargeableAppointmentEvent {

    public static void createOrUpdateChargeableAppointmentEvent(com.talbero.argo.business.extract.billing.IChargeableAppointment a0, java.lang.Long a1, com.talbero.services.business.event.Event a2, java.util.Map a3) {}

    public static java.util.List<com.talbero.argo.business.extract.ChargeableAppointmentEvent> findExistingQueuedEvents(java.lang.Long a0) { return null; }

    public java.util.Date getBexaApptDate() { return null; }

    public java.lang.Object getBexaApptNbr() { return null; }

    public java.lang.Object getBexaApptState() { return null; }

    public java.lang.Object getBexaBatchId() { return null; }

    public java.lang.Object getBexaBlNbr() { return null; }

    public java.lang.Object getBexaChassisId() { return null; }

    public java.lang.Object getBexaChsIsoCode() { return null; }

    public java.lang.Object getBexaComplexId() { return null; }

    public java.lang.Object getBexaCtrIsoCode() { return null; }

    public java.lang.Object getBexaDriverCardId() { return null; }

    public java.lang.Object getBexaDriverName() { return null; }

    public java.lang.Object getBexaEventGkey() { return null; }

    public java.lang.Object getBexaEventTypeId() { return null; }

    public java.lang.Object getBexaFacilityId() { return null; }

    public java.lang.Object getBexaGateId() { return null; }

    public java.lang.Long getBexaGkey() { return null; }

    public java.lang.Object getBexaImportReleaseNbr() { return null; }

    public java.lang.Object getBexaLineOperatorId() { return null; }

    public java.lang.Object getBexaOrderNbr() { return null; }

    public java.util.Date getBexaPerformed() { return null; }

    public java.lang.Object getBexaQuantity() { return null; }

    public java.lang.Object getBexaQuantityUnit() { return null; }

    public java.lang.Object getBexaStatus() { return null; }

    public java.util.Date getBexaTimeEndSlot() { return null; }

    public java.lang.Object getBexaTimeSlotTolerance() { return null; }

    public java.util.Date getBexaTimeStartSlot() { return null; }

    public java.lang.Object getBexaTransactionType() { return null; }

    public java.lang.Object getBexaTruckId() { return null; }

    public java.lang.Object getBexaTruckLicenseNbr() { return null; }

    public java.lang.Object getBexaTruckVisitApptNbr() { return null; }

    public java.lang.Object getBexaTruckingCompanyId() { return null; }

    public java.lang.Object getBexaTruckingCompanyName() { return null; }

    public java.lang.Object getBexaUnitId() { return null; }

    public java.lang.Object getBexaVvId() { return null; }

    public void setBexaApptDate(java.util.Date a0) {}

    public void setBexaApptState(java.lang.String a0) {}

    public void setBexaBlNbr(java.lang.Object a0) {}

    public void setBexaChassisId(java.lang.String a0) {}

    public void setBexaChsIsoCode(java.lang.Object a0) {}

    public void setBexaCtrIsoCode(java.lang.Object a0) {}

    public void setBexaDriverCardId(java.lang.String a0) {}

    public void setBexaDriverName(java.lang.String a0) {}

    public void setBexaGateId(java.lang.String a0) {}

    public void setBexaImportReleaseNbr(java.lang.String a0) {}

    public void setBexaLineOperatorId(java.lang.String a0) {}

    public void setBexaOrderNbr(java.lang.Object a0) {}

    public void setBexaStatus(java.lang.String a0) {}

    public void setBexaTimeEndSlot(java.util.Date a0) {}

    public void setBexaTimeSlotTolerance(java.lang.Long a0) {}

    public void setBexaTimeStartSlot(java.util.Date a0) {}

    public void setBexaTransactionType(java.lang.String a0) {}

    public void setBexaTruckId(java.lang.String a0) {}

    public void setBexaTruckLicenseNbr(java.lang.String a0) {}

    public void setBexaTruckVisitApptNbr(java.lang.Long a0) {}

    public void setBexaTruckingCompanyId(java.lang.Object a0) {}

    public void setBexaTruckingCompanyName(java.lang.Object a0) {}

    public void setBexaUnitId(java.lang.String a0) {}

    public void setBexaVvId(java.lang.Object a0) {}

    public java.lang.Object setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) { return null; }

    public java.lang.Object setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.String a1) { return null; }
}
