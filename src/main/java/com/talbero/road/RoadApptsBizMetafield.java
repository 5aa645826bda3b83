/*
 * Declares 25 metafield ids, each made by MetafieldIdFactory.valueOf from a string that is the
 * constant's name in camel case; for example, GAPPT_BL_NBR becomes "gapptBlNbr". The factory
 * receives the string, not the constant name. Renaming a constant therefore changes only the
 * source, while editing a string points the id at a different property. Interface fields are
 * implicitly public, static and final. A MetafieldId is not a compile-time constant, so all of
 * these valueOf calls run together the first time any one of them is read.
 */
package com.talbero.road;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface RoadApptsBizMetafield {

    MetafieldId APPT_CANCEL_NOTES = MetafieldIdFactory.valueOf("apptCancelNotes");
    MetafieldId APPT_CLOSE_NOTES = MetafieldIdFactory.valueOf("apptCloseNotes");
    /**
     * These two ids differ only by the Tv segment, in both the constant and the string; a slip
     * that dropped it would make the second id name the first property.
     */
    MetafieldId ARULESET_RULES_TABLE_KEY = MetafieldIdFactory.valueOf("arulesetRulesTableKey");
    MetafieldId ARULESET_TV_RULES_TABLE_KEY = MetafieldIdFactory.valueOf("arulesetTvRulesTableKey");
    MetafieldId ARULE_APPOINTMENTS_CHILD_TABLE_KEY = MetafieldIdFactory.valueOf("aruleAppointmentsChildTableKey");
    MetafieldId GAPPT_BL_NBR = MetafieldIdFactory.valueOf("gapptBlNbr");
    MetafieldId GAPPT_DO_ITEM_QTY = MetafieldIdFactory.valueOf("gapptDoItemQty");
    MetafieldId GAPPT_EQO_NBR = MetafieldIdFactory.valueOf("gapptEqoNbr");
    MetafieldId GAPPT_LOT_QTY = MetafieldIdFactory.valueOf("gapptLotQty");
    MetafieldId GAPPT_NOTICE_DESCRIPTION = MetafieldIdFactory.valueOf("gapptNoticeDescription");
    MetafieldId GAPPT_NOTICE_EMAIL_ADDRESS = MetafieldIdFactory.valueOf("gapptNoticeEmailAddress");
    MetafieldId GAPPT_NOTICE_EVENT_TYPE = MetafieldIdFactory.valueOf("gapptNoticeEventType");
    MetafieldId GAPPT_PIN_NBR = MetafieldIdFactory.valueOf("gapptPinNbr");
    MetafieldId GAPPT_RULE_GKEY = MetafieldIdFactory.valueOf("gapptRuleGkey");
    /**
     * The list is kept in ASCII order of constant names, which is why GAPPT_SLOT_END_DATE comes
     * before GAPPT_SLOT_START_DATE.
     */
    MetafieldId GAPPT_SLOT_END_DATE = MetafieldIdFactory.valueOf("gapptSlotEndDate");
    MetafieldId GAPPT_SLOT_START_DATE = MetafieldIdFactory.valueOf("gapptSlotStartDate");
    MetafieldId GAPPT_TIME_SLOT_OPENINGS = MetafieldIdFactory.valueOf("gapptTimeSlotOpenings");
    MetafieldId GAPPT_UNIT_ID = MetafieldIdFactory.valueOf("gapptUnitId");
    MetafieldId GAPPT_VISIT_APPOINTMENT = MetafieldIdFactory.valueOf("gapptVisitAppointment");
    MetafieldId PRIORITY_GROUP_TABLE_KEY = MetafieldIdFactory.valueOf("priorityGroupTableKey");
    MetafieldId TVAPPT_ASSOCIATED_GATE_APPT_IDS = MetafieldIdFactory.valueOf("tvapptAssociatedGateApptIds");
    /**
     * TVAPPT_GATE_APPOINTMENT and the child-table key below share a prefix but are separate ids
     * with separate strings; neither is derived from the other.
     */
    MetafieldId TVAPPT_GATE_APPOINTMENT = MetafieldIdFactory.valueOf("tvapptGateAppointment");
    MetafieldId TVAPPT_GATE_APPOINTMENT_CHILD_TABLE_KEY = MetafieldIdFactory.valueOf("tvapptGateAppointmentChildTableKey");
    MetafieldId TVAPPT_TIME_SLOT_OPENINGS = MetafieldIdFactory.valueOf("tvapptTimeSlotOpenings");
    MetafieldId TVARULE_APPOINTMENTS_CHILD_TABLE_KEY = MetafieldIdFactory.valueOf("tvaruleAppointmentsChildTableKey");
}
