// Stand-in for the host platform's ArgoBizMetafield constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Field ids; an id's name is the entity property it reads.
 */
public interface ArgoBizMetafield {

    MetafieldId ACRY_EQ_TYPE = MetafieldIdFactory.valueOf("acryEqType");
    MetafieldId BASE_ENTITY = MetafieldIdFactory.valueOf("baseEntity");
    MetafieldId BASE_ENTITY_GKEYS = MetafieldIdFactory.valueOf("baseEntityGkeys");
    MetafieldId CHS_EQ_TYPE = MetafieldIdFactory.valueOf("chsEqType");
    MetafieldId CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY = MetafieldIdFactory.valueOf("cvCarrierIdVehicleNameAndFacility");
    MetafieldId DA_GROOVY_CODE = MetafieldIdFactory.valueOf("daGroovyCode");
    MetafieldId DFIELD_LABEL = MetafieldIdFactory.valueOf("dfieldLabel");
    MetafieldId DOUBLE_BLIND_EXISTING_EQ_ID_FULL = MetafieldIdFactory.valueOf("doubleBlindExistingEqIdFull");
    MetafieldId DOUBLE_BLIND_IS_ID_VALID = MetafieldIdFactory.valueOf("doubleBlindIsIdValid");
    MetafieldId DYNA_FIELD_VAO = MetafieldIdFactory.valueOf("dynaFieldVao");
    MetafieldId EMAPP_MAPPED_VALUES = MetafieldIdFactory.valueOf("emappMappedValues");
    MetafieldId EQUIPMENT_OPERATOR = MetafieldIdFactory.valueOf("equipmentOperator");
    MetafieldId EQUIPMENT_OPERATOR_ID = MetafieldIdFactory.valueOf("equipmentOperatorId");
    MetafieldId EQUIPMENT_OWNER = MetafieldIdFactory.valueOf("equipmentOwner");
    MetafieldId EQUIPMENT_OWNER_ID = MetafieldIdFactory.valueOf("equipmentOwnerId");
    MetafieldId EVENT_MUTATED_FIELDS = MetafieldIdFactory.valueOf("eventMutatedFields");
    MetafieldId EVENT_QUANTITY = MetafieldIdFactory.valueOf("eventQuantity");
    MetafieldId EVENT_QUANTITY_UNIT = MetafieldIdFactory.valueOf("eventQuantityUnit");
    MetafieldId EVENT_RESPONSIBLE_PARTY = MetafieldIdFactory.valueOf("eventResponsibleParty");
    MetafieldId EVENT_TYPE_ID = MetafieldIdFactory.valueOf("eventTypeId");
    MetafieldId GDSBL_BILLS_OF_LADING = MetafieldIdFactory.valueOf("gdsblBillsOfLading");
    MetafieldId LINEOP_BKG_ADHOC = MetafieldIdFactory.valueOf("lineopBkgAdhoc");
    MetafieldId MOBILE_FORM_ACTION = MetafieldIdFactory.valueOf("mobileFormAction");
    MetafieldId MOBILE_FORM_BUTTON_ID = MetafieldIdFactory.valueOf("mobileFormButtonId");
    MetafieldId MOBILE_FORM_DATA = MetafieldIdFactory.valueOf("mobileFormData");
    MetafieldId MOBILE_FORM_PAGE_ID = MetafieldIdFactory.valueOf("mobileFormPageId");
    MetafieldId MOBILE_PROGRAM_ID = MetafieldIdFactory.valueOf("mobileProgramId");
    MetafieldId REP_AGENT_TABLE_KEY = MetafieldIdFactory.valueOf("repAgentTableKey");
    MetafieldId SERVICEABLES = MetafieldIdFactory.valueOf("serviceables");
    MetafieldId SRV_ORDR_NBR = MetafieldIdFactory.valueOf("srvOrdrNbr");
    MetafieldId STATISTIC = MetafieldIdFactory.valueOf("statistic");
}
