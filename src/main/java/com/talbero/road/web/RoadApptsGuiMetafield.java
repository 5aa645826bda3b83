/*
 * Holds MetafieldId constants for appointment forms and queries. Each one is created once, when
 * the interface is initialized, by calling MetafieldIdFactory.valueOf on its string, so code
 * refers to the constant instead of repeating the text. Interface fields are implicitly public,
 * static and final, so none can be reassigned.
 */
package com.talbero.road.web;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface RoadApptsGuiMetafield {

    /**
     * The constants are kept in ASCII order of their names, and a new entry should keep that
     * order.
     */
    MetafieldId ATSLOT_START_DATE = MetafieldIdFactory.valueOf("atslotStartDate");
    /**
     * GAPPT_BLITEM and GAPPT_BL_ITEM are separate ids with different strings, one with the
     * underscore and one without.
     */
    MetafieldId GAPPT_BLITEM_BULK_UNIT_ENUM = MetafieldIdFactory.valueOf("gapptBlitemBulkUnitEnum");
    MetafieldId GAPPT_BL_ITEM_QTY = MetafieldIdFactory.valueOf("gapptBlItemQty");
    MetafieldId GAPPT_CTR_ACCESSORY_ID = MetafieldIdFactory.valueOf("gapptCtrAccessoryId");
    MetafieldId GAPPT_CTR_DOOR_DIRECTION = MetafieldIdFactory.valueOf("gapptCtrDoorDirection");
    MetafieldId GAPPT_CTR_ID = MetafieldIdFactory.valueOf("gapptCtrId");
    MetafieldId GAPPT_CTR_IS_OOG = MetafieldIdFactory.valueOf("gapptCtrIsOog");
    /**
     * The four OOG ids differ only in the side named before Cm.
     */
    MetafieldId GAPPT_CTR_OOG_FRONT_CM = MetafieldIdFactory.valueOf("gapptCtrOogFrontCm");
    MetafieldId GAPPT_CTR_OOG_LEFT_CM = MetafieldIdFactory.valueOf("gapptCtrOogLeftCm");
    MetafieldId GAPPT_CTR_OOG_RIGHT_CM = MetafieldIdFactory.valueOf("gapptCtrOogRightCm");
    MetafieldId GAPPT_CTR_OOG_TOP_CM = MetafieldIdFactory.valueOf("gapptCtrOogTopCm");
    /**
     * Four numbered seal ids, 1 to 4.
     */
    MetafieldId GAPPT_CTR_SEAL_NBR1 = MetafieldIdFactory.valueOf("gapptCtrSealNbr1");
    MetafieldId GAPPT_CTR_SEAL_NBR2 = MetafieldIdFactory.valueOf("gapptCtrSealNbr2");
    MetafieldId GAPPT_CTR_SEAL_NBR3 = MetafieldIdFactory.valueOf("gapptCtrSealNbr3");
    MetafieldId GAPPT_CTR_SEAL_NBR4 = MetafieldIdFactory.valueOf("gapptCtrSealNbr4");
    MetafieldId GAPPT_CTR_TRUCK_POSITION = MetafieldIdFactory.valueOf("gapptCtrTruckPosition");
    MetafieldId GAPPT_EQO_NBR = MetafieldIdFactory.valueOf("gapptEqoNbr");
    MetafieldId GAPPT_FREIGHT_KIND = MetafieldIdFactory.valueOf("gapptFreightKind");
    MetafieldId GAPPT_QTY = MetafieldIdFactory.valueOf("gapptQty");
    MetafieldId GAPPT_REFERENCE_NBR = MetafieldIdFactory.valueOf("gapptReferenceNbr");
    MetafieldId GAPPT_STATE = MetafieldIdFactory.valueOf("gapptState");
    MetafieldId GAPPT_TOTAL_VOLUME_CM3 = MetafieldIdFactory.valueOf("gapptTotalVolumeCm3");
    MetafieldId GAPPT_TRUCK_DRIVER = MetafieldIdFactory.valueOf("gapptTruckDriver");
    /**
     * The only id with the tvappt prefix.
     */
    MetafieldId TVAPPT_GATE_APPOINTMENT = MetafieldIdFactory.valueOf("tvapptGateAppointment");
}
