// Stand-in for the host platform's ServicesField constants: the field ids (metafield ids) that the road module names.
package com.talbero.services;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ServicesField {

    MetafieldId EVNTEFF_IS_REQUIRED = MetafieldIdFactory.valueOf("evnteffIsRequired");
    MetafieldId EVNTEFF_IS_TRACEABLE = MetafieldIdFactory.valueOf("evnteffIsTraceable");
    MetafieldId EVNTEFF_IS_UPDATABLE = MetafieldIdFactory.valueOf("evnteffIsUpdatable");
    MetafieldId EVNTTYPE_ID = MetafieldIdFactory.valueOf("evnttypeId");
    MetafieldId EVNTTYPE_IS_AUTO_EXTRACTABLE = MetafieldIdFactory.valueOf("evnttypeIsAutoExtractable");
    MetafieldId EVNTTYPE_IS_BILLABLE = MetafieldIdFactory.valueOf("evnttypeIsBillable");
    MetafieldId EVNTTYPE_IS_BUILT_IN_EVENT = MetafieldIdFactory.valueOf("evnttypeIsBuiltInEvent");
    MetafieldId EVNTTYPE_IS_FACILITY_SERVICE = MetafieldIdFactory.valueOf("evnttypeIsFacilityService");
    MetafieldId EVNTTYPE_IS_ORDERABLE = MetafieldIdFactory.valueOf("evnttypeIsOrderable");
    MetafieldId EVNTTYPE_LIFE_CYCLE_STATE = MetafieldIdFactory.valueOf("evnttypeLifeCycleState");
    MetafieldId EVNT_APPLIED_DATE = MetafieldIdFactory.valueOf("evntAppliedDate");
    MetafieldId EVNT_APPLIED_TO_CLASS = MetafieldIdFactory.valueOf("evntAppliedToClass");
    MetafieldId EVNT_APPLIED_TO_PRIMARY_KEY = MetafieldIdFactory.valueOf("evntAppliedToPrimaryKey");
    MetafieldId EVNT_BILLING_EXTRACT_BATCH_ID = MetafieldIdFactory.valueOf("evntBillingExtractBatchId");
    MetafieldId EVNT_CREATED = MetafieldIdFactory.valueOf("evntCreated");
    MetafieldId EVNT_GKEY = MetafieldIdFactory.valueOf("evntGkey");
    MetafieldId EVNT_QUANTITY = MetafieldIdFactory.valueOf("evntQuantity");
    MetafieldId EVNT_QUANTITY_UNIT = MetafieldIdFactory.valueOf("evntQuantityUnit");
    MetafieldId FLGTYP_APPLY_EVENT_TYPE = MetafieldIdFactory.valueOf("flgtypApplyEventType");
    MetafieldId FLGTYP_HOLD_PERM_VIEW = MetafieldIdFactory.valueOf("flgtypHoldPermView");
    MetafieldId FLGTYP_IS_COVERT_HOLD_REQUIRED = MetafieldIdFactory.valueOf("flgtypIsCovertHoldRequired");
    MetafieldId NOTICE_ACTION = MetafieldIdFactory.valueOf("noticeAction");
    MetafieldId NOTICE_APPLIED_TO_CLASS = MetafieldIdFactory.valueOf("noticeAppliedToClass");
    MetafieldId NOTICE_APPLIED_TO_NATURAL_ID = MetafieldIdFactory.valueOf("noticeAppliedToNaturalId");
    MetafieldId NOTICE_DESCRIPTION = MetafieldIdFactory.valueOf("noticeDescription");
    MetafieldId NOTICE_MSG_TEMPLATE = MetafieldIdFactory.valueOf("noticeMsgTemplate");
    MetafieldId SRVRUL_FILTER = MetafieldIdFactory.valueOf("srvrulFilter");
}
