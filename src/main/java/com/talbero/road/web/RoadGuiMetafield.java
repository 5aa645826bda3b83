/*
 * Holds MetafieldId constants for gate, stage, transaction and document forms. Each is made once,
 * when the interface is initialized, through MetafieldIdFactory.valueOf from its string. As
 * interface fields they are implicitly public, static and final. Related ids share a prefix such
 * as biztask, doctype, gate, stage, tran, tvdtls or tTran, and the constants are listed in ASCII
 * order of their names.
 */
package com.talbero.road.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface RoadGuiMetafield {

    /**
     * Keep ASCII order when adding an id. For example, GATE_BIZ_TASKS follows GATEYARD_YARD
     * because the underscore sorts after letters.
     */
    MetafieldId BIZTASK_CHANGER = MetafieldIdFactory.valueOf("biztaskChanger");
    MetafieldId BIZTASK_PARAMS = MetafieldIdFactory.valueOf("biztaskParams");
    MetafieldId BIZTASK_TRUCK_ACTION_ON_FAIL = MetafieldIdFactory.valueOf("biztaskTruckActionOnFail");
    MetafieldId CONSOLE_ID = MetafieldIdFactory.valueOf("consoleId");
    MetafieldId CR_CODES = MetafieldIdFactory.valueOf("crCodes");
    MetafieldId DOCTYPE_DESCRIPTION = MetafieldIdFactory.valueOf("doctypeDescription");
    MetafieldId DOCTYPE_ID = MetafieldIdFactory.valueOf("doctypeId");
    MetafieldId DOCTYPE_USAGE = MetafieldIdFactory.valueOf("doctypeUsage");
    /**
     * The only constant named by a single word, with no prefix.
     */
    MetafieldId GATE = MetafieldIdFactory.valueOf("gate");
    MetafieldId GATECONSOLE_CONSOLE = MetafieldIdFactory.valueOf("gateconsoleConsole");
    MetafieldId GATEYARD_YARD = MetafieldIdFactory.valueOf("gateyardYard");
    MetafieldId GATE_BIZ_TASKS = MetafieldIdFactory.valueOf("gateBizTasks");
    MetafieldId GATE_BIZ_TASKS_TABLE = MetafieldIdFactory.valueOf("gateBizTasksTable");
    MetafieldId GATE_DESCRIPTION = MetafieldIdFactory.valueOf("gateDescription");
    MetafieldId GATE_FACILITY = MetafieldIdFactory.valueOf("gateFacility");
    MetafieldId GATE_ID = MetafieldIdFactory.valueOf("gateId");
    MetafieldId GATE_STAGE = MetafieldIdFactory.valueOf("gateStage");
    MetafieldId HW_LANE_SELECTED = MetafieldIdFactory.valueOf("hwLaneSelected");
    /**
     * IFT_EQO_NBR_AND_GKEY and TRAN_EQO_NBR_AND_GKEY share an ending but are distinct ids with
     * different strings.
     */
    MetafieldId IFT_EQO_NBR_AND_GKEY = MetafieldIdFactory.valueOf("iftEqoNbrAndGkey");
    MetafieldId INSP_DAMAGE_VAO = MetafieldIdFactory.valueOf("inspDamageVao");
    MetafieldId LANEPRTR_DOC_TYPE = MetafieldIdFactory.valueOf("laneprtrDocType");
    MetafieldId LANEPRTR_PRINTER = MetafieldIdFactory.valueOf("laneprtrPrinter");
    MetafieldId POS_NAME = MetafieldIdFactory.valueOf("posName");
    MetafieldId SELECTED_CONSOLE_ID = MetafieldIdFactory.valueOf("selectedConsoleId");
    MetafieldId STAGE_DESCRIPTION = MetafieldIdFactory.valueOf("stageDescription");
    MetafieldId STAGE_ID = MetafieldIdFactory.valueOf("stageId");
    /**
     * Together with STAGE_DESCRIPTION and STAGE_ID, this forms the stage group.
     */
    MetafieldId STAGE_MENU_ID = MetafieldIdFactory.valueOf("stageMenuId");
    /**
     * TRANBUNDLE_NBR sorts before TRAN_BL because B comes before the underscore.
     */
    MetafieldId TRANBUNDLE_NBR = MetafieldIdFactory.valueOf("tranbundleNbr");
    MetafieldId TRAN_BL = MetafieldIdFactory.valueOf("tranBl");
    MetafieldId TRAN_BUNDLE_DAMAGE_VAO = MetafieldIdFactory.valueOf("tranBundleDamageVao");
    MetafieldId TRAN_CTR_TYPE_ID = MetafieldIdFactory.valueOf("tranCtrTypeId");
    MetafieldId TRAN_CUSTOM_ACTION = MetafieldIdFactory.valueOf("tranCustomAction");
    MetafieldId TRAN_EQO_NBR_AND_GKEY = MetafieldIdFactory.valueOf("tranEqoNbrAndGkey");
    MetafieldId TRAN_IMPORT_RELEASE_NBR = MetafieldIdFactory.valueOf("tranImportReleaseNbr");
    MetafieldId TRAN_STAGE_FOR_TROUBLE_TABLE = MetafieldIdFactory.valueOf("tranStageForTroubleTable");
    MetafieldId TRAN_SUB_TYPE = MetafieldIdFactory.valueOf("tranSubType");
    MetafieldId TRAN_TRUCK_SAFE_WEIGHT = MetafieldIdFactory.valueOf("tranTruckSafeWeight");
    MetafieldId TRAN_TRUCK_TARE_WEIGHT = MetafieldIdFactory.valueOf("tranTruckTareWeight");
    MetafieldId TRAN_UNIT_FACILITY_VISIT_BILL_OF_LADING_TABLE = MetafieldIdFactory.valueOf("tranUnitFacilityVisitBillOfLadingTable");
    /**
     * Each string is the constant name in camel case without underscores. For example,
     * TRKCLINE_RESTRICTION_TABLE_KEY becomes trkclineRestrictionTableKey.
     */
    MetafieldId TRKCLINE_RESTRICTION_TABLE_KEY = MetafieldIdFactory.valueOf("trkclineRestrictionTableKey");
    MetafieldId TVDTLS_CUSTOM_ACTION = MetafieldIdFactory.valueOf("tvdtlsCustomAction");
    MetafieldId TVDTLS_EXCHANGE_LANE = MetafieldIdFactory.valueOf("tvdtlsExchangeLane");
    MetafieldId TVDTLS_NEXT_STAGE_ID = MetafieldIdFactory.valueOf("tvdtlsNextStageId");
    /**
     * The T_TRAN constants map to strings that start with a lowercase t followed by a capital T,
     * so they do not collide with the tran ids above.
     */
    MetafieldId T_TRAN_BILL_OF_LADING = MetafieldIdFactory.valueOf("tTranBillOfLading");
    MetafieldId T_TRAN_BNDLE_VAO = MetafieldIdFactory.valueOf("tTranBndleVao");
    MetafieldId T_TRAN_CHS_ACC_DMG_VAO = MetafieldIdFactory.valueOf("tTranChsAccDmgVao");
    MetafieldId T_TRAN_CHS_DMG_VAO = MetafieldIdFactory.valueOf("tTranChsDmgVao");
    MetafieldId T_TRAN_CTR_ACC_DMG_VAO = MetafieldIdFactory.valueOf("tTranCtrAccDmgVao");
    MetafieldId T_TRAN_CTR_DMG_VAO = MetafieldIdFactory.valueOf("tTranCtrDmgVao");
    MetafieldId T_TRAN_PLAN_TO_YARD = MetafieldIdFactory.valueOf("tTranPlanToYard");
}
