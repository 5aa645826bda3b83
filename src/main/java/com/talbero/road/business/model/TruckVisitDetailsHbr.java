/*
 * Keeps the persisted state of one truck visit as private fields, each with a getter and a setter,
 * on an abstract subclass of VisitDetails, so only concrete subclasses are ever created. Nothing
 * here validates or links the fields. Each setter stores exactly the reference it is given, and
 * each getter returns that same reference. Related values, such as an entity and its id, therefore
 * stay in step only if callers set both. Several setters are protected, which leaves those values
 * to subclasses and same-package code, and the one computed value, the transaction count, is read
 * live from the transaction set on each call.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.road.business.atoms.PriorityStatusEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent fields of a truck visit: the truck, driver and trucking company, the gate and the lanes
 * and stages the truck passes, its chassis profile, timings, status and trouble, the transactions it
 * carries and the images and statistics recorded for it. The key and the carrier visit are the visit
 * details'.
 */
public abstract class TruckVisitDetailsHbr extends VisitDetails implements Serializable {

    /**
     * The gate is held as a plain reference, null until set, and nothing here checks it against
     * the lanes stored further down.
     */
    private Gate tvdtlsGate;
    /**
     * setTvdtlsStatus accepts any value, null included, and enforces no order of status changes,
     * so moving a visit back to an earlier status is not prevented here.
     */
    private TruckVisitStatusEnum tvdtlsStatus;
    /**
     * The id of the next stage the truck is to pass.
     */
    private String tvdtlsNextStageId;
    /**
     * The truck entity and the three strings after it are independent fields. Setting the truck
     * does not fill the id, license number or AEI tag id, and setting those strings does not look
     * up or replace the truck.
     */
    private Truck tvdtlsTruck;
    private String tvdtlsTruckId;
    private String tvdtlsTruckLicenseNbr;
    private String tvdtlsTruckAeiTagId;
    /**
     * Two BAT numbers are kept side by side, and nothing here copies one into the other or
     * compares them.
     */
    private String tvdtlsBatNbr;
    private String tvdtlsOutBatNbr;
    /**
     * As with the truck, the company entity and tvdtlsTruckingCoId are separate, so a caller that
     * changes the company must also update the id if later code reads the id.
     */
    private TruckingCompany tvdtlsTrkCompany;
    private String tvdtlsTruckingCoId;
    /**
     * The driver entity is kept apart from the card id, license number and name stored on the
     * visit, so replacing the driver leaves those strings as they were.
     */
    private TruckDriver tvdtlsDriver;
    private String tvdtlsDriverCardId;
    private String tvdtlsDriverLicenseNbr;
    private String tvdtlsDriverName;
    /**
     * This is a Boolean wrapper with three states, and null means not set. Unboxing it to a
     * primitive boolean while it is null throws a NullPointerException.
     */
    private Boolean tvdtlsDriverIsHazardLicensed;
    private ChassisProfile tvdtlsChassisProfile;
    /**
     * The count and the TEU fields are stored exactly as given. Nothing caps the count at the five
     * slots or keeps the total equal to their sum: setting chassis 1 and chassis 2 to 2 TEU each
     * leaves the total at whatever was last set, not 4.
     */
    private Integer tvdtlsChassisCount;
    private Integer tvdtlsChassisTotalTeu;
    /**
     * There are five fixed slots, one per chassis position, each null until set, so a count above
     * five has no slot here for the extra chassis.
     */
    private Integer tvdtlsChassis1Teu;
    private Integer tvdtlsChassis2Teu;
    private Integer tvdtlsChassis3Teu;
    private Integer tvdtlsChassis4Teu;
    private Integer tvdtlsChassis5Teu;
    /**
     * This is a Double wrapper that stays null until set, so arithmetic on it must check for null
     * first.
     */
    private Double tvdtlsChassisLengthOverall;
    /**
     * The entry, exit and trouble lanes are GateLane references, while the exchange lane is an
     * ExchangeLane from the argo model. A lane of one type cannot be assigned to a slot of the
     * other.
     */
    private GateLane tvdtlsEntryLane;
    private ExchangeLane tvdtlsExchangeLane;
    private GateLane tvdtlsExitLane;
    /**
     * The setter is protected, so code outside this package can place the visit in a trouble lane
     * only through a subclass.
     */
    private GateLane tvdtlsTroubleLane;
    /**
     * The next exchange area and the old-model area below are independent. Setting one never
     * clears the other, so both can be non-null at once.
     */
    private ExchangeArea tvdtlsNextExchangeArea;
    /**
     * The exchange area of the former gate model, kept for old visits.
     */
    private GateExchangeAreaDeprecated tvdtlsExchangeAreaDeprecated;
    /**
     * The position is stored as the very object passed in, and nothing here keeps it consistent
     * with the lanes or the exchange area.
     */
    private LocPosition tvdtlsPosition;
    /**
     * The priority can be read by anyone but set only through the protected setter.
     */
    private PriorityStatusEnum tvdtlsPriority;
    private Double tvdtlsScaleWeight;
    /**
     * The worst truck action raised on the visit, or null.
     */
    private TruckAction tvdtlsTruckAction;
    /**
     * This flag is stored, not derived from tvdtlsTruckAction or the transactions. It changes only
     * when setTvdtlsHasVisitTrouble is called, so it can disagree with the truck action if callers
     * update only one.
     */
    private Boolean tvdtlsHasVisitTrouble;
    /**
     * The wait status reported to the gate operating system ("NOTIFIED", "RESUMED"), or null.
     */
    private String tvdtlsWaitStatus;
    /**
     * This is set only through the protected setter, and null and false are distinct values that
     * callers must handle separately.
     */
    private Boolean tvdtlsWasAutoClosed;
    /**
     * The key of the visit in the gate operating system.
     */
    private Long tvdtlsGosTvKey;
    /**
     * The appointment number has a public setter, while its external reference below can be set
     * only through a protected one. Neither is checked against the other.
     */
    private Long tvdtlsTvAppointmentNbr;
    private String tvdtlsTvAppointmentExternalRef;
    /**
     * Minutes added to the visit's allowed time, or null.
     */
    private Long tvdtlsExtraTimeOverride;
    /**
     * The call-up time is set only through the protected setter.
     */
    private Date tvdtlsCallUpTime;
    /**
     * java.util.Date is mutable and is stored by reference, so a caller that later changes the
     * Date it passed in also changes what the visit returns. Nothing checks that the exit time
     * comes after the entry time.
     */
    private Date tvdtlsEnteredYard;
    private Date tvdtlsExitedYard;
    /**
     * The created time and creator have public setters, while the changed time and changer below
     * can be set only through protected ones.
     */
    private Date tvdtlsCreated;
    private String tvdtlsCreator;
    private Date tvdtlsChanged;
    private String tvdtlsChanger;
    /**
     * There are eight free-form strings and two free-form dates, and this class gives them no
     * meaning: they are stored and returned unchanged.
     */
    private String tvdtlsFlexString01;
    private String tvdtlsFlexString02;
    private String tvdtlsFlexString03;
    private String tvdtlsFlexString04;
    private String tvdtlsFlexString05;
    private String tvdtlsFlexString06;
    private String tvdtlsFlexString07;
    private String tvdtlsFlexString08;
    private Date tvdtlsFlexDate01;
    private Date tvdtlsFlexDate02;
    /**
     * Raw set of TruckTransaction.
     */
    private Set tvdtlsTruckTrans;
    /**
     * Raw set of TruckVisitImage.
     */
    private Set tvdtlsImages;
    /**
     * Raw set of TruckVisitStats.
     */
    private Set tvdtlsStats;

