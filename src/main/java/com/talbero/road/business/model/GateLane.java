/*
 * Gate lane entity built on GateLaneHbr, plus static finders that query GateLane rows by lane ID,
 * gate and class through DomainQuery and HibernateApi. Most finders add an ACTIVE life-cycle
 * filter, so retired lanes are invisible to them. findLaneByIdAndClassInAnyState, findGateLane and
 * loadLaneByPrimaryKey skip that filter. Instances pick printers per document type from their lane
 * printer links. The validation overrides block duplicate lane IDs within a gate, and block
 * deletion while consoles or printers are still attached. Callers pass REQUIRED or OPTIONAL to
 * choose between a BizFailure and a null result when no lane matches.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Lane;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class GateLane extends GateLaneHbr {

    /**
     * New lanes start empty, open, active and requiring appointments, and take the facility bound
     * to the current thread; create replaces that facility with the gate's own.
     */
    public GateLane() {
        setLaneTruckStatus(LaneTruckStatusEnum.EMPTY);
        setLaneStatus(LaneStatusEnum.OPEN);
        setGatelnNeedsAppointment(Boolean.TRUE);
        setLaneLifeCycleState(LifeCycleStateEnum.ACTIVE);

        setLaneFacility(ContextHelper.getThreadFacility());
    }


    /**
     * Method for setting the lifeCycleState to the lane
     *
     * @param inLifeCycleState - Value to be set to lane's life cycle state
     */
    public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
        setLaneLifeCycleState(inLifeCycleState);
    }

    /**
     * Method for getting the lifeCycleState of the lane
     *
     * @return - returns the lifecycle state enum of the lane
     */
    @Override
    public LifeCycleStateEnum getLifeCycleState() {
        return getLaneLifeCycleState();
    }


    /********************************************************
     * Static methods */    

    public static GateLane findOrCreateLane(String inLaneId, GateLaneClassEnum inLaneClass, Gate inGate) {
    	// Only ACTIVE lanes of exactly this class are matched. So if lane "L1" exists on the gate
    	// but is retired, or is INOUT while IN was asked for, a second lane "L1" is created rather
    	// than the existing one reused.
    	GateLane lane = findLaneByIdAndClass(inLaneId, inLaneClass, inGate);
    	if (lane == null) {
    		lane = create(inLaneId, inLaneClass, inGate);
    	}
    	
    	return lane;
    }
   
    public static GateLane create(String inLaneId, GateLaneClassEnum inLaneClass, Gate inGate) {
    	GateLane gateLane = new GateLane();
    	// Overrides the thread facility set by the constructor so the lane belongs to its gate's
    	// facility.
    	gateLane.setLaneFacility(inGate.getGateFacility());
    	gateLane.setLaneId(inLaneId);
    	// The description starts as a copy of the lane ID.
    	gateLane.setLaneDescription(inLaneId);
    	gateLane.setGatelnClass(inLaneClass);
    	gateLane.setGatelnGate(inGate);
    	
    	// Saved before returning, so the caller does not need to save the new lane itself.
    	HibernateApi.getInstance().save(gateLane);
    	
    	return gateLane;
    }
    
    @Nullable
    public static GateLane loadLaneByPrimaryKey(Serializable inLaneGkey) {
        // Looks up by lane gkey with no life-cycle filter, so retired lanes are returned too; null
        // when nothing matches.
        DomainQuery dq = QueryUtils.createDomainQuery("GateLane").addDqPredicate(PredicateFactory.eq(ArgoField.LANE_GKEY, inLaneGkey));
        return (GateLane) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    @Nullable
    public static GateLane findLaneByIdAndClass(String inLaneId, GateLaneClassEnum inLaneClass, Gate inGate) {
        // Wraps the single class in an array and passes OPTIONAL, so a missing lane gives null
        // rather than an exception.
        return findLaneByIdAndClass(inLaneId, new GateLaneClassEnum[] { inLaneClass }, inGate, OPTIONAL);
    }

    @Nullable
    private static GateLane findLaneByIdAndClass(String inLaneId, GateLaneClassEnum[] inLaneClasses,Gate inGate, boolean inRequired) {
        // The lane class may be any of the given classes, combined with the exact lane ID and the
        // gate's gkey.
        DomainQuery dq = QueryUtils.createDomainQuery("GateLane")
                .addDqPredicate(PredicateFactory.in(RoadField.GATELN_CLASS,inLaneClasses))
                .addDqPredicate(PredicateFactory.eq(ArgoField.LANE_ID, inLaneId))
                .addDqPredicate(PredicateFactory.eq(RoadField.GATELN_GATE, inGate.getGateGkey()));
        dq.addDqPredicate(PredicateFactory.eq(ArgoField.LANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

        GateLane lane = (GateLane) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);

        // When required and nothing matched, the failure reports the first requested class key (or
        // empty text for an empty array), the lane ID and the gate ID; for the ingate lookup it
        // names IN even though INOUT was also searched.
        if (lane == null && inRequired)
            throw BizFailure.create(RoadPropertyKeys.GATE__LANE_UNKNOWN, null, inLaneClasses.length > 0 ? inLaneClasses[0].getKey() : "", inLaneId, inGate.getGateId());

        return lane;
    }

    @Nullable
    public static GateLane findIngateLaneById(String inLaneId, Gate inGate, boolean inRequired) {
        // INOUT lanes serve both directions, so a lane of class INOUT is found both here and by
        // findOutgateLaneById.
        return findLaneByIdAndClass(inLaneId, new GateLaneClassEnum[]{GateLaneClassEnum.IN, GateLaneClassEnum.INOUT}, inGate, inRequired);
    }

    @Nullable
    public static GateLane findOutgateLaneById(String inLaneId, Gate inGate, boolean inRequired) {
        return findLaneByIdAndClass(inLaneId, new GateLaneClassEnum[]{GateLaneClassEnum.OUT, GateLaneClassEnum.INOUT}, inGate, inRequired);
    }

    /**
     * @param inLaneId id of lane to find
     * @param inGate   gate in which lane will be searched
     * @param inRequired true if lane is required (i.e. will throw if not found)
     * @return the found gate lane
    */
    @Nullable
    public static GateLane findLaneByIdAndGate(String inLaneId, Gate inGate, boolean inRequired) {
        // Delegates the query to the two-argument overload, then applies the required check; no
        // class is known here, so the failure message gets empty text in its place.
        GateLane lane = findLaneByIdAndGate(inLaneId, inGate);
        if (lane == null && inRequired)
            throw BizFailure.create(RoadPropertyKeys.GATE__LANE_UNKNOWN, null, "", inLaneId, inGate.getGateId());
        return lane;
    }

    @Nullable
    public static GateLane findLaneByIdAndGate(String inLaneId, Gate inGate ) {
        DomainQuery dq = QueryUtils.createDomainQuery("GateLane")
                .addDqPredicate(PredicateFactory.eq(ArgoField.LANE_ID, inLaneId))
                .addDqPredicate(PredicateFactory.eq(RoadField.GATELN_GATE, inGate.getGateGkey()));
        // Filters to ACTIVE lanes but puts no condition on class, so on a gate where an IN and an
        // OUT lane share an ID, more than one row can match.
        dq.addDqPredicate(PredicateFactory.eq(ArgoField.LANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

        return (GateLane) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }


    /**
     * @param inLaneId    lane id
     * @param inLaneClass lane class
     * @param inGate      gate
     * @return Matching GateLane
     */
    @Nullable
    public static GateLane findLaneByIdAndClassInAnyState(String inLaneId, GateLaneClassEnum inLaneClass, Gate inGate) {
        // Unlike findLaneByIdAndClass, no life-cycle predicate is added, so an inactive lane with
        // this ID and class is still returned.
        DomainQuery dq = QueryUtils.createDomainQuery("GateLane")
                .addDqPredicate(PredicateFactory.eq(RoadField.GATELN_CLASS, inLaneClass))
                .addDqPredicate(PredicateFactory.eq(ArgoField.LANE_ID, inLaneId))
                .addDqPredicate(PredicateFactory.eq(RoadField.GATELN_GATE, inGate.getGateGkey()));
        return (GateLane) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    @Nullable
    public Printer pickPrinter(DocumentType inDocType) {
        Printer printer = null;
        Set gateLanePrinters = null;

        // The mapped lanePrinters collection is preferred; the GateLanePrinter lookup is used only
        // when that collection is null or empty.
        if (this.getLanePrinters() != null && !this.getLanePrinters().isEmpty())
            gateLanePrinters = this.getLanePrinters();

        else {
            /**
             * Fall back to looking the lane printers up in the database.
             */
            List<GateLanePrinter> gateLanePrinterList = this.getGateLanePrinters();
            if (gateLanePrinterList != null && !gateLanePrinterList.isEmpty())
                gateLanePrinters = new HashSet<GateLanePrinter>(gateLanePrinterList);
        }

        if (gateLanePrinters != null && !gateLanePrinters.isEmpty()) {
            for (Iterator iter = gateLanePrinters.iterator(); iter.hasNext(); ) {
                GateLanePrinter lanePrinter = (GateLanePrinter) iter.next();
                // inDocType must not be null, since equals is called on it; the first link whose
                // document type equals it wins, and links without a type never match here.
                if (inDocType.equals(lanePrinter.getLaneprtrDocType())) {
                    printer = lanePrinter.getLaneprtrPrinter();
                    break;
                }
            }
        }

        // Null when no link matches the document type; pickDefaultPrinter covers links that have
        // no type.
        return printer;
    }

    @Nullable
    public Printer pickDefaultPrinter() {
        Printer printer = null;
        Set gateLanePrinters = null;
        if (this.getLanePrinters() != null && !this.getLanePrinters().isEmpty())
            gateLanePrinters = this.getLanePrinters();

        else {
            /**
             * Fall back to looking the lane printers up in the database.
             */
            List<GateLanePrinter> gateLanePrinterList = this.getGateLanePrinters();
            if (gateLanePrinterList != null && !gateLanePrinterList.isEmpty())
                gateLanePrinters = new HashSet<GateLanePrinter>(gateLanePrinterList);
        }

        if (gateLanePrinters!=null && !gateLanePrinters.isEmpty()) {
            for (Iterator iter = gateLanePrinters.iterator(); iter.hasNext(); ) {
                GateLanePrinter lanePrinter = (GateLanePrinter) iter.next();
                // Links with no document type act as the default; there is no break, so if several
                // exist, the printer from the last one in the set's iteration is kept.
                if (lanePrinter.getLaneprtrDocType() == null) {
                    printer = lanePrinter.getLaneprtrPrinter();
                }
            }
        }
        return printer;
    }

    public Object getGateLanePrinterTableKey() {
    	// The lane gkey serves as the key of the lane printer table.
    	return getLaneGkey();
    }

    @Override
    public BizViolation validateDeletion() {
        BizViolation bv = super.validateDeletion();

        // Both collections are dereferenced through isEmpty below, so they must be non-null here.
        Set laneprinters = this.getLanePrinters();
        Set consoles = this.getConsoles();

        // Any attached console or lane printer yields the gate-lane-with-children violation.
        if (!consoles.isEmpty() || !laneprinters.isEmpty()) {
            bv = BizViolation.createFieldViolation(RoadPropertyKeys.ERRKEY__TRYING_TO_DELETE_GATE_LANE_WITH_CHILDREN, null, null);
        }
        return bv;
    }

    @Nullable
    public static  GateLane findGateLane(String inLaneId,Long inGateGkey){
        // Takes the gate gkey directly and adds neither a class nor a life-cycle predicate, so
        // retired lanes and lanes of any class match.
        DomainQuery dq = QueryUtils.createDomainQuery("GateLane").
                addDqPredicate(PredicateFactory.eq(ArgoField.LANE_ID, inLaneId)).
                addDqPredicate(PredicateFactory.eq(RoadField.GATELN_GATE, inGateGkey));

        return (GateLane) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    @Override
    public TruckVisitDetails getGatelnTruckVisit(){
        // Resolved from the lane's carrier visit on each call; getLaneVisitDetails below does the
        // same lookup.
        return TruckVisitDetails.resolveFromCv(this.getLaneCarrierVisit());
    }

    @Override
    public TruckVisitDetails getLaneVisitDetails(){
        return TruckVisitDetails.resolveFromCv(this.getLaneCarrierVisit());
    }

    @Override
    public String getLaneClass() {
        // Exposes the class as its enum key string, which resolveFromLane maps back with
        // GateLaneClassEnum.getEnum; the class must be set or this throws.
        return getGatelnClass().getKey();
    }

    public Set<Console> getConsoles() {
        return super.getLaneConsoles();
    }

    public List<GateLanePrinter> getGateLanePrinters() {
        // Unlike getLanePrinters, these links come from GateLanePrinter's lookup for this lane,
        // not from the mapped collection.
        return GateLanePrinter.getGateLanePrinters(this);
    }

    /**
     * Checks uniqueness of a lane within a gate
     *
     * @param inViolationChain Previous BizViolation
     * @return New BizViolation if object is not Unique Or inChain is Returned
     */
    protected BizViolation validateUniqueness(BizViolation inViolationChain) {
        // Uniqueness is checked on the pair of gate and primary key field, so the same ID may
        // repeat on different gates.
        MetafieldIdList uniqFieldList = new MetafieldIdList();
        uniqFieldList.add(RoadField.GATELN_GATE);
        uniqFieldList.add(this.getPrimaryKeyField());
        if (!this.isUniqueInClass(uniqFieldList)) {
            BizViolation bv = BizViolation.createFieldViolation(ArgoPropertyKeys.LANE_NON_UNIQUE_ID, null, null,
                    new Object[]{this.getLaneId()});
            // The new violation is linked onto the incoming chain so earlier violations are kept.
            inViolationChain = bv.appendToChain(inViolationChain);
        }
        return inViolationChain;
    }


    /**
     * validate laneId is unique within a gate in the current class.
     */
    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        BizViolation bv = super.validateChanges(inChanges);

        // The duplicate query runs only when the lane ID changed; edits to other fields skip it.
        if (inChanges.hasFieldChange(ArgoField.LANE_ID)) {
            DomainQuery dq = QueryUtils.createDomainQuery("GateLane")
                    .addDqPredicate(PredicateFactory.eq(ArgoField.LANE_ID, getLaneId()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATELN_CLASS, getGatelnClass()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.GATELN_GATE, getGatelnGate().getGateGkey()));
            // A saved lane must exclude its own row by gkey, or it would always find itself; an
            // unsaved lane has no gkey and no row to exclude.
            if(getLaneGkey() !=null){
                dq.addDqPredicate(PredicateFactory.ne(ArgoField.LANE_GKEY, getLaneGkey()));
            }

            // With no life-cycle filter, a retired lane with the same ID, class and gate also
            // counts; renaming to "L2" when an inactive IN lane "L2" exists on that gate fails
            // with a duplicate natural key naming the gate and lane ID.
            if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
                bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__DUPLICATE_NATURAL_KEY, bv, null, getGatelnGate().getGateId(), getLaneId());
            }
        }
        return bv;
    }

    public static GateLane resolveFromLane(Lane inLane) {
        GateLane gateln = null;
        // A lane whose class key is not a GateLaneClassEnum value is not treated as a gate lane,
        // and null is returned.
        GateLaneClassEnum laneType = GateLaneClassEnum.getEnum(inLane.getLaneClass());
        if (laneType != null)
            gateln = (GateLane) Roastery.getHibernateApi().downcast(inLane, GateLane.class);

        return gateln;
    }

    /**
     * Values for the inRequired parameter of the finders: REQUIRED throws when no lane is found,
     * OPTIONAL returns null.
     */
    public static final boolean REQUIRED = true;
    public static final boolean OPTIONAL = false;

    public static final String GOS_STATUS_ACTIVE = "ACTIVE";
    public static final String GOS_STATUS_WAIT = "WAIT";
    public static final String GOS_STATUS_FAIL = "GOS_FAIL";
}
