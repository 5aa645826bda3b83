package com.talbero.road.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ITruckTransaction;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.security.BizFieldList;
import com.talbero.argo.business.security.ISecurable;
import com.talbero.community.message.Message;
import com.talbero.extension.business.IExtensibleEntity;
import com.talbero.external.road.ETruckTransactionActionInterceptor;
import com.talbero.external.util.ArgoExtensionUtils;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.common.api.ISavedQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Goods;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.EquipmentOrderManager;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.GateTaskHelper;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.appointment.api.AbstractTruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.util.RoadFlexFieldMap;
import com.talbero.services.business.rules.EventType;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Corresponds to a delivery or receipt of a unit and/or chassis by a truck at the gate.
 */
public class TruckTransaction
    extends TruckTransactionHbr
    implements ISecurable, ITruckTransaction, IContainerOnTruck, IUnitBean, IArchiveable, IExtensibleEntity {

    /**
     * The boolean flags start as FALSE instead of null, so new transactions read as not damaged,
     * not sealed and not hazardous.
     */
    public TruckTransaction() {
        setTranCtrIsDamaged(Boolean.FALSE);
        setTranChsIsDamaged(Boolean.FALSE);
        setTranChsIsOwners(Boolean.FALSE);
        setTranCtrIsSealed(Boolean.FALSE);
        setTranIsHazard(Boolean.FALSE);
        setTranIsPlacarded(Boolean.FALSE);
        setTranIsPlacardedOk(Boolean.FALSE);
        setTranIsOog(Boolean.FALSE);
        setTranIsXrayRequired(Boolean.FALSE);
        setTranHasDocuments(Boolean.FALSE);
        setTranCtrPositionIsWheeled(Boolean.FALSE);
        setTranIsBundled(Boolean.FALSE);
    }

    public static TruckTransaction create(TruckVisitDetails inTv, TranSubTypeEnum inSubType) {
    	return create(inTv, inSubType, null);
    }
    
    public static TruckTransaction create(TruckVisitDetails inTv, TranSubTypeEnum inSubType, @Nullable Long inTranNbr) {
        TruckTransaction tran = new TruckTransaction();

        // The owner's-chassis flag comes from configuration rather than the constructor default of
        // FALSE.
        boolean defaultChsIsOwners = RoadConfig.DEFAULT_CHS_IS_OWNERS.isOn(ContextHelper.getThreadUserContext());
        tran.setTranChsIsOwners(defaultChsIsOwners);
        tran.setTranTruckVisit(inTv);
        tran.setTranSubType(inSubType);
        tran.setTranGate(inTv.getTvdtlsGate());
        tran.setTranFacility(ContextHelper.getThreadFacility());
        tran.setTranComplex(ContextHelper.getThreadComplex());
        tran.setTranOperator(ContextHelper.getThreadOperator());
        tran.setTranSeqWithinFacility(inTranNbr);
        if (inTv.getTvdtlsTrkCompany() != null) {
            tran.setTranTruckingCompany(inTv.getTvdtlsTrkCompany());
        }
        
        // This must follow setTranSeqWithinFacility. A given inTranNbr becomes both the sequence
        // and the transaction number; with null, the next facility sequence value is allocated.
        tran.setTranNbr();

        // Add the transaction to the truck visit's transaction set
        Set tranSet = inTv.getTvdtlsTruckTrans();
        if (tranSet == null) {
            tranSet = new HashSet();
            inTv.setTvdtlsTruckTrans(tranSet);
        }
        // The transaction is added to the visit's set before it is saved, so the visit sees it in
        // the same unit of work. A missing set is created on first use.
        tranSet.add(tran);

        HibernateApi.getInstance().save(tran);

        return tran;
    }

    public static TruckTransaction createOrUpdateContainerTransactionFromScan(TruckTransaction inTran, ScanContainer inScanCtr, ScanChassis inScanChassis,Map<Long,String> inAppointmentScanMap) {
        if (inTran == null && (StringUtils.isNotBlank(inScanCtr.getScanctrAccId()) ||
                StringUtils.isNotBlank(inScanCtr.getScanctrTypeId()) ||
                StringUtils.isNotBlank(inScanCtr.getScanctrAccType()) || StringUtils.isNotBlank(inScanCtr.getScanctrId()) ||
                StringUtils.isNotBlank(inScanCtr.getScanctrSealNbr1()) || StringUtils.isNotBlank(inScanCtr.getScanctrSealNbr2()) || StringUtils.isNotBlank(inScanCtr.getScanctrSealNbr3()) || StringUtils.isNotBlank(inScanCtr.getScanctrSealNbr4()) || 
                inScanCtr.getScanctrGrossWeight() != null)) {
            inTran = new TruckTransaction();
            inTran.setTranCtrAccNbr(inScanCtr.getScanctrAccId());
            inTran.setTranCtrAccTypeId(inScanCtr.getScanctrAccType());
            inTran.setTranCtrNbr(inScanCtr.getScanctrId());
            inTran.setTranCtrTypeId(inScanCtr.getScanctrTypeId());
            inTran.setTranSealNbr1(inScanCtr.getScanctrSealNbr1());
            inTran.setTranSealNbr2(inScanCtr.getScanctrSealNbr2());
            inTran.setTranSealNbr3(inScanCtr.getScanctrSealNbr3());
            inTran.setTranSealNbr4(inScanCtr.getScanctrSealNbr4());

            if(inScanCtr.getScanctrScanSet() != null){
                Double truckTareWeight = inScanCtr.getScanctrScanSet().getScanTruckTareWeight();
                String truckTareWeightUnit = inScanCtr.getScanctrScanSet().getScanTruckTareWeightUnit();
                // A weight is converted to the user's unit only when the scan also carries a
                // non-empty unit. Otherwise the raw scanned value is stored as it is.
                if (truckTareWeight != null && truckTareWeightUnit != null && !truckTareWeightUnit.isEmpty()) {
                    truckTareWeight = GateApiXmlUtil.convertToUserUnit(RoadField.TRAN_TRUCK_TARE_WEIGHT,
                            truckTareWeightUnit, truckTareWeight);
                }
                inTran.setTranTruckTareWeight(truckTareWeight);

                Double scaleWeight = inScanCtr.getScanctrScanSet().getScanScaleWeight();
                String scaleWeightUnit = inScanCtr.getScanctrScanSet().getScanScaleWeightUnit();
                if (scaleWeight != null && scaleWeightUnit != null && !scaleWeightUnit.isEmpty()) {
                    scaleWeight = GateApiXmlUtil.convertToUserUnit(RoadField.TRAN_SCALE_WEIGHT,
                            scaleWeightUnit, scaleWeight);
                }
                inTran.setTranScaleWeight(scaleWeight);

                Double truckSafeWeight = inScanCtr.getScanctrScanSet().getScanTruckSafeWeight();
                String truckSafeWeightUnit = inScanCtr.getScanctrScanSet().getScanTruckSafeWeightUnit();
                if (truckSafeWeight != null && truckSafeWeightUnit != null && !truckSafeWeightUnit.isEmpty()) {
                    truckSafeWeight = GateApiXmlUtil.convertToUserUnit(RoadField.TRAN_TRUCK_SAFE_WEIGHT,
                            truckSafeWeightUnit, truckSafeWeight);
                }
                inTran.setTranTruckSafeWeight(truckSafeWeight);
            } 
            
            inTran.setTranTankRails(inScanCtr.getScanctrTankRails()); 
            // The gross weight is taken from the kilogram reading of the scan rather than from the
            // raw gross weight.
            inTran.setTranCtrGrossWeight(inScanCtr.getScanctrGrossWeightKg());
            
            // A scanned container that matches an appointment takes the appointment's sub type;
            // otherwise the sub type is UK until it is resolved later.
            GateAppointment gappt = getGateAppointmentNbrForScannedContainer(inScanCtr.getScanctrId(),inAppointmentScanMap);
            if(gappt != null){
                inTran.setTranSubType(gappt.getTranSubTypeEnum());
            }
            else {
                inTran.setTranSubType(TranSubTypeEnum.UK);    
            }
            
            inTran.setTranStatus(TranStatusEnum.INCOMPLETE);
            
            inTran.setTranFacility(ContextHelper.getThreadFacility());
            inTran.setTranComplex(ContextHelper.getThreadComplex());
            inTran.setTranOperator(ContextHelper.getThreadOperator());
        }
        
        

        // For create transaction or update transaction (if inTran is not null)
        if (inTran != null) {
            // Appointment data is applied first, so the scanned values set below (container
            // number, chassis, OOG, position, seal, damage, placards) win over the appointment's
            // values.
            updateTransactionfromAppointment(inTran,inScanCtr,inAppointmentScanMap);
        	
            if (inScanCtr.getScanctrId() != null) {
                inTran.setTranCtrNbr(inScanCtr.getScanctrId());
            }
            
            // Chassis details are copied only when the container scan names a chassis. The
            // separate chassis scan then supplies the type, accessory and damage for that chassis.
            if (StringUtils.isNotBlank(inScanCtr.getScanctrChsId())) {
                inTran.setTranChsNbr(inScanCtr.getScanctrChsId());
                if (inScanChassis != null) {
                    inTran.setTranChsTypeId(inScanChassis.getScanchsTypeId());
                    // A null owner flag on the scan keeps the current value, which is the
                    // appointment's value or the FALSE default.
                    if (inScanChassis.getScanchsIsChsOwners() != null) {
                        inTran.setTranChsIsOwners(inScanChassis.getScanchsIsChsOwners());
                    }
                    inTran.setTranChsAccNbr(inScanChassis.getScanchsAccId());
                    inTran.setTranChsAccTypeId(inScanChassis.getScanchsAccType());
                    if (inScanChassis.getScanchsDamage() != null) {
                        // The damages are cloned with this transaction as owner and saved before
                        // being linked, so the transaction never shares the scan's damage set.
                        UnitEquipDamages tranChsDmgs = inScanChassis.getScanchsDamage().cloneDamages(inTran);
                        HibernateApi.getInstance().save(tranChsDmgs);
                        inTran.setTranChsDmg(tranChsDmgs);
                    }
                }
            }
           
            // The OOG flag can only be turned on from a scan; a scan without it never clears an
            // existing flag.
            if (inScanCtr.getScanctrIsOog() != null &&
                    inScanCtr.getScanctrIsOog()) {
                inTran.setTranIsOog(inScanCtr.getScanctrIsOog());
            }
            if (inScanCtr.getScanctrOogBack() != null){
                inTran.setTranOogBack(inScanCtr.getScanctrOogBack());
            }
            if (inScanCtr.getScanctrOogFront() != null){
                inTran.setTranOogFront(inScanCtr.getScanctrOogFront());
            }
            if(inScanCtr.getScanctrOogLeft() != null){
                inTran.setTranOogLeft(inScanCtr.getScanctrOogLeft());
            }
            if(inScanCtr.getScanctrOogRight() != null ){
                inTran.setTranOogRight(inScanCtr.getScanctrOogRight());
            }
            if(inScanCtr.getScanctrOogTop() != null ){
                inTran.setTranOogTop(inScanCtr.getScanctrOogTop());
            }
                        
            if(inScanCtr.getScanctrTruckPosition() != null ){
                inTran.setTranCtrTruckPosition(inScanCtr.getScanctrTruckPosition());
            }
            
            if(inScanCtr.getScanctrIsSealed()){
                inTran.setTranCtrIsSealed(inScanCtr.getScanctrIsSealed());
            }
            
            if (inScanCtr.getScanctrDamage() != null){
                UnitEquipDamages tranDmgs = inScanCtr.getScanctrDamage().cloneDamages(inTran);
                HibernateApi.getInstance().save(tranDmgs);
                inTran.setTranCtrDmg(tranDmgs);
            }
            
            // Each call builds a new placard set from the scan and replaces the transaction's
            // previous placards.
            Set tranPlacardSet = new HashSet();
            
            Iterator iter = inScanCtr.getScanctrPlacards().iterator();
            while(iter.hasNext()){
                Placard placard = (Placard)iter.next();
                TransactionPlacard tranPlacard = TransactionPlacard.create(inTran, placard);
                tranPlacardSet.add(tranPlacard);
            }
            
            inTran.setTranPlacards(tranPlacardSet);

 
            HibernateApi.getInstance().save(inTran);
        }

        return inTran;
    }

    public static TruckTransaction createOrUpdateChassisTransactionFromScan(TruckTransaction inTran, ScanChassis inScanChassis) {

        // Without a chassis scan the given transaction is returned unchanged, which may be null.
        if (inScanChassis == null) {
            return inTran;
        }

        String chsNbr = inScanChassis.getScanchsId();
        String chsAccId = inScanChassis.getScanchsAccId();
        String chsAccType = inScanChassis.getScanchsAccType();
        String chsType = inScanChassis.getScanchsTypeId();
        if (inTran == null) {
            inTran = new TruckTransaction();
            inTran.setTranSubType(TranSubTypeEnum.UK);
            inTran.setTranStatus(TranStatusEnum.INCOMPLETE);
            inTran.setTranFacility(ContextHelper.getThreadFacility());
            inTran.setTranComplex(ContextHelper.getThreadComplex());
            inTran.setTranOperator(ContextHelper.getThreadOperator());
        }
        // If any one chassis field is present, all four are overwritten together, so blank scanned
        // fields replace earlier values.
        if (StringUtils.isNotBlank(chsNbr) || StringUtils.isNotBlank(chsAccId) ||
        StringUtils.isNotBlank(chsAccType) || StringUtils.isNotBlank(chsType)){
        inTran.setTranChsNbr(chsNbr);
        inTran.setTranChsTypeId(chsType);
        inTran.setTranChsAccNbr(chsAccId);
        inTran.setTranChsAccTypeId(chsAccType);
        }
        
        if (inScanChassis.getScanchsDamage() != null){
            UnitEquipDamages tranChsDmgs = inScanChassis.getScanchsDamage().cloneDamages(inTran);
            HibernateApi.getInstance().save(tranChsDmgs);
            inTran.setTranChsDmg(tranChsDmgs);
        }
        
        HibernateApi.getInstance().save(inTran);
        return inTran;
    }

    public static TruckTransaction loadByGkey(Serializable inGkey) {
        return (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, inGkey);
    }
    

    /**
     * The damage state of container is an aggregate of the entire DamageSet.
     *
     * @return true if the damaged flag is set or any unrepaired damages exist. false otherwise.
     */
    @Override
    public Boolean getTranCtrIsDamaged(){
        boolean isDamagedFlag = super.getTranCtrIsDamaged() != null ? super.getTranCtrIsDamaged() : false;
        // An empty item set counts as no damage. Otherwise the aggregate severity decides, so a
        // set whose damages are all repaired does not count.
        boolean hasDamages = (getTranCtrDmg() != null && getTranCtrDmg().getDmgsItems() != null && !getTranCtrDmg().getDmgsItems().isEmpty()
                && !EqDamageSeverityEnum.REPAIRED.equals(getTranCtrDmg().calculateDamageSeverity()));
        return isDamagedFlag || hasDamages;
    }

    /**
     * The damage state of chassis may be an aggregate of the entire DamageSet.
     *
     * @return true if the damaged flag is set or any unrepaired damages exist. false otherwise.
     */
    @Override
    public Boolean getTranChsIsDamaged(){
        boolean isDamagedFlag = super.getTranChsIsDamaged() != null ? super.getTranChsIsDamaged() : false;
        boolean hasDamages = (getTranChsDmg() != null && getTranChsDmg().getDmgsItems() != null && !getTranChsDmg().getDmgsItems().isEmpty()
                && !EqDamageSeverityEnum.REPAIRED.equals(getTranChsDmg().calculateDamageSeverity()));
        return isDamagedFlag || hasDamages;
    }
    
    /**
     * The damage state of the container accessory is an aggregate of the entire DamageSet.
     *
     * @return true if any unrepaired damages exist. false otherwise.
     */
    public Boolean getTranCtrAccIsDamaged(){
    
        boolean hasDamages = (getTranCtrAccDamage() != null && getTranCtrAccDamage().getDmgsItems() != null && !getTranCtrAccDamage().getDmgsItems().isEmpty()
                && !EqDamageSeverityEnum.REPAIRED.equals(getTranCtrAccDamage().calculateDamageSeverity()));
        return hasDamages;
    }

    /**
     * The damage state of the chassis accessory is an aggregate of the entire DamageSet.
     *
     * @return true if any unrepaired damages exist. false otherwise.
     */
    public Boolean getTranChsAccIsDamaged(){
    
        boolean hasDamages = (getTranChsAccDamage() != null && getTranChsAccDamage().getDmgsItems() != null && !getTranChsAccDamage().getDmgsItems().isEmpty()
                && !EqDamageSeverityEnum.REPAIRED.equals(getTranChsAccDamage().calculateDamageSeverity()));
        return hasDamages;
    }

    public boolean hasDamage() {
        return getTranCtrIsDamaged() || getTranChsIsDamaged();
    }

    /**
     * The hazard state of container is an aggregate of the entire HazardSet.
     *
     * @return true if the hazard flag is set or any hazards exist. false otherwise.
     */
    @Override
    public Boolean getTranIsHazard(){
        boolean isHazard = super.getTranIsHazard() != null ? super.getTranIsHazard() : false;
        boolean hasHazards = (getTranHaz() != null && getTranHaz().getHzrdItems() != null && !getTranHaz().getHzrdItems().isEmpty());
        return isHazard || hasHazards;
    }

    /**
     * Check for duplicate transactions for the same equipment. A SEVERE message is appended for each duplicate.
     * <p/>
     * Duplicates are matching Equipment and TranSubType (or UK) on currently active gate transactions.
     *
     * @param inUseAssignedEqId If true and for bare chassis transaction, then validate uses Assigned Equipment Number
     *                          and for container uses ctr number assigned.
     */

    public void checkDuplicate(boolean inUseAssignedEqId) {
        // With assigned ids, break-bulk transactions fall into the container branch and are
        // checked by their assigned container number.
        if (inUseAssignedEqId) {
            if (isBareChassis()) {
                checkDuplicate(getTranChsNbrAssigned(), RoadField.TRAN_CHS_NBR_ASSIGNED);
            } else {
                checkDuplicate(getTranCtrNbrAssigned(), RoadField.TRAN_CTR_NBR_ASSIGNED);
            }
        } else {
            if (isBareChassis()) {
                checkDuplicate(getTranChsNbr(), RoadField.TRAN_CHS_NBR);
            } else if (isBreakBulk()) {
                checkDuplicate(getTranUnitId(), RoadField.TRAN_UNIT_ID);
            } else {
                checkDuplicate(getTranCtrNbr(), RoadField.TRAN_CTR_NBR);
            }
        }
    }

    /**
     * A null equipment id skips the check entirely, so no message is added.
     */
    private void checkDuplicate(String inEqId, MetafieldId inEqIdField) {
        if (inEqId != null) {
            // Another transaction is a duplicate when it has the same equipment id, the same sub
            // type or UK, a different gkey, and a status other than CANCEL or CLOSED.
            TranStatusEnum[] notActive = {TranStatusEnum.CANCEL, TranStatusEnum.CLOSED};
            TranSubTypeEnum subType[] = {getTranSubType(), TranSubTypeEnum.UK};

            DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                    .addDqPredicate(PredicateFactory.eq(inEqIdField, inEqId))
                    .addDqPredicate(PredicateFactory.in(RoadField.TRAN_SUB_TYPE, subType))
                    .addDqPredicate(PredicateFactory.not(PredicateFactory.eq(RoadField.TRAN_GKEY, getTranGkey())))
                    .addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));

            // Linked transactions: only active truck visits; unlinked transactions: only incomplete ones
            if (getTranTruckVisit() != null) {
                TruckVisitStatusEnum activeTV[] = {TruckVisitStatusEnum.OK, TruckVisitStatusEnum.TROUBLE};
                dq.addDqPredicate(PredicateFactory.in(RoadCompoundField.TRAN_TVDTLS_STATUS, activeTV));
            } else {
                // A transaction without a truck visit also ignores COMPLETE ones, so only
                // unfinished unlinked transactions count as duplicates.
                dq.addDqPredicate(PredicateFactory.ne(RoadField.TRAN_STATUS, TranStatusEnum.COMPLETE));
            }

            Serializable[] keysByDomainQuery = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            if (keysByDomainQuery.length > 0) {
                for (Serializable tranGkey : keysByDomainQuery) {
                    TruckTransaction tran = hydrate(tranGkey);
                    // A duplicate that has not been numbered yet is reported by its equipment
                    // class and id instead of its transaction number.
                    if (tran.getTranNbr() != null) {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__DUPLICATE_TRANSACTION,
                                null, new String[]{String.valueOf(tran.getTranNbr())});
                    } else {
                        RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                                RoadPropertyKeys.GATE__DUPLICATE_TRANSACTION_EQUIPMENT,
                                null, new String[]{TransactionTypeUtil.getEqClassEnum(tran.getTranSubType()).getKey(), String.valueOf(inEqId)});

                    }
                }
            }
        }
    }

    public void checkDuplicateBreakbulk() {
        if(getTranBlItem() != null) {
            TranStatusEnum[] notActive = {TranStatusEnum.CANCEL, TranStatusEnum.CLOSED, TranStatusEnum.COMPLETE};

            // This requires a truck visit. Duplicates are limited to the same visit, the same bill
            // of lading item and the same sub type, and COMPLETE transactions are excluded as
            // well.
            DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                    .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_BL_ITEM, getTranBlItem().getBlitemGkey()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, getTranSubType()))
                    .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_TRUCK_VISIT, getTranTruckVisit().getPrimaryKey()))
                    .addDqPredicate(PredicateFactory.not(PredicateFactory.eq(RoadField.TRAN_GKEY, getTranGkey())))
                    .addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive)));

            Serializable[] keysByDomainQuery = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            if (keysByDomainQuery.length > 0) {
                for (Serializable tranGkey : keysByDomainQuery) {
                    TruckTransaction tran = hydrate(tranGkey);
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__DUPLICATE_TRANSACTION,
                            null, new String[]{String.valueOf(tran.getTranNbr())});
                }
            }
        }
    }


    /**
     * Given a Transaction SubType and a unit, returns the active transactions.
     *
     * @param inTranSubType - Transaction sub-type enumeration.
     * @param inUnit        - The unit.
     * @return The matching active transactions.
     */
    public static List<TruckTransaction> findTranActiveBySubTypeAndUnitGkey(TranSubTypeEnum inTranSubType, Unit inUnit) {
        List<TruckTransaction> activeTransactions;
        // A null unit gives an empty list rather than a query.
        if (inUnit != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
                    addDqPredicate(PredicateFactory.eq(RoadField.TRAN_SUB_TYPE, inTranSubType)).
                    addDqPredicate(PredicateFactory.eq(RoadField.TRAN_UNIT, inUnit.getUnitGkey())).
                    addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, ACTIVE_STATUSES));


            activeTransactions = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        } else {
            activeTransactions = new ArrayList<TruckTransaction>();
        }

        return activeTransactions;
    }

    /**
     * Finds a transaction that was created from a gate appointment
     *
     * @param inGateApptNbr the gate appointment number to filter on
     * @return the transaction created from the gate appointment
     */
    public static TruckTransaction findTransactionByGateAppointmentNbr(String inGateApptNbr) {

        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
                addDqPredicate(PredicateFactory.eq(RoadField.TRAN_APPOINTMENT_NBR, inGateApptNbr)).
                addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, ACTIVE_COMPLETE_STATUSES));

        // COMPLETE transactions are included, unlike ACTIVE_STATUSES.
        return (TruckTransaction) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * Finds all transactions that are created from a gate appointment
     * @param inGateApptNbr the gate appointment number to filter on
     * @param inTranStates the transaction states to match on - null or empty means no restriction
     * @return the transactions created from the gate appointment
     */
    public static List<TruckTransaction> findTransactionsByAppointmentNbr(String inGateApptNbr, TranStatusEnum[] inTranStates) {
        List<TruckTransaction> transactions = new ArrayList<TruckTransaction>();
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
                addDqPredicate(PredicateFactory.eq(RoadField.TRAN_APPOINTMENT_NBR, inGateApptNbr));
        if (inTranStates != null && inTranStates.length > 0) {
            dq.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, inTranStates));
        }
        transactions.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));    
        return transactions;
    }

    
    /**
     * Finds all transactions that are created from a gate appointment container number.
     * The container number may be used in the transaction as tran ctr nbr or assigned ctr nbr
     * @param inGateApptCtrNbr the gate appointment container number to filter on
     * @param inTranStates the transaction states to match on - null or empty means no restriction
     * @return the transactions created from the gate appointment
     */
    public static List<TruckTransaction> findTransactionsByAppointmentContainerNbr(String inGateApptCtrNbr, TranStatusEnum[] inTranStates) {
        List<TruckTransaction> transactions = new ArrayList<TruckTransaction>();
        // A transaction matches when either its reported or its assigned container number equals
        // the given number.
        Disjunction tranCtrNbrOrAssigned = (Disjunction) PredicateFactory.disjunction()
                .add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, inGateApptCtrNbr))
                .add(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inGateApptCtrNbr));

        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(tranCtrNbrOrAssigned);
        if (inTranStates != null && inTranStates.length > 0) {
            dq.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, inTranStates));
        }
        transactions.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
        return transactions;
    }

    /**
     * Sets the transaction number from the sequence within facility, allocating the next
     * sequence value first if none is set.
     */
    public void setTranNbr() {
        if (getTranSeqWithinFacility() == null) {
            RoadSequenceProvider provider = new RoadSequenceProvider();
            Long nextSeq = provider.getTransactionNextSeqValue();
            setTranSeqWithinFacility(nextSeq);
        }
        setTranNbr(getTranSeqWithinFacility());
    }

    /**
     * Computes the service event type for the transaction.
     *
     * @param inLogicalEntityType - Logical entity type used to determine service order type.
     * @return The service event type.
     */
    public EventEnum computeServiceType(LogicalEntityEnum inLogicalEntityType) {
        return TransactionTypeUtil.computeServiceType(inLogicalEntityType, getTranSubType(), getTranEqo());
    }

    /**
     * Get the unit category. It is either defined on the transaction or derived from the sub type.
     *
     * @return The unit category.
     */
    @Override
    @Nullable
    public UnitCategoryEnum getTranUnitCategory() {
        // A stored category always wins. Otherwise it is derived from the sub type, and sub types
        // not listed give null.
        UnitCategoryEnum category = super.getTranUnitCategory();
        if(category != null){
            return category;
        }
        else if (TranSubTypeEnum.DE.equals(getTranSubType()) ||  TranSubTypeEnum.RE.equals(getTranSubType()) || TranSubTypeEnum.RB.equals(getTranSubType())) {
            category = UnitCategoryEnum.EXPORT;
        } else if (TranSubTypeEnum.DI.equals(getTranSubType()) || TranSubTypeEnum.RI.equals(getTranSubType()) || TranSubTypeEnum.DB.equals(getTranSubType())) {
            category = UnitCategoryEnum.IMPORT;
        } else if (TranSubTypeEnum.RM.equals(getTranSubType()) || TranSubTypeEnum.DM.equals(getTranSubType())) {
            category = UnitCategoryEnum.STORAGE;
        } else if (TranSubTypeEnum.RC.equals(getTranSubType()) || TranSubTypeEnum.DC.equals(getTranSubType())) {
            category = UnitCategoryEnum.STORAGE;
        } else if (TranSubTypeEnum.TC.equals(getTranSubType())) {
            category = UnitCategoryEnum.THROUGH;
        }

        return category;
    }

    /**
     * Get the inbound carrier visit for the truck transaction.
     * @return - the parent truck visit's carrier visit, or the generic truck visit if there is no parent truck visit
     */
    @Override
    public CarrierVisit getTranIbCarrier() {
        TruckVisitDetails tv = getTranTruckVisit();
        // Without a truck visit, the generic truck visit of the transaction's complex is returned.
        return (tv == null) ?  CarrierVisit.getGenericTruckVisit(getTranComplex()) : tv.getCvdCv();
    }

    /**
     * Whether this transaction involves a delivery.
     * <p/>
     * Derived.
     *
     * @return true if the sub type is a delivery, false otherwise.
     */
    @Override
    public boolean isDelivery() {
        return TransactionTypeUtil.isDelivery(getTranSubType());
    }

    /**
     * Whether this transaction involves a through move.
     * <p/>
     * Derived.
     *
     * @return true if the sub type is a through move, false otherwise.
     */
    @Override
    public boolean isThrough() {
        return TransactionTypeUtil.isThrough(getTranSubType());
    }
    
    /**
     * Computes the service event type for the unit.
     *
     * @return The service event type.
     */
    @Override
    public EventEnum computeServiceType() {
        return computeServiceType(LogicalEntityEnum.UNIT);
    }

    /**
     * @return true if the sub type is DM or DC
     */
    public boolean isDispatch() {
        boolean dispatch = false;

        if (TranSubTypeEnum.DM.equals(getTranSubType()) || TranSubTypeEnum.DC.equals(getTranSubType())) {
            dispatch = true;
        }
        return dispatch;
    }

    /**
     * Return whether this transaction is a Container delivery.
     *
     * @return true if it is a container delivery, false otherwise
     */
    @Override
    public boolean isCtrDelivery() {
        return TransactionTypeUtil.isCtrDelivery(getTranSubType());
    }

    /**
     * Return whether this transaction is a bare chassis delivery.
     *
     * @return true if it is a bare chassis delivery, false otherwise
     */
    public boolean isBareChsDelivery() {
        return TransactionTypeUtil.isBareChsDelivery(getTranSubType());
    }

    @Override
    public boolean isBreakbulkDelivery() {
        return TransactionTypeUtil.isBreakbulkDelivery(getTranSubType());
    }

        /**
     * Based on the TranSubType returns the container or chassis depending on the
     * delivery or receival type
     *
     * @return Container or Chassis based on the subTypeEnum property
     */
    @Override
    public Equipment getTranEq() {
        Equipment eq;
        // Only DC and RC resolve to the chassis. Every other sub type, including non-container
        // ones, resolves to the container.
        if (TranSubTypeEnum.DC.equals(getTranSubType()) || TranSubTypeEnum.RC.equals(getTranSubType())) {
            eq = getTranChassis();
        } else {
            eq = getTranContainer();
        }
        return eq;
    }

    /**
     * Whether the transaction is a receival.
     * <p/>
     * Derived.
     *
     * @return true if so, false otherwise.
     */
    @Override
    public boolean isReceival() {
        return TransactionTypeUtil.isReceival(getTranSubType());
    }

    /**
     * Whether this transaction involves a bare chassis.
     * <p/>
     * Derived.
     *
     * @return Whether the transaction involves an unattached chassis.
     */
    @Override
    public boolean isBareChassis() {
        return TransactionTypeUtil.isBareChassis(getTranSubType());
    }

    /**
     * Whether this transaction's sub type is for a container.
     *
     * @return true if so, false otherwise.
     */
    public boolean isContainer() {
        return TransactionTypeUtil.isContainer(getTranSubType());
    }

    /**
     * Whether this transaction involves a breakbulk.
     *
     * @return true if so; false otherwise.
     */
    @Override
    public boolean isBreakBulk() {
        return TransactionTypeUtil.isBreakBulk(getTranSubType());
    }

    /**
     * Returns the equipment order item feature id related to the tran
     *
     * @return The order item's feature
     */
    public String getEqoItemFeatureId() {
        String featureId = null;
        if (getTranEqoItem() != null && getTranEqoItem().getEqoiFtr() != null) {
            featureId = getTranEqoItem().getEqoiFtr().getEqftrId();
        }
        return featureId;
    }

    /**
     * Returns the equipment order item Grade id related to the tran
     *
     * @return The order item's Grade
     */
    public String getEqoItemGradeId() {
        String gradeId = null;
        if (getTranEqoItem() != null && getTranEqoItem().getEqoiEqGrade() != null) {
            gradeId = getTranEqoItem().getEqoiEqGrade().getEqgrdId();
        }
        return gradeId;
    }

    /**
     * Return whether the tran is hazardous.
     *
     * @return true if so, false otherwise.
     */
    @Override
    public boolean isHazardous() {
        return (getTranHaz() != null && !getTranHaz().getHzrdItems().isEmpty());
    }

    /**
     * Return whether the transaction is for a live (rather than dead) reefer.
     *
     * @return Whether it's a live reefer.
     */
    @Override
    public boolean isLiveReefer() {
        boolean reeferFlag = false;
        // Any required temperature, whatever its value, marks a live reefer.
        if (getTranTempRequired() != null) {
            reeferFlag = true;
        }
        return reeferFlag;
    }

    /**
     * @return a boolean indicating whether or not the transaction is still underway (not complete, cancelled or closed)
     */
    public boolean isUnderway() {
        boolean underway = true;
        if (TranStatusEnum.COMPLETE.equals(getTranStatus())) {
            underway = false;
        } else if (TranStatusEnum.CANCEL.equals(getTranStatus())) {
            underway = false;
        } else if (TranStatusEnum.CLOSED.equals(getTranStatus())) {
            underway = false;
        }
        return underway;
    }

    public boolean isDoneAtExchangeLane() {
        boolean done = true;
        ExchangeLane lane = getTranExchangeLane();
        // When a lane is set, a truck visit is required.
        if (lane != null && lane.isCarrierInLane(getTranTruckVisit().getCvdCv())) {
            done = false;
        }

        return done;
    }

    public boolean isComplete() {
        boolean complete = false;
        if (TranStatusEnum.COMPLETE.equals(getTranStatus())) {
            complete = true;
        }
        return complete;
    }

    public boolean isStarted() {
        // A null status also counts as started.
        return !TranStatusEnum.INCOMPLETE.equals(getTranStatus());
    }

    public boolean isActive() {
        // COMPLETE still counts as active here. Only CANCEL and CLOSED do not.
        boolean active = true;
        if (TranStatusEnum.CANCEL.equals(getTranStatus())) {
            active = false;
        } else if (TranStatusEnum.CLOSED.equals(getTranStatus())) {
            active = false;
        }
        return active;
    }

    /**
     * Checks whether the transaction is cancelled.
     *
     * @return true if the transaction has been marked as cancelled otherwise false.
     */
    public boolean isCancel() {
        return TranStatusEnum.CANCEL.equals(getTranStatus());
    }

    /**
     * Checks whether the transaction has trouble.
     *
     * @return true if the transaction has been marked as trouble otherwise false.
     */
    public boolean hasTrouble() {
        boolean hasTrouble = false;
        if (TranStatusEnum.TROUBLE.equals(getTranStatus())) {
            hasTrouble = true;
        }
        return hasTrouble;
    }

    /**
     * Checks whether any of the transaction's stages is in trouble status.
     *
     * @return true if any stage has trouble otherwise false.
     */
    public boolean doesAnyStageHaveTrouble() {
        boolean hasTrouble = false;
        if ((getTranStages() != null) && !getTranStages().isEmpty()) {
            for (Object stageObject : getTranStages()) {
                TruckTransactionStage tranStage = (TruckTransactionStage) stageObject;
                if ((tranStage.getTtstageStatus() != null) && tranStage.getTtstageStatus().equals(TranStageStatusEnum.TROUBLE)) {
                    hasTrouble = true;
                    break;
                }
            }
        }
        return hasTrouble;
    }

    /**
     * Returns true if the transaction has trouble.
     * This is a wrapper around hasTrouble returning a non-primitive value.
     *
     * @return true if the transaction has trouble.
     */
    public Boolean getHasTrouble() {
        return hasTrouble();
    }

    /**
     * Sets transaction to cancelled.
     *
     * @throws BizViolation If the transaction is invalid.
     */
    public void cancelTransaction() throws BizViolation {

        ETruckTransactionActionInterceptor cancelInterceptor =
                (ETruckTransactionActionInterceptor) ArgoExtensionUtils.getExtension(ContextHelper.getThreadUserContext(),
                        "TruckTransactionCancelInterceptor",
                        RoadExtensionTypes.TRANSACTION_ACTION_INTERCEPTOR);

        // Execute the transaction interceptor, if it exists, before anything else in this method.
        if (cancelInterceptor != null) {
            cancelInterceptor.preExecute(this);
        }

        // Re-cancelling an already cancelled transaction still runs the interceptor above, but
        // changes nothing else: no tallies, work instructions, stats or appointment.
        if (!TranStatusEnum.CANCEL.equals(getTranStatus())) {
            EquipmentOrderManager ordersMgr = (EquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
            if (isDelivery()) {
                cancelPickupWorkInstruction();
                // Export deliveries (DE) never decrement an order item tally on cancel, even when
                // an order item is set.
                if (!TranSubTypeEnum.DE.equals(getTranSubType())) {
                    if ((getTranEqoItem() != null) && RoadBizUtil.isBizTaskIncludedForTran(this, INCREMENT_ORDER_ITEM_TALLY_BIZTASK)) {
                        // The tally is decremented once for this transaction and then once more
                        // for each payload unit of a bundled unit. For example, a bundle carrying
                        // 2 payload units lowers the tally by 3.
                        ordersMgr.decrementTally(getTranEqoItem().getEqboiGkey());
                        Unit unit = getTranUnit();
                        if (unit != null && unit.isUnitBundled()) {
                            Collection<Unit> payloadUnits = null;
                            if (unit.getUnitHasPayloadEquipment()) {
                                payloadUnits = unit.getPayloadUnits();
                            }

                            if (payloadUnits != null && !payloadUnits.isEmpty()) {
                                for (Unit payloadUnit : payloadUnits) {
                                    ordersMgr.decrementTally(getTranEqoItem().getEqboiGkey());
                                }
                            }
                        }
                    }
                }
            } else {
                // Throw exception if the unit is in a protected yard location
                checkIfUnitIsInProtectedYardLocation();
                // This is reached only when the protected yard check above did not throw. A unit
                // in a protected position therefore leaves the status, the work instructions and
                // the tally unchanged.
                cancelDropoffWorkInstructions();
                if ((getTranEqoItem() != null) && RoadBizUtil.isBizTaskIncludedForTran(this, ADJUST_TALLY_BIZTASK)) {
                    ordersMgr.decrementTally(getTranEqoItem().getEqboiGkey());
                }
            }
            // The status is captured before it is overwritten with CANCEL. Both the next-stage
            // recomputation and the appointment revival below need the status the transaction had
            // while it was still live.
            TranStatusEnum statusBefore = getTranStatus();
            setTranStatus(TranStatusEnum.CANCEL);
            // The operational position and the order, bill of lading and cargo service order links
            // are cleared only after the tallies above have been adjusted, because the decrement
            // reads the order item key.
            GateTaskHelper.updateOperationalPosIdToNull(this);
            setTranEqoItem(null);
            setTranEqo(null);
            setTranBl(null);
            setTranBlItem(null);
            setTranCargoServiceOrder(null);
            setTranCargoServiceOrderItem(null);
            // Clear the container position on the truck.
            updateCtrPosition(null);
            TruckVisitDetails tvdtls = getTranTruckVisit();
            if (tvdtls != null) {
                // The truck visit status is maintained after this transaction has become CANCEL,
                // so the cancelled transaction is already reflected.
                tvdtls.maintainStatus();
                // If this transaction was OK, or was the last trouble transaction with none in progress, and it
                // determined the truck visit's next stage, recompute that stage from the remaining transactions
                if (((TranStatusEnum.OK.equals(statusBefore)) || (TranStatusEnum.TROUBLE.equals(statusBefore) && (tvdtls.getTransactionsInProgressCount() == 0))) &&
                        (getTranNextStageId() != null && getTranNextStageId().equals(tvdtls.getTvdtlsNextStageId()))) {
                    // The truck visit's next stage is recomputed only when this transaction was
                    // driving it: it was OK, or it was in TROUBLE with no other transaction in
                    // progress, and its next stage equals the visit's next stage. The
                    // recomputation starts from the latest stage reached by the remaining
                    // transactions.
                    CachedGateStage currentStage = tvdtls.getLatestStageFromTransactions();
                    if (currentStage == null) {
                        // No remaining transaction has reached a stage, so this transaction's own
                        // stage is looked up in the configuration of its next gate.
                        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(getNextGate(), tvdtls.isInternal(), true);
                        currentStage = config.getStage(getTranStageId());
                    }
                    String stageId = null;
                    if (currentStage != null) {
                        stageId = tvdtls.getNextStageIdFromTransactions(currentStage);
                    }
                    // If nothing later can be derived, the truck visit falls back to this
                    // transaction's current stage id.
                    stageId = (stageId == null) ? getTranStageId() : stageId;
                    tvdtls.setTvdtlsNextStageId(stageId);
                }
                // The visit is told the transaction is no longer active only after the next-stage
                // decision, because that decision reads the in-progress count.
                tvdtls.transactionDeactivated(this);
                TruckVisitStats tvStats = tvdtls.getStats();
                if (tvStats != null) {
                    // The visit statistics are decremented only when the visit has statistics; a
                    // visit without them is left as it is.
                    tvStats.decrementStatsCount(this);
                }
            }
            
            // Revive the appointment for the transaction
            GateAppointment gappt = getTranAppointment();
            // The appointment is revived only if the stored appointment number parses and still
            // resolves to an appointment (see getTranAppointment).
            if (gappt != null
                    && shouldUpdateApptStatus(gappt, statusBefore)) {
                gappt.reviveUsedAppointment();
            }
            // The truck leaves the exchange lane as the last step, after the status and the
            // appointment are settled.
            clearExchangeLane();
        }
    }

    /**
     * Determines if the gate appointment for the transaction that is
     * being cancelled should be revived.
     * <p/>
     * Returns false when another active transaction for the appointment is in trouble and the
     * given status is also trouble.
     *
     * @param inTranAppointment the transaction appointment
     * @param inCurrentStatus Transaction status to compare
     * @return true if the appointment status should be updated
     */
    private boolean shouldUpdateApptStatus(GateAppointment inTranAppointment, TranStatusEnum inCurrentStatus) {
        TranStatusEnum[] notActive = {TranStatusEnum.CANCEL, TranStatusEnum.CLOSED};
        String apptNbr = String.valueOf(inTranAppointment.getApptNbr());
        DomainQuery tranQuery = QueryUtils.createDomainQuery("TruckTransaction").
                addDqField(RoadField.TRAN_STATUS).
                addDqPredicate(PredicateFactory.not(PredicateFactory.in(RoadField.TRAN_STATUS, notActive))).
                addDqPredicate(PredicateFactory.eq(RoadField.TRAN_APPOINTMENT_NBR, apptNbr));

        QueryResult result = Roastery.getHibernateApi().findValuesByDomainQuery(tranQuery);
        // The appointment is kept used only when it has more than one active (not CANCEL or
        // CLOSED) transaction, one of them is in TROUBLE, and the cancelled one was also in
        // TROUBLE. With one or zero active transactions it is always revived.
        if (result.getTotalResultCount() > 1) {
            TranStatusEnum status = null;
            for (int i = 0; i < result.getTotalResultCount(); i++) {
                status = (TranStatusEnum) result.getValue(i, RoadField.TRAN_STATUS);
                if (TranStatusEnum.TROUBLE.equals(status) && (inCurrentStatus.equals(status))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Takes the truck out of the exchange lane.
     */
    private void clearExchangeLane() {
        ExchangeLane exchangeLane = getTranExchangeLane();
        if (exchangeLane != null) {
            getLaneManager().clearTruckInLane(exchangeLane, getTranTruckVisit());
        }
    }

    /**
     * Sets transaction to close.
     *
     * @throws BizViolation If the transaction is invalid in any way
     */
    public void close() throws BizViolation {
        close(true);
    }
    
    /**
     * Closes the transaction.
     *
     * @param inShowErrors  whether to throw errors; if false, errors are suppressed
     * @throws BizViolation if the validation operation failed or the transaction cannot be closed
     */
    public void close(boolean inShowErrors) throws BizViolation {

        ETruckTransactionActionInterceptor closeInterceptor =
                (ETruckTransactionActionInterceptor) ArgoExtensionUtils.getExtension(ContextHelper.getThreadUserContext(),
                        "TruckTransactionCloseInterceptor",
                        RoadExtensionTypes.TRANSACTION_ACTION_INTERCEPTOR);

        if (closeInterceptor != null) {
            try {
                // Interceptor errors are only rethrown when inShowErrors is set.
                closeInterceptor.preExecute(this);
            } catch (BizViolation bve) {
                // With inShowErrors false, interceptor errors are swallowed and closing continues
                // with the status checks below.
                if (inShowErrors) {
                    throw bve;
                }
            } catch (BizFailure bfe) {
                if (inShowErrors) {
                    throw bfe;
                }
            }
        }

        // An already CLOSED transaction and a COMPLETE or CANCEL one raise different violations.
        // Both are raised only when inShowErrors is set; otherwise the call does nothing.
        if (TranStatusEnum.CLOSED.equals(getTranStatus())) {
            if (inShowErrors) {
                throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_STATUS_ALREADY, null, getTranStatus().getKey());
            }
        } else if (!isUnderway()) {
            if (inShowErrors) {
                throw BizViolation.create(RoadPropertyKeys.GATE__TRANSACTION_CANNOT_CLOSE_STATUS, null, getTranStatus().getKey());
            }
        } else {
            setTranStatus(TranStatusEnum.CLOSED);
            GateTaskHelper.updateOperationalPosIdToNull(this);
            // This requires a truck visit. Deactivation must come before the in-progress count
            // below, so this transaction is no longer counted.
            getTranTruckVisit().transactionDeactivated(this);
            // If no transactions are in progress, then close the truck visit if auto cancel is enabled
            if (RoadConfig.AUTO_CANCEL_TRUCK_VISIT.isOn(ContextHelper.getThreadUserContext())) {
                // The truck visit is closed with the same inShowErrors setting, so suppressed
                // errors stay suppressed for the visit too.
                if (getTranTruckVisit().getTransactionsInProgressCount() == 0) {
                    getTranTruckVisit().close(inShowErrors);
                }
            }
        }
    }


    /**
     * Returns the list of fields & roles to use for lineop/haulier bizu security.
     *
     * @return the list of fields & roles.
     */
    public BizFieldList getBizFieldList() {
        return BIZ_FIELD_LIST;
    }

    public void cancelDropoffWorkInstructions() {
        Unit unit = getTranUnit();
        boolean isTrueNoAction = RoadConfig.UNIT_ACTION_ON_CANCEL.isSetTo("NO_ACTION", ContextHelper.getThreadUserContext());
        if (unit != null) {
            LocPosition pos = unit.findCurrentPosition();

            // The drop-off instruction is cancelled only while the unit sits on this visit's
            // truck, was not created by this transaction, and the cancel action is not NO_ACTION.
            if (pos.isCarrierPosition() && LocTypeEnum.TRUCK.equals(pos.getPosLocType())) {
                Long posLocGkey = pos.getPosLocGkey();
                Long tvCvGkey = getTranTruckVisit().getCvdCv().getCvGkey();
                if (tvCvGkey.equals(posLocGkey) && !(wasUnitCreatedInTransaction()) && !isTrueNoAction) {
                    TransactionAndVisitHolder dao = new TransactionAndVisitHolder(this.getTranTruckVisit(), this);
                    IEcHandler ec = null;
                    try {
                        ec = XpsAdaptor.getEcHandler(this);
                        Message msg = XpsMsgFactory.workInstructionUpdateRequest(getTranGkey(), "cancel");
                        ec.workInstructionUpdate(msg, dao.getGate().getDefaultYard());
                    } catch (BizViolation e) {
                        LOGGER.error("Error from SPARCS while cancelling the DROPOFF tran " + getTranNbr() + " And Ctr Number" + getTranCtrNbr() + " Error Mesage = " + e.getMessage());
                    }
                }
            }
        }
    }

    public void cancelPickupWorkInstruction() {
        // A transaction without a truck visit has no pickup instruction to cancel.
        if (getTranTruckVisit() == null) {
            return;
        }
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(this.getTranTruckVisit(), this);
        IEcHandler ec = null;
        try {
            ec = XpsAdaptor.getEcHandler(this);
            Message msg = XpsMsgFactory.workInstructionUpdateRequest(getTranGkey(), "cancel");
            ec.workInstructionUpdate(msg, dao.getGate().getDefaultYard());
        } catch (BizViolation e) {
            LOGGER.error("Error from SPARCS while cancelling the PICKUP tran " + getTranNbr() + " And Ctr Number" + getTranCtrNbr() + " Error Mesage = " + e.getMessage());
        }
    }

    /**
     * This method checks if the unit is in a protected yard location.
     *
     * @throws BizViolation if the unit is in a protected yard location.
     */
    public void checkIfUnitIsInProtectedYardLocation() throws BizViolation {
        Unit unit = getTranUnit();
        if (unit != null) {
            LocPosition pos = unit.findCurrentPosition();

            // A unit without a current position is never treated as protected.
            if (null != pos && pos.isProtectedYardPositionForInboundTruckMoveCancellation()) {
                throw BizViolation.create(RoadPropertyKeys.GATE__UNIT_IN_PROTECTED_YARD_LOCATION, null, unit.getUnitId(), null);
            }
        }
    }

    /**
     * Updates the existing work instruction for the tran with the tran's updated truck
     * visit information: carrier visit, truck license and battery number.
     */
    public void updateWorkInstruction() {
        TruckVisitDetails tvdtls = getTranTruckVisit();
        if (tvdtls == null) {
            return;
        }
        TransactionAndVisitHolder dao = new TransactionAndVisitHolder(this.getTranTruckVisit(),
                this);
        IEcHandler ec;
        try {
            ec = XpsAdaptor.getEcHandler(this);
            Message msg = XpsMsgFactory.updateWIWithNewTVDetailsRequest(getTranGkey(),
                    "update",
                    tvdtls.getCvdCv().getCvGkey(),
                    tvdtls.getTvdtlsTruckLicenseNbr(),
                    tvdtls.getTvdtlsBatNbr());

            ec.workInstructionUpdate(msg, dao.getGate().getDefaultYard());
        } catch (BizViolation e) {
            LOGGER.error("Error from SPARCS while updating the work instruction for tran " + getTranNbr() + " And Ctr Number" + getTranCtrNbr() + " Error Mesage = " + e.getMessage(), e);
        }
    }

    /**
     * Convenience method.
     * @return ufv the live Ufv related to the Facility on the transaction.
     */
    @Override
    public UnitFacilityVisit getTranUfv() {
        Unit unit = getTranUnit();
        Facility facility = getTranFacility();
        if (unit != null && facility != null) {
            // Only a live facility visit is returned; a completed visit gives null.
            return unit.getUfvForFacilityLiveOnly(facility);
        } else {
            return null;
        }
    }

    /**
     * Overridden toString method for debugging.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return "Truck Transaction #" + getTranNbr() +
                " type=" + getTranSubType() +
                " unit=" + getTranUnit() +
                " gkey=" + getTranGkey();
    }

    public boolean wasUnitCreatedInTransaction() {
        // A unit counts as created by this transaction if its create time falls within the window
        // of either the transaction's created time or its last changed time.
        return wasUnitCreatedInTransaction(getTranUnit(), this.getTranCreated()) || wasUnitCreatedInTransaction(getTranUnit(), this.getTranChanged());
    }

    public boolean wasUnitCreatedInTransaction(Unit inUnit) {
        return wasUnitCreatedInTransaction(inUnit, this.getTranCreated()) || wasUnitCreatedInTransaction(inUnit, getTranChanged());
    }

    /**
     * This returns whether the created time of the unit & gate tran falls within the configured interval.
     * If this is the case, the unit was created when the transaction was processed/submitted.
     *
     * @return true/false
     */
    private boolean wasUnitCreatedInTransaction(Unit inUnit, Date inTranSubmissionTime) {
        boolean wasCreated = false;
        // The config value is in seconds and is stored in milliseconds in a static field shared by
        // every instance, so each call here resets the window for all callers. For example, a
        // setting of 10 gives 10000 ms. A negative setting leaves the previous window in place.
        int unitCreatedInterval = ((int) RoadConfig.DELETE_PREAD_UNIT_AFTER_TRAN_CANCEL_TIME.getValue(ContextHelper.getThreadUserContext()));
        setUnitTranCreatedInterval(unitCreatedInterval * 1000);

        Date unitCreated = (inUnit == null) ? null : inUnit.getUnitCreateTime();

        if (unitCreated != null && inTranSubmissionTime != null) {
            // The absolute difference is used, so the unit may have been created before or after
            // the reference time. For example, with a 10000 ms window, a unit created 4 s after
            // submission counts and one created 12 s before does not.
            long diffMillis = Math.abs(unitCreated.getTime() - inTranSubmissionTime.getTime());
            wasCreated = (diffMillis < UNIT_TRAN_CREATED_INTERVAL_MS);
        }
        return wasCreated;
    }

    /**
     * For IUnitBean
     */
    @Override
    public CarrierVisit getCarrierVisit() {
        CarrierVisit cv = getTranCarrierVisit();
        if (cv == null && getTranEqo() != null) {
            cv = getTranEqo().getEqoVesselVisit();
        }
        return cv;
    }

    /*
     * Maps inventory flex field changes to transaction flex fields and attaches damages
     * before applying the field changes.
     */
    @Override
    public void applyFieldChanges(FieldChanges inFieldChanges) {
        // map inventory flex field changes to the transaction flex fields
        for (int i = 0; i < RoadFlexFieldMap.INVENTORY_FLEX_FIELD_IDS.length; i++) {
            // The inventory and transaction flex-field id arrays are parallel. Entry i of one maps
            // to entry i of the other, so both must keep the same order and length.
            FieldChange change = inFieldChanges.getFieldChange(RoadFlexFieldMap.INVENTORY_FLEX_FIELD_IDS[i]);
            if (change != null) {
                inFieldChanges.removeFieldChange(RoadFlexFieldMap.INVENTORY_FLEX_FIELD_IDS[i]);    // remove inventory key
                inFieldChanges.setFieldChange(RoadFlexFieldMap.TRANSACTION_FLEX_FIELD_IDS[i], change.getNewValue());
            }
        }
        if (inFieldChanges.hasFieldChange(RoadField.TRAN_CTR_DMG)) {
            Object ctrDmg = inFieldChanges.getFieldChange(RoadField.TRAN_CTR_DMG).getNewValue();
            if (ctrDmg != null) {
                // Save the tran first if it has no gkey yet.
                if (getTranGkey() == null) {
                    HibernateApi.getInstance().save(this);
                }
                ((UnitEquipDamages) ctrDmg).attachDamagesToEntity(this, RoadField.TRAN_GKEY);
            }
        }
        if (inFieldChanges.hasFieldChange(RoadField.TRAN_CHS_DMG)) {
            Object chsDmg = inFieldChanges.getFieldChange(RoadField.TRAN_CHS_DMG).getNewValue();
            if (chsDmg != null) {
                // Save the tran first if it has no gkey yet.
                if (getTranGkey() == null) {
                    HibernateApi.getInstance().save(this);
                }
                ((UnitEquipDamages) chsDmg).attachDamagesToEntity(this, RoadField.TRAN_GKEY);
            }
        }
        // Synthetic fields are removed only after the flex mapping and the damage attachment, and
        // before the base class applies what remains.
        RoadBizUtil.removeSyntheticFields(inFieldChanges);
        super.applyFieldChanges(inFieldChanges);
    }

    /**
     * Return the EquipBasicLength value of this Transaction's EquipType.
     *
     * @param inDefaultLength EquipBasicLength default value if not set in EquipType
     * @return EquipBasicLength value of this Transaction's EquipType.
     * @deprecated Use {@link #getEqLength(EquipBasicLengthEnum)} instead.
     */
    @Deprecated
    public EquipBasicLengthEnum getTranEqLength(EquipBasicLengthEnum inDefaultLength) {
        EquipType eqType = getTranEquipType();
        EquipBasicLengthEnum eqLength = (eqType != null) ? eqType.getEqtypBasicLength() : null;
        return (eqLength != null) ? eqLength : inDefaultLength;
    }

    /**
     * Return the EquipBasicLength value of this Transaction's EquipType.
     *
     * @param inDefaultLength EquipBasicLength default value if not set in EquipType
     * @return EquipBasicLength value of this Transaction's EquipType.
     */
    @Override
    public EquipBasicLengthEnum getEqLength(EquipBasicLengthEnum inDefaultLength) {
        return getTranEqLength(inDefaultLength);
    }

    @Nullable
    public EquipType getTranEquipType() {
        // Containers prefer the recorded type id over the type of the container entity. Bare
        // chassis prefer the chassis entity over the type id. Any other sub type returns null.
        EquipType eqType = null;
        if (isContainer()) {
            if (getTranCtrTypeId() != null) {
                eqType = EquipType.findEquipType(getTranCtrTypeId());
            } else if (getTranContainer() != null) {
                eqType = getTranContainer().getEqEquipType();
            }
        } else if (isBareChassis()) {
            if (getTranChassis() != null) {
                eqType = getTranChassis().getEqEquipType();
            } else if (getTranChsTypeId() != null) {
                eqType = EquipType.findEquipType(getTranChsTypeId());
            }
        }
        return eqType;
    }

    /**
     * This method returns the Trucker friendly enum for the transaction sub type.
     *
     * @return TruckerFriendlyTranSubTypeEnum for the transaction
     */
    public TruckerFriendlyTranSubTypeEnum getTranTruckerTranSubType() {
        return AbstractTruckerFriendlyTranSubTypeEnum.getTruckerFriendlyTranSubTypeEnum(getTranSubType());
    }

    /**
     * Locate the Truck Transaction based on the transaction gkey passed in.
     *
     * @param inTranGkey long
     * @return TransactionEntity
     */
    public static TruckTransaction findTruckTransactionByGkey(Long inTranGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
                addDqPredicate(PredicateFactory.eq(RoadField.TRAN_GKEY, inTranGkey));
        return (TruckTransaction) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
    }

    /**
     * A convenience method to find the most recently created transaction for a given equipment number (i.e., container).
     *
     * @param inCtrNbr      Container number.
     * @param inTvStatuses  The truck visit status (can be null).
     * @param inTranStatuses The transaction status (can be null).
     * @return Most recently created transaction, for the given equipment number.
     */
    @Nullable
    public static TruckTransaction findLatestTruckTransactionByCtrNbr(String inCtrNbr,
                                                                      TruckVisitStatusEnum[] inTvStatuses,
                                                                      TranStatusEnum[] inTranStatuses) {

        // Get any transactions where the container number matches.
        DomainQuery dqCtrNbr = getFindTransactionsActiveQuery(inTranStatuses)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CTR_NBR, inCtrNbr));

        // Get any transactions without a container number where the assigned container number matches
        DomainQuery dqCtrNbrAssigned = getFindTransactionsActiveQuery(inTranStatuses)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr))
                .addDqPredicate(PredicateFactory.isNull(RoadField.TRAN_CTR_NBR));

        // The assigned-number query only returns transactions with no reported container number,
        // so a transaction whose reported number differs from the assigned one is not picked up.
        List<TruckTransaction> transactions = Roastery.getHibernateApi().findEntitiesByDomainQuery(dqCtrNbr);
        transactions.addAll(Roastery.getHibernateApi().findEntitiesByDomainQuery(dqCtrNbrAssigned));

        // Filter transactions by truck visit status.
        if (inTvStatuses != null) {
            // Transactions of expired truck visits are removed only when truck visit statuses are
            // given.
            filterTransactionsByTruckVisitStatus(transactions, Arrays.<TruckVisitStatusEnum>asList(inTvStatuses));
        }

        TruckTransaction latestTransaction = null;
        for (TruckTransaction tran : transactions) {
            // The newest transaction by created time wins. On equal times the one found first,
            // from the reported-number query, is kept.
            if (latestTransaction == null || tran.getTranCreated().compareTo(latestTransaction.getTranCreated()) > 0) {
                latestTransaction = tran;
            }
        }
        return latestTransaction;
    }

    /**
     * Filters the provided list of transactions by the truck visit status.
     * Also removes transactions for truck visits that have expired.
     *
     * @param inTransactions  List of transactions that will be filtered.
     * @param inTvStatuses    Truck visit statuses to match. Transactions for any other status are removed.
     */
    private static void filterTransactionsByTruckVisitStatus(List<TruckTransaction> inTransactions,
                                                             List<TruckVisitStatusEnum> inTvStatuses) {

        for (Iterator<TruckTransaction> itr = inTransactions.iterator(); itr.hasNext();) {
            TruckTransaction tran = itr.next();
            // Every transaction passed in must have a truck visit.
            if (tran.getTranTruckVisit().hasExpired()) {
                itr.remove();
            } else if (inTvStatuses != null && !inTvStatuses.contains(tran.getTranTruckVisit().getTvdtlsStatus())) {
                itr.remove();
            }
        }
    }

    private static DomainQuery getFindTransactionsActiveQuery(TranStatusEnum[] inTranStatuses) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqOrdering(Ordering.desc(RoadField.TRAN_CREATED));
        if (inTranStatuses != null && inTranStatuses.length > 0) {
            dq.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, inTranStatuses));
        }
        return dq;
    }


    /**
     * Returns the first element of the list.
     *
     * @param inTransactions List of transactions
     * @return The first transaction or null
     */
    @Nullable
    public static TruckTransaction firstOf(List<TruckTransaction> inTransactions) {
        return inTransactions.isEmpty() ? null : inTransactions.get(0);
    }

    @Override
    public void setTranStatus(TranStatusEnum inTranStatus) {
        super.setTranStatus(inTranStatus);

        // Setting the status to OK or COMPLETE clears truck action
        if (TranStatusEnum.OK.equals(inTranStatus) || TranStatusEnum.COMPLETE.equals(inTranStatus)) {
            setTranTruckAction(null);
        }
        if (TranStatusEnum.TROUBLE.equals(inTranStatus)) {
            // The had-trouble flag is only ever set here, never cleared, so it records past
            // trouble after the status moves on.
            setTranHadTrouble(true);
        }
    }

    public boolean wasHandled() {
        return getTranHandled() != null;
    }

    /**
     * Returns Object with EQO nbr and gkey
     *
     * @return Serializable
     */

    public Serializable getTranEqoNbrAndGkey() {
        EquipmentOrder eqo = getTranEqo();
        // Null only when both the order and the order number are missing. A number-only
        // transaction gives a value object with a null gkey.
        if (eqo == null && getTranEqoNbr() == null) {
            return null;
        }
        ValueObject vo = new ValueObject(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.getFieldId());
        if (getTranEqo() != null) {
            vo.setFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, getTranEqo().getPrimaryKey());
        } else {
            vo.setFieldValue(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, null);
        }

        vo.setFieldValue(RoadField.TRAN_EQO_NBR, getTranEqoNbr());
        return vo;
    }

    /**
     * Overridden method that adds an 'external field' called RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.
     * {@inheritDoc}
     */
    @Override
    public Object getField(MetafieldId inMetafieldId) {
        // This is a synthetic field with no stored column, served here before the base lookup.
        if (RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY.equals(inMetafieldId)) {
            return getTranEqoNbrAndGkey();
        }
        return super.getField(inMetafieldId);
    }


    /**
     * Returns TEU from tranEq or eqoItem or 0
     *
     * @return TEU count
     */
    public int getTeu() {
        Long milliTeus = null;

        if (getTranEq() != null) {
            // When equipment is present, its equipment type must be present too; the order item is
            // then never consulted.
            milliTeus = getTranEq().getEqEquipType().getEqtypMilliTeus();
        } else {
            EquipmentOrderItem eqoi = getTranEqoItem();
            if (eqoi != null) {
                EquipType eqType = null;
                if (isContainer()) {
                    eqType = EquipType.findEquipArcheType(
                            eqoi.getEqoiEqHeight(), eqoi.getEqoiEqIsoGroup(), eqoi.getEqoiEqSize(), EquipClassEnum.CONTAINER);
                } else if (isBareChassis()) {
                    eqType = EquipType.findEquipArcheType(
                            eqoi.getEqoiEqHeight(), eqoi.getEqoiEqIsoGroup(), eqoi.getEqoiEqSize(), EquipClassEnum.CHASSIS);
                }
                if (eqType != null) {
                    milliTeus = eqType.getEqtypMilliTeus();
                }
            }
        }
        // Milli-TEUs are truncated to whole TEUs. For example, 2000 gives 2 and 1500 gives 1. With
        // no equipment and no matching order item type, the result is 0.
        return milliTeus != null ? (int) (milliTeus / 1000) : 0;
    }

    public Long getCtrInspectionGkey() {
        return _ctrInspectionGkey;
    }

    public void setCtrInspectionGkey(Long inCtrInspectionGkey) {
        _ctrInspectionGkey = inCtrInspectionGkey;
    }

    public Long getChsInspectionGkey() {
        return _chsInspectionGkey;
    }

    public void setChsInspectionGkey(Long inChsInspectionGkey) {
        _chsInspectionGkey = inChsInspectionGkey;
    }

    /**
     * This returns whether the transaction is really oversize cargo or not.
     * If transaction tran oog fields have a positive value, it returns true, otherwise false.
     *
     * @return true if any oog dimension is positive
     */
    @Override
    public boolean isTranReallyOog() {
        boolean isOog = false;

        // Zero or negative OOG dimensions do not count as oversize.
        if ((getTranOogBack() != null && getTranOogBack() > 0) ||
                (getTranOogFront() != null && getTranOogFront() > 0) ||
                (getTranOogLeft() != null && getTranOogLeft() > 0) ||
                (getTranOogRight() != null && getTranOogRight() > 0) ||
                (getTranOogTop() != null && getTranOogTop() > 0)) {
            isOog = true;
        }


        return isOog;
    }

    /**
     * This returns whether the transaction has a substitute container or not.
     */
    public boolean hasSubstituteContainer() {
        return (getTranCtrNbr() != null && getTranCtrNbrAssigned() != null && !getTranCtrNbr().equals(getTranCtrNbrAssigned()));
    }

    /**
     * This returns the bundled equipment identified by the given equipment id or null if
     * there equipment with that id doesn't exist in the transaction
     *
     * @param inEqNbr    the equipment number to search for
     * @return bundled equipment
     */
    public TruckTransactionBundle getBundledEquipment(String inEqNbr) {
        TruckTransactionBundle bundledEq = null;

        if (getTranBundle() != null) {
            Iterator<TruckTransactionBundle> itr = getTranBundle().iterator();
            while (itr.hasNext() && bundledEq == null) {
                TruckTransactionBundle eq = itr.next();
                // The first bundled item with this number is returned. inEqNbr must not be null.
                if (inEqNbr.equals(eq.getTranbundleNbr())) {
                    bundledEq = eq;
                }
            }
        }
        return bundledEq;
    }

    /**
     * This returns the placard identified by the given text or null if
     * there isn't a placard with that text.
     * @param inPlacardText    the text of the placard to search for
     * @return transaction placard, if found.
     */
    public TransactionPlacard getPlacard(String inPlacardText) {
        TransactionPlacard placard = null;
        if (getTranPlacards() != null) {
            for(TransactionPlacard tranPlacard : (Set<TransactionPlacard>)getTranPlacards()) {
                // There is no early exit, so with duplicate texts the placard iterated last is
                // returned.
                if( tranPlacard.getTranplacardPlacard().getPlacardText().equals(inPlacardText) ) {
                    placard = tranPlacard;
                }
            }
        }
        return placard;
    }

    /**
     * Check if transaction matches the Query Filter
     *
     * @param inFilter Query Filter to check
     * @return True if matches, false otherwise
     */
    public boolean matches(ISavedQuery inFilter) {
        boolean matches = true;
        // filter by query
        if (inFilter != null) {
            ValueHolder predicateVao = inFilter.getQueryPredicateVao();
            matches = new SavedPredicate(predicateVao).getExecutablePredicate().isSatisfiedBy(this);
        }
        return matches;
    }

    /**
     * Returns the equipment number for the transaction based on the sub-type.
     * For container related sub-types, returns reported or requested ctr nbr.
     * For chassis related sub-types, returns reported or requested chs nbr.
     * For anything else get sub/type key from getTranSubType().getKey()
     *
     * @return String
     */
    @Override
    public String getEqNbr() {
        if (TransactionTypeUtil.isContainer(getTranSubType())) {
            return getCtrNbrOrRequested();
        } else if (TransactionTypeUtil.isBareChassis(getTranSubType())) {
            return getChsNbrOrRequested();
        } else {
            return getTranSubType().getKey();
        }
    }

    /**
     * Set the equipment number based on if its a container related sub-type or a chassis related sub-type. For all
     * other sub-types nothing happens.
     */
    public void setEqNbr(String inEqNbr, DataSourceEnum inDs) {
        if (TransactionTypeUtil.isContainer(getTranSubType())) {
            setCtrNbr(inEqNbr, inDs);
        } else if (TransactionTypeUtil.isBareChassis(getTranSubType())) {
            setChsNbr(inEqNbr, inDs);
        }
    }

    /**
     * Set the tran container nbr if the current value is not set, no data source is given,
     * or the current value was auto assigned.
     */
    public void setCtrNbr(String inCtrNbr, DataSourceEnum inDs) {
        if (canSetEqNbr(RoadField.TRAN_CTR_NBR, inDs)) {
            setTranCtrNbr(inCtrNbr);
            setTranCtrNbrDataSource(inDs);
        }
    }

    /**
     * Set the tran chassis nbr if the current value is not set, no data source is given,
     * or the current value was auto assigned.
     */
    public void setChsNbr(String inChsNbr, DataSourceEnum inDs) {
        if (canSetEqNbr(RoadField.TRAN_CHS_NBR, inDs)) {
            setTranChsNbr(inChsNbr);
            setTranChsNbrDataSource(inDs);
        }
    }

    /**
     * Returns true if the field is not set, no data source is given, or the field's data source is AUTO_ASSIGNED.
     */
    private boolean canSetEqNbr(MetafieldId inMfId, DataSourceEnum inDs) {
        boolean canSet = false;
        // An empty field or a call without a data source always overwrites. A value from another
        // source is only replaced when it was AUTO_ASSIGNED.
        if (getFieldValue(inMfId) == null) {
            canSet = true;
        } else if (inDs == null) {
            canSet = true;
        } else if (DataSourceEnum.AUTO_ASSIGNED.equals(getDataSource(inMfId))) {
            canSet = true;
        }
        return canSet;
    }

    /**
     * Retrieve the data source of the field, if set
     *
     * @param inMfId MetafieldId that corresponds to a field with an associated DataSourceEnum
     * @return The data source attached to the field
     */
    private DataSourceEnum getDataSource(MetafieldId inMfId) {
        return (DataSourceEnum) getFieldValue(getDataSourceMfId(inMfId));
    }

    /**
     * Retrieve the data source metafield for the MetafieldId
     *
     * @param inMfId MetafieldId
     * @return the data source metafield. For example, tranCtrNbr->tranCtrNbrDataSource  and
     *         tranChsNbr->tranChsNbrDataSource
     */
    private MetafieldId getDataSourceMfId(MetafieldId inMfId) {
        return MetafieldIdFactory.valueOf(inMfId.getFieldId() + "DataSource");
    }

    /**
     * Returns the logical position of the Equipment (container or chassis)
     *
     * @return position of equipment
     */
    @Nullable
    public LocPosition getEqPosition() {
        if (TransactionTypeUtil.isContainer(getTranSubType())) {
            return getTranCtrPosition();
        } else if (TransactionTypeUtil.isBareChassis(getTranSubType())) {
            return getTranChsPosition();
        } else {
            return null;
        }
    }

    /**
     * Set the container position on the truck
     * @param inPos the position on the truck - can be null to clear the position
     */
    @Override
    public void updateCtrPosition(@Nullable LocPosition inPos) {
        setTranCtrPosition(inPos);
        // Clearing the position also clears the wheeled flag.
        setTranCtrPositionIsWheeled(inPos != null && inPos.isWheeled());
    }

    public boolean isCtrPosWheeled() {
        return Boolean.TRUE.equals(getTranCtrPositionIsWheeled());
    }

    /**
     * Returns equipment (container or chassis) for the transaction sub type
     *
     * @return Container or Chassis
     */
    @Nullable
    public Equipment getEquipment() {
        if (isContainer()) {
            return getTranContainer();
        } else if (isBareChassis()) {
            return getTranChassis();
        } else {
            return null;
        }
    }

    /**
     * For container deliveries with a gate configuration, returns the assigned ctr nbr at the in stage
     * and the ctr nbr (or the provided ctr nbr) at the out stage. Without a gate configuration, returns
     * the ctr nbr, the provided ctr nbr or the assigned ctr nbr, in that order.
     * For other container transactions, returns the ctr nbr.
     *
     * Returns null if the transaction sub type is not container related.
     *
     * @return container number or null
     */
    @Override
    @Nullable
    public String getCtrNbrOrRequested() {
        String ctrNbr = null;
        if (TransactionTypeUtil.isContainer(getTranSubType())) {
            if (isDelivery()) {

                CachedGateConfiguration config = getGateConfiguration();
                if (config != null) {
                    // With a gate configuration, a stage that is neither an in stage nor an out
                    // stage gives null.
                    if (config.isInStage(getTranStageId())) {
                        ctrNbr = getTranCtrNbrAssigned();
                    } else if (config.isOutStage(getTranStageId())) {
                        ctrNbr = StringUtils.isNotEmpty(getTranCtrNbr()) ? getTranCtrNbr() : getTranCtrNbrProvided();
                    }
                } else {
                    // Without a configuration, an empty reported number falls back to the provided
                    // number and then the assigned number.
                    ctrNbr = StringUtils.isNotEmpty(getTranCtrNbr()) ? getTranCtrNbr() : getTranCtrNbrProvided();
                    if (ctrNbr == null) {
                        ctrNbr = getTranCtrNbrAssigned();
                    }
                }
            } else {
                ctrNbr = getTranCtrNbr();
            }
        }
        return ctrNbr;
    }

    /**
     * Fetches CachedGateConfiguration
     *
     * @return CachedGateConfiguration
     */
    @Override
    public CachedGateConfiguration getConfig() {
        Truck truck = null;
        Gate gate = getTranGate();
        boolean internal = false;

        // Here the transaction's own gate is preferred over the visit's gate. getGateConfiguration
        // below prefers the visit's gate instead.
        if (getTranTruckVisit() != null) {
            internal = getTranTruckVisit().isInternal();
            if (gate == null) {
                gate = getTranTruckVisit().getTvdtlsGate();
            }
        }

        return GateConfigFactory.getGateConfiguration(gate, internal, true);
    }

    /**
     * Fetches CachedGateConfiguration
     *
     * @return CachedGateConfiguration
     */
    public CachedGateConfiguration getGateConfiguration() {
        // The visit's gate wins whenever a truck visit exists, even if the transaction names its
        // own gate.
        Gate gate = (getTranTruckVisit() != null) ? getTranTruckVisit().getTvdtlsGate() : getTranGate();
        boolean internal = (getTranTruckVisit() != null) ? getTranTruckVisit().isInternal() : false;
        return GateConfigFactory.getGateConfiguration(gate, internal, true);
    }

    /**
     * This method checks whether a transaction can proceed to the next stage even if there
     * is some trouble along the way.
     *
     * @param inStageId The stage id for which user is checking for trouble
     * @return true if can proceed and false otherwise
     */
    public boolean canProceedToNextStageIfTrouble(String inStageId) {
        CachedGateConfiguration config = getTranTruckVisit().getGateConfiguration();
        // This requires a truck visit with a gate configuration.
        Boolean canTransactionProceedIfTrouble = config.canTransactionProceedToNextStageIfTrouble(getTranSubType().getKey(), inStageId);
        // A configuration with no answer for this sub type and stage means the transaction cannot
        // proceed.
        return canTransactionProceedIfTrouble != null && canTransactionProceedIfTrouble;
    }

    /**
     * This method checks whether a transaction is gate flow generated or not,
     * i.e. whether any of its stages is in CREATED status.
     */
    public boolean isGateFlowGenerated() {
        Boolean gateFlowGenerated = false;
        if (getTranStages() != null) {
            for (Object stageObject : getTranStages()) {
                TruckTransactionStage tranStage = (TruckTransactionStage) stageObject;
                // Every stage must have a non-null status here, unlike doesAnyStageHaveTrouble.
                if (tranStage.getTtstageStatus().equals(TranStageStatusEnum.CREATED)) {
                    gateFlowGenerated = true;
                    break;
                }
            }
        }
        return gateFlowGenerated;
    }

    /**
     * Checks whether the transaction had a trouble at this stage
     *
     * @param inStageId The stage ID
     * @return true if the stage exists and had trouble, otherwise false
     */
    public boolean hasTroubleAtStage(String inStageId) {
        TruckTransactionStage stage = TruckTransactionStage.findStageById(inStageId, this);
        if (stage != null && stage.getTtstageHadTrouble() != null && stage.getTtstageHadTrouble()) {
            return true;
        }
        return false;
    }

    /**
     * For bare chassis deliveries, returns the assigned chs nbr at the in stage and the chs nbr
     * (or the assigned chs nbr) at the out stage. For other bare chassis transactions, returns the chs nbr.
     * <p/>
     * Returns null if the transaction sub type is not chassis related.
     *
     * @return chs nbr depending on the gate and movement direction
     */
    @Nullable
    public String getChsNbrOrRequested() {
        String chsNbr = null;
        if (TransactionTypeUtil.isBareChassis(getTranSubType())) {
            if (isDelivery()) {
                CachedGateConfiguration config = getGateConfiguration();
                // This requires a gate configuration for bare chassis deliveries; unlike the
                // container case there is no fallback.
                if (config.isInStage(getTranStageId())) {
                    chsNbr = getTranChsNbrAssigned();
                } else if (config.isOutStage(getTranStageId())) {
                    // For chassis, the out stage falls back to the assigned number rather than to
                    // a provided number.
                    chsNbr = StringUtils.isNotEmpty(getTranChsNbr()) ? getTranChsNbr() : getTranChsNbrAssigned();
                }
            } else {
                chsNbr = getTranChsNbr();
            }
        }
        return chsNbr;
    }

    /**
     * Uses the move kind and the unit category to find the active transaction for the unit.
     *
     * @param inUfv UnitFacilityVisit of the unit on the truck being interested.
     * @param inWi  WorkInstruction of the unit on the truck being interested.
     * @return the first active TruckTransaction of the matching subtype for the unit in the UFV.
     */
    @Nullable
    public static TruckTransaction getTransactionForUnitByMoveKind(UnitFacilityVisit inUfv, WorkInstruction inWi) {
        TruckTransaction tran = null;
        if (inUfv != null && inWi != null && inWi.getWiMoveKind() != null) {
            Unit unit = inUfv.getUfvUnit();
            if (unit != null) {
                UnitCategoryEnum uCatEnum = unit.getUnitCategory();
                // Find the tranSubType for that move kind and unit category.

                TranSubTypeEnum tranSubType = TruckTransaction.getTranSubTypeForMoveKind(inWi, uCatEnum);
                if (tranSubType != null) {
                    List<TruckTransaction> list = TruckTransaction.findTranActiveBySubTypeAndUnitGkey(tranSubType, unit);
                    if (list.isEmpty()) {
                        LOGGER.debug("WI Interception: No active transaction for " + unit.getUnitId());
                    } else {
                        // This takes the first match from the query, whose ordering is not
                        // specified here.
                        tran = list.get(0);
                    }
                } else {
                    LOGGER.error("WI Interception: No tranSubType for " + inWi.getWiMoveKind() + " " + unit.getUnitCategory());
                }
            }
        }
        return tran;
    }

    /**
     * Locate the tran sub type based on the move kind and unit category.
     *
     * @param inWi           The work instruction with the move kind.
     * @param inUnitCategory The unit's category.
     * @return The tran sub type (and null if not found).
     */
    @Nullable
    public static TranSubTypeEnum getTranSubTypeForMoveKind(WorkInstruction inWi, UnitCategoryEnum inUnitCategory) {

        TranSubTypeEnum tranSubTypeEnum = null;

        // Yard moves that are IFT deliveries map the same way as deliveries; any other move kind
        // gives null.
        if (WiMoveKindEnum.Delivery.equals(inWi.getWiMoveKind())) {
            if (UnitCategoryEnum.IMPORT.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.DI;
            } else if (UnitCategoryEnum.EXPORT.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.DE;
            } else if (UnitCategoryEnum.STORAGE.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.DM;
            } else if (UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
                // Transships map to DE for deliveries and to RI for receivals. Categories not
                // listed give null.
                tranSubTypeEnum = TranSubTypeEnum.DE;  // Transships are processed as exports
            }
        } else if (WiMoveKindEnum.Receival.equals(inWi.getWiMoveKind())) {
            if (UnitCategoryEnum.IMPORT.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.RI;
            } else if (UnitCategoryEnum.EXPORT.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.RE;
            } else if (UnitCategoryEnum.STORAGE.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.RM;
            } else if (UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.RI;  // Transships are processed as imports
            }
        } else if (inWi.isYardMove() && inWi.isIFTDelivery()) {
            // Yard moves that are IFT deliveries are treated as deliveries.
            if (UnitCategoryEnum.IMPORT.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.DI;
            } else if (UnitCategoryEnum.EXPORT.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.DE;
            } else if (UnitCategoryEnum.STORAGE.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.DM;
            } else if (UnitCategoryEnum.TRANSSHIP.equals(inUnitCategory)) {
                tranSubTypeEnum = TranSubTypeEnum.DE;  // Transships are processed as exports
            }
        }
        return tranSubTypeEnum;
    }

    public WiMoveKindEnum getMoveKind() {
        return TransactionTypeUtil.getMoveKind(getTranSubType());
    }

    public static WiMoveKindEnum[] getMoveKindsForTransactions(Collection<TruckTransaction> inTransactions) {
        Set<WiMoveKindEnum> moveKinds = new HashSet<WiMoveKindEnum>();
        for (TruckTransaction tran : inTransactions) {
            WiMoveKindEnum moveKind = tran.getMoveKind();
            if (moveKind != null) {
                moveKinds.add(moveKind);
            }
        }
        // Move kinds are distinct and come in no fixed order; transactions without a move kind are
        // skipped.
        return moveKinds.toArray(new WiMoveKindEnum[moveKinds.size()]);
    }

    /**
     * Return the consignee name for the transaction's unit
     *
     * @return Return the Consignee Name for the transaction
     */
    @Nullable
    public String getTranConsigneeName() {
        Unit unit = getTranUnit();
        if (unit != null && unit.getUnitGoods() != null && unit.getUnitGoods().getGdsConsigneeBzu() != null) {
            return unit.getUnitGoods().getGdsConsigneeBzu().getBzuName();
        } else {
            return null;
        }
    }

    /**
     * Return the shipper name for the transaction's unit
     *
     * @return Return the Shipper Name for the transaction
     */
    @Nullable
    public String getTranShipperName() {
        Unit unit = getTranUnit();
        if (unit != null && unit.getUnitGoods() != null && unit.getUnitGoods().getGdsShipperBzu() != null) {
            return unit.getUnitGoods().getGdsShipperBzu().getBzuName();
        } else {
            return null;
        }
    }

    public boolean hasNextStage(CachedGateStage inStage) {
        List<CachedGateStage> stages = new ArrayList<CachedGateStage>();
        stages.add(inStage);
        return hasNextStageIn(stages);
    }

    public boolean hasNextStageIn(List<CachedGateStage> inStages) {
        boolean hasNextStage = false;
        // Stops at the first stage that either is the next stage or allows it.
        for (Iterator<CachedGateStage> itr = inStages.iterator(); itr.hasNext() && !hasNextStage; ) {
            CachedGateStage stage = itr.next();
            hasNextStage = (stage.getId().equals(this.getTranNextStageId()) || stage.allowsStage(this.getTranNextStageId()));
        }
        return hasNextStage;
    }

    /**
     * check if advised unit type is compatible with transaction subtype
     *
     * @param inSubType transactionsubtype enum
     * @param inUnit    unit
     * @return true if UAR and unit type align.
     */
    public boolean isAdvisedUnitCompatible(TranSubTypeEnum inSubType, Unit inUnit) {
        UnitCategoryEnum category = inUnit.getUnitCategory();
        boolean compatible = false;

        // Only receival sub types can be compatible. RI accepts EXPORT only when the unit's dray
        // status is OFFSITE, and RE also accepts DOMESTIC.
        if (TranSubTypeEnum.RE.equals(inSubType) && (UnitCategoryEnum.EXPORT.equals(category) || UnitCategoryEnum.DOMESTIC.equals(category))) {
            compatible = true;
        } else if (TranSubTypeEnum.RI.equals(inSubType) && UnitCategoryEnum.IMPORT.equals(category)) {
            compatible = true;
        } else if (TranSubTypeEnum.RI.equals(inSubType) && UnitCategoryEnum.TRANSSHIP.equals(category)) {
            compatible = true;
        } else if (TranSubTypeEnum.RI.equals(inSubType) && UnitCategoryEnum.EXPORT.equals(category) && DrayStatusEnum.OFFSITE.equals(inUnit.getUnitDrayStatus())) {
            compatible = true;
        } else if (TranSubTypeEnum.RM.equals(inSubType) && UnitCategoryEnum.STORAGE.equals(category)) {
            compatible = true;
        } else if (TranSubTypeEnum.RC.equals(inSubType) && UnitCategoryEnum.STORAGE.equals(category)) {
            compatible = true;
        }

        return compatible;
    }

    public void setTranOogFront(Number inOogFront) {
        // A fractional value is truncated by longValue; for example, 12.7 is stored as 12.
        setTranOogFront(inOogFront != null ? inOogFront.longValue() : null);
    }

    public void setTranOogBack(Number inOogBack) {
        setTranOogBack(inOogBack != null ? inOogBack.longValue() : null);
    }

    public void setTranOogLeft(Number inOogLeft) {
        setTranOogLeft(inOogLeft != null ? inOogLeft.longValue() : null);
    }

    public void setTranOogRight(Number inOogRight) {
        setTranOogRight(inOogRight != null ? inOogRight.longValue() : null);
    }

    public void setTranOogTop(Number inOogTop) {
        setTranOogTop(inOogTop != null ? inOogTop.longValue() : null);
    }


    @Override
    public ValueHolder[] getTranHazardsHazItemsVao() {
        return getTranHaz() == null ? null : getTranHaz().getHazardsHazItemsVao();
    }


    /**
     * Returns the container type for the tran ctr type id.
     *
     * @return EquipType
     */
    @Override
    @Nullable
    public EquipType getCtrType() {
        EquipType eqType = null;
        // A recorded type id wins over the container entity's own type.
        if (getTranCtrTypeId() != null) {
            eqType = EquipType.findEquipType(getTranCtrTypeId());
        } else if (getTranContainer() != null) {
            eqType = getTranContainer().getEqEquipType();
        }
        return eqType;
    }

    /**
     * Returns the chassis type for the tran chs type id.
     *
     * @return EquipType
     */
    @Nullable
    public EquipType getChsType() {
        EquipType eqType = null;
        // Unlike getTranEquipType, this prefers the chassis type id over the chassis entity's
        // type.
        if (getTranChsTypeId() != null) {
            eqType = EquipType.findEquipType(getTranChsTypeId());
        } else if (getTranChassis() != null) {
            eqType = getTranChassis().getEqEquipType();
        }
        return eqType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getPositionOnTruck() {
        return getTranCtrTruckPosition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPositionOnTruck(Integer inPos) {
        setTranCtrTruckPosition(inPos);
    }


    /**
     * Returns a new set of Truck Transactions that has all transactions from inTransactions set except those which
     * match inTran, compared by appointment nbr if any transaction has no gkey but an appointment nbr, otherwise by gkey.
     *
     * @param inTran          TruckTransaction
     * @param inTransactions  Set<TruckTransaction>
     */
    public static Set<TruckTransaction> exclude(TruckTransaction inTran, Set<TruckTransaction> inTransactions) {
        // check whether to compare by gkey or apptNbr
        Boolean excludeByApptNbr = false;
        // A single unsaved transaction carrying an appointment number switches the whole
        // comparison to appointment numbers. Every transaction in the set must then have one.
        for (TruckTransaction tran : inTransactions) {
            if (tran.getTranGkey() == null && tran.getTranAppointmentNbr() != null) {
                excludeByApptNbr = true;
            }
        }

        if (excludeByApptNbr) {
            return excludeByApptNbr(inTran, inTransactions);
        } else {
            return excludeByTranGkey(inTran, inTransactions);
        }
    }

    /**
     * Returns a new set of Truck Transactions that has all transactions from inTransactions set except those which
     * matches the inTranGkey
     *
     * @param inTran          TruckTransaction
     * @param inTransactions  Set<TruckTransaction>
     */
    private static Set<TruckTransaction> excludeByTranGkey(TruckTransaction inTran, Set<TruckTransaction> inTransactions) {
        Set<TruckTransaction> remainingTransactions = new LinkedHashSet<TruckTransaction>();
        Long excludeTranGkey = (inTran != null) ? inTran.getTranGkey() : null;
        for (TruckTransaction tran : inTransactions) {
            // Every transaction in the set must have a gkey. A null inTran excludes nothing.
            // Iteration order is kept.
            if (!tran.getTranGkey().equals(excludeTranGkey)) {
                remainingTransactions.add(tran);
            }
        }
        return remainingTransactions;
    }

    /**
     * Returns a new set of Truck Transactions that has all transactions from inTransactions set except those which
     * matches the inTranAppointmentNbr
     *
     * @param inTran          TruckTransaction
     * @param inTransactions  Set<TruckTransaction>
     */
    private static Set<TruckTransaction> excludeByApptNbr(TruckTransaction inTran, Set<TruckTransaction> inTransactions) {
        Set<TruckTransaction> remainingTransactions = new LinkedHashSet<TruckTransaction>();
        String excludeApptNbr = (inTran != null) ? inTran.getTranAppointmentNbr() : null;
        for (TruckTransaction tran : inTransactions) {
            if (!tran.getTranAppointmentNbr().equals(excludeApptNbr)) {
                remainingTransactions.add(tran);
            }
        }
        return remainingTransactions;
    }


    public void determineNextStage() {
        // Build gate config for the next gate of the transaction.

        CachedGateConfiguration gateConfig = GateConfigFactory.getGateConfiguration(getNextGate(), getTranTruckVisit().isInternal(), true);

        // On the visit's own gate, the next stage comes from the recorded stages if possible,
        // otherwise from the configuration. On another gate, the transaction restarts at that
        // gate's first stage for its sub type, or gets null if there is none.
        if (getTranTruckVisit().getTvdtlsGate().equals(getNextGate())) {
            if (getNextStageFromTranStages() != null) {
                this.setTranNextStageId(getNextStageFromTranStages());
            } else {
                this.setTranNextStageId(gateConfig.getNextStageId(getTranSubType().getKey(), getTranStageId()));
            }
        } else {
            CachedGateStageTranTypeConfiguration stageTtConfig = gateConfig.getFirstStageForSubType(getTranSubType());
            // A gate without a stage for this sub type leaves the next stage null.
            this.setTranNextStageId((stageTtConfig != null) ? stageTtConfig.getId() : null);
        }

    }

    /**
     * Returns the next stage id from the transaction's stages: the first stage, in stage order, that is
     * in CREATED status, is not the current stage and is not an exchange lane booth or allow transaction edit stage.
     *
     * @return nextStageId if it has one
     */
    @Nullable
    private String getNextStageFromTranStages() {

        String nextStageId = null;
        GateConfiguration config = null;
        Boolean isExchangeLaneBooth = false;
        Boolean isAllowTransactionEdit = false;

        if (getTranTruckVisit() != null && getTranTruckVisit().getTvdtlsGate() != null) {
            config = getTranTruckVisit().getTvdtlsGate().getGateConfig();
        }

        //When all the stages are created, we will check for any booth/ allow Transaction edit stages and skip
        if (getTranStages() != null && !getTranStages().isEmpty()) {

            // Sort transaction stages by stage order before checking for next sequence
            List<TruckTransactionStage> sortedTranStages = sortTranStagesByStageOrder(getTranStages());

            // Stages are walked in configured stage order, and the first CREATED stage that is not
            // current and not a booth or edit stage is taken.
            for (TruckTransactionStage tranStage : sortedTranStages) {
                CachedGateStage stage = tranStage.getGateStage();
                if (stage != null) {

                    GateConfigStage configStage = config != null ? config.getStageById(stage.getId()) : null;
                    if (configStage != null) {
                        isExchangeLaneBooth = configStage.getStageExchangeLaneAssignmentBooth();
                        isAllowTransactionEdit = configStage.getStageAllowTransactionEdit();
                    }
                    // Booth and edit flags come from the visit's gate configuration; stages
                    // missing from it are not skipped as booth or edit stages.
                    if(!isExchangeLaneBooth && !isAllowTransactionEdit &&
                            tranStage.getTtstageStatus().equals(TranStageStatusEnum.CREATED) &&
                            !tranStage.getTtstageId().equalsIgnoreCase(getTranStageId())){

                        nextStageId = tranStage.getTtstageId();
                        break;
                    }
                }
            }
        }
        return nextStageId;
    }


    /**
     * Returns the status of the transaction to apply when the handler for
     * the current stage is done.
     *
     * @return The final status to set.
     */
    public TranStatusEnum getStatusOkForStage() {
        if (getTranNextStageId() == null) {
            if (TranSubTypeEnum.RB.equals(getTranSubType())) {
                // A break-bulk receival (RB) at its last stage stays OK until the moved quantity
                // reaches the item quantity. For example, 4 of 10 moved gives OK, and 10 of 10
                // gives COMPLETE.
                if (getTranBlItemQtyMoved() != null && getTranBlItemQty() != null && getTranBlItemQtyMoved() < getTranBlItemQty()) {
                    return TranStatusEnum.OK;
                }
            }
            return TranStatusEnum.COMPLETE;
        }

        return TranStatusEnum.OK;
    }


      /**
       * checks if transaction status is OK or complete
       *
       */
     public boolean isOk()  {
        return ( (TranStatusEnum.OK.equals(getTranStatus()))  || (TranStatusEnum.COMPLETE.equals(getTranStatus())) );
    }

    /**
     * Sets the status to either OK or COMPLETE, depending
     * on whether the current stage is the last one. If the
     * transaction is already in the CANCEL state, it is not changed.
     */
    public void setStatusOkForStage() {
        // A cancelled transaction keeps CANCEL even when its stage handler finishes.
        if (!TranStatusEnum.CANCEL.equals(getTranStatus())) {
            setTranStatus(getStatusOkForStage());
        }
    }

    /**
     * Returns whether a next gate has been specified on the transaction.
     *
     * @return true if a gate has been specified as an exit (or entry) point
     *         for the transaction.
     */
    public boolean isGateSpecified() {
        return (getTranNextGate() != null);
    }

    /**
     * Returns the next gate for the transaction.
     * <ul>
     * <li>If the Destination Gate has been set, it is returned.</li>
     * <li>If that is not available and truck visit has been set
     * then the truck visit's gate is returned.</li>
     * <li>If neither are available, null is returned.</li>
     * </ul>
     *
     * @return The exit (or entry) gate for the transaction.
     */
    public Gate getNextGate() {
        return (getTranNextGate() != null)
                ? getTranNextGate()
                : ((getTranTruckVisit() != null) ? getTranTruckVisit().getTvdtlsGate() : null);
    }

    @Nullable
    public String getTranGateId() {
        return (getTranGate() != null) ? getTranGate().getGateId() : null;
    }

    public String getTranNextGateId() {
        return (getNextGate() != null) ? getNextGate().getGateId() : null;
    }

    /**
     * {@inheritDoc}
     */
    public Class getArchiveClass() {
        return ArchiveTruckTransaction.class;
    }

    /**
     * {@inheritDoc}
     */
    public boolean doArchive() {
        return false;
    }

    @Override
    public void purge() {
        boolean canBePurged = true;
        UserContext userContext = ContextHelper.getThreadUserContext();
        boolean doArchive = ArgoConfig.ARCHIVE_TRUCK_TRANSACTIONS_PRIOR_TO_PURGE.isOn(userContext);
        if(doArchive) {
            // When archiving before purge is on, the transaction is purged only once an archive
            // record exists for its gkey; otherwise it is left in place.
            canBePurged = ArchiveTruckTransaction.existArchiveTruckTrans(getTranGkey());
        }
        if(canBePurged) {
            super.purge();
        }
    }


    @Override
    @Nullable
    public CachedGateStage getStage() {
        return getConfig().getStage(getTranStageId());
    }

    @Override
    public Gate getGate() {
        return getNextGate();
    }

    /**
     * Sets IBizTaskParm for future use
     *
     * @param inBizTaskParm IBizTaskParm
     */
    public void setBizTaskParms(IBizTaskParm inBizTaskParm) {
        _bizTaskParm = inBizTaskParm;
    }

    /**
     * Returns BizTaskParm
     *
     * @return IBizTaskParm
     */
    @Override
    @Nullable
    public IBizTaskParm getBizTaskParm() {
        return _bizTaskParm;
    }

    /**
     * Handles stage begin - updates start datetime
     *
     * @param inStageId String
     */
    public void recordStageStart(String inStageId) {
        TruckTransactionStage stage = findOrCreateStageById(inStageId);
        stage.recordStageStart();
    }

    /**
     * Handles stage trouble - updates status to TROUBLE and marks the stage as having had trouble
     *
     * @param inStageId String
     */
    public void recordStageHadTrouble(String inStageId) {
        TruckTransactionStage stage = findOrCreateStageById(inStageId);
        stage.setTtstageStatus(TranStageStatusEnum.TROUBLE);
        stage.setTtstageHadTrouble(true);
    }

    /**
     * Marks the stage as complete
     *
     * @param inStageId String
     */
    public void recordStageCompleted(String inStageId) {
        TruckTransactionStage stage = findOrCreateStageById(inStageId);
        stage.setTtstageStatus(TranStageStatusEnum.COMPLETE);
    }

    /**
     * Called whenever a stage is finished
     *
     * @param inStageId
     */
    public void recordStageEnd(String inStageId) {
        TruckTransactionStage stage = findOrCreateStageById(inStageId);
        stage.recordStageEnd();
    }

    /**
     * Finds or creates stage
     *
     * @param inStageId
     * @return TruckTransactionStage
     */
    public TruckTransactionStage findOrCreateStageById(String inStageId) {
        return TruckTransactionStage.findOrCreate(inStageId, this);
    }

    /**
     * Returns sequenced stages
     *
     * @return Collection<TruckTransactionStage>
     */
    public Collection<TruckTransactionStage> getStagesSequenced() {
        Map<Long, TruckTransactionStage> stageMap = new TreeMap<Long, TruckTransactionStage>();
        if (getTranStages() != null) {
            for (TruckTransactionStage stage : (Set<TruckTransactionStage>) getTranStages()) {
                // Stages are ordered by ascending sequence. Two stages with the same sequence keep
                // only the one iterated last.
                stageMap.put(stage.getTtstageSeq(), stage);
            }
        }
        return stageMap.values();
    }

    /**
     * Returns a transaction's exchange area
     *
     * @return ExchangeArea
     */
    public ExchangeArea getExchangeArea() {
        //Default is no exchange area
        ExchangeArea xcharea = null;
        if (StringUtils.isNotBlank(getTranExchangeAreaId())) {
            xcharea = ExchangeArea.findById(getTranExchangeAreaId());
        } else {
            // A blank area id resolves to the designated "no exchange area" record rather than
            // null.
            xcharea = ExchangeArea.findNoExchangeArea();
        }
        return xcharea;
    }

    /**
     * Returns a transaction's exchange area delay
     *
     * @return GateExchangeAreaDelay
     */
    public GateExchangeAreaDelay getExchangeAreaDelay(String inCurrentStageId) {
        Gate gate = getGate();
        ExchangeArea xcharea = ExchangeArea.findById(getTranExchangeAreaId());
        GateExchangeArea gatexcharea = GateExchangeArea.findGateExchangeArea(gate, xcharea);
        return (gatexcharea != null) ? GateExchangeAreaDelay.findGateExchangeAreaDelay(gatexcharea, inCurrentStageId) : null;

    }

    /**
     * finds the last stage before the first yard stage.
     *
     * @return The last stage before yard
     */
    public TruckTransactionStage findLastStageBeforeYard() {
        TruckTransactionStage lastStage = null;
        CachedGateConfiguration config = getTranTruckVisit().getGateConfiguration();
        List<TruckTransactionStage> sortedStages = sortTranStagesByStageOrder(getTranStages());

        //1. find the GateStage that is YARD type
        int i;
        // The first yard stage in configured order decides where the backward search starts.
        for (i = 0; i < sortedStages.size(); i++) {
            CachedGateStage stage = sortedStages.get(i).getGateStage();

            if (stage.isYard()) {
                break;
            }
        }
        // Returns null when there are no stages, when no stage is a yard stage, or when the first
        // stage is already a yard stage.
        if (i == 0 || i == sortedStages.size()) {
            return lastStage;
        }

        //2. starting with the stage before yard, work backwards until you find a stage that is not exchange lane/booth or allow transaction edit type (null if none is)
        for (int j = i - 1; j >= 0; j--) {
            TruckTransactionStage stage = sortedStages.get(j);

            CachedGateStageTranTypeConfiguration stageConfig = config.getSubTypeStage(getTranSubType(), stage.getTtstageId());
            if (!stageConfig.getAllowTransactionEdit() && !stageConfig.getExchangeLaneAssignmentBooth()) {
                lastStage = stage;
                break;
            }
        }
        return lastStage;
    }

    /**
     * Returns true if the transaction has been processed at a yard based stage
     *
     * @return True if the transaction has been processed at a yard based stage
     */
    public boolean isTransactionProcessedAtYard() {

        boolean hasYard = false;

        if (getTranStages() != null && !getTranStages().isEmpty()) {
            for (Object stageObject : getTranStages()) {
                TruckTransactionStage tranStage = (TruckTransactionStage) stageObject;
                CachedGateStage stage = tranStage.getGateStage();
                if (stage.isYard()) {
                    hasYard = true;
                    break;
                }
            }
        }
        return hasYard;
    }

    /**
     * Returns true if the transaction has been processed at a given stage
     *
     * @param inStageId stageId to check
     * @return True if the stage has been processed
     */
    public boolean isTransactionProcessedAtStage(String inStageId) {

        boolean isProcessed = false;

        if (getTranStages() != null && !getTranStages().isEmpty()) {
            for (Object stageObject : getTranStages()) {
                TruckTransactionStage tranStage = (TruckTransactionStage) stageObject;
                CachedGateStage stage = tranStage.getGateStage();
                if ((stage.getId()).equals(inStageId)) {
                    isProcessed = true;
                    break;
                }
            }
        }
        return isProcessed;
    }

    /**
     * Check whether the next stage of the transaction is after the inputted stageId
     * @param inStageId: Stage ID to be compared with next stage ID
     * @return true if there is no next stage or the next stage is after the inputted stageId
     */
    public boolean hasPassedStage(String inStageId){

        // No next stage means every stage has been passed.
        return ((getTranNextStageId() == null) || getGateConfiguration().isStageAfter(getTranNextStageId(), inStageId));
    }

    /**
     * Sort tran stages list by stage order.
     *
     * @param inTruckTranStages list of transaction stages to be sorted.
     * @return sorted tran stages list
     */
    private List<TruckTransactionStage> sortTranStagesByStageOrder(Collection<TruckTransactionStage> inTruckTranStages) {
        List list = new ArrayList(inTruckTranStages);
        Collections.sort(list, new Comparator<TruckTransactionStage>() {
            @Override
            public int compare(TruckTransactionStage inS1, TruckTransactionStage inS2) {
                Long s1Order = inS1.getTtstageOrder();
                Long s2Order = inS2.getTtstageOrder();
                // Every stage must have an order value. The input collection is copied, not
                // reordered.
                return s1Order.compareTo(s2Order);
            }
        });
        return list;
    }

    /**
     * Function returns the appointment for the given scanned container number
     * @param inScannedCtrId
     * @param inAppointmentScanMap
     * @return GateAppointment
     */
    private static GateAppointment getGateAppointmentNbrForScannedContainer(String inScannedCtrId,Map<Long,String> inAppointmentScanMap){
        GateAppointment gappt = null;
        if (inAppointmentScanMap != null && !inAppointmentScanMap.isEmpty()) {
            for (Iterator apptScanMapKeyItr = inAppointmentScanMap.keySet().iterator(); apptScanMapKeyItr.hasNext();){
                Long apptGkey = (Long)apptScanMapKeyItr.next();
                String scanCtrId = inAppointmentScanMap.get(apptGkey);
                // The first map entry whose value equals the scanned id wins. Map iteration order
                // decides between duplicates, and the values must not be null.
                if (scanCtrId.equals(inScannedCtrId)) {
                    gappt = (GateAppointment)HibernateApi.getInstance().load(GateAppointment.class, apptGkey);
                    break;
                }
            }
        }
        return gappt;
    }

    /**
     * Function that updates the tran with the data from appointment
     * @param inTran
     * @param inScanCtr
     * @param inAppointmentScanMap
     */
    public static void updateTransactionfromAppointment(TruckTransaction inTran, ScanContainer inScanCtr, Map<Long,String> inAppointmentScanMap) {
        GateAppointment gappt = getGateAppointmentNbrForScannedContainer(inScanCtr.getScanctrId(),inAppointmentScanMap);

        if (gappt != null) {
            inTran.setTranSubType(gappt.getTranSubTypeEnum());
            // The appointment number is stored as text; getTranAppointment parses it back to a
            // number.
            inTran.setTranAppointmentNbr(gappt.getGapptNbr().toString());
            if (gappt.getGapptLineOperator() != null) {
                LineOperator lineOp = (LineOperator) HibernateApi.getInstance().downcast(gappt.getGapptLineOperator(), LineOperator.class);
                inTran.setTranLine(lineOp);
            }

            Unit unit = gappt.getGapptUnit();
            if (gappt.getGapptOrder() != null) {
                EquipmentOrder tranEqo = (EquipmentOrder) HibernateApi.getInstance().downcast(gappt.getGapptOrder(), EquipmentOrder.class);
                inTran.setTranEqo(tranEqo);
                inTran.setTranEqoNbr(tranEqo.getEqboNbr());
            } else if (unit != null && unit.getUnitPrimaryUe() != null) {
                // Fall back to the order of the unit's departure order item
                EqBaseOrderItem eqBaseOrderItem = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
                if (eqBaseOrderItem != null) {
                    EqBaseOrder eqBaseOrder = eqBaseOrderItem.getEqboiOrder();
                    if (eqBaseOrder != null) {
                        // With no order on the appointment, the order is taken from the unit's
                        // departure order item. In that case the order number field is left unset.
                        EquipmentOrder equipmentOrder = EquipmentOrder.resolveEqoFromEqbo(eqBaseOrder);
                        inTran.setTranEqo(equipmentOrder);
                    }
                }
            }


            // Populate values that come from Unit
            if (unit != null) {
                // Carrier
                Routing unitRouting = unit.getUnitRouting();
                if (unitRouting != null) {
                    // The appointment's vessel visit is considered only when the unit has a
                    // routing; otherwise no carrier visit is set here.
                    if (gappt.getGapptVesselVisit() != null) {
                        inTran.setTranCarrierVisit(gappt.getGapptVesselVisit());
                    } else if (unitRouting.getRtgDeclaredCv() != null) {
                        inTran.setTranCarrierVisit(unitRouting.getRtgDeclaredCv());
                    }
                }
                // Hazards
                Goods gds = unit.getUnitGoods();
                if (gds != null) {
                    Hazards goodsHazards = gds.getGdsHazards();
                    if (goodsHazards != null) {
                        // The hazards are deep-cloned and saved so the transaction has its own
                        // copy, separate from the unit's goods.
                        Hazards clonedHazards = goodsHazards.deepClone();
                        Roastery.getHibernateApi().save(clonedHazards);
                        inTran.setTranHaz(clonedHazards);
                    }
                    // The hazard flag is always overwritten from the goods, with null treated as
                    // FALSE.
                    inTran.setTranIsHazard(gds.getGdsIsHazardous() == null ? Boolean.FALSE : gds.getGdsIsHazardous());
                }
            }

            if (gappt.getGapptOrderItem() != null) {
                EquipmentOrderItem tranEqoItem = (EquipmentOrderItem) HibernateApi.getInstance().downcast(
                        gappt.getGapptOrderItem(), EquipmentOrderItem.class);
                inTran.setTranEqoItem(tranEqoItem);
            }
            if (gappt.getGapptCtrEquipType() != null) {
                inTran.setTranCtrTypeId(gappt.getGapptCtrEquipType().getEqtypId());
            }
            if (gappt.getGapptChassisEquipType() != null) {
                inTran.setTranChsTypeId(gappt.getGapptChassisEquipType().getEqtypId());
            }
            if (gappt.getGapptChassisId() != null) {
                inTran.setTranChsNbr(gappt.getGapptChassisId());
            }
            if (gappt.getGapptCtrAccessoryId() != null) {
                inTran.setTranCtrAccNbr(gappt.getGapptCtrAccessoryId());
            }
            if (gappt.getGapptChassisAccessoryId() != null) {
                inTran.setTranChsAccNbr(gappt.getGapptChassisAccessoryId());
            }
            // The line operator is set again here together with its id, so the id matches the
            // operator taken from the appointment.
            if (gappt.getGapptLineOperator() != null) {
                LineOperator tranLine = (LineOperator) HibernateApi.getInstance().downcast(gappt.getGapptLineOperator(), LineOperator.class);
                inTran.setTranLine(tranLine);
                inTran.setTranLineId(tranLine.getBzuId());
            }
            Routing unitRouting = null;
            if (unit != null) {
                unitRouting = unit.getUnitRouting();
            }
            // The load point and the first discharge point fall back to the unit routing. The
            // second discharge point comes only from the appointment.
            if (gappt.getGapptPol() != null) {
                inTran.setTranLoadPoint(gappt.getGapptPol());
            } else if (unit != null && unitRouting != null && unitRouting.getRtgPOL() != null) {
                inTran.setTranLoadPoint(unitRouting.getRtgPOL());
            }
            if (gappt.getGapptPod1() != null) {
                inTran.setTranDischargePoint1(gappt.getGapptPod1());
            } else if (unit != null && unitRouting != null && unitRouting.getRtgPOD1() != null) {
                inTran.setTranDischargePoint1(unitRouting.getRtgPOD1());
            }
            if (gappt.getGapptPod2() != null) {
                inTran.setTranDischargePoint2(gappt.getGapptPod2());
            }
            if (gappt.getGapptOrigin() != null) {
                inTran.setTranOrigin(gappt.getGapptOrigin());
            }
            if (gappt.getGapptDestination() != null) {
                inTran.setTranDestination(gappt.getGapptDestination());
            }
            if (gappt.getGapptShipper() != null) {
                inTran.setTranShipper(gappt.getGapptShipper().getBzuId());
            }
            if (gappt.getGapptConsignee() != null) {
                inTran.setTranConsignee(gappt.getGapptConsignee().getBzuId());
            }
            if (gappt.getGapptCtrSealNbr1() != null) {
                inTran.setTranSealNbr1(gappt.getGapptCtrSealNbr1());
            }
            if (gappt.getGapptCtrSealNbr2() != null) {
                inTran.setTranSealNbr2(gappt.getGapptCtrSealNbr2());
            }
            if (gappt.getGapptCtrSealNbr3() != null) {
                inTran.setTranSealNbr3(gappt.getGapptCtrSealNbr3());
            }
            if (gappt.getGapptCtrSealNbr4() != null) {
                inTran.setTranSealNbr4(gappt.getGapptCtrSealNbr4());
            }
            if (gappt.getGapptCtrTruckPosition() != null) {
                inTran.setTranCtrTruckPosition(gappt.getGapptCtrTruckPosition());
            }
            if (gappt.getGapptCtrDoorDirection() != null) {
                inTran.setTranCtrDoorDirection(gappt.getGapptCtrDoorDirection());
            }
            if (gappt.getGapptIsXrayRequired() != null) {
                inTran.setTranIsXrayRequired(gappt.getGapptIsXrayRequired());
            }
            if (gappt.getGapptTruckingCompany() != null) {
                inTran.setTranTruckingCompany(gappt.getGapptTruckingCompany());
            }
            if (gappt.getGapptCtrGrossWeight() != null) {
                inTran.setTranCtrGrossWeight(gappt.getGapptCtrGrossWeight());
            }
            if (gappt.getGapptNotes() != null) {
                inTran.setTranNotes(gappt.getGapptNotes());
            }
            if (gappt.getGapptChsIsOwners() != null) {
                inTran.setTranChsIsOwners(gappt.getGapptChsIsOwners());
            }
        }
    }

    /**
     * Returns true if all of the transactions in the list have sequence numbers, otherwise false.
     *
     * @param inTransactions Collection<TruckTransaction>
     * @return boolean
     */
    public static boolean checkSequenced(Collection<TruckTransaction> inTransactions) {

        boolean areSequenced;
        // A single transaction, or an empty collection, always counts as sequenced. Otherwise each
        // unsequenced transaction adds its own SEVERE message.
        if (inTransactions.size() == 1) {
            areSequenced = true;
        } else {
            areSequenced = true;
            for (TruckTransaction tran : inTransactions) {
                if (tran.getTranSeqNbr() == null) {
                    areSequenced = false;
                    // Set message
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE,
                            RoadPropertyKeys.GATE__TRAN_SEQ_NBR_REQUIRED,
                            null,
                            new Object[]{tran.getTranNbr()});
                }
            }
        }
        return areSequenced;
    }


    @Nullable
    public Date getTimeCarryCheDispatch() {
        MoveEvent moveEvent = getUnitMoveEvent();
        return (moveEvent == null) ? null : moveEvent.getMveTimeCarryCheDispatch();
    }

    @Nullable
    public Date getTimeCarryCheFetchReady() {
        MoveEvent moveEvent = getUnitMoveEvent();
        return (moveEvent == null) ? null : moveEvent.getMveTimeCarryCheFetchReady();
    }

    @Nullable
    public Date getTimeCarryComplete() {
        MoveEvent moveEvent = getUnitMoveEvent();
        return (moveEvent == null) ? null : moveEvent.getMveTimeCarryComplete();
    }

    @Nullable
    public Date getTimePut() {
        MoveEvent moveEvent = getUnitMoveEvent();
        return (moveEvent == null) ? null : moveEvent.getMveTimePut();
    }

    @Nullable
    public Date getTimeDispatch() {
        MoveEvent moveEvent = getUnitMoveEvent();
        return (moveEvent == null) ? null : moveEvent.getMveTimeDispatch();
    }

    /**
     * Returns the document messages for this transaction, separated by ';'.
     *
     * @return Message or empty string.
     */
    @Nullable
    public String getTroubleMessages() {
        List<DocumentMessage> docMsgList = DocumentMessage.findByTransaction(this);
        StringBuilder msgs = new StringBuilder();

        for (Iterator<DocumentMessage> itr = docMsgList.iterator(); itr.hasNext();) {
            DocumentMessage docMsg = itr.next();
            String msg = docMsg.getDocmsgMsgText();
            if (!StringUtils.isEmpty(msg)) {
                msgs.append(msg);
                if (itr.hasNext()) {
                    msgs.append(";");
                }
            }
        }

        return msgs.toString();
    }

    /**
     * Returns the last receive (for receivals) or deliver (for deliveries) move event of the transaction's unit.
     *
     * @return resolved move event (if any).
     */
    @Nullable
    private MoveEvent getUnitMoveEvent() {
        EventType eventType = null;
        UnitFacilityVisit ufv = null;

        // Receivals read the live facility visit. Deliveries read the completed one, because a
        // delivered unit no longer has a live visit.
        if (isReceival()) {
            eventType = EventType.resolveIEventType(EventEnum.UNIT_RECEIVE);
            ufv = getTranUfv();
        } else if (isDelivery()) {
            eventType = EventType.resolveIEventType(EventEnum.UNIT_DELIVER);
            Unit unit = getTranUnit();
            if (unit != null) {
                ufv = unit.getUfvForFacilityCompletedOnly(getTranFacility());
            }
        }

        if (eventType != null && ufv != null) {
            return MoveEvent.getLastMoveEvent(ufv, eventType);
        } else {
            return null;
        }
    }

    @Nullable
    public Date getTranEndTime() {
        // The last changed time stands in for the end time once the transaction is COMPLETE,
        // CANCEL or CLOSED.
        return isUnderway() ? null : getTranChanged();
    }
    
    /**
     * Helping method for viewing UfvIbToObCarrierDirect in portal
     * @return always false
     */
    @Override
    public Boolean getTranUfvIbToObCarrierDirect() {
        return Boolean.FALSE;
    }
    
    /**
     * Returns gate appointment related to the tran
     *
     * @return GateAppointment
     */
    @Nullable
    public GateAppointment getTranAppointment() {
        if (getTranAppointmentNbr() != null) {
            try {
                // An appointment number that is not numeric gives null rather than an error.
                Long apptNbrLong = new Long(getTranAppointmentNbr());
                return GateAppointment.findGateAppointment(apptNbrLong);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    	return null;
    }
    
    public void checkUnitEquipmentGrade(UnitEquipment inUe) throws BizViolation {
        EquipGrade ueGrade = inUe.getUeGradeID();
        if (getTranEqGrade() != null && !getTranEqGrade().equals(ueGrade)) {
            // A unit without a grade is reported as "n/a" against the grade the transaction
            // requires.
            throw BizViolation.create(RoadPropertyKeys.ERRKEY__UE_EQUIP_GRADE_INVALID,
                    null, ((ueGrade != null) ? ueGrade.getEqgrdId() : "n/a"),
                    getTranEqGrade().getEqgrdId(),
                    inUe.getUeEquipment().getEqIdFull());
        }
    }

    /**
     * This returns a boolean indicating if the current non bare chassis transaction has a chassis number.
     *
     * @return true if the transaction is on a chassis, false otherwise
     */
    public boolean isOnChassis() {
        boolean onChassis = false;
        return !isBareChassis() && StringUtils.isNotBlank(getTranChsNbr());
    }

    public boolean isOwnerChassis() {
        return Boolean.TRUE.equals(getTranChsIsOwners());
    }

    public String getCtrAccessoryId() {
        return (getTranCtrAccessory() != null) ? getTranCtrAccessory().getEqIdFull() : getTranCtrAccNbr();
    }

    /**
     * Returns the id of the chassis accessory.
     * If that is not available, returns the tran chs accessory nbr.
     *
     * @return tran chassis accessory id or tran chs acc nbr
     */
    public String getChsAccessoryId() {
        return (getTranChsAccessory() != null) ? getTranChsAccessory().getEqIdFull() : getTranChsAccNbr();
    }

    /**
     * Appends the given inspection notes, with the inspection notes tag, to the transaction notes
     * unless they are already contained. The result is truncated from the front to the field's size.
     *
     * @param inInspNotes String
     */
    public void appendInspectionNotes(String inInspNotes) {
        IMetafieldDictionary dictionary = Roastery.getMetafieldDictionary();
        MetafieldId tranNotesMetaFieldId = MetafieldIdFactory.valueOf("tranNotes");
        Metafield tranNotesMetaField = dictionary.findMetafield(tranNotesMetaFieldId);
        int maxLength = tranNotesMetaField.getDbSize();

        String finalValue = null;
        String tranNotes = super.getTranNotes();
        ITranslationContext translator = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
        String inspNotesTag = translator.getMessageTranslator().getMessage(RoadPropertyKeys.GATE__INSP_NOTES_TAG);

        if (tranNotes == null) {
            finalValue = inspNotesTag + ":" + inInspNotes;
        } else if (!tranNotes.contains(inInspNotes)) {
            finalValue = tranNotes + inspNotesTag+":" + inInspNotes;
        } else {
            finalValue = tranNotes;
        }

        if (finalValue != null) {
            // Overflow is cut from the front, so the newest notes survive. For example, 130
            // characters against a limit of 100 keeps the last 100.
            if (finalValue.length() > maxLength) {
                int diff = finalValue.length() - maxLength;
                finalValue = finalValue.substring(diff);
            }

            if (finalValue != null) {
                super.setTranNotes(finalValue);
            }
        }
    }

    /**
     * Returns true if the transaction has any CargoLots
     *
     * @return Boolean
     */
    public boolean hasTransactionCargoLot() {
        return (getTranCargoLots() != null && !getTranCargoLots().isEmpty()) ? Boolean.TRUE : Boolean.FALSE;
    }
    
    
    /**
     * Returns the cargo lots of the transaction that are on the truck.
     *
     * @return Set<TruckTransactionCargoLot>
     */
    public Set<TruckTransactionCargoLot> getTranCargoLotOnTruck() {
        return TruckTransactionCargoLot.getCargoLotsOnTruck(this);
    }
    
    /**
     * Returns the cargo lots of the transaction that are in the yard.
     *
     * @return Set<TruckTransactionCargoLot>
     */
    public Set<TruckTransactionCargoLot> getTranCargoLotInYard() {
        return TruckTransactionCargoLot.getCargoLotsInYard(this);
    }

    public TruckTransactionCargoLot getTranCargoLotInYardPosition(LocPosition inLocPosition) {
        return TruckTransactionCargoLot.getTranCargoLotAtPosition(this, inLocPosition);
    }
    
    /**
     * Returns the chassis damages Vao, separate from the container damages.
     *
     * @return Array of damages Vao.
     */
    public ValueHolder[] getTranChsDamagesVao() {
        UnitEquipDamages damages = getTranChsDmg();
        return (damages != null) ? damages.getMobileDmgsDamageItemsVao() : null;
    }

    /**
     * Set the truck action on the transaction only if it is worse than
     * the existing value
     * @param inTrkact The value to set
     */
    public void setTruckActionIfWorse(TruckAction inTrkact) {
        // The existing action is replaced only by a worse one.
        setTranTruckAction(TruckAction.worstOf(inTrkact, getTranTruckAction()));
    }

    /**
     * Get the action on the transaction as a string
     * @return The ID of the truck action, or null if none
     */
    public String getTruckActionId() {
        return (getTranTruckAction()!=null ? getTranTruckAction().getTrkactId() : null);
    }

    /**
     * Returns the menu text of the current stage of the truck visit's gate.
     *
     * @return menu text set in Gate Config stage.
     */
    @Nullable
    public String getTranStageMenuId() {
        String stageMenu = null;
        Gate gate = this.getTranTruckVisit().getTvdtlsGate();
        String stageId = this.getTranStageId();
        return getMenuTextForGateStage(gate, stageId);
    }

    /**
     * Builds the GateConfigStage menu text key for this transaction's current stage, including the
     * gate config id if the gate exists.
     *
     * @return menu text set in Gate Config stage.
     */

    @Nullable
    public String getTranStageMenuText() {
        String stageMenu = null;
        Gate gate = this.getTranTruckVisit().getTvdtlsGate();
        String stageId = this.getTranStageId();
        String stageMenuId = getMenuTextForGateStage(gate, stageId);
        // Builds a key such as "GateConfigStage.STD.G1: IN" from an upper-cased gate config id and
        // the stage menu text. This requires a truck visit.
        StringBuffer stageMenuText = new StringBuffer("GateConfigStage");
        if (gate != null) {
            stageMenuText.append("." + gate.getGateConfig().getGateConfigId().toUpperCase());
        }
        if (stageMenuId != null) {
            stageMenuText.append("." + stageMenuId.toUpperCase());
        }
        return stageMenuText.toString();
    }



    /**
     * Hydrate a TruckTransaction based on the primary key
     *
     * @param inPrimaryKey - The unique identifier
     * @return Hydrated TruckTransaction
     */
    public static TruckTransaction hydrate(Serializable inPrimaryKey) {
        return (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inPrimaryKey);
    }

    private static LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

    @Nullable
    private static String getMenuTextForGateStage(Gate inGate, String inStageId) {
        String menuText = null;
        if (inGate != null && inStageId != null) {
            List<GateConfigStage> stages = inGate.getGateMenuIdsForActiveStages();
            for (GateConfigStage stage : stages) {
                if (inStageId.equals(stage.getStageId())) {
                    String stageMenuId = (stage.getStageMenuId() != null) ? stage.getStageId() : "";
                    return inGate.getGateId() + ": " + stage.getStageMenuId();
                }
            }
        }
        return menuText;
    }

    private static final List<TranStatusEnum> ActiveStatusList = new ArrayList<TranStatusEnum>();
    private static final List<TranStatusEnum> ActiveCompleteStatusList = new ArrayList<TranStatusEnum>();
    private static final List<TranStatusEnum> InactiveStatusList = new ArrayList<TranStatusEnum>();
    private static final List<TranStatusEnum> AllStatusList = new ArrayList<TranStatusEnum>();
    public static final TranStatusEnum[] ACTIVE_STATUSES;
    public static final TranStatusEnum[] ACTIVE_COMPLETE_STATUSES;  // Add COMPLETE status
    public static final TranStatusEnum[] INACTIVE_STATUSES;
    public static final TranStatusEnum[] ALL_STATUSES;

    private Long _ctrInspectionGkey;
    private Long _chsInspectionGkey;
    private IBizTaskParm _bizTaskParm;
    private static final String ADJUST_TALLY_BIZTASK = "AdjustTally";
    private static final String INCREMENT_ORDER_ITEM_TALLY_BIZTASK = "IncrementOrderItemTally";

    private static final BizFieldList BIZ_FIELD_LIST;

    private static final Logger LOGGER = Logger.getLogger(TruckTransaction.class);

    /**
     * Default time interval for assuming that the unit
     * was created as a result of the transaction.
     */
    private static int UNIT_TRAN_CREATED_INTERVAL_MS = 10000;


    static {

        // Splits every TranStatusEnum value into three groups. CANCEL and CLOSED are inactive
        // only. COMPLETE is inactive but also counts in the active-or-complete group. Every other
        // status, including any new enum value, is active. The arrays keep the enum list order, so
        // a new status becomes active unless it is named here.
        for (TranStatusEnum status : (List<TranStatusEnum>) TranStatusEnum.getEnumList()) {
            if (TranStatusEnum.CANCEL.equals(status) || TranStatusEnum.CLOSED.equals(status)) {
                InactiveStatusList.add(status);
            } else if (TranStatusEnum.COMPLETE.equals(status)) {
                InactiveStatusList.add(status);
                ActiveCompleteStatusList.add(status);
            } else {
                ActiveStatusList.add(status);
                ActiveCompleteStatusList.add(status);
            }
        }
        AllStatusList.addAll(TranStatusEnum.getEnumList());
        ACTIVE_STATUSES = ActiveStatusList.toArray(new TranStatusEnum[ActiveStatusList.size()]);
        INACTIVE_STATUSES = InactiveStatusList.toArray(new TranStatusEnum[InactiveStatusList.size()]);
        ACTIVE_COMPLETE_STATUSES = ActiveCompleteStatusList.toArray(new TranStatusEnum[ActiveCompleteStatusList.size()]);
        ALL_STATUSES = AllStatusList.toArray(new TranStatusEnum[AllStatusList.size()]);
    }

    /**
     * Definition of an interval for assuming unit is created as a result of transaction.
     *
     * @param inIntervalMs time interval in milliseconds. Negative values
     *                     are ignored
     */
    public static void setUnitTranCreatedInterval(final int inIntervalMs) {
        if (inIntervalMs >= 0) {
            UNIT_TRAN_CREATED_INTERVAL_MS = inIntervalMs;
        }
    }


    static {
        // These fields are checked against the line operator or haulier role for business-unit
        // security.
        BIZ_FIELD_LIST = new BizFieldList();
        BIZ_FIELD_LIST.add(RoadField.TRAN_CTR_OPERATOR, BizRoleEnum.LINEOP);
        BIZ_FIELD_LIST.add(RoadField.TRAN_CTR_OWNER, BizRoleEnum.LINEOP);
        BIZ_FIELD_LIST.add(RoadField.TRAN_OPERATOR, BizRoleEnum.LINEOP);
        BIZ_FIELD_LIST.add(RoadField.TRAN_TRUCKING_COMPANY, BizRoleEnum.HAULIER);
    }

    public static List<TruckTransaction> findTruckTransactionByCargoServiceOrder(final Long inDeliveryOrderKey, final Long inDeliveryOrderItemkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction").
                addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CARGO_SERVICE_ORDER, inDeliveryOrderKey)).
                addDqPredicate(PredicateFactory.eq(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM, inDeliveryOrderItemkey));
        return Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    }

    /**
     * Throws an exception if the unit equipment has any grade set.
     *
     * @param inUe UnitEquipment
     * @throws BizViolation exception
     */
    public void checkEmptyEdoGrade(UnitEquipment inUe) throws BizViolation {
        EquipGrade ueGrade = inUe.getUeGradeID();
        if (ueGrade != null) {
            throw BizViolation.create(RoadPropertyKeys.ERRKEY__EDO_EQUIP_GRADE_INVALID,
                    null);
        }
    }
}