    public Gate getTvdtlsGate() {
        return tvdtlsGate;
    }

    public void setTvdtlsGate(Gate inTvdtlsGate) {
        tvdtlsGate = inTvdtlsGate;
    }

    public TruckVisitStatusEnum getTvdtlsStatus() {
        return tvdtlsStatus;
    }

    public void setTvdtlsStatus(TruckVisitStatusEnum inTvdtlsStatus) {
        tvdtlsStatus = inTvdtlsStatus;
    }

    public String getTvdtlsNextStageId() {
        return tvdtlsNextStageId;
    }

    public void setTvdtlsNextStageId(String inTvdtlsNextStageId) {
        tvdtlsNextStageId = inTvdtlsNextStageId;
    }

    public Truck getTvdtlsTruck() {
        return tvdtlsTruck;
    }

    public void setTvdtlsTruck(Truck inTvdtlsTruck) {
        tvdtlsTruck = inTvdtlsTruck;
    }

    public String getTvdtlsTruckId() {
        return tvdtlsTruckId;
    }

    public void setTvdtlsTruckId(String inTvdtlsTruckId) {
        tvdtlsTruckId = inTvdtlsTruckId;
    }

    public String getTvdtlsTruckLicenseNbr() {
        return tvdtlsTruckLicenseNbr;
    }

