// Stand-in for the host platform's InventoryBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.inventory;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface InventoryBizMetafield {

    MetafieldId DUMMY_ID_FOR_BUNDLE_DAMAGES = MetafieldIdFactory.valueOf("dummyIdForBundleDamages");
    MetafieldId EQBOI_HEIGHT_WIDTH_GRP = MetafieldIdFactory.valueOf("eqboiHeightWidthGrp");
    MetafieldId GDS_CONSIGNEE_AS_STRING = MetafieldIdFactory.valueOf("gdsConsigneeAsString");
    MetafieldId GDS_SHIPPER_AS_STRING = MetafieldIdFactory.valueOf("gdsShipperAsString");
    MetafieldId HAZARDS_HAZ_ITEMS_VAO = MetafieldIdFactory.valueOf("hazardsHazItemsVao");
    MetafieldId INVOICE_PAYEE = MetafieldIdFactory.valueOf("invoicePayee");
    MetafieldId LINE_STORAGE_RULE_TABLE_KEY = MetafieldIdFactory.valueOf("lineStorageRuleTableKey");
    MetafieldId PREADV_CARRIER_ID = MetafieldIdFactory.valueOf("preadvCarrierId");
    MetafieldId PREADV_CARRIER_MODE = MetafieldIdFactory.valueOf("preadvCarrierMode");
    MetafieldId SRVO_BILLING_PARTY = MetafieldIdFactory.valueOf("srvoBillingParty");
    MetafieldId SRVO_COMPLETION_DATE = MetafieldIdFactory.valueOf("srvoCompletionDate");
    MetafieldId SRVO_LINE = MetafieldIdFactory.valueOf("srvoLine");
    MetafieldId SRVO_NOTES = MetafieldIdFactory.valueOf("srvoNotes");
    MetafieldId STORAGE_RULE_TABLE_KEY = MetafieldIdFactory.valueOf("storageRuleTableKey");
    MetafieldId UE_NON_PRIMARY_ROLE = MetafieldIdFactory.valueOf("ueNonPrimaryRole");
    MetafieldId UFV_FREE_DAYS_FOR_RULE = MetafieldIdFactory.valueOf("ufvFreeDaysForRule");
    MetafieldId UNIT_ACRY_EQTYPE_ID = MetafieldIdFactory.valueOf("unitAcryEqtypeId");
    MetafieldId UNIT_ACRY_ID = MetafieldIdFactory.valueOf("unitAcryId");
    MetafieldId UNIT_CHS_ACRY_ID = MetafieldIdFactory.valueOf("unitChsAcryId");
    MetafieldId UNIT_DIGITS = MetafieldIdFactory.valueOf("unitDigits");
    MetafieldId UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS_VALUES = MetafieldIdFactory.valueOf("unitGoodsAndCtrWtKgVerfiedGrossValues");
    MetafieldId UNIT_INBOUND_VESSEL = MetafieldIdFactory.valueOf("unitInboundVessel");
    MetafieldId UNIT_REMARK = MetafieldIdFactory.valueOf("unitRemark");
    MetafieldId UNIT_WEIGHT_DISCREPANCY = MetafieldIdFactory.valueOf("unitWeightDiscrepancy");
    MetafieldId UNIT_WORST_HAZARD_CLASS = MetafieldIdFactory.valueOf("unitWorstHazardClass");
    MetafieldId UNIT_YARD_SLOT = MetafieldIdFactory.valueOf("unitYardSlot");
    MetafieldId WORST_HAZARD_CLASS = MetafieldIdFactory.valueOf("worstHazardClass");
}
