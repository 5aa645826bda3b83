/*
 * Holds the stored state of an archived truck visit as private fields, each with a public getter
 * and a protected setter, so any caller can read a value but only subclasses and classes in this
 * package can write one. Getters return the stored reference itself, with no copy and no default.
 * A field never set therefore reads as null, and a returned Date or Set is the same object held
 * here, so changing it changes this archive record. The class is abstract and adds these fields to
 * the ones it inherits from ArchiveVisitDetails.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.ArchiveVisitDetails;
import com.talbero.road.business.atoms.PriorityStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent fields of the archived copy of a truck visit. Gates, lanes, driver, trucking company and
 * chassis profile are kept as their ids; the position as an archived copy; the visit's transactions and
 * images as their archived copies. The key, the original's gkey and the archive date of the visit
 * details are the archived visit details'.
 */
public abstract class ArchiveTruckVisitDetailsHbr extends ArchiveVisitDetails implements Serializable {

    /**
     * Like every field below, this starts null and changes only through its protected setter; this
     * class sets no defaults and checks no value.
     */
    private Date arTvdtlsArchiveDate;
    private Date arTvdtlsCreated;
    /**
     * Being enums, these can hold only a constant of TruckVisitStatusEnum or PriorityStatusEnum,
     * or null.
     */
    private TruckVisitStatusEnum arTvdtlsStatus;
    private PriorityStatusEnum arTvdtlsPriority;
    /**
     * The next stage is kept only as its id string, with no check against any stage definition.
     */
    private String arTvdtlsNextStageId;
    /**
     * These ids are plain strings, so they carry no link to a live row and are not checked against
     * one when set.
     */
    private String arTvdtlsGateId;
    private String arTvdtlsTruckId;
    private String arTvdtlsTruckLicenseNbr;
    /**
     * BatNbr and OutBatNbr are two separate strings, and nothing here ties one to the other.
     */
    private String arTvdtlsBatNbr;
    private String arTvdtlsOutBatNbr;
    private String arTvdtlsTrkCompanyId;
    private String arTvdtlsDriverId;
    /**
     * Name and license number are stored beside the driver id as their own strings, not looked up
     * from it.
     */
    private String arTvdtlsDriverName;
    private String arTvdtlsDriverLicenseNbr;
    private String arTvdtlsChassisProfileId;
    /**
     * Each lane role has its own field, so a record can name four different lanes or leave any of
     * them null.
     */
    private String arTvdtlsEntryLaneId;
    private String arTvdtlsExchangeLaneId;
    private String arTvdtlsExitLaneId;
    private String arTvdtlsTroubleLaneId;
    /**
     * Unlike the ids around it, this is an object reference, and the getter hands back that same
     * ArchiveLocPosition instance.
     */
    private ArchiveLocPosition arTvdtlsPositionComp;
    /**
     * The appointment reference is a plain string copied into the record, not a link to an
     * appointment.
     */
    private String arTvdtlsTvAppointmentExternalRef;
    /**
     * Entered and exited times are independent Date fields, and no order between them is checked
     * here.
     */
    private Date arTvdtlsEnteredYard;
    private Date arTvdtlsExitedYard;
    /**
     * The flex fields take any value, with no format or length rule in this class.
     */
    private String arTvdtlsFlexString01;
    private String arTvdtlsFlexString02;
    private String arTvdtlsFlexString03;
    private Date arTvdtlsFlexDate01;
    /**
     * Raw set of ArchiveTruckTransaction.
     */
    private Set arTvdtlsArTruckTrans;
    /**
     * Raw set of ArchiveTruckVisitImage.
     */
    private Set arTvdtlsArImages;

    public Date getArTvdtlsArchiveDate() {
        return arTvdtlsArchiveDate;
    }

    /**
     * This setter, like every setter here, stores the argument as given, null included, without
     * copying it.
     */
    protected void setArTvdtlsArchiveDate(Date inArTvdtlsArchiveDate) {
        arTvdtlsArchiveDate = inArTvdtlsArchiveDate;
    }

    public Date getArTvdtlsCreated() {
        return arTvdtlsCreated;
    }

