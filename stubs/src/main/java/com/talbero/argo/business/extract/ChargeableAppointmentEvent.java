// Stand-in for the host platform's com.talbero.argo.business.extract.ChargeableAppointmentEvent: the billing extract's record of one event of an appointment (the batch, the event, the appointment's details), stored like any entity.
package com.talbero.argo.business.extract;

/**
 * A persistent billing-extract row for one appointment event, with mostly Object-typed fields
 * whose setters often take narrower types. createOrUpdateChargeableAppointmentEvent scans every
 * stored record for one carrying the event's gkey, the last match winning, or else builds a new
 * one. It then writes the batch and event fields, lets the appointment add its own details and
 * saves. findExistingQueuedEvents filters the stored records by batch id.
 */
public class ChargeableAppointmentEvent extends com.talbero.framework.persistence.HibernatingEntity {
    private java.util.Date bexaApptDate;
    private java.lang.Object bexaApptNbr;
    private java.lang.Object bexaApptState;
    private java.lang.Object bexaBatchId;
    private java.lang.Object bexaBlNbr;
    private java.lang.Object bexaChassisId;
    private java.lang.Object bexaChsIsoCode;
    private java.lang.Object bexaComplexId;
    private java.lang.Object bexaCtrIsoCode;
    private java.lang.Object bexaDriverCardId;
    private java.lang.Object bexaDriverName;
    private java.lang.Object bexaEventGkey;
    private java.lang.Object bexaEventTypeId;
    private java.lang.Object bexaFacilityId;
    private java.lang.Object bexaGateId;
    private java.lang.Long bexaGkey;
    private java.lang.Object bexaImportReleaseNbr;
    private java.lang.Object bexaLineOperatorId;
    private java.lang.Object bexaOrderNbr;
    private java.util.Date bexaPerformed;
    private java.lang.Object bexaQuantity;
    private java.lang.Object bexaQuantityUnit;
    private java.lang.Object bexaStatus;
    private java.util.Date bexaTimeEndSlot;
    private java.lang.Object bexaTimeSlotTolerance;
    private java.util.Date bexaTimeStartSlot;
    private java.lang.Object bexaTransactionType;
    private java.lang.Object bexaTruckId;
    private java.lang.Object bexaTruckLicenseNbr;
    private java.lang.Object bexaTruckVisitApptNbr;
    private java.lang.Object bexaTruckingCompanyId;
    private java.lang.Object bexaTruckingCompanyName;
    private java.lang.Object bexaUnitId;
    private java.lang.Object bexaVvId;