    public void setTvdtlsTruckLicenseNbr(String inTvdtlsTruckLicenseNbr) {
        tvdtlsTruckLicenseNbr = inTvdtlsTruckLicenseNbr;
    }

    public String getTvdtlsTruckAeiTagId() {
        return tvdtlsTruckAeiTagId;
    }

    public void setTvdtlsTruckAeiTagId(String inTvdtlsTruckAeiTagId) {
        tvdtlsTruckAeiTagId = inTvdtlsTruckAeiTagId;
    }

    public String getTvdtlsBatNbr() {
        return tvdtlsBatNbr;
    }

    public void setTvdtlsBatNbr(String inTvdtlsBatNbr) {
        tvdtlsBatNbr = inTvdtlsBatNbr;
    }

    public String getTvdtlsOutBatNbr() {
        return tvdtlsOutBatNbr;
    }

    public void setTvdtlsOutBatNbr(String inTvdtlsOutBatNbr) {
        tvdtlsOutBatNbr = inTvdtlsOutBatNbr;
    }

    public TruckingCompany getTvdtlsTrkCompany() {
        return tvdtlsTrkCompany;
    }

    public void setTvdtlsTrkCompany(TruckingCompany inTvdtlsTrkCompany) {
        tvdtlsTrkCompany = inTvdtlsTrkCompany;
    }

    public String getTvdtlsTruckingCoId() {
        return tvdtlsTruckingCoId;
    }

    public void setTvdtlsTruckingCoId(String inTvdtlsTruckingCoId) {
        tvdtlsTruckingCoId = inTvdtlsTruckingCoId;
    }

    public TruckDriver getTvdtlsDriver() {
        return tvdtlsDriver;
    }

    public void setTvdtlsDriver(TruckDriver inTvdtlsDriver) {
        tvdtlsDriver = inTvdtlsDriver;
    }

    public String getTvdtlsDriverCardId() {
        return tvdtlsDriverCardId;
    }

    public void setTvdtlsDriverCardId(String inTvdtlsDriverCardId) {
        tvdtlsDriverCardId = inTvdtlsDriverCardId;
    }

    public String getTvdtlsDriverLicenseNbr() {
        return tvdtlsDriverLicenseNbr;
    }

    public void setTvdtlsDriverLicenseNbr(String inTvdtlsDriverLicenseNbr) {
        tvdtlsDriverLicenseNbr = inTvdtlsDriverLicenseNbr;
    }

    public String getTvdtlsDriverName() {
        return tvdtlsDriverName;
    }

    public void setTvdtlsDriverName(String inTvdtlsDriverName) {
        tvdtlsDriverName = inTvdtlsDriverName;
    }

    public Boolean getTvdtlsDriverIsHazardLicensed() {
        return tvdtlsDriverIsHazardLicensed;
    }

    public void setTvdtlsDriverIsHazardLicensed(Boolean inTvdtlsDriverIsHazardLicensed) {
        tvdtlsDriverIsHazardLicensed = inTvdtlsDriverIsHazardLicensed;
    }

    public ChassisProfile getTvdtlsChassisProfile() {
        return tvdtlsChassisProfile;
    }

    public void setTvdtlsChassisProfile(ChassisProfile inTvdtlsChassisProfile) {
        tvdtlsChassisProfile = inTvdtlsChassisProfile;
    }

    public Integer getTvdtlsChassisCount() {
        return tvdtlsChassisCount;
    }

    public void setTvdtlsChassisCount(Integer inTvdtlsChassisCount) {
        tvdtlsChassisCount = inTvdtlsChassisCount;
    }

    public Integer getTvdtlsChassisTotalTeu() {
        return tvdtlsChassisTotalTeu;
    }

    public void setTvdtlsChassisTotalTeu(Integer inTvdtlsChassisTotalTeu) {
        tvdtlsChassisTotalTeu = inTvdtlsChassisTotalTeu;
    }

