// Stand-in for the host platform's com.talbero.argo.business.api.ArgoRoadManager: a plain shell holding only the members the module calls.
package com.talbero.argo.business.api;

public interface ArgoRoadManager {

    default void clearBinReference(java.io.Serializable[] a0) {}

    default com.talbero.argo.business.model.CarrierVisit createTestVisit(java.lang.String a0, java.lang.String a1) { return null; }

    default boolean findAppointmentForIDO(java.io.Serializable a0) { return false; }

    default boolean findAppointmentForOrder(java.io.Serializable a0) { return false; }

    default java.util.List findGateAppointmentsForBl(java.io.Serializable a0) { return null; }

    default java.util.List findGateAppointmentsForBlItem(java.io.Serializable a0) { return null; }

    default java.util.List findMatchingCargoTruckVisits(java.lang.String a0, java.io.Serializable a1, java.io.Serializable a2) throws com.talbero.framework.util.BizViolation { return null; }

    default java.util.List findMatchingCargoTruckVisits(java.lang.String a0, java.io.Serializable a1, java.io.Serializable a2, java.lang.Boolean a3) throws com.talbero.framework.util.BizViolation { return null; }

    default java.util.List findTruckTransactionsForBl(java.io.Serializable a0) { return null; }

    default java.util.List findTruckTransactionsForBlItem(java.io.Serializable a0) { return null; }

    default java.util.List findTruckTransactionsForCrgSoItem(java.io.Serializable a0) { return null; }

    default com.talbero.argo.business.model.CarrierVisit getCvdCv() { return null; }

    default java.lang.Long getCvdGkey() { return null; }

    default boolean getHwHostAddress() { return false; }

    default java.lang.Object getPrimaryKey() { return null; }


    default boolean isPrinterOrConsoleExistForDocType(java.io.Serializable a0) { return false; }

    default boolean isTruckTranDirect(java.io.Serializable a0, java.io.Serializable a1) throws com.talbero.framework.util.BizViolation { return false; }

    default void purgeTranCargoLots(java.lang.Long a0) {}

    default java.lang.String submitLoadCargoTransaction(java.io.Serializable a0, java.io.Serializable a1, java.lang.Double a2) throws com.talbero.framework.util.BizViolation { return null; }

    default java.lang.String submitLoadCargoTransaction(java.io.Serializable a0, java.io.Serializable a1, java.lang.Double a2, com.talbero.framework.portal.FieldChanges a3) throws com.talbero.framework.util.BizViolation { return null; }

    default void unLinkCancelledAppointmentForOrder(java.io.Serializable a0) {}

    default void updateMergedUnitAppt(java.io.Serializable a0, java.io.Serializable a1) {}

    default void updateTranNextStage(java.io.Serializable a0, java.io.Serializable a1, java.lang.Long a2, java.lang.Double a3) {}
}