    protected void setArTvdtlsCreated(Date inArTvdtlsCreated) {
        arTvdtlsCreated = inArTvdtlsCreated;
    }

    public TruckVisitStatusEnum getArTvdtlsStatus() {
        return arTvdtlsStatus;
    }

    protected void setArTvdtlsStatus(TruckVisitStatusEnum inArTvdtlsStatus) {
        arTvdtlsStatus = inArTvdtlsStatus;
    }

    public PriorityStatusEnum getArTvdtlsPriority() {
        return arTvdtlsPriority;
    }

    protected void setArTvdtlsPriority(PriorityStatusEnum inArTvdtlsPriority) {
        arTvdtlsPriority = inArTvdtlsPriority;
    }

    public String getArTvdtlsNextStageId() {
        return arTvdtlsNextStageId;
    }

    protected void setArTvdtlsNextStageId(String inArTvdtlsNextStageId) {
        arTvdtlsNextStageId = inArTvdtlsNextStageId;
    }

    public String getArTvdtlsGateId() {
        return arTvdtlsGateId;
    }

    protected void setArTvdtlsGateId(String inArTvdtlsGateId) {
        arTvdtlsGateId = inArTvdtlsGateId;
    }

    public String getArTvdtlsTruckId() {
        return arTvdtlsTruckId;
    }

    protected void setArTvdtlsTruckId(String inArTvdtlsTruckId) {
        arTvdtlsTruckId = inArTvdtlsTruckId;
    }

    public String getArTvdtlsTruckLicenseNbr() {
        return arTvdtlsTruckLicenseNbr;
    }

    protected void setArTvdtlsTruckLicenseNbr(String inArTvdtlsTruckLicenseNbr) {
        arTvdtlsTruckLicenseNbr = inArTvdtlsTruckLicenseNbr;
    }

    public String getArTvdtlsBatNbr() {
        return arTvdtlsBatNbr;
    }

    protected void setArTvdtlsBatNbr(String inArTvdtlsBatNbr) {
        arTvdtlsBatNbr = inArTvdtlsBatNbr;
    }

    public String getArTvdtlsOutBatNbr() {
        return arTvdtlsOutBatNbr;
    }

    protected void setArTvdtlsOutBatNbr(String inArTvdtlsOutBatNbr) {
        arTvdtlsOutBatNbr = inArTvdtlsOutBatNbr;
    }

    public String getArTvdtlsTrkCompanyId() {
        return arTvdtlsTrkCompanyId;
    }

    protected void setArTvdtlsTrkCompanyId(String inArTvdtlsTrkCompanyId) {
        arTvdtlsTrkCompanyId = inArTvdtlsTrkCompanyId;
    }

    public String getArTvdtlsDriverId() {
        return arTvdtlsDriverId;
    }

    protected void setArTvdtlsDriverId(String inArTvdtlsDriverId) {
        arTvdtlsDriverId = inArTvdtlsDriverId;
    }

    public String getArTvdtlsDriverName() {
        return arTvdtlsDriverName;
    }

    protected void setArTvdtlsDriverName(String inArTvdtlsDriverName) {
        arTvdtlsDriverName = inArTvdtlsDriverName;
    }

    public String getArTvdtlsDriverLicenseNbr() {
        return arTvdtlsDriverLicenseNbr;
    }

    protected void setArTvdtlsDriverLicenseNbr(String inArTvdtlsDriverLicenseNbr) {
        arTvdtlsDriverLicenseNbr = inArTvdtlsDriverLicenseNbr;
    }

    public String getArTvdtlsChassisProfileId() {
        return arTvdtlsChassisProfileId;
    }

    protected void setArTvdtlsChassisProfileId(String inArTvdtlsChassisProfileId) {
        arTvdtlsChassisProfileId = inArTvdtlsChassisProfileId;
    }

    public String getArTvdtlsEntryLaneId() {
        return arTvdtlsEntryLaneId;
    }

    protected void setArTvdtlsEntryLaneId(String inArTvdtlsEntryLaneId) {
        arTvdtlsEntryLaneId = inArTvdtlsEntryLaneId;
    }

