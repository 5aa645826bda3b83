package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckStatusEnum;
import com.talbero.road.business.util.RoadBizUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This entity represents the physical truck.
 *
 */
@SuppressWarnings("UnusedDeclaration")
public class Truck extends TruckHbr implements IObsoleteable {

    /**
     * Values for the inIsInternal flag of create and findOrCreate.
     */
    public static final boolean INTERNAL = true;
    public static final boolean EXTERNAL = false;

    private static final Logger LOGGER = Logger.getLogger(Truck.class);

    /**
     * Every new truck starts ACTIVE, including those made by create.
     */
    public Truck() {
        setTruckLifeCycleState(LifeCycleStateEnum.ACTIVE);
    }

    /**
     * The trucking company only narrows the truck id lookup, and only when truck ids are not
     * configured as unique.
     */
    public static Truck findTruckByIdAndTruckingCompany(String inTruckId, TruckingCompany inTruckingCompany) {
        return findTruck(null, inTruckId, inTruckingCompany, null, null);

    }

    /**
     * Returns an ACTIVE truck that has the specified truck id.
     */
    public static Truck findTruckById(String inTruckId) {
        return findTruck(null, inTruckId, null, null, null);
    }

    public static Truck findTruckByLicNbr(String inLicNbr) {
        return findTruck(inLicNbr, null, null, null, null);
    }

    public static Truck findTruckByBatNbr(String inBatNbr) {
        return findTruck(null, null, null, null, inBatNbr);
    }

    public static Truck findTruckByTagId(String inTruckTagId) {
        return findTruck(null, null, null, inTruckTagId, null);
    }

    /**
     * Returns the first ACTIVE truck found via an OR of the given parameters.  The order of checking is truck id,
     * tag id, license nbr then bat nbr.
     */
    @Nullable
    public static Truck findTruck(String inLicNbr, String inTruckId, TruckingCompany inTrkc, String inTruckTagId, String inBatNbr) {
        // Restricts the search to ACTIVE trucks.
        return findTruck(inLicNbr, inTruckId, inTrkc, inTruckTagId, inBatNbr, LifeCycleStateEnum.ACTIVE);
    }

    @Nullable
    public static Truck findActiveTruck(String inLicNbr, String inTruckId, TruckingCompany inTrkc, String inTruckTagId, String inBatNbr) {
        return Truck.findTruck(inLicNbr, inTruckId, inTrkc, inTruckTagId, inBatNbr);
    }

    @Nullable
    public static Truck findObsoleteTruck(String inLicNbr, String inTruckId, TruckingCompany inTrkc, String inTruckTagId, String inBatNbr) {
        return findTruck(inLicNbr, inTruckId, inTrkc, inTruckTagId, inBatNbr, LifeCycleStateEnum.OBSOLETE);
    }

    /**
     * Returns the first Truck found via an OR of the given parameters.  The order of checking is truck id, tag id,
     * license nbr then bat nbr.
     * Returned entity doesn't have to be active.
     */
    @Nullable
    public static Truck findActiveOrObsoleteTruck(String inLicNbr, String inTruckId, TruckingCompany inTrkc, String inTruckTagId, String inBatNbr) {
        // An active match always wins. Obsolete trucks are searched only when no active truck
        // matches any given identifier.
        Truck trk = findActiveTruck(inLicNbr, inTruckId, inTrkc, inTruckTagId, inBatNbr);
        if (trk != null) {
            return trk;
        }
        return findObsoleteTruck(inLicNbr, inTruckId, inTrkc, inTruckTagId, inBatNbr);
    }

