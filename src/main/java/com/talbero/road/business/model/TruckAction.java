package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TruckActionEnum;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration entity whose purpose is to override (i.e., whether truck should be allowed to
 * proceed) and override id (e.g., driver raised a hand because of a weight issue) configurable
 * issues encountered throughout the transaction processing.
 *
 */
@SuppressWarnings("unused")
public class TruckAction extends TruckActionHbr implements IObsoleteable {

    /**
     * Sets initial value for the LifeCycleStateEnum field.
     */
    public TruckAction() {
        // The operator comes from the thread context. Every new action starts ACTIVE.
        setTrkactOperator(ContextHelper.getThreadOperator());
        setTrkactLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /**
     * @see com.talbero.framework.business.atoms.ILifeCycleState
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setTrkactLifeCycleState(inLifeCycleState);
    }

    public LifeCycleStateEnum  getLifeCycleState() {
        return getTrkactLifeCycleState();
    }

    /**
     * Simple loader
     *
     * @param inTrkactGkey
     * @return
     */
    public static TruckAction load(Serializable inTrkactGkey) {
        return (TruckAction) Roastery.getHibernateApi().load(TruckAction.class, inTrkactGkey);
    }

    /**
     * Finds an TruckAction with the specified id.  If not found it is created.
     *
     * @param inId Unique identifier.
     * @param inSeverity how severe is this action.
     * @param inHoldTruck whether to hold the truck.
     * @return TruckAction
     */
    public static TruckAction findOrCreate(String inId, Integer inSeverity, Boolean inHoldTruck) {
        TruckAction trkact = findById(inId);
        if (trkact == null) {
            // findById sees ACTIVE actions only, so an id whose action is obsolete gets a new
            // ACTIVE action.
            trkact = create(inId, inSeverity, inHoldTruck);
        }
        return trkact;
    }

    /**
     * Simple Create of TruckAction
     *
     * @param inId
     * @param inSeverity
     * @param inHoldTruck
     * @return
     */
    public static TruckAction create(String inId, Integer inSeverity, Boolean inHoldTruck) {
        TruckAction trkact = new TruckAction();
        trkact.setTrkactId(inId);
        trkact.setTrkactSeverity(inSeverity);
        trkact.setTrkactHoldTruck(inHoldTruck);
        // The description defaults to the id.
        trkact.setTrkactDescription(inId);
        trkact.setTrkactOperator(ContextHelper.getThreadOperator());
        Roastery.getHibernateApi().save(trkact);
        return trkact;

    }

    /**
     * Find a builtIn action using an enum.
     *
     * @param inTrkaction enum of built in type.
     * @return
     */
    public static TruckAction findBuiltInAction(TruckActionEnum inTrkaction) {
        // Built-in actions are looked up by the enum key. The result is null when no ACTIVE action
        // has that id.
        return findById(inTrkaction.getKey());
    }

    /**
     * Find a TruckAction by its Id.
     *
     * @param inTrkactId
     * @return TruckAction
     */
    public static TruckAction findById(String inTrkactId) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckAction");
        dq.addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_ID, inTrkactId));
        dq.addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
        return (TruckAction) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

	/**
	 * Load all the Truck actions matching the trkact GKeys. We'll only load those that are active.
	 * @param inTrkactGkeys
	 * @return
	 */
	public static List<TruckAction> loadAll(Collection<Long> inTrkactGkeys) {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckAction");
		dq.addDqPredicate(PredicateFactory.in(RoadField.TRKACT_GKEY, inTrkactGkeys));
		// Obsolete actions are left out, so the result can hold fewer entries than there are
		// gkeys.
		dq.addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

    /**
     * Provided two TruckAction return the worse of the two.
     *
     * @param inTrkactBuiltIn1
     * @param inTrkact2
     * @return
     */
    public static TruckAction worstOf(TruckActionEnum inTrkactBuiltIn1, TruckAction inTrkact2) {
        // A null built-in returns the other action unchanged, which may itself be null.
        if (inTrkactBuiltIn1 == null) {
            return inTrkact2;
        }
        TruckAction trkact1 = findBuiltInAction(inTrkactBuiltIn1);
        if (trkact1 == null) {
            return inTrkact2;
        }
        if (inTrkact2 == null) {
            return trkact1;
        }
        // When severities are equal, the first argument is returned.
        if (inTrkact2.getTrkactSeverity() > trkact1.getTrkactSeverity()) {
            return inTrkact2;
        }
        return trkact1;
    }

    /**
     * Provided two TruckAction return the worse of the two.
     *
     * @param inTrkact1
     * @param inTrkact2
     * @return
     */
    public static TruckAction worstOf(TruckAction inTrkact1, TruckAction inTrkact2) {
        if (inTrkact1 == null) {
            return inTrkact2;
        }
        if (inTrkact2 == null) {
            return inTrkact1;
        }
        // Only a strictly higher severity in the second argument replaces the first.
        if (inTrkact2.getTrkactSeverity() > inTrkact1.getTrkactSeverity()) {
            return inTrkact2;
        }
        return inTrkact1;
    }

    /**
     * @param inTrkact1Id id of TruckAction.
     * @param inTrkact2   TruckAction to compare.
     * @return
     */
    public static TruckAction worstOf(String inTrkact1Id, TruckAction inTrkact2) {
        TruckAction trkact1 = TruckAction.findById(inTrkact1Id);
        return worstOf(trkact1, inTrkact2);
    }

    /**
     * @return boolean
     */
    public boolean holdTruck() {
        // A null hold flag means the truck is not held.
        return Boolean.TRUE.equals(getTrkactHoldTruck());
    }

    public boolean isRetry() {
        return Boolean.TRUE.equals(getTrkactIsRetry());
    }

    public boolean isValidationCheck() {
        return Boolean.TRUE.equals(getTrkactIsValidationCheck());
    }

    /**
     * @param inTrkact TruckAction
     * @return
     */
    public static boolean isRetry(TruckAction inTrkact) {
        return inTrkact != null ? inTrkact.isRetry() : false;
    }

    public boolean isBuiltIn(TruckActionEnum inTruckActionEnum) {
        // Compares the id with the enum key, so an action created with a built-in's key counts as
        // that built-in.
        return this.getTrkactId().equals(inTruckActionEnum.getKey());
    }

    public static boolean isBuiltIn(TruckAction inTrkact, TruckActionEnum inTruckActionEnum) {
        return inTrkact != null && inTrkact.isBuiltIn(inTruckActionEnum);
    }

    /**
     * @param inTrkact TruckAction
     * @return null safe Truck ID getter
     */
    public static String getTrkactId(TruckAction inTrkact) {
        return inTrkact != null ? inTrkact.getTrkactId() : null;
    }

    /**
     * @param inOpenGateArmOnTrouble Indicates whether gate arm should be opened or not.
     * @return A trouble truck action.  If 'openGateArmOnTrouble' is {@code true}, then
     *         the trouble truck desk is returned, otherwise the trouble truck lane action
     *         is returned.
     */
    @NotNull
    public static TruckAction getDefaultFailureAction(boolean inOpenGateArmOnTrouble) {
        // The desk action lets the truck through the arm to the trouble desk. The lane action
        // keeps it at the lane.
        return inOpenGateArmOnTrouble ? findBuiltInAction(TruckActionEnum.TROUBLE_DESK) :
                                        findBuiltInAction(TruckActionEnum.TROUBLE_LANE);
    }

    public static boolean truckGoesForward(TruckAction inTrkact) {
        // No action means the truck proceeds.
        return (inTrkact == null || !inTrkact.holdTruck());
    }

    public static boolean truckStaysAtStage(TruckAction inTrkact) {
        return !truckGoesForward(inTrkact);
    }
}
