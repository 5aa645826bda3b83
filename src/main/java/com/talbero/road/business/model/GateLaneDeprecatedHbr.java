/*
 * Stores the fields of a former-model lane for upgrade use. The lane points to its gate and its
 * former exchange area by direct reference, while the truck visit and the other keys are plain
 * Long values, so reading them loads no other entity. getPrimaryKey, equals and hashCode all read
 * the gkey, so an instance compares and hashes differently before and after its key is set.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of a lane of the former lane model, kept so that upgrade actions can read it and
 * move it to gate and exchange lanes. Setters are public, as the upgrade actions set fields directly.
 */
public abstract class GateLaneDeprecatedHbr extends HibernatingEntity implements Serializable {

    /**
     * Null until assigned, and while it is null, equality falls back to reference identity.
     */
    private Long dprlaneGkey;
    private String dprlaneId;
    private String dprlaneDescription;
    /**
     * The lane class key ("ENTRY", "EXCHANGE", ...), as the former model kept it.
     */
    private String dprlaneClass;
    private Gate dprlaneGate;
    /**
     * Typed as GateExchangeAreaDeprecated, the former model's area, not the current exchange area
     * type.
     */
    private GateExchangeAreaDeprecated dprlaneExchangeArea;
    private String dprlaneStageId;
    /**
     * These are Boolean wrappers, so each flag has three states: true, false and null. Unboxing a
     * null one into a boolean throws NullPointerException.
     */
    private Boolean dprlaneNeedsAppointment;
    private Boolean dprlaneIsClosed;
    private Boolean dprlaneHasLoopDetector;
    /**
     * Lane status and truck status are separate enums set independently, and no rule here links
     * the two.
     */
    private LaneStatusEnum dprlaneStatus;
    private LaneTruckStatusEnum dprlaneTruckStatus;
    /**
     * The gkey of the truck visit in the lane, not a reference.
     */
    private Long dprlaneTruckVisit;
    /**
     * Like the truck visit field, these keys are raw Long values rather than references, and none
     * is checked against any row.
     */
    private Long dprlaneScanSetKey;
    private String dprlanePedestalId;
    /**
     * A free string, with no allowed values enforced in this class.
     */
    private String dprlaneGosStatus;
    private Long dprlaneGosTvKey;
    /**
     * Only stored here; nothing in this class compares or sorts by it.
     */
    private Long dprlaneAssignmentPriority;
    /**
     * Assignment, cleared and in-lane times are independent Date fields, and no order between them
     * is checked.
     */
    private Date dprlaneAssignmentTime;
    private Date dprlaneClearedTime;
    /**
     * Kept as a Long count, with no conversion or bound applied here.
     */
    private Long dprlaneClearanceDelaySecs;
    private Date dprlaneInLaneTime;
    /**
     * Free text, stored and returned unchanged.
     */
    private String dprlaneMission;
    private LifeCycleStateEnum dprlaneLifeCycleState;

    /**
     * Returns null for a lane whose gkey is not yet set.
     */
    public Serializable getPrimaryKey() {
        return getDprlaneGkey();
    }

    /**
     * Two instances are equal when they are the same object, or when this one has a key and the other,
     * of this class or a subclass, has the same key. An instance without a key equals only itself.
     */
    public boolean equals(Object inOther) {
        if (this == inOther) {
            return true;
        }
        // Example: a lane with gkey 12 compared to a subclass instance with gkey 12 gives true. If
        // this lane's gkey is null, the result is false whatever the other holds.
        Object key = getDprlaneGkey();
        if (key == null || !(inOther instanceof GateLaneDeprecatedHbr)) {
            return false;
        }
        // A null gkey on the other side makes Long.equals return false, so the check gives the
        // same answer whichever side is keyed.
        return key.equals(((GateLaneDeprecatedHbr) inOther).getDprlaneGkey());
    }

    /**
     * The identity hash until a key is assigned, then the key's hash: an unsaved instance should not be
     * kept in a hash-based collection across its save.
     */
    public int hashCode() {
        Object key = getDprlaneGkey();
        // Equal lanes carry the same key and so the same hash, while distinct unkeyed lanes get
        // their own identity hashes.
        return key == null ? System.identityHashCode(this) : key.hashCode();
    }

    public Long getDprlaneGkey() {
        return dprlaneGkey;
    }

    /**
     * Protected, unlike every other setter here, so only subclasses and classes in this package
     * assign the key.
     */
    protected void setDprlaneGkey(Long inDprlaneGkey) {
        dprlaneGkey = inDprlaneGkey;
    }

    public String getDprlaneId() {
        return dprlaneId;
    }

    public void setDprlaneId(String inDprlaneId) {
        dprlaneId = inDprlaneId;
    }

    public String getDprlaneDescription() {
        return dprlaneDescription;
    }

    public void setDprlaneDescription(String inDprlaneDescription) {
        dprlaneDescription = inDprlaneDescription;
    }

    public String getDprlaneClass() {
        return dprlaneClass;
    }

    public void setDprlaneClass(String inDprlaneClass) {
        dprlaneClass = inDprlaneClass;
    }

    public Gate getDprlaneGate() {
        return dprlaneGate;
    }