    public Integer getTvdtlsChassis1Teu() {
        return tvdtlsChassis1Teu;
    }

    public void setTvdtlsChassis1Teu(Integer inTvdtlsChassis1Teu) {
        tvdtlsChassis1Teu = inTvdtlsChassis1Teu;
    }

    public Integer getTvdtlsChassis2Teu() {
        return tvdtlsChassis2Teu;
    }

    public void setTvdtlsChassis2Teu(Integer inTvdtlsChassis2Teu) {
        tvdtlsChassis2Teu = inTvdtlsChassis2Teu;
    }

    public Integer getTvdtlsChassis3Teu() {
        return tvdtlsChassis3Teu;
    }

    public void setTvdtlsChassis3Teu(Integer inTvdtlsChassis3Teu) {
        tvdtlsChassis3Teu = inTvdtlsChassis3Teu;
    }

    public Integer getTvdtlsChassis4Teu() {
        return tvdtlsChassis4Teu;
    }

    public void setTvdtlsChassis4Teu(Integer inTvdtlsChassis4Teu) {
        tvdtlsChassis4Teu = inTvdtlsChassis4Teu;
    }

    public Integer getTvdtlsChassis5Teu() {
        return tvdtlsChassis5Teu;
    }

    public void setTvdtlsChassis5Teu(Integer inTvdtlsChassis5Teu) {
        tvdtlsChassis5Teu = inTvdtlsChassis5Teu;
    }

    public Double getTvdtlsChassisLengthOverall() {
        return tvdtlsChassisLengthOverall;
    }

    public void setTvdtlsChassisLengthOverall(Double inTvdtlsChassisLengthOverall) {
        tvdtlsChassisLengthOverall = inTvdtlsChassisLengthOverall;
    }

    public GateLane getTvdtlsEntryLane() {
        return tvdtlsEntryLane;
    }

    public void setTvdtlsEntryLane(GateLane inTvdtlsEntryLane) {
        tvdtlsEntryLane = inTvdtlsEntryLane;
    }

    public ExchangeLane getTvdtlsExchangeLane() {
        return tvdtlsExchangeLane;
    }

    public void setTvdtlsExchangeLane(ExchangeLane inTvdtlsExchangeLane) {
        tvdtlsExchangeLane = inTvdtlsExchangeLane;
    }

    public GateLane getTvdtlsExitLane() {
        return tvdtlsExitLane;
    }

    public void setTvdtlsExitLane(GateLane inTvdtlsExitLane) {
        tvdtlsExitLane = inTvdtlsExitLane;
    }

    public GateLane getTvdtlsTroubleLane() {
        return tvdtlsTroubleLane;
    }

    protected void setTvdtlsTroubleLane(GateLane inTvdtlsTroubleLane) {
        tvdtlsTroubleLane = inTvdtlsTroubleLane;
    }

    public ExchangeArea getTvdtlsNextExchangeArea() {
        return tvdtlsNextExchangeArea;
    }

    public void setTvdtlsNextExchangeArea(ExchangeArea inTvdtlsNextExchangeArea) {
        tvdtlsNextExchangeArea = inTvdtlsNextExchangeArea;
    }

    public GateExchangeAreaDeprecated getTvdtlsExchangeAreaDeprecated() {
        return tvdtlsExchangeAreaDeprecated;
    }

    protected void setTvdtlsExchangeAreaDeprecated(GateExchangeAreaDeprecated inTvdtlsExchangeAreaDeprecated) {
        tvdtlsExchangeAreaDeprecated = inTvdtlsExchangeAreaDeprecated;
    }

    public LocPosition getTvdtlsPosition() {
        return tvdtlsPosition;
    }

    public void setTvdtlsPosition(LocPosition inTvdtlsPosition) {
        tvdtlsPosition = inTvdtlsPosition;
    }

    public PriorityStatusEnum getTvdtlsPriority() {
        return tvdtlsPriority;
    }

    protected void setTvdtlsPriority(PriorityStatusEnum inTvdtlsPriority) {
        tvdtlsPriority = inTvdtlsPriority;
    }

    public Double getTvdtlsScaleWeight() {
        return tvdtlsScaleWeight;
    }