    public String getArTvdtlsExchangeLaneId() {
        return arTvdtlsExchangeLaneId;
    }

    protected void setArTvdtlsExchangeLaneId(String inArTvdtlsExchangeLaneId) {
        arTvdtlsExchangeLaneId = inArTvdtlsExchangeLaneId;
    }

    public String getArTvdtlsExitLaneId() {
        return arTvdtlsExitLaneId;
    }

    protected void setArTvdtlsExitLaneId(String inArTvdtlsExitLaneId) {
        arTvdtlsExitLaneId = inArTvdtlsExitLaneId;
    }

    public String getArTvdtlsTroubleLaneId() {
        return arTvdtlsTroubleLaneId;
    }

    protected void setArTvdtlsTroubleLaneId(String inArTvdtlsTroubleLaneId) {
        arTvdtlsTroubleLaneId = inArTvdtlsTroubleLaneId;
    }

    public ArchiveLocPosition getArTvdtlsPositionComp() {
        return arTvdtlsPositionComp;
    }

    protected void setArTvdtlsPositionComp(ArchiveLocPosition inArTvdtlsPositionComp) {
        arTvdtlsPositionComp = inArTvdtlsPositionComp;
    }

    public String getArTvdtlsTvAppointmentExternalRef() {
        return arTvdtlsTvAppointmentExternalRef;
    }

    protected void setArTvdtlsTvAppointmentExternalRef(String inArTvdtlsTvAppointmentExternalRef) {
        arTvdtlsTvAppointmentExternalRef = inArTvdtlsTvAppointmentExternalRef;
    }

    public Date getArTvdtlsEnteredYard() {
        return arTvdtlsEnteredYard;
    }

    protected void setArTvdtlsEnteredYard(Date inArTvdtlsEnteredYard) {
        arTvdtlsEnteredYard = inArTvdtlsEnteredYard;
    }

    public Date getArTvdtlsExitedYard() {
        return arTvdtlsExitedYard;
    }

    protected void setArTvdtlsExitedYard(Date inArTvdtlsExitedYard) {
        arTvdtlsExitedYard = inArTvdtlsExitedYard;
    }

    public String getArTvdtlsFlexString01() {
        return arTvdtlsFlexString01;
    }

    protected void setArTvdtlsFlexString01(String inArTvdtlsFlexString01) {
        arTvdtlsFlexString01 = inArTvdtlsFlexString01;
    }

    public String getArTvdtlsFlexString02() {
        return arTvdtlsFlexString02;
    }

    protected void setArTvdtlsFlexString02(String inArTvdtlsFlexString02) {
        arTvdtlsFlexString02 = inArTvdtlsFlexString02;
    }

    public String getArTvdtlsFlexString03() {
        return arTvdtlsFlexString03;
    }

    protected void setArTvdtlsFlexString03(String inArTvdtlsFlexString03) {
        arTvdtlsFlexString03 = inArTvdtlsFlexString03;
    }

    public Date getArTvdtlsFlexDate01() {
        return arTvdtlsFlexDate01;
    }

    protected void setArTvdtlsFlexDate01(Date inArTvdtlsFlexDate01) {
        arTvdtlsFlexDate01 = inArTvdtlsFlexDate01;
    }

    /**
     * Being a raw Set, it returns its elements as Object, so a reader must cast them to the type
     * named in the field comment.
     */
    public Set getArTvdtlsArTruckTrans() {
        return arTvdtlsArTruckTrans;
    }

    /**
     * Replaces the whole set reference rather than merging elements into the set already held.
     */
    protected void setArTvdtlsArTruckTrans(Set inArTvdtlsArTruckTrans) {
        arTvdtlsArTruckTrans = inArTvdtlsArTruckTrans;
    }

    public Set getArTvdtlsArImages() {
        return arTvdtlsArImages;
    }

    /**
     * Works like the transaction set: the given set replaces the one held, and its element type is
     * not checked.
     */
    protected void setArTvdtlsArImages(Set inArTvdtlsArImages) {
        arTvdtlsArImages = inArTvdtlsArImages;
    }

}
