package com.talbero.road.business.model;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import java.io.Serializable;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * Gate session facade. Only autoPopulate is here: it dispatches on the "autoApiToCall" request
 * parameter and writes at most one result into the response.
 */
public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

    private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());

	/**
	 * Autopopulate: looks up truck visits, equipment and equipment orders selected by the
	 * "autoApiToCall" request parameter and fills the response.
	 * 
	 * @param inRequest - BizRequest
	 * @param inOutResponse - BizResponse
	 * @throws BizViolation - BizViolation
	 */
	@Override
	public void autoPopulate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
	    
	    // stageId and gateId are not used for lookups. They are only handed to validateActiveTv,
	    // so they may be null for the order and equipment branches.
	    String stageId = (String)inRequest.getParameterValue("stageId");
        String gateId = (String)inRequest.getParameterValue("gateId");
        
        ////////////////////////////
        // Get Tv with truck license
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findByTruckLicNbr")) {
            String truckLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
            List tvs = null;
            // A lookup failure is logged and treated like no match. The caller then gets an
            // untouched response rather than an exception.
            try {
                tvs = TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLic);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            // Returning here ends autoPopulate. That is harmless because no later key can match
            // the same request.
            if(tvs == null || tvs.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }
        
        /////////////////////////////
        // Get Tv with driver license
        ////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByDriverLicNbr")) {
            String driverLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR.getFieldId());
            List tvs = null;
            try {
                tvs = TruckVisitDetails.findTVActiveByDriver(driverLic);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            if(tvs == null || tvs.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }

        /////////////////////////////
        // Get Tv with driver card id
        ////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByDriverCardId")) {
            String driverCardId = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
            List tvs = null;
            try {
                // Without a card id the lookup is skipped, and the empty list leads to the early
                // return below.
                if (driverCardId != null) {
                    tvs = TruckVisitDetails.findTVActiveByDriverCardId(driverCardId);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            if (tvs == null || tvs.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }

        ////////////////////////////
        // Get Active Tv with truck id and trucking company
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByTrkIdAndTrkco")) {
            String trkId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_ID.getFieldId());
            Long trkco = (Long) inRequest.getParameterValue(RoadField.TVDTLS_TRK_COMPANY.getFieldId());
            // Unlike the list lookups, this one is not wrapped in a try, so a lookup failure
            // propagates to the caller.
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(trkId, trkco, 1);
            
            // A single visit, not a list, goes to validateActiveTv here. When none is found, the
            // response is left unset.
            if(tvdtls != null) {
               validateActiveTv(tvdtls, gateId, stageId, inRequest, inOutResponse); 
            }
            
        }        

        /////////////////////////////
        // Get Active Tv with truck license
        ////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByTruckLicNbr")) {
            String truckLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
            List tvs = null;
            try {
                tvs = TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLic);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            if(tvs == null || tvs.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }        
        
        ////////////////////////////
        // Get Active Tv with AEITAGID
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByTagId")) {
            String tagId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId());
            List<TruckVisitDetails> tvisits = null;
            try {
                // Only visits in the IN_PROGRESS status group match the tag id. Completed or
                // cancelled visits with the same tag are ignored.
                tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, tagId, TruckVisitStatusGroupEnum.IN_PROGRESS);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            if(tvisits == null || tvisits.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvisits, gateId, stageId, inRequest, inOutResponse);
        }
        
        ////////////////////////////
        // Get Tv with BATNBR
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByBATNbr")) {
            String batNbr = (String) inRequest.getParameterValue(RoadField.TVDTLS_BAT_NBR.getFieldId());
            List<TruckVisitDetails> tvisits = null;
            try {
                tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_BAT_NBR, batNbr, TruckVisitStatusGroupEnum.IN_PROGRESS);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            if(tvisits == null || tvisits.isEmpty()) {
                return;
            }
            validateActiveTv(tvisits, gateId, stageId, inRequest, inOutResponse);
        }               

        ////////////////////////////////////////////////////////
        // 1) Lookup for preadvised units 2) EQBO from the unit's order item
        //////////////////////////////////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findEqoByCtrNbr")) {
           String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
           TranSubTypeEnum tranSubTypeEnum = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());
           // The expected unit category comes from the transaction sub type and narrows the
           // preadvised lookup below.
           UnitCategoryEnum category = TransactionTypeUtil.getExpectedUnitCategory(tranSubTypeEnum);
           
           Equipment eq = Equipment.findEquipment(ctrNbr);
           
           if (eq == null) {
               return;
           }

           // Unit search order, each step tried only when the previous one found nothing: a live
           // visit at this facility (DM only), then a preadvised unit at this facility, then an
           // active unit anywhere in the complex.
           UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
           
           /*
            * 1. for DM transactions, check if the unit is live, only from the same facility
            * 2. check if the unit is preadvised, only from the same facility
            * 3. if no unit at all at the gate facility, check if the unit is active in the complex
            */
           UnitFacilityVisit ufv = null;
           // Only DM transactions look for a unit already live in the yard first.
           if(TranSubTypeEnum.DM.equals(tranSubTypeEnum)){
               ufv = unitFinder.findLiveUfv(ContextHelper.getThreadFacility(), eq, null, null, null);
           }
           if(ufv == null){
               ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq, category);    
           }
           
           Unit unit = null;
           if(ufv != null){
               unit = ufv.getUfvUnit();    
           } else {
               // The complex-wide search returns a Unit with no facility visit, so the
               // facility-scoped steps must stay first to keep a local match ahead of one
               // elsewhere.
               unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
           }
           
           if (unit != null) {
               
               // The departure order item wins. The arrival order item is used only when the unit
               // has no departure item.
               EqBaseOrderItem eqboi = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
               if(eqboi == null) {
                   eqboi = unit.getUnitPrimaryUe().getUeArrivalOrderItem();
               }
               
               EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
               MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{InventoryField.EQBO_NBR,
                       InventoryField.EQBO_GKEY});
               
               EqBaseOrder eqboiOrder = eqoi == null ? null : eqoi.getEqboiOrder();
               ValueObject vao = eqboiOrder == null ? new ValueObject("dummy") : eqboiOrder.getValueObject(mfList);
               // The response is set only when an equipment order is resolved from the unit. With
               // no unit, no order item or no order, the response stays unset.
               if(eqboiOrder != null) {
                   Long eqbo = eqboiOrder.getEqboGkey();
                   // The gkey is reloaded through the orders finder to get the EquipmentOrder
                   // passed to setEquipmentOrderResult.
                   OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                   EquipmentOrder eqo = ordersFinder.findEquipmentOrderByGkey(eqbo);
                   
                   setEquipmentOrderResult(inOutResponse, eqo, eq);
             
               }
           }
        } 
        
     // get  ctr by number
        if (inRequest.getParameterValue("autoApiToCall").equals("findByCtrNbr")) {

            String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());

            Equipment eq = Equipment.findEquipment(ctrNbr);

            if (eq == null) {
                return;
            }

            // Type, tare and safe weight are read from the equipment. The type field is then
            // replaced by the type id, and the type gkey is added.
            MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{ArgoRefField.EQ_EQUIP_TYPE,
                    ArgoRefField.EQ_TARE_WEIGHT_KG, ArgoRefField.EQ_SAFE_WEIGHT_KG});
            ValueObject vao = eq.getValueObject(mfList);

            if (eq.getEqEquipType() != null) {
                vao.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eq.getEqEquipType().getEqtypId());
                vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }

            // Equipment state is looked up for the thread's operator. It may be absent, in which
            // case operator and owner are left out.
            EquipmentState eqs = EquipmentState.findEquipmentState(eq, ContextHelper.getThreadOperator());
            
            if (eqs != null) {
                ScopedBizUnit ctrOperator = eqs.getEqsEqOperator();
                // Operator and owner gkeys are returned only for ACTIVE business units. An
                // inactive one is omitted rather than sent back.
                if (ctrOperator != null && LifeCycleStateEnum.ACTIVE.equals(ctrOperator.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, ctrOperator.getBzuGkey());
                }
                ScopedBizUnit ctrOwner = eqs.getEqsEqOwner();
                if (ctrOwner != null && LifeCycleStateEnum.ACTIVE.equals(ctrOwner.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, ctrOwner.getBzuGkey());
                }
            }

            inOutResponse.setResult(vao);
        }

        // get chassis by number
        if (inRequest.getParameterValue("autoApiToCall").equals("findByChsNbr")) {

            // Same result shape as the container branch, read from the chassis number field.
            String chsNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR.getFieldId());

            Equipment eq = Equipment.findEquipment(chsNbr);

            if (eq == null) {
                return;
            }

            MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{ArgoRefField.EQ_EQUIP_TYPE,
                    ArgoRefField.EQ_TARE_WEIGHT_KG, ArgoRefField.EQ_SAFE_WEIGHT_KG});
            ValueObject vao = eq.getValueObject(mfList);

            if (eq.getEqEquipType() != null) {
                vao.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eq.getEqEquipType().getEqtypId());
                vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }

            EquipmentState eqs = EquipmentState.findEquipmentState(eq, ContextHelper.getThreadOperator());
            
            if (eqs != null) {
                ScopedBizUnit chsOperator = eqs.getEqsEqOperator();
                if (chsOperator != null && LifeCycleStateEnum.ACTIVE.equals(chsOperator.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, chsOperator.getBzuGkey());
                }
                ScopedBizUnit chsOwner = eqs.getEqsEqOwner();
                if (chsOwner != null && LifeCycleStateEnum.ACTIVE.equals(chsOwner.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, chsOwner.getBzuGkey());
                }
            }

            inOutResponse.setResult(vao);
        }

        // get assigned chassis by number
        if (inRequest.getParameterValue("autoApiToCall").equals("findByChsNbrAssigned")) {

            String chsNbrAssigned = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR_ASSIGNED.getFieldId());

            Equipment eq = Equipment.findEquipment(chsNbrAssigned);
            
            if (eq == null) {
                return;
            }

            // For an assigned chassis only the type, its gkey and an active operator are returned.
            // Owner and weights are left out.
            MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{ArgoRefField.EQ_EQUIP_TYPE});
            ValueObject vao = eq.getValueObject(mfList);

            if (eq.getEqEquipType() != null) {
                vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }

            EquipmentState eqs = EquipmentState.findEquipmentState(eq, ContextHelper.getThreadOperator());
            if (eqs != null) {
                ScopedBizUnit chsOperator = eqs.getEqsEqOperator();
                if (chsOperator != null && LifeCycleStateEnum.ACTIVE.equals(chsOperator.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, chsOperator.getBzuGkey());
                }
            }

            inOutResponse.setResult(vao);
        }
        
        // get Order by bookgkey
        if (inRequest.getParameterValue("autoApiToCall").equals("findByBkgGkey")) {

            // The order gkey must be a Long, or the cast below fails.
            Serializable eqoGkey = inRequest.getParameterValue(RoadField.TRAN_EQO.getFieldId());

            OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
            EquipmentOrder eqo = ordersFinder.findEquipmentOrderByGkey((Long)eqoGkey);

            String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
            Equipment eq = null;
            // The container number is optional. Without it, setEquipmentOrderResult gets a null
            // equipment.
            if (ctrNbr != null) {
                eq = Equipment.findEquipment(ctrNbr);
            }

            // getting vao and populate the vao with eqo related infos
            setEquipmentOrderResult(inOutResponse, eqo, eq);            
        }

        // get Order by both bookingNbr And Line
        if (inRequest.getParameterValue("autoApiToCall").equals("findByBkgNbrAndLine")) {

            String bkgNbr = (String) inRequest.getParameterValue(RoadField.TRAN_EQO_NBR.getFieldId());
            // The line id is read with the field's string form as the key. When it is missing, the
            // unit line operator parameter is tried as a fallback.
            String bzuId = (String) inRequest.getParameterValue(RoadField.TRAN_LINE_ID.toString());
            if(bzuId == null){
                 bzuId = (String) inRequest.getParameterValue(UnitField.UNIT_LINE_OPERATOR.toString());
            }
            List eqos;
            OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");          
            
            // Without a line, the booking is searched by number alone across all lines.
            if(bzuId == null) {
                eqos  = ordersFinder.findEquipmentOrderByNbr(bkgNbr);
            } else {
                // The line id is resolved as a line operator business unit before filtering the
                // orders by it.
                ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(bzuId, BizRoleEnum.LINEOP);
                eqos = ordersFinder.findEquipmentOrderByNbrAndLine(bkgNbr, scopedBizUnit);
            }
            // A result is set only when exactly one order matches. With zero or several matches,
            // for example the same booking number under two lines, the response stays unset.
            if (eqos.size() ==1){  
                EquipmentOrder eqo = (EquipmentOrder)eqos.get(0);

                String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
                Equipment eq = null;
                if (ctrNbr != null) {
                    eq = Equipment.findEquipment(ctrNbr);
                }

                // getting vao and populate the vao with eqo related infos
                setEquipmentOrderResult(inOutResponse, eqo, eq);    
            }
        }

        // get Order by booking Nbr
        if (inRequest.getParameterValue("autoApiToCall").equals("findByBkgNbr")) {

            String bkgNbr = (String) inRequest.getParameterValue(RoadField.TRAN_EQO_NBR.getFieldId());

            OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
            List eqos = ordersFinder.findEquipmentOrderByNbr(bkgNbr);
            // Same single-match rule as above. A booking number shared by several lines gives no
            // result here.
            if (eqos.size() ==1){
                EquipmentOrder eqo = (EquipmentOrder)eqos.get(0);
                String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
                Equipment eq = null;
                if (ctrNbr != null) {
                    eq = Equipment.findEquipment(ctrNbr);
                }

                // getting vao and populate the vao with eqo related infos
                setEquipmentOrderResult(inOutResponse, eqo, eq);    
            }
        }        
        
        ////////////////////////////
        // Get TV By Tv GKEY
        ///////////////////////////
       if (inRequest.getParameterValue("autoApiToCall").equals("findTvByTvGkey")) {
           
           // The truck visit gkey arrives under the carrier visit gkey field id and must be a
           // Long.
           Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
           // Only an active visit is returned. An unknown or inactive gkey leaves the response
           // unset.
           TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
           if(tv != null){
               populateTruckVisitDetailsVao(tv, inOutResponse);
               }
        } 
       
	}

}