    public void setTvdtlsScaleWeight(Double inTvdtlsScaleWeight) {
        tvdtlsScaleWeight = inTvdtlsScaleWeight;
    }

    public TruckAction getTvdtlsTruckAction() {
        return tvdtlsTruckAction;
    }

    public void setTvdtlsTruckAction(TruckAction inTvdtlsTruckAction) {
        tvdtlsTruckAction = inTvdtlsTruckAction;
    }

    public Boolean getTvdtlsHasVisitTrouble() {
        return tvdtlsHasVisitTrouble;
    }

    public void setTvdtlsHasVisitTrouble(Boolean inTvdtlsHasVisitTrouble) {
        tvdtlsHasVisitTrouble = inTvdtlsHasVisitTrouble;
    }

    public String getTvdtlsWaitStatus() {
        return tvdtlsWaitStatus;
    }

    public void setTvdtlsWaitStatus(String inTvdtlsWaitStatus) {
        tvdtlsWaitStatus = inTvdtlsWaitStatus;
    }

    public Boolean getTvdtlsWasAutoClosed() {
        return tvdtlsWasAutoClosed;
    }

    protected void setTvdtlsWasAutoClosed(Boolean inTvdtlsWasAutoClosed) {
        tvdtlsWasAutoClosed = inTvdtlsWasAutoClosed;
    }

    public Long getTvdtlsGosTvKey() {
        return tvdtlsGosTvKey;
    }

    public void setTvdtlsGosTvKey(Long inTvdtlsGosTvKey) {
        tvdtlsGosTvKey = inTvdtlsGosTvKey;
    }

    public Long getTvdtlsTvAppointmentNbr() {
        return tvdtlsTvAppointmentNbr;
    }

    public void setTvdtlsTvAppointmentNbr(Long inTvdtlsTvAppointmentNbr) {
        tvdtlsTvAppointmentNbr = inTvdtlsTvAppointmentNbr;
    }

    public String getTvdtlsTvAppointmentExternalRef() {
        return tvdtlsTvAppointmentExternalRef;
    }

    protected void setTvdtlsTvAppointmentExternalRef(String inTvdtlsTvAppointmentExternalRef) {
        tvdtlsTvAppointmentExternalRef = inTvdtlsTvAppointmentExternalRef;
    }

    public Long getTvdtlsExtraTimeOverride() {
        return tvdtlsExtraTimeOverride;
    }

    protected void setTvdtlsExtraTimeOverride(Long inTvdtlsExtraTimeOverride) {
        tvdtlsExtraTimeOverride = inTvdtlsExtraTimeOverride;
    }

    public Date getTvdtlsCallUpTime() {
        return tvdtlsCallUpTime;
    }

    protected void setTvdtlsCallUpTime(Date inTvdtlsCallUpTime) {
        tvdtlsCallUpTime = inTvdtlsCallUpTime;
    }

    public Date getTvdtlsEnteredYard() {
        return tvdtlsEnteredYard;
    }

    public void setTvdtlsEnteredYard(Date inTvdtlsEnteredYard) {
        tvdtlsEnteredYard = inTvdtlsEnteredYard;
    }

    public Date getTvdtlsExitedYard() {
        return tvdtlsExitedYard;
    }

    public void setTvdtlsExitedYard(Date inTvdtlsExitedYard) {
        tvdtlsExitedYard = inTvdtlsExitedYard;
    }

    public Date getTvdtlsCreated() {
        return tvdtlsCreated;
    }

    public void setTvdtlsCreated(Date inTvdtlsCreated) {
        tvdtlsCreated = inTvdtlsCreated;
    }

    public String getTvdtlsCreator() {
        return tvdtlsCreator;
    }

    public void setTvdtlsCreator(String inTvdtlsCreator) {
        tvdtlsCreator = inTvdtlsCreator;
    }

    public Date getTvdtlsChanged() {
        return tvdtlsChanged;
    }

    protected void setTvdtlsChanged(Date inTvdtlsChanged) {
        tvdtlsChanged = inTvdtlsChanged;
    }

    public String getTvdtlsChanger() {
        return tvdtlsChanger;
    }

    protected void setTvdtlsChanger(String inTvdtlsChanger) {
        tvdtlsChanger = inTvdtlsChanger;
    }

    public String getTvdtlsFlexString01() {
        return tvdtlsFlexString01;
    }

