/*
 * Persistent gate entity that ties a gate id, description and configuration to the thread's
 * facility and links the gate to yards through GateYard rows. create needs a thread yard: it saves
 * the gate first and then saves the GateYard link, and findOrCreateGateById either calls create or
 * overwrites the configuration of the gate it finds. Most static finders build domain queries
 * filtered to ACTIVE gates, and findGateById also restricts the match to the thread complex. The
 * service checks walk the gate's GateYard set and reload each entry, while the deletion and change
 * validations extend the BizViolation chain returned by the superclass.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateConfigurationConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.ObjectUtils;

@SuppressWarnings("serial")
public class Gate extends GateHbr implements IObsoleteable, GateConfigurationConstants {

	/**
	 * Readable values for the inRequired flag of findGateById(String, boolean).
	 */
	public static final boolean REQUIRED = true;
	public static final boolean OPTIONAL = false;

	/**
	 * New gates start ACTIVE, which the life-cycle filtered finders need in order to see them.
	 */
	public Gate() {
		setGateLifeCycleState(LifeCycleStateEnum.ACTIVE);
	}

	/**
	 * The yard check throws before anything is saved; the gate is stamped with the current date,
	 * the creator's user id and the thread facility, and is saved first so its gkey exists for the
	 * GateYard lookup below.
	 */
	public static Gate create(String inGateId, String inGateDescription, GateConfiguration inGateConfig) {
		Yard yrd = ContextHelper.getThreadYard();
		if (yrd == null) {
			throw BizFailure.create("Can not create a gate: You must be logged-in at the Yard scope to do so");
		}
		Gate gate = new Gate();
		gate.setGateId(inGateId);
		gate.setGateDescription(inGateDescription);
		gate.setGateConfig(inGateConfig);
		gate.setGateCreated(RoadBizUtil.getDate());
		gate.setGateCreator(RoadBizUtil.getUserContext().getUserId());
		gate.setGateFacility(ContextHelper.getThreadFacility());
		HibernateApi.getInstance().save(gate);

		// only add the gate with a GateYard relationship if it isn't already related to the current yard
		GateYard gateYard = GateYard.findGateYard(yrd.getYrdGkey(), gate.getGateGkey());
		// When no link exists, a new GateYard pointing at this gate and the thread yard is saved.
		if (gateYard == null) {
			gateYard = new GateYard();
			gateYard.setFieldValue(RoadField.GATEYARD_GATE, gate);
			gateYard.setFieldValue(RoadField.GATEYARD_YARD, yrd);

			HibernateApi.getInstance().save(gateYard);
		}
		return gate;

	}

	/**
	 * IObsoleteable accessors map onto the gate's own life-cycle field.
	 */
	public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
		setGateLifeCycleState(inLifeCycleState);
	  }

	public LifeCycleStateEnum getLifeCycleState() {
		return getGateLifeCycleState();
	  }
	/**
	 * Matches the gate id, requires the gate facility's complex to equal the thread complex gkey,
	 * and requires ACTIVE state; the thread complex is dereferenced, so it must be set.
	 */
	public static Gate findGateById(String inGateId) {
		MetafieldId gateComplexFieldId = MetafieldIdFactory
				.getCompoundMetafieldId(RoadField.GATE_FACILITY,
						ArgoField.FCY_COMPLEX);
		DomainQuery dq = QueryUtils.createDomainQuery("Gate")
				.addDqPredicate(PredicateFactory.eq(RoadField.GATE_ID, inGateId))
				.addDqPredicate(
						PredicateFactory.eq(gateComplexFieldId, ContextHelper
								.getThreadComplex().getCpxGkey()))
				.addDqPredicate(
						PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE,
								LifeCycleStateEnum.ACTIVE));

		return (Gate) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * With inRequired true an unknown id throws GATE__GATE_UNKNOWN carrying the id; with false the
	 * result is null.
	 */
	public static Gate findGateById(String inGateId, boolean inRequired) {
		Gate gate = findGateById(inGateId);
		if (gate == null && inRequired) {
			throw BizFailure.create(RoadPropertyKeys.GATE__GATE_UNKNOWN, null, inGateId);
		}
		return gate;
	}


	/**
	 * No life-cycle or complex filter is applied, so obsolete gates and gates of other complexes
	 * are found too.
	 */
	public static Gate findGateByGkey( Serializable inGateGkey ) {
		DomainQuery dq = QueryUtils.createDomainQuery( "Gate" ).addDqPredicate( PredicateFactory.eq( RoadField.GATE_GKEY, inGateGkey ) );
		return (Gate) HibernateApi.getInstance().getUniqueEntityByDomainQuery( dq );
	}

	/**
	 * Returns null when no gate has that gkey; otherwise returns its configuration, which may
	 * itself be null.
	 */
	public static GateConfiguration  findGateConfigForGateGkey( Serializable inGateGkey ){
		Gate gate = ((Gate)Roastery.getHibernateApi().get(Gate.class, inGateGkey));
		if( gate == null )
			return null;
		return (gate.getGateConfig());
	}

	/**
	 * A found gate has its configuration replaced by inGateConfig and is updated, while its
	 * description stays unchanged; the create path still needs a thread yard.
	 */
	public static Gate findOrCreateGateById(String inGateID, String inGateDesc, GateConfiguration inGateConfig) {
		Gate gate = findGateById(inGateID);
		if (gate == null) {
			gate = create(inGateID, inGateDesc, inGateConfig);
		} else {
			//Update new inGate Config for already created Gate.
			gate.setGateConfig(inGateConfig);
			Roastery.getHibernateApi().update(gate);
		}
		return gate;
	}

	/**
	 * Only the life-cycle filter applies, so active gates of every facility and complex are
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	public static List<Gate> findAllGates() {
		DomainQuery dq = QueryUtils.createDomainQuery("Gate")
				.addDqPredicate(
						PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE,
								LifeCycleStateEnum.ACTIVE));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * inFcy is dereferenced for its gkey and must not be null.
	 */
	@SuppressWarnings("unchecked")
	public static List<Gate> findAllGatesForFacility(Facility inFcy) {
		DomainQuery dq = QueryUtils.createDomainQuery("Gate")
				.addDqPredicate(
						PredicateFactory.eq(RoadField.GATE_FACILITY,inFcy.getFcyGkey()))
				.addDqPredicate(
						PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE,
								LifeCycleStateEnum.ACTIVE));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Sorts in place by truck flow sequence number and breaks ties by gate id, e.g. (1,"B"),
	 * (2,"A"), (1,"A") becomes (1,"A"), (1,"B"), (2,"A").
	 */
	public static void sortByTruckFlowSequence(List<Gate> inGates) {
		Collections.sort(inGates, new Comparator<Gate>() {
			public int compare(Gate inGate1, Gate inGate2) {
				return new CompareToBuilder().append(inGate1.getGateTruckFlowSeqNbr(), inGate2.getGateTruckFlowSeqNbr()).
											  append(inGate1.getGateId(), inGate2.getGateId()).toComparison();
			}
		});
	}

	/**
	 * True when any GateYard's yard key equals inYardGkey; the loop does not stop at a match, so
	 * every entry is reloaded, and an empty set gives false.
	 */
	public boolean isYardServicedByGate(Serializable inYardGkey) {
		boolean serviced = false;
			for (Iterator iterator = getGateYards().iterator(); iterator.hasNext();) {
				GateYard yard = (GateYard) iterator.next();
				//reload the GateYard to work on its current persisted state
				yard = (GateYard) HibernateApi.getInstance().load(GateYard.class, yard.getPrimaryKey());
				if (yard.getGateyardYard().getPrimaryKey().equals(inYardGkey)) {
					serviced = true;
				}
			}



		return serviced;
	}

	/**
	 * A yard only counts when its key equals the position's location gkey and its GateYard also
	 * reports the position's block as serviced.
	 */
	public boolean isYardServicedByGate(LocPosition inPos) {
		boolean serviced = false;
		for (Iterator iterator = getGateYards().iterator(); iterator.hasNext();) {
			GateYard yard = (GateYard) iterator.next();
			//reload the GateYard to work on its current persisted state
			yard = (GateYard) HibernateApi.getInstance().load(GateYard.class, yard.getPrimaryKey());
			if (yard.getGateyardYard().getPrimaryKey().equals(inPos.getPosLocGkey())) {
				if (yard.isBlockServicedByGate(inPos)) {
					serviced = true;
				}
			}
		}
		return serviced;
	}

	/**
	 * Without GateYards the gate serves only the thread facility (null-safe equality); otherwise
	 * any linked yard's facility must equal inFacility.
	 */
	public boolean isFacilityServicedByGate(Facility inFacility) {
		boolean serviced = false;

		if(getGateYards().isEmpty()){
			if(ObjectUtils.nullSafeEquals(inFacility, ContextHelper.getThreadFacility())){
				serviced =  true;
			}
		}else {
			for (Iterator iterator = getGateYards().iterator(); iterator.hasNext();) {
				GateYard yard = (GateYard) iterator.next();
				//reload the GateYard to work on its current persisted state
				yard = (GateYard) HibernateApi.getInstance().load(GateYard.class, yard.getPrimaryKey());
				if (yard.getGateyardYard().getYrdFacility().equals(inFacility)) {
					serviced = true;
				}
			}
		}


		// If no yard matched, the gate's own facility decides through its relay relation, so the
		// gate facility must be non-null here.
		if (!serviced) {
			Facility fcy = getGateFacility();
			serviced = fcy.isFacilityRelayTo(inFacility);
		}

		return serviced;
	}



	public MetafieldId getNaturalKeyField() {
		return RoadField.GATE_ID;
	}

	/**
	 * Each of these table-key accessors returns the gate gkey, so every child table is keyed by
	 * the same gate.
	 */
	public Object getGateLaneTableKey() {
		return getGateGkey();
	}

	public Object getGateExchangeAreaDeprecatedTableKey() {
		return getGateGkey();
	}

	public Object getGateExchangeAreaTableKey() {
		return getGateGkey();
	}

	public Object getGateYardTableKey() {
		return getGateGkey();
	}

	public Object getGateConsoleTableKey() {
		return getGateGkey();
	}

	public Object getGateStageTableKey() {
		return getGateGkey();
	}

	/**
	 * Each non-empty yard, lane or console set chains one more violation onto the superclass
	 * result, so up to three can stack; the sets are assumed non-null.
	 */
	@Override
	public BizViolation validateDeletion(){
		BizViolation bv = super.validateDeletion();
		Set consoles = getGateConsoles();
		Set lanes = getGateLanes();
		Set yrds = getGateYards();

		if(!yrds.isEmpty()){
			bv = BizViolation.create(RoadPropertyKeys.ERRKEY__ATTEMPT_TO_DELETE_GATE_WITH_YARDS, bv, null);
		}
		if(!lanes.isEmpty()){
			bv = BizViolation.create(RoadPropertyKeys.ERRKEY__ATTEMPT_TO_DELETE_GATE_WITH_LANES, bv, null);
		}
		if(!consoles.isEmpty()){
			bv = BizViolation.create(RoadPropertyKeys.ERRKEY__ATTEMPT_TO_DELETE_GATE_WITH_CONSOLES, bv, null);
		}

		return bv;
	}

	/**
	 * Stages of the gate's configuration that are ACTIVE, not APPT, and have a menu id, ordered by
	 * stage order; a gate with no configuration yields an immutable empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<GateConfigStage> getGateMenuIdsForActiveStages() {
		if (getGateConfig() == null)
			return Collections.emptyList();

		DomainQuery dq = QueryUtils.createDomainQuery("GateConfigStage")
				.addDqPredicate(
						PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG,
								getGateConfig().getGateConfigGkey()))
				.addDqPredicate(
						PredicateFactory.eq(RoadField.STAGE_LIFE_CYCLE_STATE,
								LifeCycleStateEnum.ACTIVE))
				.addDqPredicate(
						PredicateFactory.not(PredicateFactory.eq(RoadField.STAGE_TYPE, GateStageTypeEnum.APPT)))
				.addDqPredicate(
								PredicateFactory.not(PredicateFactory.eq(RoadField.STAGE_MENU_ID,null)))
			    .addDqOrdering(Ordering.asc(RoadField.STAGE_ORDER));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}

	/**
	 * Returns the current thread yard; if there is none, the gate's single yard, or else the gate's facility
	 * active yard.
	 *
	 * @return the default yard for this gate
	 * @throws BizViolation : If the gate has more than one yard
	 */
	public Yard getDefaultYard() throws BizViolation {

		// A thread yard wins even when it is not among the gate's own yards.
		Yard yard = ContextHelper.getThreadYard();
		if (yard == null) {
			Set gateYards = getGateYards();
			// Zero yards falls back to the facility's active yard, one yard is returned directly,
			// and two or more is an error.
			if (gateYards == null || gateYards.isEmpty()) {
				yard = getGateFacility().getActiveYard();
			}
			else if (gateYards.size() == 1) {
				yard = ((GateYard) gateYards.iterator().next()).getGateyardYard();
			}
			else {
				throw BizViolation.create(RoadPropertyKeys.GATE__MULTIPLE_YARDS_NOT_SUPPORTED, null, getGateId());
			}
		}
		return yard;
	}

	/**
	 * True only when at least one GateYard exists.
	 */
	public boolean specifiesYards()
	{
		return getGateYards() != null && !getGateYards().isEmpty();
	}

	/**
	 * Only sets the rule set; nothing is saved here.
	 */
	public void updateGateApptRuleSet(AppointmentQuotaRuleSet inAppointmentQuotaRuleSet) {
		setGateApptRuleSet(inAppointmentQuotaRuleSet);
	}

	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		BizViolation bv = super.validateChanges(inChanges);

		// Uniqueness is checked only when the gate id is among the changed fields.
		if (inChanges.hasFieldChange(RoadField.GATE_ID)) {
			bv = validateUniqueness(bv);
		}
		return bv;
	}

	/**
	 * Checks the gate id together with the life-cycle state, and appends a field violation
	 * carrying the id to the incoming chain.
	 */
	private BizViolation validateUniqueness(BizViolation inViolationChain) {

		MetafieldIdList uniqFieldList = new MetafieldIdList();
		uniqFieldList.add(RoadField.GATE_ID);
		uniqFieldList.add(RoadField.GATE_LIFE_CYCLE_STATE);

		if (!isUniqueInClass(uniqFieldList)) {
			BizViolation bv = BizViolation.createFieldViolation(RoadPropertyKeys.GATE__NON_UNIQUE_ID, null, null, new Object[] { getGateId() } );
			inViolationChain = bv.appendToChain(inViolationChain);
		}

		return inViolationChain;
	}

	/**
	 * Gates without an appointment rule set report false.
	 */
	public Boolean supportsTruckVisitAppointments() {
		AppointmentQuotaRuleSet ruleSet = getGateApptRuleSet();
		if(ruleSet != null) {
			return ruleSet.hasTruckVisitAppointmentQuotaRule();
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Nullable
	public static List findAllGatesForFacilityAndGateConfig(Facility inFcy, GateConfiguration inConfig) {
		if (inFcy != null && inConfig != null) {
			DomainQuery dq = QueryUtils.createDomainQuery("Gate")
					.addDqPredicate(
							PredicateFactory.eq(RoadField.GATE_FACILITY,inFcy.getFcyGkey()))
					.addDqPredicate(
							PredicateFactory.eq(RoadField.GATE_CONFIG,inConfig.getGateConfigGkey()))
					.addDqPredicate(
							PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE,
									LifeCycleStateEnum.ACTIVE));

			return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		}
		return new ArrayList<Gate>();
	}


	/**Active non-appointment stages with a menu id that are visible in CAP*/
	@SuppressWarnings("unchecked")
	public List getGateMenuIdsForActiveCapStages() {
		// Unlike getGateMenuIdsForActiveStages, this adds no ordering and returns a new mutable
		// list when there is no configuration.
		if (getGateConfig() == null)
			return new ArrayList<Gate>();

		DomainQuery dq = QueryUtils.createDomainQuery("GateConfigStage")
		.addDqPredicate(
				PredicateFactory.eq(RoadField.STAGE_IS_VISIBLE_IN_CAP,Boolean.TRUE))
		.addDqPredicate(
				PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG,
						getGateConfig().getGateConfigGkey()))
		.addDqPredicate(
				PredicateFactory.eq(RoadField.STAGE_LIFE_CYCLE_STATE,
						LifeCycleStateEnum.ACTIVE))
		.addDqPredicate(
				PredicateFactory.not(PredicateFactory.eq(RoadField.STAGE_TYPE, GateStageTypeEnum.APPT)))
		.addDqPredicate(
				PredicateFactory.not(PredicateFactory.eq(RoadField.STAGE_MENU_ID,null)));

		return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
	}


  /**
   * Internal trucks use the internal-truck configuration when one is set. A null truck or an external truck uses
   * the regular one.
   */
  private GateConfiguration getGateConfiguration(Truck inTruck) {
      return (inTruck != null && inTruck.isInternal() && getGateConfigInternalTruck() != null)
              ? getGateConfigInternalTruck()
              : getGateConfig();
  }


  /**
   * Fallback chain: the configuration's trouble document type, then the "TROUBLE" document type,
   * then the first trouble type found; null if all three come up empty.
   */
  public DocumentType getTroubleDocType(Truck inTruck) {
      DocumentType trblDoctype = getGateConfiguration(inTruck).getGateConfigTroubleDocType();
      if (trblDoctype == null) {
          trblDoctype = DocumentType.findDocumentType("TROUBLE");
      }

      if (trblDoctype == null) {
          List<DocumentType> trblTypes = DocumentType.findTroubleTypes();
          if (!trblTypes.isEmpty()) {
              trblDoctype = trblTypes.get(0);
          }
      }

      return trblDoctype;
  }

    /**
     * Loads by primary key with no life-cycle or complex filter.
     */
    public static Gate hydrate(Serializable inPrimaryKey) {
        return (Gate) HibernateApi.getInstance().load(Gate.class, inPrimaryKey);
    }
}
