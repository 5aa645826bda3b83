/*
 * Holds ready-made compound metafield ids and resolves fields against a base entity. Each compound
 * id is a path that starts at a reference field and ends at a field of the referenced entity.
 * Every constant is built once, during class initialization, by
 * MetafieldIdFactory.getCompoundMetafieldId from a prefix and a leaf. Several constants use
 * earlier ones as their prefix, which chains them into longer paths. getQualifiedField asks
 * HiberCache which entity owns the first segment of a field's id. For a fixed set of base and
 * owner pairs it prepends the reference that leads there; otherwise it returns the field
 * unchanged, logging an error for the unlisted pairs. getUpdateFields and getPredicateFields run
 * fixed field sets through that method, while getLotFields returns lot flex fields unqualified.
 */
package com.talbero.road.business.api;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.ArgoRefField;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.InventoryCompoundField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.OrdersField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadArchiveApptsField;
import com.talbero.road.RoadDeprecatedField;
import com.talbero.road.RoadField;

import org.apache.log4j.Logger;

/**
 * The implemented interfaces supply the constants used here without qualification, such as
 * TVDTLS_TRUCK, TRAN_BL, TRAN_TRUCK_VISIT and GATE_ID. Every member declared in this class is
 * static, so it keeps no per-instance state.
 */
public class RoadCompoundField implements RoadField, RoadDeprecatedField {

    /**
     * Separator between the segments of a qualified id. It is passed to String.indexOf, which
     * matches it literally, so the dot needs no regular-expression escaping.
     */
    protected static final String DELIMITTER = ".";

/** Qualifies a field which is defined in one entity so that it can be referenced from the given base entity.
 * If no mapping is known, an error is logged and the field is returned unchanged.
 *
 * @param inMfid field to qualify
 * @param inBaseEntity name of the base entity
 * @return the qualified field
 */
   public static MetafieldId getQualifiedField(final MetafieldId inMfid, final String inBaseEntity) {
        // A compound field's qualified id lists its path segments joined by DELIMITTER. Only the
        // first segment decides which entity owns the field, so a compound id is resolved through
        // the reference it starts with, not through its final leaf.
        String leftNode = inMfid.getQualifiedId();
        // Only a delimiter at index 1 or later trims the id: for "abc.def" indexOf gives 3 and the
        // left node becomes "abc". When there is no dot (indexOf returns -1) or the id starts with
        // one (index 0), the whole id is looked up as it is.
        int delimitter = leftNode.indexOf(DELIMITTER);
        if (delimitter > 0)
          leftNode = leftNode.substring(0, delimitter);

       // The owning entity name is the only input to the case choice below. A value that matches
       // no case, null included, since "X".equals(null) is false, falls through to the error log
       // at the end.
       String entityOfField = HiberCache.getEntityNameForField(leftNode);
       // The first four checks share the owner TruckVisitDetails and differ only in the base, each
       // picking the reference that leads from that base to visit details. A CarrierVisit base
       // gets ArgoField.CV_CVD, Truck gets TVDTLS_TRUCK, TruckDriver gets TVDTLS_DRIVER and
       // TruckingCompany gets TVDTLS_TRK_COMPANY. The result is a compound id of that prefix
       // followed by the original field, so an input that is already compound ends up one
       // reference longer.
       if ("CarrierVisit".equals(inBaseEntity) && "TruckVisitDetails".equals(entityOfField))
           return MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CV_CVD, inMfid);