    public void setTvdtlsFlexString01(String inTvdtlsFlexString01) {
        tvdtlsFlexString01 = inTvdtlsFlexString01;
    }

    public String getTvdtlsFlexString02() {
        return tvdtlsFlexString02;
    }

    public void setTvdtlsFlexString02(String inTvdtlsFlexString02) {
        tvdtlsFlexString02 = inTvdtlsFlexString02;
    }

    public String getTvdtlsFlexString03() {
        return tvdtlsFlexString03;
    }

    public void setTvdtlsFlexString03(String inTvdtlsFlexString03) {
        tvdtlsFlexString03 = inTvdtlsFlexString03;
    }

    public String getTvdtlsFlexString04() {
        return tvdtlsFlexString04;
    }

    public void setTvdtlsFlexString04(String inTvdtlsFlexString04) {
        tvdtlsFlexString04 = inTvdtlsFlexString04;
    }

    public String getTvdtlsFlexString05() {
        return tvdtlsFlexString05;
    }

    public void setTvdtlsFlexString05(String inTvdtlsFlexString05) {
        tvdtlsFlexString05 = inTvdtlsFlexString05;
    }

    public String getTvdtlsFlexString06() {
        return tvdtlsFlexString06;
    }

    public void setTvdtlsFlexString06(String inTvdtlsFlexString06) {
        tvdtlsFlexString06 = inTvdtlsFlexString06;
    }

    public String getTvdtlsFlexString07() {
        return tvdtlsFlexString07;
    }

    public void setTvdtlsFlexString07(String inTvdtlsFlexString07) {
        tvdtlsFlexString07 = inTvdtlsFlexString07;
    }

    public String getTvdtlsFlexString08() {
        return tvdtlsFlexString08;
    }

    public void setTvdtlsFlexString08(String inTvdtlsFlexString08) {
        tvdtlsFlexString08 = inTvdtlsFlexString08;
    }

    public Date getTvdtlsFlexDate01() {
        return tvdtlsFlexDate01;
    }

    public void setTvdtlsFlexDate01(Date inTvdtlsFlexDate01) {
        tvdtlsFlexDate01 = inTvdtlsFlexDate01;
    }

    public Date getTvdtlsFlexDate02() {
        return tvdtlsFlexDate02;
    }

    public void setTvdtlsFlexDate02(Date inTvdtlsFlexDate02) {
        tvdtlsFlexDate02 = inTvdtlsFlexDate02;
    }

    /**
     * This returns the live raw set, not a copy, so elements come out as Object and must be cast.
     * Adding or removing elements through it changes this visit and the value of
     * getTvdtlsTransactionCount.
     */
    public Set getTvdtlsTruckTrans() {
        return tvdtlsTruckTrans;
    }

    /**
     * This replaces the set reference and drops the previous set from the visit. Passing null
     * makes the transaction count read as zero.
     */
    public void setTvdtlsTruckTrans(Set inTvdtlsTruckTrans) {
        tvdtlsTruckTrans = inTvdtlsTruckTrans;
    }

    /**
     * Derived, read only: the number of the visit's transactions, whatever their status.
     */
    public Long getTvdtlsTransactionCount() {
        // A null set counts as zero, so callers never receive null. Otherwise the int size is
        // widened to long, so a set of three transactions gives 3L, and the value is recomputed on
        // every call because no setter or field stores it.
        return tvdtlsTruckTrans == null ? 0L : (long) tvdtlsTruckTrans.size();
    }

    /**
     * This returns the same raw set that was stored, so its elements must be cast, and changes
     * made through it are seen by the visit.
     */
    public Set getTvdtlsImages() {
        return tvdtlsImages;
    }

    /**
     * Images can be replaced only through this protected setter, unlike the transaction and
     * statistics sets, whose setters are public.
     */
    protected void setTvdtlsImages(Set inTvdtlsImages) {
        tvdtlsImages = inTvdtlsImages;
    }

    public Set getTvdtlsStats() {
        return tvdtlsStats;
    }

    /**
     * Like the transaction setter, this stores the given reference as is, so the caller and the
     * visit then share the same set.
     */
    public void setTvdtlsStats(Set inTvdtlsStats) {
        tvdtlsStats = inTvdtlsStats;
    }

}
