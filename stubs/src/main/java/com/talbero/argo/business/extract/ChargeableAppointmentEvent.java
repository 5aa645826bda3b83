// Stand-in for the host platform's com.talbero.argo.business.extract.ChargeableAppointmentEvent: a plain shell holding only the members the module calls.
package com.talbero.argo.business.extract;

public class ChargeableAppointmentEvent {

    public static void createOrUpdateChargeableAppointmentEvent(com.talbero.argo.business.extract.billing.IChargeableAppointment a0, java.lang.Long a1, com.talbero.services.business.event.Event a2, java.util.Map a3) {}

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