    /**
     * Records the event of the appointment in that billing extract batch: the record of that event is made
     * (or found, when the event was extracted before) and written with the batch, the event (key, type, when
     * performed, facility, complex) and the appointment's number and details.
     */
    public static void createOrUpdateChargeableAppointmentEvent(com.talbero.argo.business.extract.billing.IChargeableAppointment a0, java.lang.Long a1, com.talbero.services.business.event.Event a2, java.util.Map a3) {
        ChargeableAppointmentEvent cae = null;
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ChargeableAppointmentEvent")) {
            // An event whose gkey is null never matches, so each call with such an event creates a
            // new record.
            if (a2.getEvntGkey() != null && a2.getEvntGkey().equals(((ChargeableAppointmentEvent) o).bexaEventGkey)) {
                cae = (ChargeableAppointmentEvent) o;
            }
        }
        if (cae == null) {
            cae = new ChargeableAppointmentEvent();
        }
        cae.bexaBatchId = a1;
        cae.bexaEventGkey = a2.getEvntGkey();
        cae.bexaEventTypeId = a2.getEventTypeId();
        cae.bexaPerformed = a2.getEvntAppliedDate();
        cae.bexaFacilityId = a2.getEventFacilityId();
        cae.bexaComplexId = a2.getEventComplexId();
        cae.bexaApptNbr = a0.getApptNbr();
        // The appointment's hook reaches only the public setters, so the batch, event and
        // appointment number fields are set solely by the lines above; the map is passed through
        // unread here.
        a0.populateChargeableAppointmentEvent(cae, a3);
        com.talbero.framework.persistence.HibernateApi.getInstance().save(cae);
    }

    /**
     * @return the records of that batch
     */
    public static java.util.List<com.talbero.argo.business.extract.ChargeableAppointmentEvent> findExistingQueuedEvents(java.lang.Long a0) {
        java.util.List<ChargeableAppointmentEvent> found = new java.util.ArrayList<ChargeableAppointmentEvent>();
        for (Object o : com.talbero.framework.persistence.HibernateApi.getInstance().findEntitiesByName("ChargeableAppointmentEvent")) {
            // A null batch id matches nothing and gives an empty list.
            if (a0 != null && a0.equals(((ChargeableAppointmentEvent) o).bexaBatchId)) {
                found.add((ChargeableAppointmentEvent) o);
            }
        }
        return found;
    }

    public java.io.Serializable getPrimaryKey() { return bexaGkey; }

    protected void setBexaGkey(java.lang.Long a0) { bexaGkey = a0; }

    public java.util.Date getBexaApptDate() { return bexaApptDate; }

    public void setBexaApptDate(java.util.Date a0) { bexaApptDate = a0; }

    public java.lang.Object getBexaApptNbr() { return bexaApptNbr; }

    public java.lang.Object getBexaApptState() { return bexaApptState; }

    public void setBexaApptState(java.lang.String a0) { bexaApptState = a0; }

    public java.lang.Object getBexaBatchId() { return bexaBatchId; }

    public java.lang.Object getBexaBlNbr() { return bexaBlNbr; }

    public void setBexaBlNbr(java.lang.Object a0) { bexaBlNbr = a0; }

    public java.lang.Object getBexaChassisId() { return bexaChassisId; }

    public void setBexaChassisId(java.lang.String a0) { bexaChassisId = a0; }

    public java.lang.Object getBexaChsIsoCode() { return bexaChsIsoCode; }

    public void setBexaChsIsoCode(java.lang.Object a0) { bexaChsIsoCode = a0; }

    public java.lang.Object getBexaComplexId() { return bexaComplexId; }

    public java.lang.Object getBexaCtrIsoCode() { return bexaCtrIsoCode; }

    public void setBexaCtrIsoCode(java.lang.Object a0) { bexaCtrIsoCode = a0; }

    public java.lang.Object getBexaDriverCardId() { return bexaDriverCardId; }

    public void setBexaDriverCardId(java.lang.String a0) { bexaDriverCardId = a0; }

    public java.lang.Object getBexaDriverName() { return bexaDriverName; }

    public void setBexaDriverName(java.lang.String a0) { bexaDriverName = a0; }

    public java.lang.Object getBexaEventGkey() { return bexaEventGkey; }

    public java.lang.Object getBexaEventTypeId() { return bexaEventTypeId; }

    public java.lang.Object getBexaFacilityId() { return bexaFacilityId; }

    public java.lang.Object getBexaGateId() { return bexaGateId; }

    public void setBexaGateId(java.lang.String a0) { bexaGateId = a0; }

    public java.lang.Long getBexaGkey() { return bexaGkey; }

    public java.lang.Object getBexaImportReleaseNbr() { return bexaImportReleaseNbr; }

    public void setBexaImportReleaseNbr(java.lang.String a0) { bexaImportReleaseNbr = a0; }

    public java.lang.Object getBexaLineOperatorId() { return bexaLineOperatorId; }

    public void setBexaLineOperatorId(java.lang.String a0) { bexaLineOperatorId = a0; }

    public java.lang.Object getBexaOrderNbr() { return bexaOrderNbr; }

    public void setBexaOrderNbr(java.lang.Object a0) { bexaOrderNbr = a0; }

    public java.util.Date getBexaPerformed() { return bexaPerformed; }

    public java.lang.Object getBexaQuantity() { return bexaQuantity; }

    public java.lang.Object getBexaQuantityUnit() { return bexaQuantityUnit; }

    public java.lang.Object getBexaStatus() { return bexaStatus; }

    public void setBexaStatus(java.lang.String a0) { bexaStatus = a0; }

    public java.util.Date getBexaTimeEndSlot() { return bexaTimeEndSlot; }

    public void setBexaTimeEndSlot(java.util.Date a0) { bexaTimeEndSlot = a0; }

    public java.lang.Object getBexaTimeSlotTolerance() { return bexaTimeSlotTolerance; }

    public void setBexaTimeSlotTolerance(java.lang.Long a0) { bexaTimeSlotTolerance = a0; }

    public java.util.Date getBexaTimeStartSlot() { return bexaTimeStartSlot; }

    public void setBexaTimeStartSlot(java.util.Date a0) { bexaTimeStartSlot = a0; }

    public java.lang.Object getBexaTransactionType() { return bexaTransactionType; }

    public void setBexaTransactionType(java.lang.String a0) { bexaTransactionType = a0; }

    public java.lang.Object getBexaTruckId() { return bexaTruckId; }

    public void setBexaTruckId(java.lang.String a0) { bexaTruckId = a0; }

    public java.lang.Object getBexaTruckLicenseNbr() { return bexaTruckLicenseNbr; }

    public void setBexaTruckLicenseNbr(java.lang.String a0) { bexaTruckLicenseNbr = a0; }

    public java.lang.Object getBexaTruckVisitApptNbr() { return bexaTruckVisitApptNbr; }

    public void setBexaTruckVisitApptNbr(java.lang.Long a0) { bexaTruckVisitApptNbr = a0; }

    public java.lang.Object getBexaTruckingCompanyId() { return bexaTruckingCompanyId; }

    public void setBexaTruckingCompanyId(java.lang.Object a0) { bexaTruckingCompanyId = a0; }

    public java.lang.Object getBexaTruckingCompanyName() { return bexaTruckingCompanyName; }

    public void setBexaTruckingCompanyName(java.lang.Object a0) { bexaTruckingCompanyName = a0; }

    public java.lang.Object getBexaUnitId() { return bexaUnitId; }

    public void setBexaUnitId(java.lang.String a0) { bexaUnitId = a0; }

    public java.lang.Object getBexaVvId() { return bexaVvId; }

    public void setBexaVvId(java.lang.Object a0) { bexaVvId = a0; }

}
