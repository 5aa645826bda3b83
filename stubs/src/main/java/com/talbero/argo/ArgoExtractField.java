// Stand-in for the host platform's ArgoExtractField constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ArgoExtractField {

    MetafieldId BEXA_APPT_NBR = MetafieldIdFactory.valueOf("bexaApptNbr");
    MetafieldId BEXA_APPT_STATE = MetafieldIdFactory.valueOf("bexaApptState");
    MetafieldId BEXA_BATCH_ID = MetafieldIdFactory.valueOf("bexaBatchId");
    MetafieldId BEXA_BL_NBR = MetafieldIdFactory.valueOf("bexaBlNbr");
    MetafieldId BEXA_CHANGED = MetafieldIdFactory.valueOf("bexaChanged");
    MetafieldId BEXA_CHASSIS_ID = MetafieldIdFactory.valueOf("bexaChassisId");
    MetafieldId BEXA_CHS_ISO_CODE = MetafieldIdFactory.valueOf("bexaChsIsoCode");
    MetafieldId BEXA_CTR_ISO_CODE = MetafieldIdFactory.valueOf("bexaCtrIsoCode");
    MetafieldId BEXA_DRIVER_CARD_ID = MetafieldIdFactory.valueOf("bexaDriverCardId");
    MetafieldId BEXA_DRIVER_NAME = MetafieldIdFactory.valueOf("bexaDriverName");
    MetafieldId BEXA_EVENT_GKEY = MetafieldIdFactory.valueOf("bexaEventGkey");
    MetafieldId BEXA_EVENT_TYPE_ID = MetafieldIdFactory.valueOf("bexaEventTypeId");
    MetafieldId BEXA_GATE_ID = MetafieldIdFactory.valueOf("bexaGateId");
    MetafieldId BEXA_IMPORT_RELEASE_NBR = MetafieldIdFactory.valueOf("bexaImportReleaseNbr");
    MetafieldId BEXA_LINE_OPERATOR_ID = MetafieldIdFactory.valueOf("bexaLineOperatorId");
    MetafieldId BEXA_ORDER_NBR = MetafieldIdFactory.valueOf("bexaOrderNbr");
    MetafieldId BEXA_STATUS = MetafieldIdFactory.valueOf("bexaStatus");
    MetafieldId BEXA_TIME_SLOT_TOLERANCE = MetafieldIdFactory.valueOf("bexaTimeSlotTolerance");
    MetafieldId BEXA_TRANSACTION_TYPE = MetafieldIdFactory.valueOf("bexaTransactionType");
    MetafieldId BEXA_TRUCKING_COMPANY_ID = MetafieldIdFactory.valueOf("bexaTruckingCompanyId");
    MetafieldId BEXA_TRUCKING_COMPANY_NAME = MetafieldIdFactory.valueOf("bexaTruckingCompanyName");
    MetafieldId BEXA_TRUCK_ID = MetafieldIdFactory.valueOf("bexaTruckId");
    MetafieldId BEXA_TRUCK_LICENSE_NBR = MetafieldIdFactory.valueOf("bexaTruckLicenseNbr");
    MetafieldId BEXA_UNIT_ID = MetafieldIdFactory.valueOf("bexaUnitId");
    MetafieldId BEXA_VV_ID = MetafieldIdFactory.valueOf("bexaVvId");
    MetafieldId BEXU_EQ_ID = MetafieldIdFactory.valueOf("bexuEqId");
    MetafieldId BEXU_EVENT_TYPE = MetafieldIdFactory.valueOf("bexuEventType");
    MetafieldId BEXU_FACILITY = MetafieldIdFactory.valueOf("bexuFacility");
    MetafieldId BEXU_STATUS = MetafieldIdFactory.valueOf("bexuStatus");
    MetafieldId BEXU_UFV_GKEY = MetafieldIdFactory.valueOf("bexuUfvGkey");
}