    public void setDprlaneGate(Gate inDprlaneGate) {
        dprlaneGate = inDprlaneGate;
    }

    public GateExchangeAreaDeprecated getDprlaneExchangeArea() {
        return dprlaneExchangeArea;
    }

    public void setDprlaneExchangeArea(GateExchangeAreaDeprecated inDprlaneExchangeArea) {
        dprlaneExchangeArea = inDprlaneExchangeArea;
    }

    public String getDprlaneStageId() {
        return dprlaneStageId;
    }

    public void setDprlaneStageId(String inDprlaneStageId) {
        dprlaneStageId = inDprlaneStageId;
    }

    public Boolean getDprlaneNeedsAppointment() {
        return dprlaneNeedsAppointment;
    }

    public void setDprlaneNeedsAppointment(Boolean inDprlaneNeedsAppointment) {
        dprlaneNeedsAppointment = inDprlaneNeedsAppointment;
    }

    public Boolean getDprlaneIsClosed() {
        return dprlaneIsClosed;
    }

    public void setDprlaneIsClosed(Boolean inDprlaneIsClosed) {
        dprlaneIsClosed = inDprlaneIsClosed;
    }

    public Boolean getDprlaneHasLoopDetector() {
        return dprlaneHasLoopDetector;
    }

    public void setDprlaneHasLoopDetector(Boolean inDprlaneHasLoopDetector) {
        dprlaneHasLoopDetector = inDprlaneHasLoopDetector;
    }

    public LaneStatusEnum getDprlaneStatus() {
        return dprlaneStatus;
    }

    public void setDprlaneStatus(LaneStatusEnum inDprlaneStatus) {
        dprlaneStatus = inDprlaneStatus;
    }

    public LaneTruckStatusEnum getDprlaneTruckStatus() {
        return dprlaneTruckStatus;
    }

    public void setDprlaneTruckStatus(LaneTruckStatusEnum inDprlaneTruckStatus) {
        dprlaneTruckStatus = inDprlaneTruckStatus;
    }

    public Long getDprlaneTruckVisit() {
        return dprlaneTruckVisit;
    }

    /**
     * Takes the visit's key number, not a visit object, and does not check that such a visit
     * exists.
     */
    public void setDprlaneTruckVisit(Long inDprlaneTruckVisit) {
        dprlaneTruckVisit = inDprlaneTruckVisit;
    }

    public Long getDprlaneScanSetKey() {
        return dprlaneScanSetKey;
    }

    public void setDprlaneScanSetKey(Long inDprlaneScanSetKey) {
        dprlaneScanSetKey = inDprlaneScanSetKey;
    }

    public String getDprlanePedestalId() {
        return dprlanePedestalId;
    }

    public void setDprlanePedestalId(String inDprlanePedestalId) {
        dprlanePedestalId = inDprlanePedestalId;
    }

    public String getDprlaneGosStatus() {
        return dprlaneGosStatus;
    }

    public void setDprlaneGosStatus(String inDprlaneGosStatus) {
        dprlaneGosStatus = inDprlaneGosStatus;
    }

    public Long getDprlaneGosTvKey() {
        return dprlaneGosTvKey;
    }

    public void setDprlaneGosTvKey(Long inDprlaneGosTvKey) {
        dprlaneGosTvKey = inDprlaneGosTvKey;
    }

    public Long getDprlaneAssignmentPriority() {
        return dprlaneAssignmentPriority;
    }

    public void setDprlaneAssignmentPriority(Long inDprlaneAssignmentPriority) {
        dprlaneAssignmentPriority = inDprlaneAssignmentPriority;
    }

    public Date getDprlaneAssignmentTime() {
        return dprlaneAssignmentTime;
    }

    public void setDprlaneAssignmentTime(Date inDprlaneAssignmentTime) {
        dprlaneAssignmentTime = inDprlaneAssignmentTime;
    }

    public Date getDprlaneClearedTime() {
        return dprlaneClearedTime;
    }

    public void setDprlaneClearedTime(Date inDprlaneClearedTime) {
        dprlaneClearedTime = inDprlaneClearedTime;
    }

    public Long getDprlaneClearanceDelaySecs() {
        return dprlaneClearanceDelaySecs;
    }

    public void setDprlaneClearanceDelaySecs(Long inDprlaneClearanceDelaySecs) {
        dprlaneClearanceDelaySecs = inDprlaneClearanceDelaySecs;
    }

    public Date getDprlaneInLaneTime() {
        return dprlaneInLaneTime;
    }

    public void setDprlaneInLaneTime(Date inDprlaneInLaneTime) {
        dprlaneInLaneTime = inDprlaneInLaneTime;
    }

    public String getDprlaneMission() {
        return dprlaneMission;
    }

    public void setDprlaneMission(String inDprlaneMission) {
        dprlaneMission = inDprlaneMission;
    }

    public LifeCycleStateEnum getDprlaneLifeCycleState() {
        return dprlaneLifeCycleState;
    }

    public void setDprlaneLifeCycleState(LifeCycleStateEnum inDprlaneLifeCycleState) {
        dprlaneLifeCycleState = inDprlaneLifeCycleState;
    }

}