       if("Truck".equals(inBaseEntity) && "TruckVisitDetails".equals(entityOfField))
           return MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_TRUCK, inMfid);

       if("TruckDriver".equals(inBaseEntity) && "TruckVisitDetails".equals(entityOfField))
               return MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_DRIVER, inMfid);

       if("TruckingCompany".equals(inBaseEntity) && "TruckVisitDetails".equals(entityOfField))
               return MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_TRK_COMPANY, inMfid);

       // With TruckVisitDetails as the base, a CarrierVisit field is reached through TVDTLS_CV,
       // which holds the same id as ArgoField.CVD_CV. A field the base owns itself needs no path
       // and is returned as given, without logging. Any other owner is not handled in this block
       // and drops through to the error log.
       if("TruckVisitDetails".equals(inBaseEntity)){
           if ("CarrierVisit".equals(entityOfField))
           	return MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_CV, inMfid);
           else if ("TruckVisitDetails".equals(entityOfField))
        	return inMfid;
       }
       // For a TruckTransaction base, bill of lading and BL item fields gain the TRAN_BL or
       // TRAN_BL_ITEM prefix, the same prefixes the flex constants further down use. CargoLot,
       // Unit and UnitFacilityVisit fields come back unchanged and unlogged. A field owned by
       // TruckVisitDetails or CarrierVisit is not listed here, so for this base it reaches the
       // error log.
       if("TruckTransaction".equals(inBaseEntity)){
           if ("BillOfLading".equals(entityOfField))
              	return MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, inMfid);
              else if ("BlItem".equals(entityOfField))
            	return MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, inMfid);  
           else if ("CargoLot".equals(entityOfField) || "Unit".equals(entityOfField) || "UnitFacilityVisit".equals(entityOfField))
        	return inMfid;
       }
       // Reached for every base and owner pair not listed above, including an owner that matches a
       // block's base but none of its inner cases. The unchanged field is returned here just as in
       // the listed pass-through cases, so callers cannot tell the two apart from the result; only
       // this error line records the miss. The call needs LOGGER, which is assigned only when
       // class initialization reaches its declaration at the end of the class.
       LOGGER.error("getQualifiedField: could not map <" + inMfid + "> of class <" + entityOfField + '>');
       return inMfid;
    }
   

   
   
   /**
    * Each constant below is built once, during class initialization, by joining a reference field
    * (the prefix) with a field of the referenced entity (the leaf). Initializers run in the order
    * written. A constant that uses another constant of this class must therefore come after it,
    * and the compiler rejects a forward reference by simple name.
    */
   public static final MetafieldId GATECONSOLE_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(GATECONSOLE_GATE, GATE_ID);
   /**
    * The route point paths on this and the following lines all end in ArgoRefField.POINT_ID. They
    * differ only in which point reference of the transaction they follow.
    */
   public static final MetafieldId TRAN_DISCHARGE_POINT1_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_DISCHARGE_POINT1, ArgoRefField.POINT_ID);
   public static final MetafieldId TRAN_DISCHARGE_POINT2_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_DISCHARGE_POINT2, ArgoRefField.POINT_ID);
   public static final MetafieldId TRAN_DISCHARGE_POINT3_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_DISCHARGE_POINT3, ArgoRefField.POINT_ID);
   public static final MetafieldId TRAN_LOAD_POINT_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_LOAD_POINT, ArgoRefField.POINT_ID);
   public static final MetafieldId TRAN_OPTIONAL_POD1_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_OPTIONAL_POD1, ArgoRefField.POINT_ID);

   /**
    * Chassis and container paths come in parallel pairs: both entries of a pair take the same leaf
    * and differ only in their prefix.
    */
   public static final MetafieldId TRAN_CHS_DMG_GKEY = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CHS_DMG, InventoryField.DMGS_GKEY);
   public static final MetafieldId TRAN_CTR_DMG_GKEY = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CTR_DMG, InventoryField.DMGS_GKEY);
   public static final MetafieldId TRAN_CHS_OPERATOR_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CHS_OPERATOR, ArgoRefField.BZU_ID);
   public static final MetafieldId TRAN_CTR_OPERATOR_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CTR_OPERATOR, ArgoRefField.BZU_ID);
   /**
    * The leaf here is itself a compound id from InventoryCompoundField. The path therefore
    * continues from the transaction's unit through every segment of that field.
    */
   public static final MetafieldId TRAN_UNIT_LAST_KNOWN_POSITION = MetafieldIdFactory.getCompoundMetafieldId(TRAN_UNIT, InventoryCompoundField.UNIT_LAST_KNOWN_POSITION_NAME);

   /**
    * All carrier visit paths for a transaction start at TRAN_CARRIER_VISIT. TRAN_CV_CVD adds the
    * visit details step, and TRAN_CV_CVD_SERVICE extends TRAN_CV_CVD by one more, which is why it
    * must stay declared after it.
    */
   public static final MetafieldId TRAN_CV_CARRIER_MODE = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARRIER_VISIT, ArgoField.CV_CARRIER_MODE);
   public static final MetafieldId TRAN_CV_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARRIER_VISIT, ArgoField.CV_ID);
   public static final MetafieldId TRAN_CV_VISIT_NBR = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARRIER_VISIT, ArgoField.CV_VISIT_NBR);
   public static final MetafieldId TRAN_CV_FACILITY = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARRIER_VISIT, ArgoField.CV_FACILITY);
   public static final MetafieldId TRAN_CV_NEXT_FACILITY = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARRIER_VISIT, ArgoField.CV_NEXT_FACILITY);
   public static final MetafieldId TRAN_CV_CVD =  MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARRIER_VISIT, ArgoField.CV_CVD);
   public static final MetafieldId TRAN_CV_CVD_SERVICE =  MetafieldIdFactory.getCompoundMetafieldId(TRAN_CV_CVD, ArgoField.CVD_SERVICE);

   /**
    * Truck visit details values are reached from a transaction through TRAN_TRUCK_VISIT, with the
    * inherited TVDTLS_ fields as leaves.
    */
   public static final MetafieldId TRAN_TVDTLS_TRUCK_LICENSE_NBR = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_TRUCK_LICENSE_NBR);
   public static final MetafieldId TRAN_TVDTLS_BAT_NBR = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_BAT_NBR);
   public static final MetafieldId TRAN_TVDTLS_GOS_TV_KEY = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_GOS_TV_KEY);
   public static final MetafieldId TRAN_TVDTLS_TRUCK_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_TRUCK_ID);
   public static final MetafieldId TRAN_TVDTLS_DRIVER_NAME = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_DRIVER_NAME);
   public static final MetafieldId TRAN_TVDTLS_DRIVER_LICENSE_NBR = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_DRIVER_LICENSE_NBR);
   public static final MetafieldId TRAN_TVDTLS_STATUS = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_STATUS);
   public static final MetafieldId TRAN_TVDTLS_ENTERED_YARD = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_ENTERED_YARD);
   public static final MetafieldId TRAN_TVDTLS_EXITED_YARD = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT, TVDTLS_EXITED_YARD);
    
   /**
    * Runs the other way from TVDTLS_CV further down: from carrier visit details back to the
    * carrier visit, ending at its id.
    */
   public static final MetafieldId CVD_CV_ID = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV, ArgoField.CV_ID);

   /**
    * The receiving and delivering line paths share the ArgoRefField.BZU_ID leaf. So do the
    * trucking company, agent, shipper and consignee paths elsewhere in this class.
    */
   public static final MetafieldId TVSTAT_LINE_RCV_ID = MetafieldIdFactory.getCompoundMetafieldId(TVSTAT_LINE_RCV, ArgoRefField.BZU_ID);
   public static final MetafieldId TVSTAT_LINE_DLV_ID = MetafieldIdFactory.getCompoundMetafieldId(TVSTAT_LINE_DLV, ArgoRefField.BZU_ID);
   public static final MetafieldId TVSTAT_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVSTAT_GATE, GATE_ID);

   /**
    * An alias, not a compound id: it holds the same object as ArgoField.CVD_CV. getQualifiedField
    * uses it as the prefix for CarrierVisit fields read from TruckVisitDetails. TVDTLS_CV_FACILITY
    * on the next line builds on it, so it must stay declared before that line.
    */
   public static final MetafieldId TVDTLS_CV = ArgoField.CVD_CV;
   public static final MetafieldId TVDTLS_CV_FACILITY = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_CV, ArgoField.CV_FACILITY);
   /**
    * TVDTLS_GATE_ID is reused as the leaf of TRAN_TVDTLS_GATE_ID below, so it must stay declared
    * before that constant.
    */
   public static final MetafieldId TVDTLS_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_GATE, GATE_ID);
   public static final MetafieldId TVDTLS_TRKC_ID = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_TRK_COMPANY, ArgoRefField.BZU_ID);
   /**
    * The four lane paths all end in ArgoField.LANE_ID and differ only in which lane reference of
    * the visit they follow.
    */
   public static final MetafieldId TVDTLS_ENTRY_LANE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_ENTRY_LANE, ArgoField.LANE_ID);
   public static final MetafieldId TVDTLS_EXIT_LANE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_EXIT_LANE, ArgoField.LANE_ID);
   public static final MetafieldId TVDTLS_EXCHANGE_LANE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_EXCHANGE_LANE, ArgoField.LANE_ID);
   public static final MetafieldId TVDTLS_TROUBLE_LANE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_TROUBLE_LANE, ArgoField.LANE_ID);
   /**
    * Reaches the unit facility visit through the unit's active visit reference rather than through
    * a field of the transaction itself.
    */
   public static final MetafieldId TRAN_UFV = MetafieldIdFactory.getCompoundMetafieldId(TRAN_UNIT, InventoryField.UNIT_ACTIVE_UFV);
   public static final MetafieldId TRAN_UNIT_GOODS_BL = MetafieldIdFactory.getCompoundMetafieldId(TRAN_UNIT, InventoryCompoundField.UNIT_GOODS_BL_NBR);
   /**
    * The path starts at the transaction's truck visit and then continues with the whole
    * TVDTLS_GATE_ID path, gate included.
    */
   public static final MetafieldId TRAN_TVDTLS_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT,TVDTLS_GATE_ID);
   public static final MetafieldId TRAN_TVDTLS_GATE = MetafieldIdFactory.getCompoundMetafieldId(TRAN_TRUCK_VISIT,TVDTLS_GATE);

   /**
    * The position parts of a truck visit share the TVDTLS_POSITION prefix. TVDTLS_POSITION_LOC_ID
    * and TVDTLS_POSITION_ORIENTATION are among the fields that getUpdateFields and
    * getPredicateFields offer.
    */
   public static final MetafieldId TVDTLS_POSITION_LOC_ID = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_POSITION, InventoryField.POS_LOC_ID);
   public static final MetafieldId TVDTLS_POSITION_SLOT = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_POSITION, InventoryField.POS_SLOT);
   public static final MetafieldId TVDTLS_POSITION_ORIENTATION = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_POSITION, InventoryField.POS_ORIENTATION);
   public static final MetafieldId TVDTLS_POSITION_BIN = MetafieldIdFactory.getCompoundMetafieldId(TVDTLS_POSITION, InventoryField.POS_BIN);

   /**
    * Documents and document messages both reach the transaction number, each through its own
    * transaction reference.
    */
   public static final MetafieldId DOC_DOCTYPE_ID = MetafieldIdFactory.getCompoundMetafieldId(DOC_DOC_TYPE, ArgoField.DOCTYPE_ID);
   public static final MetafieldId DOC_TRAN_NBR = MetafieldIdFactory.getCompoundMetafieldId(DOC_TRANSACTION, TRAN_NBR);
   public static final MetafieldId DOCMSG_TRAN_NBR = MetafieldIdFactory.getCompoundMetafieldId(DOCMSG_TRANSACTION, TRAN_NBR);

   /**
    * TRAN_TYPE_FORM_ID and TV_TYPE_FORM_ID take the same prefix and leaf, so both name the same
    * path even though their names differ.
    */
   public static final MetafieldId TRAN_TYPE_FORM_ID = MetafieldIdFactory.getCompoundMetafieldId(BASETYPE_FORM, ArgoFormsField.DFORM_ID);
   public static final MetafieldId TV_TYPE_FORM_ID = MetafieldIdFactory.getCompoundMetafieldId(BASETYPE_FORM, ArgoFormsField.DFORM_ID);

   /**
    * EQO_LINE is the prefix of EQO_LINE_ID on the next line, giving a path from TRAN_EQO through
    * OrdersField.EQO_LINE to the business unit id. The two lines must keep this order.
    */
   public static final MetafieldId EQO_LINE = MetafieldIdFactory.getCompoundMetafieldId(TRAN_EQO, OrdersField.EQO_LINE);
   public static final MetafieldId EQO_LINE_ID = MetafieldIdFactory.getCompoundMetafieldId(EQO_LINE, ArgoRefField.BZU_ID);

   public static final MetafieldId GATE_CONFIG_CONFIG_ID = MetafieldIdFactory.getCompoundMetafieldId(GATE_CONFIG, GATE_CONFIG_ID);

   /**
    * Holds the two inherited BAT number fields of the visit details in a plain array. Neither
    * entry is compound.
    */
   public static final MetafieldId[] BAT_NBR_FIELDS = {TVDTLS_BAT_NBR, TVDTLS_OUT_BAT_NBR};
   public static final MetafieldId TRAN_EQ_GRADE_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_EQ_GRADE, ArgoRefField.EQGRD_ID);
   /**
    * The leaf is the placard's further explanation field, so DESCRIPTION in the name refers to
    * that field.
    */
   public static final MetafieldId TRAN_PLACARD_DESCRIPTION = MetafieldIdFactory.getCompoundMetafieldId(TRANPLACARD_PLACARD, InventoryField.PLACARD_FURTHER_EXPLANATION);

   /**
    * Gate lane paths start at GATELN_GATE. These lines and the ones below reach the gate's id and
    * state, then its facility, complex and complex operator.
    */
   public static final MetafieldId GATELN_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(GATELN_GATE, GATE_ID);
   public static final MetafieldId GATELN_GATE_LIFE_CYCLE_STATE = MetafieldIdFactory.getCompoundMetafieldId(GATELN_GATE, GATE_LIFE_CYCLE_STATE);

   /**
    * GATE_FCY_ID must come before GATELN_FACILITY_ID, which uses it as its leaf. That makes the
    * longer path run from the gate lane to the gate and then along the whole GATE_FCY_ID path.
    */
   public static final MetafieldId GATE_FCY_ID = MetafieldIdFactory.getCompoundMetafieldId(GATE_FACILITY, ArgoField.FCY_ID);
   public static final MetafieldId GATEYARD_GATE_LIFE_CYCLE_STATE = MetafieldIdFactory.getCompoundMetafieldId(GATEYARD_GATE, GATE_LIFE_CYCLE_STATE);
   public static final MetafieldId GATELN_FACILITY_ID = MetafieldIdFactory.getCompoundMetafieldId(GATELN_GATE, GATE_FCY_ID);
   public static final MetafieldId GATELN_FACILITY = MetafieldIdFactory.getCompoundMetafieldId(GATELN_GATE, GATE_FACILITY);
   /**
    * GATELN_COMPLEX extends GATELN_FACILITY, and GATELN_OPERATOR extends GATELN_COMPLEX. These
    * lines must therefore keep their order.
    */
   public static final MetafieldId GATELN_COMPLEX = MetafieldIdFactory.getCompoundMetafieldId(GATELN_FACILITY, ArgoField.FCY_COMPLEX);
   public static final MetafieldId GATELN_OPERATOR = MetafieldIdFactory.getCompoundMetafieldId(GATELN_COMPLEX, ArgoField.CPX_OPERATOR);
   /**
    * GATE_TV_TYPE_STAGE_TYPE and TV_TYPE_STAGE_TYPE further down are built from the same
    * TVTYPE_STAGE and STAGE_TYPE pair.
    */
   public static final MetafieldId GATE_TV_TYPE_STAGE_TYPE = MetafieldIdFactory.getCompoundMetafieldId(TVTYPE_STAGE, STAGE_TYPE);

   /**
    * Gate appointment paths start from RoadApptsField references of the appointment. Driver and
    * gate paths end in the inherited driver and gate fields, while line, agent and trucking
    * company paths end in BZU_ID.
    */
   public static final MetafieldId GATE_APPT_DRIVER_CARD_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TRUCK_DRIVER, DRIVER_CARD_ID);
   public static final MetafieldId GATE_APPT_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_GATE, GATE_ID);
   public static final MetafieldId GAPPT_APPT_LINE_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_LINE_OPERATOR, ArgoRefField.BZU_ID);
   public static final MetafieldId GAPPT_APPT_AGENT1_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_AGENT1, ArgoRefField.BZU_ID);
   public static final MetafieldId GAPPT_APPT_AGENT2_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_AGENT2, ArgoRefField.BZU_ID);
   public static final MetafieldId GAPPT_APPT_TRKC_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TRUCKING_COMPANY, ArgoRefField.BZU_ID);
   public static final MetafieldId GAPPT_APPT_TVA_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT, RoadApptsField.TVAPPT_NBR);
   /**
    * Mirrors GAPPT_APPT_TVA_NBR, but takes both its prefix and its leaf from
    * RoadArchiveApptsField.
    */
   public static final MetafieldId ARGAPPT_APPT_TVA_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadArchiveApptsField.AR_GAPPT_AR_TRUCK_VISIT_APPOINTMENT, RoadArchiveApptsField.AR_TVAPPT_NBR);
   public static final MetafieldId GAPPT_APPT_EQTYP_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, ArgoRefField.EQTYP_ID);
   public static final MetafieldId GAPPT_APPT_BL_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_BL, InventoryCargoField.BL_NBR);
   /**
    * The order number is reached two ways: directly through GAPPT_ORDER, or through the order
    * item's order reference. GAPPT_APPT_ORDER_ITEM_NBR extends GAPPT_APPT_ORDER_ITEM and must stay
    * after it.
    */
   public static final MetafieldId GAPPT_APPT_ORDER_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_ORDER, InventoryField.EQBO_NBR);
   public static final MetafieldId GAPPT_APPT_ORDER_ITEM = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_ORDER_ITEM, InventoryField.EQBOI_ORDER);
   public static final MetafieldId GAPPT_APPT_ORDER_ITEM_NBR =  MetafieldIdFactory.getCompoundMetafieldId(GAPPT_APPT_ORDER_ITEM, InventoryField.EQBO_NBR);
   public static final MetafieldId GAPPT_CARGO_SERVICE_ORDER = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER, OrdersField.SRVO_NBR);
   public static final MetafieldId GAPPT_COMMODITY  = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_COMMODITY, ArgoRefField.CMDY_ID);
   public static final MetafieldId GAPPT_PACKAGE_TYPE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_PACKAGE_TYPE, InventoryCargoField.PKGTYPE_ID);
   /**
    * GAPPT_UNIT_ID and GAPPT_UNIT_NBR further down are built from identical arguments, so they
    * name the same path.
    */
   public static final MetafieldId GAPPT_UNIT_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_UNIT, InventoryField.UNIT_ID);
   public static final MetafieldId TVAPPT_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_GATE, GATE_ID);
   public static final MetafieldId TVAPPT_TRUCK_DRIVER_CARD_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TRUCK_DRIVER, DRIVER_CARD_ID);
   public static final MetafieldId TVAPPT_TRUCK_DRIVER_LICENSE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TRUCK_DRIVER, DRIVER_LICENSE_NBR);
   public static final MetafieldId TVAPPT_TRUCK_DRIVER_NAME = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TRUCK_DRIVER, DRIVER_NAME);
   /**
    * These four slot date paths have the same arguments as GAPPT_SLOT_START, GAPPT_SLOT_END,
    * TVAPPT_SLOT_START and TVAPPT_SLOT_END further down. For example, TVAPPT_SLOT_END_DATE and
    * TVAPPT_SLOT_END both join TVAPPT_TIME_SLOT with ATSLOT_END_DATE.
    */
   public static final MetafieldId TVAPPT_SLOT_END_DATE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT, RoadApptsField.ATSLOT_END_DATE);
   public static final MetafieldId TVAPPT_SLOT_START_DATE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT, RoadApptsField.ATSLOT_START_DATE);
   public static final MetafieldId GAPPT_SLOT_START_DATE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_START_DATE);
   public static final MetafieldId GAPPT_SLOT_END_DATE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_END_DATE);
   public static final MetafieldId GAPPT_TVA_GKEY = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TRUCK_VISIT_APPOINTMENT, RoadApptsField.TVAPPT_GKEY);
   /**
    * GAPPT_QUOTA_RULE and TVAPPT_QUOTA_RULE share their arguments with GAPPT_SLOT_RULE and
    * TVAPPT_SLOT_RULE. Each is then extended by ARULE_ID on the line after it, so each pair must
    * keep its order.
    */
   public static final MetafieldId GAPPT_QUOTA_RULE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);
   public static final MetafieldId GAPPT_QUOTA_RULE_ID = MetafieldIdFactory.getCompoundMetafieldId(GAPPT_QUOTA_RULE, RoadApptsField.ARULE_ID);
   public static final MetafieldId TVAPPT_QUOTA_RULE = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT, RoadApptsField.ATSLOT_QUOTA_RULE);
   public static final MetafieldId TVAPPT_QUOTA_RULE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVAPPT_QUOTA_RULE, RoadApptsField.ARULE_ID);
   /**
    * Runs from a truck visit appointment through its gate appointment set to the gate appointment
    * key.
    */
   public static final MetafieldId TVAPPT_GAPPT_GKEY = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_GATE_APPT_SET, RoadApptsField.GAPPT_GKEY);

   public static final MetafieldId GAPPT_UNIT_NBR = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_UNIT, InventoryField.UNIT_ID);
   /**
    * Unit paths from a gate appointment mix UnitField and InventoryField leaves. GAPPT_UNIT_GOODS
    * is the prefix of GAPPT_UNIT_GOODS_BL_NBR and, further down, of GAPPT_UNIT_GOODS_HAZARDOUS, so
    * it must come before both.
    */
   public static final MetafieldId GAPPT_UNIT_RTG_DECLARED_OB_CV = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_UNIT, UnitField.UNIT_RTG_DECLARED_OB_CV);
   public static final MetafieldId GAPPT_UNIT_GOODS = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_UNIT, UnitField.UNIT_GOODS);
   public static final MetafieldId GAPPT_UNIT_GOODS_BL_NBR =  MetafieldIdFactory.getCompoundMetafieldId(GAPPT_UNIT_GOODS, UnitField.GDS_BL_NBR);

   public static final MetafieldId GATE_APPT_DRIVER_NAME = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TRUCK_DRIVER, DRIVER_NAME);
   /**
    * The basic length and, further down, the class both start at GAPPT_CTR_EQUIP_TYPE, as does
    * GAPPT_APPT_EQTYP_ID.
    */
   public static final MetafieldId GAPPT_EQUIP_TYPE_BASIC_LENGTH = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, ArgoRefField.EQTYP_BASIC_LENGTH);

   public static final MetafieldId GAPPT_UNIT_GOODS_HAZARDOUS = MetafieldIdFactory.getCompoundMetafieldId(GAPPT_UNIT_GOODS, InventoryField.GDS_IS_HAZARDOUS);
   /**
    * Both flags read the unit directly. GAPPT_UNIT_IS_REEFER takes the requires-power field as its
    * leaf, so its name and its leaf differ.
    */
   public static final MetafieldId GAPPT_UNIT_IS_OOG = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_UNIT, InventoryField.UNIT_IS_OOG);
   public static final MetafieldId GAPPT_UNIT_IS_REEFER = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_UNIT, InventoryField.UNIT_REQUIRES_POWER);
   public static final MetafieldId GAPPT_EQUIP_TYPE_CLASS = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, ArgoRefField.EQTYP_CLASS);
   
   /**
    * Port and party paths of the gate appointment: ports end in POINT_ID and parties end in
    * BZU_ID.
    */
   public static final MetafieldId GAPPT_VESSEL_VISIT_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_VESSEL_VISIT, ArgoField.CV_ID);
   public static final MetafieldId GAPPT_POL_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_POL, ArgoRefField.POINT_ID);
   public static final MetafieldId GAPPT_POD1_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_POD1, ArgoRefField.POINT_ID);
   public static final MetafieldId GAPPT_POD2_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_POD2, ArgoRefField.POINT_ID);
   public static final MetafieldId GAPPT_OPTIONAL_POD1_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_POD1_OPTIONAL, ArgoRefField.POINT_ID);
   public static final MetafieldId GAPPT_OPTIONAL_POD2_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_POD2_OPTIONAL, ArgoRefField.POINT_ID);
   public static final MetafieldId GAPPT_SHIPPER_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_SHIPPER, ArgoRefField.BZU_ID);
   public static final MetafieldId GAPPT_CONSIGNEE_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_CONSIGNEE, ArgoRefField.BZU_ID);

   public static final MetafieldId TVAPPT_TRUCKING_COMPANY_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TRUCKING_COMPANY, ArgoRefField.BZU_ID);
   
   /**
    * These four repeat the arguments of the slot date constants above, so either name of a pair
    * yields the same path.
    */
   public static final MetafieldId GAPPT_SLOT_START =   MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT,RoadApptsField.ATSLOT_START_DATE);
   public static final MetafieldId GAPPT_SLOT_END =  MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT,RoadApptsField.ATSLOT_END_DATE);
   public static final MetafieldId TVAPPT_SLOT_START =  MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT,RoadApptsField.ATSLOT_START_DATE);
   public static final MetafieldId TVAPPT_SLOT_END =  MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT,RoadApptsField.ATSLOT_END_DATE);
   

   /**
    * The container and chassis position location types are read from separate position references
    * that share the same leaf.
    */
   public static final MetafieldId TRAN_NEXT_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(TRAN_NEXT_GATE, GATE_ID);
   public static final MetafieldId TRAN_CTR_POSITION_LOC_TYPE = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CTR_POSITION, InventoryField.POS_LOC_TYPE);
   public static final MetafieldId TRAN_CHS_POSITION_LOC_TYPE = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CHS_POSITION, InventoryField.POS_LOC_TYPE);
   
   /**
    * Bill of lading flex fields for a transaction: ten string, five date, ten double and five long
    * fields, each with the TRAN_BL prefix, matching the counts in getLotFields. getQualifiedField
    * builds paths of the same shape when it qualifies a BillOfLading field for a TruckTransaction
    * base.
    */
   public static final MetafieldId TRAN_BL_ITEM_NBR = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_NBR);
   public static final MetafieldId TRAN_BL_FLEX_STRING01 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING01);
   public static final MetafieldId TRAN_BL_FLEX_STRING02 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING02);
   public static final MetafieldId TRAN_BL_FLEX_STRING03 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING03);
   public static final MetafieldId TRAN_BL_FLEX_STRING04 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING04);
   public static final MetafieldId TRAN_BL_FLEX_STRING05 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING05);
   public static final MetafieldId TRAN_BL_FLEX_STRING06 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING06);
   public static final MetafieldId TRAN_BL_FLEX_STRING07 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING07);
   public static final MetafieldId TRAN_BL_FLEX_STRING08 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING08);
   public static final MetafieldId TRAN_BL_FLEX_STRING09 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING09);
   public static final MetafieldId TRAN_BL_FLEX_STRING10 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_STRING10);
   public static final MetafieldId TRAN_BL_FLEX_DATE01  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DATE01);
   public static final MetafieldId TRAN_BL_FLEX_DATE02  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DATE02);
   public static final MetafieldId TRAN_BL_FLEX_DATE03  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DATE03);
   public static final MetafieldId TRAN_BL_FLEX_DATE04  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DATE04);
   public static final MetafieldId TRAN_BL_FLEX_DATE05  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DATE05);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE01 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE01);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE02 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE02);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE03 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE03);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE04 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE04);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE05 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE05);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE06 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE06);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE07 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE07);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE08 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE08);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE09 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE09);
   public static final MetafieldId TRAN_BL_FLEX_DOUBLE10 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_DOUBLE10);
   public static final MetafieldId TRAN_BL_FLEX_LONG01  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_LONG01);
   public static final MetafieldId TRAN_BL_FLEX_LONG02  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_LONG02);
   public static final MetafieldId TRAN_BL_FLEX_LONG03  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_LONG03);
   public static final MetafieldId TRAN_BL_FLEX_LONG04  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_LONG04);
   public static final MetafieldId TRAN_BL_FLEX_LONG05  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL, InventoryCargoField.BL_FLEX_LONG05);
   /**
    * The same thirty flex fields for the BL item, with the TRAN_BL_ITEM prefix. getQualifiedField
    * also uses that prefix for BlItem fields of a TruckTransaction.
    */
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING01 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING01);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING02 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING02);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING03 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING03);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING04 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING04);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING05 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING05);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING06 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING06);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING07 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING07);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING08 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING08);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING09 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING09);
   public static final MetafieldId TRAN_BLITEM_FLEX_STRING10 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_STRING10);
   public static final MetafieldId TRAN_BLITEM_FLEX_DATE01  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DATE01);
   public static final MetafieldId TRAN_BLITEM_FLEX_DATE02  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DATE02);
   public static final MetafieldId TRAN_BLITEM_FLEX_DATE03  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DATE03);
   public static final MetafieldId TRAN_BLITEM_FLEX_DATE04  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DATE04);
   public static final MetafieldId TRAN_BLITEM_FLEX_DATE05  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DATE05);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE01 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE01);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE02 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE02);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE03 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE03);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE04 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE04);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE05 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE05);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE06 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE06);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE07 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE07);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE08 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE08);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE09 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE09);
   public static final MetafieldId TRAN_BLITEM_FLEX_DOUBLE10 = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_DOUBLE10);
   public static final MetafieldId TRAN_BLITEM_FLEX_LONG01  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_LONG01);
   public static final MetafieldId TRAN_BLITEM_FLEX_LONG02  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_LONG02);
   public static final MetafieldId TRAN_BLITEM_FLEX_LONG03  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_LONG03);
   public static final MetafieldId TRAN_BLITEM_FLEX_LONG04  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_LONG04);
   public static final MetafieldId TRAN_BLITEM_FLEX_LONG05  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_BL_ITEM, InventoryCargoField.BLITEM_FLEX_LONG05);
   
   
    /**
     * TRAN_CARGO_SOIT_BL_ITEM is extended by BLITEM_NBR on the next line, giving service order
     * item, BL item, item number. The quantity path starts from the same item prefix.
     */
    public static final MetafieldId TRAN_CARGO_SOIT_BL_ITEM = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARGO_SERVICE_ORDER_ITEM, OrdersField.CRGSOI_BL_ITEM);
    public static final MetafieldId TRAN_CARGO_SOIT_BL_ITEM_NBR = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARGO_SOIT_BL_ITEM, InventoryCargoField.BLITEM_NBR);
    public static final MetafieldId TRAN_CARGO_SOIT_QTY_ORDERED = MetafieldIdFactory.getCompoundMetafieldId(TRAN_CARGO_SERVICE_ORDER_ITEM, OrdersField.CRGSOI_QTY_ORDERED);
    
   /**
    * RoadField.GATE_ID is the same inherited constant used elsewhere as plain GATE_ID; the
    * qualification changes nothing.
    */
   public static final MetafieldId TVIMG_GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVIMG_GATE, RoadField.GATE_ID);
   public static final MetafieldId TVIMG_EXCHANGE_AREA_ID = MetafieldIdFactory.getCompoundMetafieldId(TVIMG_EXCHANGE_AREA_CAPTURED, ArgoField.XCHAREA_ID);
   public static final MetafieldId TVIMG_LANE_ID = MetafieldIdFactory.getCompoundMetafieldId(TVIMG_LANE, ArgoField.LANE_ID);

   /**
    * A chain from the appointment's unit through its active unit facility visit and last known
    * position down to the bin. Each constant extends the one before, so the three lines must keep
    * this order.
    */
   public static final MetafieldId GAPPT_UFV = MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_UNIT, InventoryField.UNIT_ACTIVE_UFV);
   public static final MetafieldId GAPPT_UFV_LAST_KNOWN_POSITION = MetafieldIdFactory.getCompoundMetafieldId(GAPPT_UFV, InventoryField.UFV_LAST_KNOWN_POSITION);
   public static final MetafieldId GAPPT_UFV_LAST_KNOWN_POSITION_BIN = MetafieldIdFactory.getCompoundMetafieldId(GAPPT_UFV_LAST_KNOWN_POSITION, InventoryField.POS_BIN);

   public static final MetafieldId XCHDLY_FROM_XCHAREA_ID = MetafieldIdFactory.getCompoundMetafieldId(XCHDLY_FROM_XCHAREA, ArgoField.XCHAREA_ID);
   public static final MetafieldId XCHDLY_TO_XCHAREA_ID = MetafieldIdFactory.getCompoundMetafieldId(XCHDLY_TO_XCHAREA, ArgoField.XCHAREA_ID);
   public static final MetafieldId XCHDLY_FROM_GATE_STAGE_ID = MetafieldIdFactory.getCompoundMetafieldId(XCHDLY_FROM_GATE_STAGE, RoadCompoundField.STAGE_ID);
   /**
    * TV_TYPE_STAGE_TYPE repeats the arguments of GATE_TV_TYPE_STAGE_TYPE. TRAN_TYPE_STAGE_TYPE
    * differs only in its TRANTYPE_STAGE prefix.
    */
   public static final MetafieldId TRAN_TYPE_STAGE_TYPE = MetafieldIdFactory.getCompoundMetafieldId(TRANTYPE_STAGE, STAGE_TYPE);
   public static final MetafieldId TV_TYPE_STAGE_TYPE = MetafieldIdFactory.getCompoundMetafieldId(TVTYPE_STAGE, STAGE_TYPE);

   /**
    * Same arguments as GAPPT_QUOTA_RULE and TVAPPT_QUOTA_RULE above.
    */
   public static final MetafieldId GAPPT_SLOT_RULE =   MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_TIME_SLOT,RoadApptsField.ATSLOT_QUOTA_RULE);
   public static final MetafieldId TVAPPT_SLOT_RULE =   MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.TVAPPT_TIME_SLOT,RoadApptsField.ATSLOT_QUOTA_RULE);
   
   
   public static final MetafieldId TRAN_HZRD_GKEY  = MetafieldIdFactory.getCompoundMetafieldId(TRAN_HAZ, InventoryField.HZRD_GKEY);

    /**
     * Provide fields that make sense for the "update" section of QuestionSteps
     * @param inBaseEntity Question base entity
     * @return  List of meta fields
     */
    public static MetafieldIdList getUpdateFields(final String inBaseEntity) {
        // Each of the three fields goes through getQualifiedField for the given base and is added
        // even when it cannot be mapped, in which case it is added unchanged after an error is
        // logged. For a TruckVisitDetails base, a field whose first segment HiberCache reports as
        // owned by TruckVisitDetails is added as it is. One owned by CarrierVisit gains the
        // TVDTLS_CV prefix. A new list is created on each call.
        MetafieldIdList ids = new MetafieldIdList();
        // TVDTLS_POSITION_LOC_ID is compound, so its owner is decided by the first segment of its
        // path, which comes from TVDTLS_POSITION, not by the location id leaf.
        ids.add(getQualifiedField(TVDTLS_POSITION_LOC_ID, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_PRIORITY, inBaseEntity));
        ids.add(getQualifiedField(ArgoField.CV_VISIT_PHASE, inBaseEntity));
        return ids;
    }

    /**
     * Provide fields that make sense for the "predicate" section of QuestionSteps
     * @param inBaseEntity Question base entity
     * @return  List of meta fields
     */
    public static MetafieldIdList getPredicateFields(final String inBaseEntity) {
        // Builds nineteen predicate fields, three of them shared with getUpdateFields, each
        // qualified for the base through getQualifiedField. Every unmapped field logs one error
        // per call. With a TruckTransaction base, for instance, any field HiberCache reports as
        // owned by TruckVisitDetails or CarrierVisit matches no rule, so each such entry logs an
        // error and is added unchanged.
        MetafieldIdList ids = new MetafieldIdList();
        // The three carrier visit fields are plain ArgoField ids. For a TruckVisitDetails base
        // they gain the TVDTLS_CV prefix when HiberCache reports CarrierVisit as their owner.
        ids.add(getQualifiedField(ArgoField.CV_VISIT_PHASE, inBaseEntity));
        ids.add(getQualifiedField(ArgoField.CV_ID, inBaseEntity));
        ids.add(getQualifiedField(ArgoField.CV_FACILITY, inBaseEntity));
        // The remaining fields are truck visit details fields. They come back unchanged for a
        // TruckVisitDetails base, and for a Truck, TruckDriver or TruckingCompany base they gain
        // that base's prefix.
        ids.add(getQualifiedField(TVDTLS_POSITION_LOC_ID, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_POSITION_ORIENTATION, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_TRUCK_LICENSE_NBR, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_DRIVER_LICENSE_NBR, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_DRIVER_CARD_ID, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_BAT_NBR, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_GATE, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_NEXT_STAGE_ID, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_ENTRY_LANE, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_EXIT_LANE, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_EXCHANGE_LANE, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_ENTERED_YARD, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_EXITED_YARD, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_CALL_UP_TIME, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_PRIORITY, inBaseEntity));
        ids.add(getQualifiedField(TVDTLS_STATUS, inBaseEntity));

        return ids;
    }

    /**
    * Returns a MetafieldIdList of the lot flex fields: 10 strings, 5 dates, 10 doubles, 5 long integers.
    */
    public static MetafieldIdList getLotFields() {
    	// Unlike the two methods above, this one takes no base entity and returns the lot flex ids
    	// unqualified, without passing them through getQualifiedField. A new list is created on
    	// each call.
    	return new MetafieldIdList(new MetafieldId[]{
       	     InventoryCargoField.LOT_FLEX_STRING01,
       	     InventoryCargoField.LOT_FLEX_STRING02,
       	     InventoryCargoField.LOT_FLEX_STRING03,
       	     InventoryCargoField.LOT_FLEX_STRING04,
       	     InventoryCargoField.LOT_FLEX_STRING05,
       	     InventoryCargoField.LOT_FLEX_STRING06,
       	     InventoryCargoField.LOT_FLEX_STRING07,
       	     InventoryCargoField.LOT_FLEX_STRING08,
       	     InventoryCargoField.LOT_FLEX_STRING09,
       	     InventoryCargoField.LOT_FLEX_STRING10,
       	     InventoryCargoField.LOT_FLEX_DATE01,
       	     InventoryCargoField.LOT_FLEX_DATE02,
       	     InventoryCargoField.LOT_FLEX_DATE03,
       	     InventoryCargoField.LOT_FLEX_DATE04,
       	     InventoryCargoField.LOT_FLEX_DATE05,
       	     InventoryCargoField.LOT_FLEX_DOUBLE01,
       	     InventoryCargoField.LOT_FLEX_DOUBLE02,
       	     InventoryCargoField.LOT_FLEX_DOUBLE03,
       	     InventoryCargoField.LOT_FLEX_DOUBLE04,
       	     InventoryCargoField.LOT_FLEX_DOUBLE05,
       	     InventoryCargoField.LOT_FLEX_DOUBLE06,
       	     InventoryCargoField.LOT_FLEX_DOUBLE07,
       	     InventoryCargoField.LOT_FLEX_DOUBLE08,
       	     InventoryCargoField.LOT_FLEX_DOUBLE09,
       	     InventoryCargoField.LOT_FLEX_DOUBLE10,
       	     InventoryCargoField.LOT_FLEX_LONG01,
       	     InventoryCargoField.LOT_FLEX_LONG02,
       	     InventoryCargoField.LOT_FLEX_LONG03,
       	     InventoryCargoField.LOT_FLEX_LONG04,
       	     InventoryCargoField.LOT_FLEX_LONG05
       		});
    }

    /**
     * Declared last, so it stays null while the constant initializers above run. None of those
     * initializers calls getQualifiedField, so the logger is set before that method can log. A
     * future initializer that needs getQualifiedField must be placed after this line.
     */
    private static final Logger LOGGER = Logger.getLogger(RoadCompoundField.class);
}