    /**
     * Returns the first Truck found via an OR of the given parameters.  The order of checking is truck id, tag id,
     * license nbr then bat nbr.
     */
    public static Truck findTruck(String inLicNbr, String inTruckId, TruckingCompany inTrkc, String inTruckTagId, String inBatNbr, LifeCycleStateEnum inLifeCycleState) {
    	// Identifiers are tried in a fixed order and the first hit ends the search. Empty or null
    	// identifiers are skipped, so passing none of them returns null.
    	Truck truck = null;

	    if (!StringUtils.isEmpty(inTruckId)) {
	        DomainQuery dq = createDomainQuery(inLifeCycleState).addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_ID, inTruckId));
	        // When truck ids are not unique, the same id may belong to several trucking companies,
	        // so the company gkey joins the condition.
	        if (!RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(ContextHelper.getThreadUserContext())) {
		        dq.addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_TRK_CO, (inTrkc != null ? inTrkc.getBzuGkey() : null)));
	        }
			truck = (Truck) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	    }

	    if (truck == null && !StringUtils.isEmpty(inTruckTagId)) {
            // The tag id, license nbr and bat nbr lookups never consider the trucking company.
            DomainQuery dq = createDomainQuery(inLifeCycleState).addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_AEI_TAG_ID, inTruckTagId));
            truck = (Truck) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	    }

		if (truck == null && !StringUtils.isEmpty(inLicNbr)) {
			DomainQuery dq = createDomainQuery(inLifeCycleState).addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_LICENSE_NBR, inLicNbr));
			truck = (Truck) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}

		if (truck == null && !StringUtils.isEmpty(inBatNbr)) {
			DomainQuery dq = createDomainQuery(inLifeCycleState).addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_BAT_NBR, inBatNbr));
			truck = (Truck) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		}
		return truck;
    }

	/**
	 * A null state adds no lifecycle condition, so trucks in any state match.
	 */
	private static DomainQuery createDomainQuery(LifeCycleStateEnum inLifeCycleState) {
		DomainQuery dq = QueryUtils.createDomainQuery("Truck");
		if (inLifeCycleState != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_LIFE_CYCLE_STATE, inLifeCycleState));
		}
		return dq;
	}

	/**
     * Finds an ACTIVE truck with the specified truck id or license nbr.  But if not found
     * null is returned.
     */
    @Nullable
    public static Truck findTruck(String inTruckId, String inLicNbr) {
        // In this overload the truck id comes first. The delegate takes the license nbr first.
        return findTruck(inLicNbr, inTruckId, null, null, null);
    }

    /**
     * Finds an ACTIVE truck with the specified truck id/license nbr pair.  if not found then a new one is created.
     */
    public static Truck findOrCreate(String inLicNbr, String inTruckId, TruckingCompany inTrkc, String inTagId,
                                     boolean inIsInternal) {
        // Searches ACTIVE trucks only. No bat nbr is used.
        Truck truck = findTruck(inLicNbr, inTruckId, inTrkc, inTagId, null);
        if (truck == null || LifeCycleStateEnum.OBSOLETE.equals(truck.getLifeCycleState())) {
            truck = create(inLicNbr, inTruckId, inTrkc, inTagId, inIsInternal);
        }
        // The internal flag is overwritten even on an existing truck that was found.
        truck.setTruckIsInternal(inIsInternal);
        return truck;
    }

    /**
     * Finds an ACTIVE truck with the specified truck id/license nbr pair.  if not found then a new one is created.
     */
    public static Truck findOrCreate(String inLicNbr, String inTruckId, Double inTareWt, Double inSafeWt,
                                     TruckDriver inDriver, TruckingCompany inTrkc) {
        // A lookup failure is only logged and then treated as not found, so a new truck is created
        // instead.
        Truck truck = null;
        try {
            truck = findTruck(inLicNbr, inTruckId, inTrkc, null, null);
        } catch (Exception e) {
        	LOGGER.error(e.getLocalizedMessage());
        }
        if (truck == null) {
            // If the truck is not found, create a new one
            truck = create(inLicNbr, inTruckId, inTareWt, inSafeWt, inDriver, inTrkc);
        }
        return truck;
    }

    public static Truck create(String inLicNbr, String inTruckId, TruckingCompany inTrkc, String inTagId,
                               boolean inIsInternal) {
            Truck truck = new Truck();
            truck.setTruckLicenseNbr(inLicNbr);
            truck.setTruckId(inTruckId);
            truck.setTruckTrkCo(inTrkc);
            truck.setTruckAeiTagId(inTagId);
            truck.setTruckIsInternal(inIsInternal);
            // Saved immediately, so the new truck is persistent before the caller sets more
            // fields.
            HibernateApi.getInstance().save(truck);
            return truck;
    }

    public static Truck create(String inLicNbr, String inTruckId, Double inTareWt, Double inSafeWt,
                               TruckDriver inDriver, TruckingCompany inTrkc) {
        // Trucks made this way are always EXTERNAL and have no tag id.
        Truck truck = create(inLicNbr, inTruckId, inTrkc, null, EXTERNAL);
        truck.setTruckTareWeight(inTareWt);
        truck.setTruckSafeWeight(inSafeWt);
        truck.setTruckDriver(inDriver);
        return truck;
    }

    public static Truck hydrate(Serializable inPrimaryKey) {
        return (Truck) HibernateApi.getInstance().load(Truck.class, inPrimaryKey);
    }


    //----------------------------------------------------------------
    //   FIELD  Accessors
    //----------------------------------------------------------------

    public LifeCycleStateEnum  getLifeCycleState() {
        return getTruckLifeCycleState();
    }

    /**
     * Sets The Life Cycle.
     * @param inLifeCycleState lifecycle setting.
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setTruckLifeCycleState(inLifeCycleState);
    }

    /**
     * @see IScopedBizUnit
     */
    public MetafieldId getScopeFieldId() {
        return RoadField.TRUCK_SCOPE;
    }

    /**
     * @see IScopedBizUnit
     */
    public MetafieldId getNaturalKeyField() {
        return RoadField.TRUCK_LICENSE_NBR;
    }

    /**
     * @see IScopedBizUnit
     */
    public ScopeEnum getMinimumScope() {
        return ScopeEnum.COMPLEX;
    }

    /**
     * @see ITruckDriverServer
     */
    public Object getTruckDriverTableKey() {
        return getTruckGkey();
    }


    /**
     * @return whether this Truck is marked as "banned"
     */
    public boolean isTruckBanned() {
        return isTruckBanned(null);
    }

    /**
     * Checks to see if a truck is banned for the provided load/unload transaction types.
     * Additionally, if the banned/rcvonly is true, a failure message is added to the error collector
     * should a failure be determined.
     *
     * @param inSubType - TranSubTypeEnum matching the subType with banned trucks.
     * @return true - if banned; otherwise, false
     */
    public boolean isTruckBanned(TranSubTypeEnum inSubType) {
        boolean banned = false;
        // BANNED blocks every transaction, whatever the subtype. This includes a null subtype,
        // which is what isTruckBanned() passes.
        if (TruckStatusEnum.BANNED.equals(getTruckStatus())) { // truck is banned
            banned = true;
            // Each call appends a new message, so checking the same truck twice reports it twice.
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_BANNED, null, new String[]{getTruckId()});
        } else if (TruckStatusEnum.RCVONLY.equals(getTruckStatus()) && // truck has receive only status
                (TranSubTypeEnum.DC.equals(inSubType) || TranSubTypeEnum.DI.equals(inSubType)
                        || TranSubTypeEnum.DM.equals(inSubType) || TranSubTypeEnum.DE.equals(inSubType))) { // and is a delivery transaction
            // RCVONLY blocks only the delivery subtypes DC, DI, DM and DE. A null subtype is never
            // blocked for RCVONLY.
            banned = true;
            RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_RCVONLY, null, new String[]{getTruckId()});
        }
        return banned;
    }

    /**
     * Validates the truck's weights and the uniqueness of its identifiers.
     */
    public BizViolation validateChanges(FieldChanges inChanges) {
        // Each create passes the previous bv along, so all violations found are returned together.
        BizViolation bv = null;
        if (inChanges.hasFieldChange(RoadField.TRUCK_TARE_WEIGHT)) {
            Double safeweight = getTruckSafeWeight();
            // Only a change to the tare weight triggers this check. The safe weight is read from
            // the entity's current value.
            Double trucktareweight = (Double) (inChanges.getFieldChange(RoadField.TRUCK_TARE_WEIGHT).getNewValue());
            if (safeweight != null && trucktareweight != null) {
                // Both weights are truncated to whole numbers before comparing. For example, tare
                // 10000.9 against safe 10000.2 compares 10000 with 10000 and passes.
                if (trucktareweight.longValue() > safeweight.longValue()) {
                    bv = BizViolation.createFieldViolation(RoadPropertyKeys.TRUCK__TARE_WEIGHT_EXCEEDS_SAFE_WEIGHT, null, null);
                }
            }
        }
        // make sure license Nbr or Truck Id is specified.
        if (StringUtils.isEmpty(getTruckLicenseNbr()) && StringUtils.isEmpty(getTruckId())) {
            bv = BizViolation.create(RoadPropertyKeys.GATE__TRUCK_ID_OR_LICENSE_NBR_REQUIRED, bv);
        }

	    // A truck id without a trucking company is a violation only when truck ids are not
	    // configured as unique.
	    if (StringUtils.isNotEmpty(getTruckId()) && getTruckTrkCo() == null) {
		    if (!RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(ContextHelper.getThreadUserContext())) {
			    bv = BizViolation.create(RoadPropertyKeys.TRUCK__ID_REQUIRES_TRUCKING_COMPANY, bv);
		    }
	    }

        // Check natural key uniqueness for current update
        if (inChanges.hasFieldChange(RoadField.TRUCK_ID) || inChanges.hasFieldChange(RoadField.TRUCK_TRK_CO)) {
            if (getTruckId() == null) {
                // A null truck id needs no uniqueness check.
                return bv;
            }

			DomainQuery dq = QueryUtils.createDomainQuery("Truck").addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_ID, getTruckId()));
	        String trkcId = null;
			if (!RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(ContextHelper.getThreadUserContext())) {
				// A null company must be matched with isNull so the check stays within trucks that
				// have no company.
				if (getTruckTrkCo() == null) {
					dq.addDqPredicate(PredicateFactory.isNull(RoadField.TRUCK_TRK_CO));
				} else {
					dq.addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_TRK_CO, getTruckTrkCo().getBzuGkey()));
					// The trucking company id is used only as a message argument.
					trkcId = getTruckTrkCo().getBzuId();
				}
			}

            if (Roastery.getHibernateApi().existsByDomainQuery(dq)) {
                // With unique truck ids, a change of trucking company alone raises no violation
                // here. The truck id itself must have changed.
                if(RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(ContextHelper.getThreadUserContext()) && inChanges.hasFieldChange(RoadField.TRUCK_ID)) {
                    bv = BizViolation.create(RoadPropertyKeys.GATE__NON_UNIQUE_TRUCK_ID, bv, getTruckId());
                }
                else if (!RoadConfig.TRUCK_ID_IS_UNIQUE.isOn(ContextHelper.getThreadUserContext())) {
	                bv = BizViolation.create(RoadPropertyKeys.GATE__NON_UNIQUE_TRUCK_ID_AND_TRUCKING_COMPANY, bv, getTruckId(), trkcId);
                }
            }
        }

        // Check pseudo natural key uniqueness for current update
        if (StringUtils.isBlank(getTruckLicenseNbr())) {
            DomainQuery dq = QueryUtils.createDomainQuery("Truck")
                    .addDqPredicate(PredicateFactory.isNull(RoadField.TRUCK_LICENSE_NBR));
            if (Roastery.getHibernateApi().existsByDomainQuery(dq)) {
                bv = BizViolation.create(RoadPropertyKeys.GATE__TRUCK_LICENSE_NBR, bv, null);
            }
        }

        // Check natural key uniqueness for current update
        if (inChanges.hasFieldChange(RoadField.TRUCK_AEI_TAG_ID)) {
            if (getTruckAeiTagId() == null) {
                // A null tag id needs no uniqueness check.
                return bv;
            }

            DomainQuery dq = QueryUtils.createDomainQuery("Truck").addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_AEI_TAG_ID, getTruckAeiTagId()));
            if (Roastery.getHibernateApi().existsByDomainQuery(dq)) {
                bv = BizViolation.create(RoadPropertyKeys.GATE__NON_UNIQUE_TRUCK_AEI_TAG_ID, bv, getTruckAeiTagId());
            }
        }

        // Check natural key uniqueness for current update
        if (inChanges.hasFieldChange(RoadField.TRUCK_BAT_NBR)) {
            if (getTruckBatNbr() == null) {
                // A null bat nbr needs no uniqueness check.
                return bv;
            }

            DomainQuery dq = QueryUtils.createDomainQuery("Truck").addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_BAT_NBR, getTruckBatNbr()));
            if (Roastery.getHibernateApi().existsByDomainQuery(dq)) {
                bv = BizViolation.create(RoadPropertyKeys.GATE__NON_UNIQUE_TRUCK_BAT_NBR, bv, getTruckBatNbr());
            }
        }



        return bv;
    }

    /**
     * Simple inline to avoid NPE on Boolean truckIsInternal getter
     *
     * @return
     */
    public boolean isInternal() {
        // A null flag counts as external.
        return Boolean.TRUE.equals(getTruckIsInternal());
    }

}
