// Stand-in for the host platform's UnitField constants: the field ids (metafield ids) that the road module names.
package com.talbero.inventory.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface UnitField {

    MetafieldId DMGITEM_CMP_DESC = MetafieldIdFactory.valueOf("dmgitemCmpDesc");
    MetafieldId DMGITEM_DEPTH = MetafieldIdFactory.valueOf("dmgitemDepth");
    MetafieldId DMGITEM_LENGTH = MetafieldIdFactory.valueOf("dmgitemLength");
    MetafieldId DMGITEM_LOCATION = MetafieldIdFactory.valueOf("dmgitemLocation");
    MetafieldId DMGITEM_QUANTITY = MetafieldIdFactory.valueOf("dmgitemQuantity");
    MetafieldId DMGITEM_SEVERITY = MetafieldIdFactory.valueOf("dmgitemSeverity");
    MetafieldId DMGITEM_TYPE_DESC = MetafieldIdFactory.valueOf("dmgitemTypeDesc");
    MetafieldId DMGITEM_WIDTH = MetafieldIdFactory.valueOf("dmgitemWidth");
    MetafieldId EQS_EQ_OWNER_ID = MetafieldIdFactory.valueOf("eqsEqOwnerId");
    MetafieldId GDS_BL_NBR = MetafieldIdFactory.valueOf("gdsBlNbr");
    MetafieldId GDS_CONSIGNEE_AS_STRING = MetafieldIdFactory.valueOf("gdsConsigneeAsString");
    MetafieldId GDS_CONSIGNEE_BZU = MetafieldIdFactory.valueOf("gdsConsigneeBzu");
    MetafieldId GDS_DESTINATION = MetafieldIdFactory.valueOf("gdsDestination");
    MetafieldId GDS_ORIGIN = MetafieldIdFactory.valueOf("gdsOrigin");
    MetafieldId GDS_SHIPPER_BZU = MetafieldIdFactory.valueOf("gdsShipperBzu");
    MetafieldId MOBILE_DAMAGES_VAO = MetafieldIdFactory.valueOf("mobileDamagesVao");
    MetafieldId RFREC_IS_POWERED = MetafieldIdFactory.valueOf("rfrecIsPowered");
    MetafieldId RFREC_RETURN_TMP = MetafieldIdFactory.valueOf("rfrecReturnTmp");
    MetafieldId RFREC_TIME = MetafieldIdFactory.valueOf("rfrecTime");
    MetafieldId RFREC_UNIT = MetafieldIdFactory.valueOf("rfrecUnit");
    MetafieldId RTG_DECLARED_CV = MetafieldIdFactory.valueOf("rtgDeclaredCv");
    MetafieldId RTG_P_O_D1 = MetafieldIdFactory.valueOf("rtgPOD1");
    MetafieldId RTG_P_O_L = MetafieldIdFactory.valueOf("rtgPOL");
    MetafieldId UE_EQ_ID_FULL = MetafieldIdFactory.valueOf("ueEqIdFull");
    MetafieldId UE_OPERATOR = MetafieldIdFactory.valueOf("ueOperator");
    MetafieldId UE_UNIT = MetafieldIdFactory.valueOf("ueUnit");
    MetafieldId UE_VISIT_STATE = MetafieldIdFactory.valueOf("ueVisitState");
    MetafieldId UFV_ACTUAL_IB_CV = MetafieldIdFactory.valueOf("ufvActualIbCv");
    MetafieldId UFV_ACTUAL_OB_CV = MetafieldIdFactory.valueOf("ufvActualObCv");
    MetafieldId UFV_ACTUAL_OB_OPERATOR = MetafieldIdFactory.valueOf("ufvActualObOperator");
    MetafieldId UFV_AGENT1 = MetafieldIdFactory.valueOf("ufvAgent1");
    MetafieldId UFV_AGENT2 = MetafieldIdFactory.valueOf("ufvAgent2");
    MetafieldId UFV_ARRIVE_ORDER_NBR = MetafieldIdFactory.valueOf("ufvArriveOrderNbr");
    MetafieldId UFV_CATEGORY = MetafieldIdFactory.valueOf("ufvCategory");
    MetafieldId UFV_CMDTY = MetafieldIdFactory.valueOf("ufvCmdty");
    MetafieldId UFV_DECLARED_IB_ID = MetafieldIdFactory.valueOf("ufvDeclaredIbId");
    MetafieldId UFV_DECLARED_IB_MODE = MetafieldIdFactory.valueOf("ufvDeclaredIbMode");
    MetafieldId UFV_DECLARED_OB_CV = MetafieldIdFactory.valueOf("ufvDeclaredObCv");
    MetafieldId UFV_DECLARED_OB_MODE = MetafieldIdFactory.valueOf("ufvDeclaredObMode");
    MetafieldId UFV_DECLARED_OB_OPERATOR = MetafieldIdFactory.valueOf("ufvDeclaredObOperator");
    MetafieldId UFV_DEPARTURE_ORDER = MetafieldIdFactory.valueOf("ufvDepartureOrder");
    MetafieldId UFV_DEPART_ORDER_NBR = MetafieldIdFactory.valueOf("ufvDepartOrderNbr");
    MetafieldId UFV_DRAY_STATUS = MetafieldIdFactory.valueOf("ufvDrayStatus");
    MetafieldId UFV_FACILITY = MetafieldIdFactory.valueOf("ufvFacility");
    MetafieldId UFV_FACILITY_ID = MetafieldIdFactory.valueOf("ufvFacilityId");
    MetafieldId UFV_FLEX01 = MetafieldIdFactory.valueOf("ufvFlex01");
    MetafieldId UFV_FLEX02 = MetafieldIdFactory.valueOf("ufvFlex02");
    MetafieldId UFV_FLEX03 = MetafieldIdFactory.valueOf("ufvFlex03");
    MetafieldId UFV_FLEX04 = MetafieldIdFactory.valueOf("ufvFlex04");
    MetafieldId UFV_FLEX05 = MetafieldIdFactory.valueOf("ufvFlex05");
    MetafieldId UFV_FLEX06 = MetafieldIdFactory.valueOf("ufvFlex06");
    MetafieldId UFV_FLEX07 = MetafieldIdFactory.valueOf("ufvFlex07");
    MetafieldId UFV_FLEX08 = MetafieldIdFactory.valueOf("ufvFlex08");
    MetafieldId UFV_FLEX09 = MetafieldIdFactory.valueOf("ufvFlex09");
    MetafieldId UFV_FLEX10 = MetafieldIdFactory.valueOf("ufvFlex10");
    MetafieldId UFV_FLEX11 = MetafieldIdFactory.valueOf("ufvFlex11");
    MetafieldId UFV_FLEX12 = MetafieldIdFactory.valueOf("ufvFlex12");
    MetafieldId UFV_FLEX13 = MetafieldIdFactory.valueOf("ufvFlex13");
    MetafieldId UFV_FLEX14 = MetafieldIdFactory.valueOf("ufvFlex14");
    MetafieldId UFV_FLEX15 = MetafieldIdFactory.valueOf("ufvFlex15");
    MetafieldId UFV_FLEX_DATE01 = MetafieldIdFactory.valueOf("ufvFlexDate01");
    MetafieldId UFV_FLEX_DATE02 = MetafieldIdFactory.valueOf("ufvFlexDate02");
    MetafieldId UFV_FLEX_DATE03 = MetafieldIdFactory.valueOf("ufvFlexDate03");
    MetafieldId UFV_FLEX_DATE04 = MetafieldIdFactory.valueOf("ufvFlexDate04");
    MetafieldId UFV_FLEX_STRING01 = MetafieldIdFactory.valueOf("ufvFlexString01");
    MetafieldId UFV_FLEX_STRING02 = MetafieldIdFactory.valueOf("ufvFlexString02");
    MetafieldId UFV_FLEX_STRING03 = MetafieldIdFactory.valueOf("ufvFlexString03");
    MetafieldId UFV_FLEX_STRING04 = MetafieldIdFactory.valueOf("ufvFlexString04");
    MetafieldId UFV_FLEX_STRING05 = MetafieldIdFactory.valueOf("ufvFlexString05");
    MetafieldId UFV_FLEX_STRING06 = MetafieldIdFactory.valueOf("ufvFlexString06");
    MetafieldId UFV_FLEX_STRING07 = MetafieldIdFactory.valueOf("ufvFlexString07");
    MetafieldId UFV_FLEX_STRING08 = MetafieldIdFactory.valueOf("ufvFlexString08");
    MetafieldId UFV_FLEX_STRING09 = MetafieldIdFactory.valueOf("ufvFlexString09");
    MetafieldId UFV_FLEX_STRING10 = MetafieldIdFactory.valueOf("ufvFlexString10");
    MetafieldId UFV_FREIGHT_KIND = MetafieldIdFactory.valueOf("ufvFreightKind");
    MetafieldId UFV_GDS_CONSIGNEE_AS_STRING = MetafieldIdFactory.valueOf("ufvGdsConsigneeAsString");
    MetafieldId UFV_GDS_DESTINATION = MetafieldIdFactory.valueOf("ufvGdsDestination");
    MetafieldId UFV_GDS_ORIGIN = MetafieldIdFactory.valueOf("ufvGdsOrigin");
    MetafieldId UFV_GDS_RFREQ_CO2_PCT = MetafieldIdFactory.valueOf("ufvGdsRfreqCo2Pct");
    MetafieldId UFV_GDS_RFREQ_HUMIDITY_PCT = MetafieldIdFactory.valueOf("ufvGdsRfreqHumidityPct");
    MetafieldId UFV_GDS_RFREQ_LATEST_ON_POWER_TIME = MetafieldIdFactory.valueOf("ufvGdsRfreqLatestOnPowerTime");
    MetafieldId UFV_GDS_RFREQ_O2_PCT = MetafieldIdFactory.valueOf("ufvGdsRfreqO2Pct");
    MetafieldId UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME = MetafieldIdFactory.valueOf("ufvGdsRfreqRequestedOffPowerTime");
    MetafieldId UFV_GDS_RFREQ_TEMP_SET_POINT_C = MetafieldIdFactory.valueOf("ufvGdsRfreqTempSetPointC");
    MetafieldId UFV_GDS_RFREQ_VENT_REQUIRED = MetafieldIdFactory.valueOf("ufvGdsRfreqVentRequired");
    MetafieldId UFV_GDS_RFREQ_VENT_UNIT = MetafieldIdFactory.valueOf("ufvGdsRfreqVentUnit");
    MetafieldId UFV_GDS_SHIPPER_AS_STRING = MetafieldIdFactory.valueOf("ufvGdsShipperAsString");
    MetafieldId UFV_GKEY = MetafieldIdFactory.valueOf("ufvGkey");
    MetafieldId UFV_GOODS_AND_CTR_WT_KG = MetafieldIdFactory.valueOf("ufvGoodsAndCtrWtKg");
    MetafieldId UFV_HAZARDS_WORST_FIRECODE_FIRE_CODE = MetafieldIdFactory.valueOf("ufvHazardsWorstFirecodeFireCode");
    MetafieldId UFV_HAZARDS_WORST_FIRE_CODE_CLASS = MetafieldIdFactory.valueOf("ufvHazardsWorstFireCodeClass");
    MetafieldId UFV_IMDG_TYPES = MetafieldIdFactory.valueOf("ufvImdgTypes");
    MetafieldId UFV_INTENDED_OB_CV = MetafieldIdFactory.valueOf("ufvIntendedObCv");
    MetafieldId UFV_INTENDED_OB_OPERATOR = MetafieldIdFactory.valueOf("ufvIntendedObOperator");
    MetafieldId UFV_IS_HAZARDOUS = MetafieldIdFactory.valueOf("ufvIsHazardous");
    MetafieldId UFV_LINE_OPERATOR = MetafieldIdFactory.valueOf("ufvLineOperator");
    MetafieldId UFV_OOG_BACK_CM = MetafieldIdFactory.valueOf("ufvOogBackCm");
    MetafieldId UFV_OOG_FRONT_CM = MetafieldIdFactory.valueOf("ufvOogFrontCm");
    MetafieldId UFV_OOG_LEFT_CM = MetafieldIdFactory.valueOf("ufvOogLeftCm");
    MetafieldId UFV_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("ufvOogRightCm");
    MetafieldId UFV_OOG_TOP_CM = MetafieldIdFactory.valueOf("ufvOogTopCm");
    MetafieldId UFV_OPL = MetafieldIdFactory.valueOf("ufvOpl");
    MetafieldId UFV_POD = MetafieldIdFactory.valueOf("ufvPod");
    MetafieldId UFV_POD2 = MetafieldIdFactory.valueOf("ufvPod2");
    MetafieldId UFV_POL = MetafieldIdFactory.valueOf("ufvPol");
    MetafieldId UFV_PRIMARY_EQTYPE = MetafieldIdFactory.valueOf("ufvPrimaryEqtype");
    MetafieldId UFV_PRIMARY_EQ_ID_FULL = MetafieldIdFactory.valueOf("ufvPrimaryEqIdFull");
    MetafieldId UFV_PRIMARY_EQ_TANK_RAIL_TYPE = MetafieldIdFactory.valueOf("ufvPrimaryEqTankRailType");
    MetafieldId UFV_RTG_TRUCKING_COMPANY = MetafieldIdFactory.valueOf("ufvRtgTruckingCompany");
    MetafieldId UFV_SEAL_NBR1 = MetafieldIdFactory.valueOf("ufvSealNbr1");
    MetafieldId UFV_SEAL_NBR2 = MetafieldIdFactory.valueOf("ufvSealNbr2");
    MetafieldId UFV_SEAL_NBR3 = MetafieldIdFactory.valueOf("ufvSealNbr3");
    MetafieldId UFV_SEAL_NBR4 = MetafieldIdFactory.valueOf("ufvSealNbr4");
    MetafieldId UFV_TIME_IN = MetafieldIdFactory.valueOf("ufvTimeIn");
    MetafieldId UFV_TIME_OF_LAST_MOVE = MetafieldIdFactory.valueOf("ufvTimeOfLastMove");
    MetafieldId UFV_TRANSIT_STATE = MetafieldIdFactory.valueOf("ufvTransitState");
    MetafieldId UFV_UNIT = MetafieldIdFactory.valueOf("ufvUnit");
    MetafieldId UFV_UNIT_CATEGORY = MetafieldIdFactory.valueOf("ufvUnitCategory");
    MetafieldId UFV_UNIT_GDS_BL_NBR = MetafieldIdFactory.valueOf("ufvUnitGdsBlNbr");
    MetafieldId UFV_UNIT_GKEY = MetafieldIdFactory.valueOf("ufvUnitGkey");
    MetafieldId UFV_UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS = MetafieldIdFactory.valueOf("ufvUnitGoodsAndCtrWtKgVerfiedGross");
    MetafieldId UFV_UNIT_ID = MetafieldIdFactory.valueOf("ufvUnitId");
    MetafieldId UFV_UNIT_REMARK = MetafieldIdFactory.valueOf("ufvUnitRemark");
    MetafieldId UFV_VISIT_STATE = MetafieldIdFactory.valueOf("ufvVisitState");
    MetafieldId UNIT_ACTIVE_UFV = MetafieldIdFactory.valueOf("unitActiveUfv");
    MetafieldId UNIT_AGENT1 = MetafieldIdFactory.valueOf("unitAgent1");
    MetafieldId UNIT_AGENT1_ID = MetafieldIdFactory.valueOf("unitAgent1Id");
    MetafieldId UNIT_AGENT2 = MetafieldIdFactory.valueOf("unitAgent2");
    MetafieldId UNIT_AGENT2_ID = MetafieldIdFactory.valueOf("unitAgent2Id");
    MetafieldId UNIT_ARRIVAL_ORDER = MetafieldIdFactory.valueOf("unitArrivalOrder");
    MetafieldId UNIT_ARRIVAL_ORDER_ITEM = MetafieldIdFactory.valueOf("unitArrivalOrderItem");
    MetafieldId UNIT_ARRIVAL_ORDER_NBR = MetafieldIdFactory.valueOf("unitArrivalOrderNbr");
    MetafieldId UNIT_CATEGORY = MetafieldIdFactory.valueOf("unitCategory");
    MetafieldId UNIT_CMDTY = MetafieldIdFactory.valueOf("unitCmdty");
    MetafieldId UNIT_CMDY_ID = MetafieldIdFactory.valueOf("unitCmdyId");
    MetafieldId UNIT_COMPLEX = MetafieldIdFactory.valueOf("unitComplex");
    MetafieldId UNIT_CONDITION_I_D = MetafieldIdFactory.valueOf("unitConditionID");
    MetafieldId UNIT_CREATE_TIME = MetafieldIdFactory.valueOf("unitCreateTime");
    MetafieldId UNIT_CURRENT_POSITION = MetafieldIdFactory.valueOf("unitCurrentPosition");
    MetafieldId UNIT_DAMAGE_EVENT_FIELDS = MetafieldIdFactory.valueOf("unitDamageEventFields");
    MetafieldId UNIT_DAMAGE_VAO = MetafieldIdFactory.valueOf("unitDamageVao");
    MetafieldId UNIT_DECLARED_IB_CARRIER_MODE = MetafieldIdFactory.valueOf("unitDeclaredIbCarrierMode");
    MetafieldId UNIT_DECLARED_IB_CV = MetafieldIdFactory.valueOf("unitDeclaredIbCv");
    MetafieldId UNIT_DECLARED_IB_ID = MetafieldIdFactory.valueOf("unitDeclaredIbId");
    MetafieldId UNIT_DECLARED_OB_CV = MetafieldIdFactory.valueOf("unitDeclaredObCv");
    MetafieldId UNIT_DEPARTURE_ORDER = MetafieldIdFactory.valueOf("unitDepartureOrder");
    MetafieldId UNIT_DEPARTURE_ORDER_ITEM = MetafieldIdFactory.valueOf("unitDepartureOrderItem");
    MetafieldId UNIT_DEPARTURE_ORDER_NBR = MetafieldIdFactory.valueOf("unitDepartureOrderNbr");
    MetafieldId UNIT_DESTIN = MetafieldIdFactory.valueOf("unitDestin");
    MetafieldId UNIT_DRAY_STATUS = MetafieldIdFactory.valueOf("unitDrayStatus");
    MetafieldId UNIT_EQUIPMENT = MetafieldIdFactory.valueOf("unitEquipment");
    MetafieldId UNIT_EQ_GRADE = MetafieldIdFactory.valueOf("unitEqGrade");
    MetafieldId UNIT_FLEX_STRING01 = MetafieldIdFactory.valueOf("unitFlexString01");
    MetafieldId UNIT_FLEX_STRING02 = MetafieldIdFactory.valueOf("unitFlexString02");
    MetafieldId UNIT_FLEX_STRING03 = MetafieldIdFactory.valueOf("unitFlexString03");
    MetafieldId UNIT_FLEX_STRING04 = MetafieldIdFactory.valueOf("unitFlexString04");
    MetafieldId UNIT_FLEX_STRING05 = MetafieldIdFactory.valueOf("unitFlexString05");
    MetafieldId UNIT_FLEX_STRING06 = MetafieldIdFactory.valueOf("unitFlexString06");
    MetafieldId UNIT_FLEX_STRING07 = MetafieldIdFactory.valueOf("unitFlexString07");
    MetafieldId UNIT_FLEX_STRING08 = MetafieldIdFactory.valueOf("unitFlexString08");
    MetafieldId UNIT_FLEX_STRING09 = MetafieldIdFactory.valueOf("unitFlexString09");
    MetafieldId UNIT_FLEX_STRING10 = MetafieldIdFactory.valueOf("unitFlexString10");
    MetafieldId UNIT_FLEX_STRING11 = MetafieldIdFactory.valueOf("unitFlexString11");
    MetafieldId UNIT_FLEX_STRING12 = MetafieldIdFactory.valueOf("unitFlexString12");
    MetafieldId UNIT_FLEX_STRING13 = MetafieldIdFactory.valueOf("unitFlexString13");
    MetafieldId UNIT_FLEX_STRING14 = MetafieldIdFactory.valueOf("unitFlexString14");
    MetafieldId UNIT_FLEX_STRING15 = MetafieldIdFactory.valueOf("unitFlexString15");
    MetafieldId UNIT_FREIGHT_KIND = MetafieldIdFactory.valueOf("unitFreightKind");
    MetafieldId UNIT_GDS_CONSIGNEE_AS_STRING = MetafieldIdFactory.valueOf("unitGdsConsigneeAsString");
    MetafieldId UNIT_GDS_DESTINATION = MetafieldIdFactory.valueOf("unitGdsDestination");
    MetafieldId UNIT_GDS_IS_HAZARDOUS = MetafieldIdFactory.valueOf("unitGdsIsHazardous");
    MetafieldId UNIT_GDS_ORIGIN = MetafieldIdFactory.valueOf("unitGdsOrigin");
    MetafieldId UNIT_GDS_RFREQ_CO2_PCT = MetafieldIdFactory.valueOf("unitGdsRfreqCo2Pct");
    MetafieldId UNIT_GDS_RFREQ_HUMIDITY_PCT = MetafieldIdFactory.valueOf("unitGdsRfreqHumidityPct");
    MetafieldId UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME = MetafieldIdFactory.valueOf("unitGdsRfreqLatestOnPowerTime");
    MetafieldId UNIT_GDS_RFREQ_O2_PCT = MetafieldIdFactory.valueOf("unitGdsRfreqO2Pct");
    MetafieldId UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME = MetafieldIdFactory.valueOf("unitGdsRfreqRequestedOffPowerTime");
    MetafieldId UNIT_GDS_RFREQ_TEMP_REQUIRED_C = MetafieldIdFactory.valueOf("unitGdsRfreqTempRequiredC");
    MetafieldId UNIT_GDS_RFREQ_TEMP_SET_POINT_C = MetafieldIdFactory.valueOf("unitGdsRfreqTempSetPointC");
    MetafieldId UNIT_GDS_RFREQ_VENT_REQUIRED = MetafieldIdFactory.valueOf("unitGdsRfreqVentRequired");
    MetafieldId UNIT_GDS_RFREQ_VENT_UNIT = MetafieldIdFactory.valueOf("unitGdsRfreqVentUnit");
    MetafieldId UNIT_GDS_SHIPPER_AS_STRING = MetafieldIdFactory.valueOf("unitGdsShipperAsString");
    MetafieldId UNIT_GOODS = MetafieldIdFactory.valueOf("unitGoods");
    MetafieldId UNIT_GOODS_AND_CTR_WT_KG = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKg");
    MetafieldId UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKgVerfiedGross");
    MetafieldId UNIT_GROSS_WEIGHT_SOURCE = MetafieldIdFactory.valueOf("unitGrossWeightSource");
    MetafieldId UNIT_HAZARDY_WORST_FIRECODE_CLASS = MetafieldIdFactory.valueOf("unitHazardyWorstFirecodeClass");
    MetafieldId UNIT_HAZARDY_WORST_FIRECODE_CODE = MetafieldIdFactory.valueOf("unitHazardyWorstFirecodeCode");
    MetafieldId UNIT_ID = MetafieldIdFactory.valueOf("unitId");
    MetafieldId UNIT_IMDG_TYPES = MetafieldIdFactory.valueOf("unitImdgTypes");
    MetafieldId UNIT_IS_DIRECT_IB_TO_OB_MOVE = MetafieldIdFactory.valueOf("unitIsDirectIbToObMove");
    MetafieldId UNIT_IS_OOG = MetafieldIdFactory.valueOf("unitIsOog");
    MetafieldId UNIT_LINE_OPERATOR = MetafieldIdFactory.valueOf("unitLineOperator");
    MetafieldId UNIT_LINE_OPERATOR_GKEY = MetafieldIdFactory.valueOf("unitLineOperatorGkey");
    MetafieldId UNIT_LINE_OPERATOR_ID = MetafieldIdFactory.valueOf("unitLineOperatorId");
    MetafieldId UNIT_MNR_STATUS = MetafieldIdFactory.valueOf("unitMnrStatus");
    MetafieldId UNIT_OOG_BACK_CM = MetafieldIdFactory.valueOf("unitOogBackCm");
    MetafieldId UNIT_OOG_FRONT_CM = MetafieldIdFactory.valueOf("unitOogFrontCm");
    MetafieldId UNIT_OOG_LEFT_CM = MetafieldIdFactory.valueOf("unitOogLeftCm");
    MetafieldId UNIT_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("unitOogRightCm");
    MetafieldId UNIT_OOG_TOP_CM = MetafieldIdFactory.valueOf("unitOogTopCm");
    MetafieldId UNIT_ORIGIN = MetafieldIdFactory.valueOf("unitOrigin");
    MetafieldId UNIT_POD_ID = MetafieldIdFactory.valueOf("unitPodId");
    MetafieldId UNIT_POL_ID = MetafieldIdFactory.valueOf("unitPolId");
    MetafieldId UNIT_PRIMARY_EQ = MetafieldIdFactory.valueOf("unitPrimaryEq");
    MetafieldId UNIT_PRIMARY_EQTYPE = MetafieldIdFactory.valueOf("unitPrimaryEqtype");
    MetafieldId UNIT_PRIMARY_EQTYPE_ID = MetafieldIdFactory.valueOf("unitPrimaryEqtypeId");
    MetafieldId UNIT_PRIMARY_EQ_ID_FULL = MetafieldIdFactory.valueOf("unitPrimaryEqIdFull");
    MetafieldId UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG = MetafieldIdFactory.valueOf("unitPrimaryEqSafeWeightKg");
    MetafieldId UNIT_PRIMARY_UE_EQ_GKEY = MetafieldIdFactory.valueOf("unitPrimaryUeEqGkey");
    MetafieldId UNIT_PRIMARY_UE_GRADE_ID = MetafieldIdFactory.valueOf("unitPrimaryUeGradeId");
    MetafieldId UNIT_REMARK = MetafieldIdFactory.valueOf("unitRemark");
    MetafieldId UNIT_RTG_BOND_TRUCKING_COMPANY = MetafieldIdFactory.valueOf("unitRtgBondTruckingCompany");
    MetafieldId UNIT_RTG_DECLARED_OB_CV = MetafieldIdFactory.valueOf("unitRtgDeclaredObCv");
    MetafieldId UNIT_RTG_DESCRIPTION = MetafieldIdFactory.valueOf("unitRtgDescription");
    MetafieldId UNIT_RTG_GROUP = MetafieldIdFactory.valueOf("unitRtgGroup");
    MetafieldId UNIT_RTG_OPL = MetafieldIdFactory.valueOf("unitRtgOpl");
    MetafieldId UNIT_RTG_OPT1 = MetafieldIdFactory.valueOf("unitRtgOpt1");
    MetafieldId UNIT_RTG_OPT2 = MetafieldIdFactory.valueOf("unitRtgOpt2");
    MetafieldId UNIT_RTG_OPT3 = MetafieldIdFactory.valueOf("unitRtgOpt3");
    MetafieldId UNIT_RTG_POD1 = MetafieldIdFactory.valueOf("unitRtgPod1");
    MetafieldId UNIT_RTG_POD2 = MetafieldIdFactory.valueOf("unitRtgPod2");
    MetafieldId UNIT_RTG_POL = MetafieldIdFactory.valueOf("unitRtgPol");
    MetafieldId UNIT_RTG_TRUCKING_COMPANY = MetafieldIdFactory.valueOf("unitRtgTruckingCompany");
    MetafieldId UNIT_SEAL_NBR1 = MetafieldIdFactory.valueOf("unitSealNbr1");
    MetafieldId UNIT_SEAL_NBR2 = MetafieldIdFactory.valueOf("unitSealNbr2");
    MetafieldId UNIT_SEAL_NBR3 = MetafieldIdFactory.valueOf("unitSealNbr3");
    MetafieldId UNIT_SEAL_NBR4 = MetafieldIdFactory.valueOf("unitSealNbr4");
    MetafieldId UNIT_SPECIAL_STOW = MetafieldIdFactory.valueOf("unitSpecialStow");
    MetafieldId UNIT_SPECIAL_STOW2 = MetafieldIdFactory.valueOf("unitSpecialStow2");
    MetafieldId UNIT_SPECIAL_STOW3 = MetafieldIdFactory.valueOf("unitSpecialStow3");
    MetafieldId UNIT_UFV_FLEX_DATE01 = MetafieldIdFactory.valueOf("unitUfvFlexDate01");
    MetafieldId UNIT_UFV_FLEX_DATE02 = MetafieldIdFactory.valueOf("unitUfvFlexDate02");
    MetafieldId UNIT_UFV_FLEX_DATE03 = MetafieldIdFactory.valueOf("unitUfvFlexDate03");
    MetafieldId UNIT_UFV_FLEX_DATE04 = MetafieldIdFactory.valueOf("unitUfvFlexDate04");
    MetafieldId UNIT_UFV_FLEX_STRING01 = MetafieldIdFactory.valueOf("unitUfvFlexString01");
    MetafieldId UNIT_UFV_FLEX_STRING02 = MetafieldIdFactory.valueOf("unitUfvFlexString02");
    MetafieldId UNIT_UFV_FLEX_STRING03 = MetafieldIdFactory.valueOf("unitUfvFlexString03");
    MetafieldId UNIT_UFV_FLEX_STRING04 = MetafieldIdFactory.valueOf("unitUfvFlexString04");
    MetafieldId UNIT_UFV_FLEX_STRING05 = MetafieldIdFactory.valueOf("unitUfvFlexString05");
    MetafieldId UNIT_UFV_FLEX_STRING06 = MetafieldIdFactory.valueOf("unitUfvFlexString06");
    MetafieldId UNIT_UFV_FLEX_STRING07 = MetafieldIdFactory.valueOf("unitUfvFlexString07");
    MetafieldId UNIT_UFV_FLEX_STRING08 = MetafieldIdFactory.valueOf("unitUfvFlexString08");
    MetafieldId UNIT_UFV_FLEX_STRING09 = MetafieldIdFactory.valueOf("unitUfvFlexString09");
    MetafieldId UNIT_UFV_FLEX_STRING10 = MetafieldIdFactory.valueOf("unitUfvFlexString10");
    MetafieldId UNIT_VGM_ENTITY = MetafieldIdFactory.valueOf("unitVgmEntity");
    MetafieldId UNIT_VISIT_STATE = MetafieldIdFactory.valueOf("unitVisitState");
    MetafieldId WI_CARRY_CHE_DISPATCH_TIME = MetafieldIdFactory.valueOf("wiCarryCheDispatchTime");
    MetafieldId WI_CARRY_CHE_ID = MetafieldIdFactory.valueOf("wiCarryCheId");
    MetafieldId[] PREADVISE_FIELDS = new MetafieldId[]{
            UNIT_PRIMARY_EQ_ID_FULL,
            UNIT_PRIMARY_EQTYPE,
            UNIT_CATEGORY,
            UNIT_FREIGHT_KIND,
            UNIT_LINE_OPERATOR,
            UNIT_DECLARED_IB_CARRIER_MODE,
            UNIT_DECLARED_OB_CV,
            UNIT_ARRIVAL_ORDER,
            UNIT_ARRIVAL_ORDER_NBR,
            UNIT_ARRIVAL_ORDER_ITEM,
            UNIT_DEPARTURE_ORDER,
            UNIT_DEPARTURE_ORDER_NBR,
            UNIT_DEPARTURE_ORDER_ITEM,
            UNIT_AGENT1,
            UNIT_CMDTY,
            UNIT_RTG_POL,
            UNIT_RTG_POD1,
            UNIT_RTG_POD2,
            UNIT_GOODS_AND_CTR_WT_KG,
            UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS,
            UNIT_VGM_ENTITY,
            UNIT_SEAL_NBR1,
            UNIT_SEAL_NBR2,
            UNIT_SEAL_NBR3,
            UNIT_SEAL_NBR4,
            UNIT_GDS_SHIPPER_AS_STRING,
            UNIT_GDS_CONSIGNEE_AS_STRING,
            UNIT_GDS_ORIGIN,
            UNIT_GDS_DESTINATION,
            UNIT_SPECIAL_STOW,
            UNIT_SPECIAL_STOW2,
            UNIT_SPECIAL_STOW3,
            UNIT_OOG_BACK_CM,
            UNIT_OOG_FRONT_CM,
            UNIT_OOG_LEFT_CM,
            UNIT_OOG_RIGHT_CM,
            UNIT_OOG_TOP_CM,
            UNIT_GDS_RFREQ_TEMP_REQUIRED_C,
            UNIT_GDS_RFREQ_TEMP_SET_POINT_C,
            UNIT_GDS_RFREQ_VENT_REQUIRED,
            UNIT_GDS_RFREQ_VENT_UNIT,
            UNIT_GDS_RFREQ_CO2_PCT,
            UNIT_GDS_RFREQ_O2_PCT,
            UNIT_GDS_RFREQ_HUMIDITY_PCT,
            UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME,
            UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME};
    MetafieldId[] UFV_CUSTOM_FIELDS = new MetafieldId[]{
            UFV_FLEX_STRING01,
            UFV_FLEX_STRING02,
            UFV_FLEX_STRING03,
            UFV_FLEX_STRING04,
            UFV_FLEX_STRING05,
            UFV_FLEX_STRING06,
            UFV_FLEX_STRING07,
            UFV_FLEX_STRING08,
            UFV_FLEX_STRING09,
            UFV_FLEX_STRING10,
            UFV_FLEX_DATE01,
            UFV_FLEX_DATE02,
            UFV_FLEX_DATE03,
            UFV_FLEX_DATE04};

    /**
     * Qualifies a unit, unit facility visit or goods field so that it is read from the given base
     * entity ("Unit" or "UnitFacilityVisit"): a goods field on a unit becomes unitGoods.field, a
     * unit field on a visit ufvUnit.field, and so on. The owner is told by the id's first node
     * prefix (unit..., ufv..., gds...); any other field, or any other base, comes back unchanged.
     */
    static MetafieldId getQualifiedField(MetafieldId inMfid, String inBaseEntity) {
        String first = inMfid.getMfidLeftMostNode().getFieldId();
        boolean unitField = first.startsWith("unit");
        boolean ufvField = first.startsWith("ufv");
        boolean goodsField = first.startsWith("gds");
        if ("Unit".equals(inBaseEntity)) {
            if (ufvField) {
                return MetafieldIdFactory.getCompoundMetafieldId(UNIT_ACTIVE_UFV, inMfid);
            }
            if (goodsField) {
                return MetafieldIdFactory.getCompoundMetafieldId(UNIT_GOODS, inMfid);
            }
        } else if ("UnitFacilityVisit".equals(inBaseEntity)) {
            if (unitField) {
                return MetafieldIdFactory.getCompoundMetafieldId(UFV_UNIT, inMfid);
            }
            if (goodsField) {
                return MetafieldIdFactory.getCompoundMetafieldId(UFV_UNIT,
                        MetafieldIdFactory.getCompoundMetafieldId(UNIT_GOODS, inMfid));
            }
        }
        return inMfid;
    }
}
