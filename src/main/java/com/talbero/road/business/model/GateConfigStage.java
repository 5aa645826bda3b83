/*
 * Models one stage of a gate configuration and adds behaviour on top of the persisted fields in
 * GateConfigStageHbr. New instances start ACTIVE with fixed flag defaults. Before insert or
 * update, preProcessInsertOrUpdate can normalise the stage id and fill an empty description, and
 * validateChanges adds a rule that at most one stage per gate configuration may be visible in CAP
 * when gates use that configuration. Static helpers find, create, find-or-create and delete stages
 * through domain queries and the Hibernate API, and toXml writes the stage and its allowed stage
 * ids as a JDOM element.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.portal.GateConfigurationConstants;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

public class GateConfigStage extends GateConfigStageHbr implements IObsoleteable, GateConfigurationConstants {
    /**
     * When true, preProcessInsertOrUpdate lowercases the stage id and strips its spaces;
     * createGateConfigStage passes false so its id is stored as given.
     */
    protected boolean _validateStageId;
        /**
         * Matched case-sensitively by isTrouble, so "trouble" does not count.
         */
        public static final String STAGE_ID__TROUBLE = "TROUBLE";
public static final String STAGE_ID__YARD = "yard";
            

    public GateConfigStage() {
        // The no-argument constructor turns stage id normalisation on.
        this(true);
    }
        

    public GateConfigStage(final boolean inValidateStageId) {
        // Every flag set here starts false except auto-populate-in-allowed-stages, which starts
        // true, so none of these flags is null on a new stage.
        setStageLifeCycleState(LifeCycleStateEnum.ACTIVE);
        setStageIsAutoStage(Boolean.FALSE);
        setStageIsTranNotMandatory(Boolean.FALSE);
        setStageCheckIfAllDone(Boolean.FALSE);
        setStagePollNextTruck(Boolean.FALSE);
        setStageAllowAnyStage(Boolean.FALSE);
        setStageExchangeLaneAssignmentBooth(Boolean.FALSE);
        setStageIsVisibleInCap(Boolean.FALSE);
        setStageSupportsCallup(Boolean.FALSE);
        setStageIsExcluded(Boolean.FALSE);
        setStageAutoPopulateInAllowedStages(Boolean.TRUE);

        _validateStageId = inValidateStageId;
    }

    /**
	     * Provide an implementation for IObsoleteable
	    */
    public void setLifeCycleState( LifeCycleStateEnum inLifeCycleState ) {
        setStageLifeCycleState( inLifeCycleState );
    }

    /**
	     * Provide an implementation for IObsoleteable
	     */
    public LifeCycleStateEnum getLifeCycleState() {
        return  getStageLifeCycleState();
    }
    
    /*
    *  @override 
    *  @see com.talbero.road.business.model.GateConfigStageHbr#validateChanges(FieldChanges inFieldChanges)
    */
    public BizViolation validateChanges(final FieldChanges inFieldChanges ) {

        BizViolation bizViolation;
        // The CAP check runs only when the base validation returns null, so at most one of the two
        // results is returned.
        bizViolation = super.validateChanges(inFieldChanges);
        if (bizViolation == null) {
            bizViolation = validateStageIsVisibleInCAP(Boolean.TRUE.equals(getStageIsVisibleInCap()));
        }
        return bizViolation;
    }

    /* (non-Javadoc)
	     * @see com.talbero.framework.persistence.hibernate.CarinaBaseEntity#preProcessInsertOrUpdate(com.talbero.framework.portal.FieldChanges)
	     */
    @Override
        public void preProcessInsertOrUpdate(final FieldChanges inOutMoreChanges) {
        // Captured before the id change is queued, so a blank description is filled with the id as
        // entered, not the lowercased one.
        final String stageId = getStageId( );
        if( _validateStageId && getStageId( ) != null ) {
            final String lcStageId = getStageId().toLowerCase().replace(" ", "");
            // The change is queued into inOutMoreChanges rather than set on the field; for example
            // an id of "Out Gate" is recorded as "outgate".
            inOutMoreChanges.setFieldChange( RoadField.STAGE_ID , getStageId() , lcStageId );
        }
        if( getStageDescription( ) == null || StringUtils.isBlank( getStageDescription( ) ) ) {
            // Also reached when the description is only whitespace; if the id is null this queues
            // a null description.
            inOutMoreChanges.setFieldChange( RoadField.STAGE_DESCRIPTION , stageId );
        }
    }

    private BizViolation validateStageIsVisibleInCAP(boolean inIsVisibleInCap) {
        BizViolation bizViolation = null;
        // Returns null at once when the stage is not being marked visible, so no gates are looked
        // up.
        if(!inIsVisibleInCap){
            return bizViolation;
        }

        GateConfiguration gateConfig = getStageGateConfig();
        // Only gates of the current thread's facility count; when none use this configuration the
        // rule is not applied at all.
        List<Gate> gates = Gate.findAllGatesForFacilityAndGateConfig(ContextHelper.getThreadFacility(), gateConfig);
        if (!gates.isEmpty()) {
            Set<GateConfigStage> gcCapVisibleStages = gateConfig.getStagesMarkedVisibleInCap();
            for(GateConfigStage gcStage : gcCapVisibleStages){
                // A saved stage skips its own entry by comparing gkeys, while an unsaved stage has
                // no gkey, so any visible stage in the set conflicts. For example, if stage
                // "ingate" is already visible, marking "outgate" visible yields a violation naming
                // the configuration id and "ingate".
                if(this.getStageGkey() != null) {
                    if (!(this.getStageGkey().equals(gcStage.getStageGkey()))) {
                        boolean stageVisible = gcStage.getStageIsVisibleInCap();
                        if (stageVisible && this.getStageIsVisibleInCap()) {
                            // Returns on the first conflict, so only one other visible stage is
                            // reported.
                            bizViolation = BizViolation.create(RoadPropertyKeys.ONLY_ONE_STAGE_PER_GATE_CONFIG_CAN_BE_MARKED_VISIBLE_IN_CAP, bizViolation, gateConfig.getGateConfigId(), gcStage.getStageId());
                            return bizViolation;
                        }
                    }
                } else {
                    boolean stageVisible = gcStage.getStageIsVisibleInCap();
                    if (stageVisible && this.getStageIsVisibleInCap()) {
                        bizViolation = BizViolation.create(RoadPropertyKeys.ONLY_ONE_STAGE_PER_GATE_CONFIG_CAN_BE_MARKED_VISIBLE_IN_CAP, bizViolation, gateConfig.getGateConfigId(), gcStage.getStageId());
                        return bizViolation;
                    }
                }
            }
        }
        return bizViolation;
    }

    public boolean isInStage() {
        return GateStageTypeEnum.IN.equals(getStageType());
    }

    public boolean isOutStage() {
        return GateStageTypeEnum.OUT.equals(getStageType());
    }
    
    public boolean isAppointmentStage() {
        // Both appointment stage types count as an appointment stage.
        return GateStageTypeEnum.APPT.equals(getStageType()) ||
            GateStageTypeEnum.APPTTV.equals(getStageType());
    }

    public boolean isPreadviseStageForRail() {
        return GateStageTypeEnum.PREADVRAIL.equals(getStageType());
    }

    public boolean isPreadviseStageForVes() {
        return GateStageTypeEnum.PREADVVES.equals(getStageType());
    }

    public Boolean getStageExchangeLaneAssignmentBooth() {
        // A null stored value is reported as false, so callers can unbox the result without a null
        // check.
        return super.getStageExchangeLaneAssignmentBooth() != null ? super.getStageExchangeLaneAssignmentBooth() : false;
    }

    public Boolean getStageAllowTransactionEdit() {
        // Return False if the stageAllowTransactionEdit is null
        return (super.getStageAllowTransactionEdit() != null) ? super.getStageAllowTransactionEdit() : false;
    }

    public Object getTransactionTypeTableKey() {
        // The stage's own gkey serves as the key for its transaction type table.
        return this.getStageGkey();
    }

    public GateStageTranType getTranTypeById(String inTranTypeId){

        GateStageTranType stageTranType = null;
        if (inTranTypeId == null){
            return null;
        }
        // Only active transaction types are searched, so an inactive type with a matching id
        // yields null.
        Set tranTypes = getActiveTransactionTypes();

        if (tranTypes == null || tranTypes.size() == 0){
            return null;
        }

        for (Iterator ttypeItr = tranTypes.iterator(); ttypeItr.hasNext() ; ){
            GateStageTranType tranType = (GateStageTranType)ttypeItr.next();
            // Matches on the dform id of each type's base form; if more than one matches, the last
            // one iterated wins, and HashSet iteration order is not fixed.
            if (inTranTypeId.equals(tranType.getBasetypeForm().getDformId())){
                stageTranType = tranType;
            }
        }
        return stageTranType;
    }

    public Set getActiveTransactionTypes() {
        // Always returns a new set, empty when the stage has no transactions, so callers need no
        // null check and changing the result does not change the stage's transactions.
        Set transactions = new HashSet();
        if(super.getStageTransactions() != null){
            Iterator itr = super.getStageTransactions().iterator();
            while(itr.hasNext()){
                GateStageTranType tranType = (GateStageTranType)itr.next();
                if(LifeCycleStateEnum.ACTIVE.equals(tranType.getBasetypeLifeCycleState()))
                    transactions.add(tranType);
            }
        }
        return transactions;
    }


    public static List<GateConfigStage> findGateStageMarkedVisibleInCapForFcy() {
        DomainQuery dq = QueryUtils.createDomainQuery( "GateConfigStage" ).addDqPredicate(
            PredicateFactory.eq(RoadField.STAGE_IS_VISIBLE_IN_CAP, Boolean.TRUE));
        // Applies only the visibility predicate, the same one findAllCAPGateConfigStage uses.
        return (List<GateConfigStage>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }


    public static void deleteGateStage( final Serializable[] inStageGkeys) {
         // A null array does nothing.
         if(inStageGkeys!=null){

            // Truck visit configurations are deleted first, inside a transaction run as the system
            // user, before any stage is deleted.
            PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
                cb.invoke(new CarinaPersistenceCallback() {
                    @Override
                    protected void doInTransaction() {
                        for(int i=0; i< inStageGkeys.length;i++) {
                            GateConfigStage stage =(GateConfigStage)HibernateApi.getInstance().get(GateConfigStage.class, inStageGkeys[i]);
                           if (stage != null && stage.getStageTruckVisitConfiguration() != null){
                               //delete the TV configuration for stage
                               HibernateApi.getInstance().delete(stage.getStageTruckVisitConfiguration(), true);
                           }
                        }
                    }

                });

                // This second pass runs outside that callback.
                for(int i=0; i< inStageGkeys.length;i++) {
                    GateConfigStage stage = (GateConfigStage) HibernateApi.getInstance().get(GateConfigStage.class, inStageGkeys[i]);
                    if (stage == null) {
                        // Stops at the first key that finds no stage, so later keys in the array
                        // are not deleted.
                        return;
                    }
                    GateConfiguration config = stage.getStageGateConfig();
                    if (config.getGateConfigStages() != null) {
                        // Removing the stage from its configuration's collection before deleting
                        // it keeps that collection from still holding the deleted stage.
                        config.getGateConfigStages().remove(stage);
                    }
                    HibernateApi.getInstance().delete(stage);
                }

        }
    }
 

    /**
     * Returns the first GateStageTruckVisitType for this stage if one exists
     * @return truck visit type, or null
     */
    @Nullable
    public GateStageTruckVisitType getStageTruckVisitConfiguration(){
        DomainQuery dq = QueryUtils.createDomainQuery("GateStageTruckVisitType")
                .addDqPredicate(PredicateFactory.eq(RoadField.TVTYPE_STAGE, getStageGkey()));

        List<GateStageTruckVisitType> tvtypes = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        // Several matches are possible; only the first in query order is returned, and null when
        // there are none.
        return  tvtypes != null && !tvtypes.isEmpty()?tvtypes.get(0):null;
    }
    
    public static GateConfigStage findOrCreateGateConfigStage( final String inStageId, final GateConfiguration inGateConfig,
                                                               final String inDescription, final GateStageTypeEnum inGateStageType, final Gate inGate ) {
        // try find gateConfigStage based on "id"
        GateConfigStage stage = findGateConfigStage( inStageId, inGateConfig, inGate );
        // The stage type argument is used only when creating; an existing stage keeps its type and
        // only has its description overwritten and updated.
        if( stage == null ) {
            // try create gateConfigStage
            stage = createGateConfigStage( inStageId, inGateConfig, inDescription, inGateStageType );
        } else {
            stage.setStageDescription( inDescription );
            Roastery.getHibernateApi().update( stage );
        }

        return stage;

    }
    
    public static boolean isTrouble(String inStageId){
        return STAGE_ID__TROUBLE.equals(inStageId);
    }
    
    
    public static GateConfigStage createGateConfigStage( final String inStageId, final GateConfiguration inGateConfig, final String inDescription,
                                                          final GateStageTypeEnum inGateStageType ) {
        if( inGateConfig == null ) {
           throw BizFailure.create("Method createGateConfigStage called with null value for inGateConfig paramtere; can not proceed");
        }
        // Passing false keeps the id exactly as given; the menu id mirrors it and the order is
        // fixed at 1.
        GateConfigStage stage = new GateConfigStage(false);
        stage.setStageId( inStageId );
        stage.setStageDescription( inDescription );
        stage.setStageMenuId( inStageId );
        stage.setStageOrder( 1L );
        stage.setStageGateConfig( inGateConfig );
        stage.setStageType( inGateStageType );

        Roastery.getHibernateApi().save( stage );
        return stage;
    }

    @Deprecated
    public static GateConfigStage findGateConfigStage( final String inStageId,final GateConfiguration inGateConfig, final Gate inGate ) {
        // The gate is used only for its id, which appears in the error raised when the
        // configuration is null.
        return findGateConfigStage( inStageId, inGateConfig, inGate != null ? inGate.getGateId() : null);
    }

    public static GateConfigStage findGateConfigStage( final String inStageId,final GateConfiguration inGateConfig, final String inGateId ) {
        if( inGateConfig == null ) {
             // Puts the gate id in the message, or "?" when it is blank or null.
             throw BizFailure.create( RoadPropertyKeys.GATE__GATE_HAS_NO_CONFIG, null , StringUtils.isNotBlank( inGateId ) ? inGateId : "?" );
        }
        DomainQuery dq = QueryUtils.createDomainQuery( "GateConfigStage" ).addDqPredicate(
                PredicateFactory.eq( RoadField.STAGE_ID, inStageId ) ).addDqPredicate(
                PredicateFactory.eq( RoadField.STAGE_GATE_CONFIG , inGateConfig.getGateConfigGkey() ) );
        // Matches on both stage id and configuration gkey, so the same stage id can exist once in
        // each configuration; findOrCreateGateConfigStage treats a null result as not found.
        return ( GateConfigStage ) Roastery.getHibernateApi().getUniqueEntityByDomainQuery( dq );
    }


    public static List<GateConfigStage> findAllCAPGateConfigStage() {

        final DomainQuery query = QueryUtils.createDomainQuery( "GateConfigStage" ).addDqPredicate(
                                  PredicateFactory.eq( RoadField.STAGE_IS_VISIBLE_IN_CAP, Boolean.TRUE  ) );
        return ( List<GateConfigStage> ) Roastery.getHibernateApi().findEntitiesByDomainQuery( query );
    }
    

    public Element toXml() {
        // The stage type must be set, since its key is read here; the element name and the leg
        // attribute both come from the lowercased key, so a key of "IN" would give an element
        // named "inStage" and leg "in".
        String stageTypeId = getStageType().getKey().toLowerCase();
        final Element eStage = new Element(stageTypeId  + "Stage");
        final Namespace ns = eStage.getNamespace();
 
        XmlUtil.setAttribute(eStage, "id", getStageId(), ns);
        XmlUtil.setAttribute(eStage, "leg", getStageType().getKey().toLowerCase(), ns);
        XmlUtil.setOptionalAttribute(eStage, "menuId",  getStageMenuId(), ns);
        XmlUtil.setOptionalAttribute(eStage, "order", getStageOrder(), ns);
        // Nullable flags are wrapped in Boolean.TRUE.equals so a null value is written as false;
        // the other values are passed through unchanged.
        XmlUtil.setAttribute(eStage, "openBarrierOnTrouble", Boolean.TRUE.equals(getStageOpenBarrierOnTrouble()), ns);
        XmlUtil.setAttribute(eStage, "pickupAssignment", getStagePickupAssignment(), ns);
        XmlUtil.setAttribute(eStage, "isTranNotMandatory", getStageIsTranNotMandatory(), ns);
        XmlUtil.setAttribute(eStage, "checkIfAllDone", Boolean.TRUE.equals(getStageCheckIfAllDone()), ns);
        XmlUtil.setAttribute(eStage, "allowStageId", getStageAllowStageId(), ns);
        XmlUtil.setAttribute(eStage, "nextStageIdNoTran", getStageNextStageIdNoTran(), ns);
        XmlUtil.setAttribute(eStage, "autoStage", Boolean.TRUE.equals(getStageIsAutoStage()), ns);
        XmlUtil.setAttribute(eStage, "isTruckVisitRequired", Boolean.TRUE.equals(getStageIsTruckVisitRequired()), ns);
        XmlUtil.setAttribute(eStage, "pollNextTruck", Boolean.TRUE.equals(getStagePollNextTruck()), ns);
        XmlUtil.setAttribute(eStage, "pollTruckInterval", getStagePollTruckInterval(), ns);
    
        XmlUtil.setAttribute(eStage,"extraTime", getStageExtraTimeMins(), ns);
        XmlUtil.setAttribute(eStage,"timeAllowed" ,getStageAllowedTimeMins(), ns);
        XmlUtil.setAttribute(eStage, "allowAnyStage", Boolean.TRUE.equals(getStageAllowAnyStage()), ns);

        XmlUtil.setAttribute(eStage, "exchangeLaneAssignmentBooth", Boolean.TRUE.equals(getStageExchangeLaneAssignmentBooth()), ns);
        XmlUtil.setAttribute(eStage, "allowTransactionEdit", Boolean.TRUE.equals(getStageAllowTransactionEdit()), ns);
        XmlUtil.setAttribute(eStage,"includeAppointmentTab",getStageIncludeAppointmentsTab(),ns);
        XmlUtil.setAttribute(eStage,"appointmentsTabFilterId",getStageAppointmentsTabFilter(),ns);
    
        XmlUtil.setAttribute(eStage,"includeGroupsTab",getStageIncludeGroupsTab(),ns);
        XmlUtil.setAttribute(eStage,"cargoLotsFilterId",getStageCargoLotsFilter(),ns);
        XmlUtil.setAttribute(eStage, "supportsCallup", Boolean.TRUE.equals(getStageSupportsCallup()), ns);
        XmlUtil.setAttribute(eStage, "isExcluded", Boolean.TRUE.equals(getStageIsExcluded()), ns);
        XmlUtil.setAttribute(eStage, "autoPopulateAllowedStages", Boolean.TRUE.equals(getStageAutoPopulateInAllowedStages()), ns);

        // Allowed stages are written by id under a "stagesAllowed" wrapper element.
        final Element eStagesAllowed = new Element("stagesAllowed");
        // The wrapper is added even when there are no allowed stages, so the output always
        // contains a stagesAllowed element, possibly empty.
        eStage.addContent(eStagesAllowed);
        Set<GateConfigStage> stagesAllowed = getStageStagesAllowed();
        if(stagesAllowed != null && !stagesAllowed.isEmpty()) {
            Iterator<GateConfigStage> stageAllowedItr = stagesAllowed.iterator();
            while(stageAllowedItr.hasNext()) {
                Element eStageAllowed = new Element("stageAllowed");
                Namespace stageAllowedNs = eStageAllowed.getNamespace();
                GateConfigStage gateConfigStage = stageAllowedItr.next();
                String gateConfigStageId = gateConfigStage.getStageId();
                // Each allowed stage is written by its stage id only.
                XmlUtil.setAttribute(eStageAllowed, "id", gateConfigStageId, stageAllowedNs);
                eStagesAllowed.addContent(eStageAllowed);
            }
        }
        
        return eStage;
    }
    
}
