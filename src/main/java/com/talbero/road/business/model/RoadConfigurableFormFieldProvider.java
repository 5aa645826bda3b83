/*
 * Builds the lists of metafield ids that the gate truck-visit, truck-transaction, preadvise and
 * IFT forms can be configured with. Most methods return a fixed, hand-built MetafieldIdList,
 * freshly allocated on each call, that the caller may change freely. The truck-transaction list is
 * different: it starts from the fields that the scoped metafield dictionary reports for the
 * TruckTransaction entity, drops those named by getTransactionFieldsExcluded, and then appends
 * fixed extras. Several lists end with addCustomMetafields, which looks up the enabled custom
 * fields of one category in the same dictionary. Those dictionary lookups read the scope from the
 * calling thread's user context, so callers need that context set.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.FieldImportanceEnum;
import com.talbero.framework.configuration.metafield.providers.IMetafieldDictionaryScopedProvider;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.entity.EntityId;
import com.talbero.framework.metafields.entity.EntityIdFactory;
import com.talbero.framework.metafields.entity.MetafieldEntity;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.RoadCompoundField;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds no instance state, so one instance can serve any number of callers; the shared inputs are
 * the dictionary provider bean and the thread's user context, both read again on every
 * dictionary-backed call.
 */
public class RoadConfigurableFormFieldProvider {

    public static final String BEAN_ID = "roadFormFieldProvider";

    /**
     * Category keys passed unchanged to getEnabledCustomedMetafields; the two differ in case
     * ("unit" versus "Cargo"), and each must match the category name that the dictionary uses for
     * its custom fields.
     */
    private static final String UNIT_CATEGORY = "unit";
    private static final String CARGO_CATEGORY = "Cargo";

    /**
     * Returns a fixed list of 45 truck-visit and transaction ids and makes no dictionary call, so
     * it works without a thread user context. No custom fields are appended here.
     */
    public MetafieldIdList getGateFormTruckVisitFields() {
        MetafieldIdList metafieldIds = new MetafieldIdList();
        metafieldIds.add(RoadField.TVDTLS_BAT_NBR);
        metafieldIds.add(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
        metafieldIds.add(RoadField.TVDTLS_DRIVER_NAME);
        metafieldIds.add(RoadField.TVDTLS_DRIVER_CARD_ID);
        metafieldIds.add(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
        metafieldIds.add(RoadField.TVDTLS_ENTRY_LANE);
        metafieldIds.add(RoadField.TVDTLS_EXIT_LANE);
        metafieldIds.add(RoadField.TVDTLS_TRUCKING_CO_ID);
        metafieldIds.add(RoadField.TVDTLS_TRK_COMPANY);
        metafieldIds.add(RoadField.TVDTLS_TRUCK_ID);
        metafieldIds.add(RoadBizMetafield.TVDTLS_TRUCKING_ID);
        metafieldIds.add(RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
        metafieldIds.add(RoadField.TVDTLS_DRIVER_IS_HAZARD_LICENSED);
        metafieldIds.add(RoadField.TVDTLS_SCALE_WEIGHT);
        metafieldIds.add(RoadBizMetafield.T_TRAN_APPT_NUMBER);
        metafieldIds.add(RoadBizMetafield.T_TRAN_APPT_REF_NUMBER);
        metafieldIds.add(RoadBizMetafield.T_TRAN_RELEASE_NBR);
        metafieldIds.add(RoadBizMetafield.T_TRAN_CTR_NUMBER);
        metafieldIds.add(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID);
        metafieldIds.add(RoadField.TVDTLS_EXCHANGE_LANE);
        metafieldIds.add(RoadField.TVDTLS_OUT_BAT_NBR);
        // TRAN_NBR also appears in getTransactionFieldsExcluded, but that exclusion only filters
        // the entity scan in getGateFormTruckTransactionFields, so it does not remove this entry.
        metafieldIds.add(RoadField.TRAN_NBR);
        metafieldIds.add(RoadField.TVDTLS_TV_APPOINTMENT_NBR);
        metafieldIds.add(RoadField.TVDTLS_TV_APPOINTMENT_EXTERNAL_REF);
        metafieldIds.add(RoadBizMetafield.TV_APPT_REF_NUMBER);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING01);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING02);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING03);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING04);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING05);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING06);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING07);
        metafieldIds.add(RoadField.TVDTLS_FLEX_STRING08);
        metafieldIds.add(RoadField.TVDTLS_FLEX_DATE01);
        metafieldIds.add(RoadField.TVDTLS_FLEX_DATE02);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS_COUNT);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS_LENGTH_OVERALL);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS_PROFILE);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS_TOTAL_TEU);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS1_TEU);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS2_TEU);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS3_TEU);
        metafieldIds.add(RoadField.TVDTLS_CHASSIS4_TEU);
        metafieldIds.add(RoadBizMetafield.TVDTLS_CUSTOM_ACTION);
        metafieldIds.add(RoadField.TVDTLS_GOS_TV_KEY);
        return metafieldIds;
    }

    /**
     * Combines three sources in a set order: the TruckTransaction entity's own fields minus the
     * exclusion list, then a fixed block of compound and business ids, then enabled custom fields
     * of the Cargo category followed by those of the unit category. The dictionary is resolved
     * here and again inside each addCustomMetafields call, three lookups in total.
     */
    public MetafieldIdList getGateFormTruckTransactionFields() {
        MetafieldIdList metafieldIds = new MetafieldIdList();

        // This entity name must stay equal to the "TruckTransaction" string that
        // addCustomMetafields passes to getQualifiedField, so that entity fields and custom fields
        // refer to the same entity.
        final EntityId entityId = EntityIdFactory.valueOf("TruckTransaction");
        IMetafieldDictionaryScopedProvider mfdp = (IMetafieldDictionaryScopedProvider) Roastery.getBean("MetafieldDictionaryProvider");
        // Dereferences the thread user context directly, so a thread with no user context fails
        // here instead of getting an empty list.
        ScopeCoordinates scopeCoordinates = ContextHelper.getThreadUserContext().getScopeCoordinate();
        IMetafieldDictionary mfd = mfdp.getMetafieldDictionary(scopeCoordinates);
        // A missing dictionary and a dictionary without the entity are treated alike: either way
        // entity ends up null.
        MetafieldEntity entity = mfd != null ? mfd.getEntityEntry(entityId) : null;
        // The early return yields an empty list. The fixed block and the custom fields below are
        // skipped as well, so a missing entity gives no fields at all, not just no entity fields.
        if (entity == null) {
            return metafieldIds;
        }

        // The exclusion list is rebuilt on every call, and each entity field is checked against it
        // with a linear contains.
        MetafieldIdList excludeList = getTransactionFieldsExcluded();
        Set<MetafieldId> dynamicFields = entity.getDynamicFields();
        // Each element is cast to MetafieldId, so the entity's field collection has to hold only
        // MetafieldId values.
        for (Iterator itr = entity.getEntityFields().iterator(); itr.hasNext();) {
            final MetafieldId id = (MetafieldId) itr.next();
            if(!excludeList.contains(id)) {
                // Dynamic fields are reported by bare id and must be prefixed with the field id of
                // the entity's model extension component. For example, dynamic field F under
                // component field id C is added as the id "C.F"; a non-dynamic field is added as
                // it is.
                if (dynamicFields.contains(id)) {
                    metafieldIds.add(MetafieldIdFactory.valueOf(entity.getModelExtensionDynamicComponent().getFieldId() + "." + id));
                } else {
                    metafieldIds.add(id);
                }
            }
        }

        // Everything from here on is added after the exclusion filter, so these ids are never
        // checked against getTransactionFieldsExcluded, and one that the entity also reports and
        // that is not excluded would appear twice.
        metafieldIds.add(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION);
        metafieldIds.add(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        metafieldIds.add(RoadBizMetafield.T_TRAN_BNDLE_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_CHS_ACC_DMG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_CHS_DMG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_CTR_ACC_DMG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_CTR_DMG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_HAZ_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_OOG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_PLACARD_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_REEFER_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_POSITION_SLOT_ID);
        metafieldIds.add(RoadBizMetafield.T_TRAN_BILL_OF_LADING);
        metafieldIds.add(RoadBizMetafield.TRAN_CUSTOM_ACTION);
        metafieldIds.add(RoadField.TRAN_PACKAGE_TYPE);

        // Cargo custom fields are added before unit custom fields. Both are qualified against
        // TruckTransaction by addCustomMetafields, whatever their category.
        addCustomMetafields(metafieldIds, CARGO_CATEGORY);

        addCustomMetafields(metafieldIds, UNIT_CATEGORY);

        return metafieldIds;
    }

    /**
     * Lists the TruckTransaction entity fields that getGateFormTruckTransactionFields leaves out
     * of its scan. It returns a new list on each call, so callers can change the result without
     * affecting later calls. Adding an id here only hides it when the entity reports that same id
     * in non-dynamic form: the check runs before any dynamic prefix is applied.
     */
    public MetafieldIdList getTransactionFieldsExcluded() {
        MetafieldIdList removedFields = new MetafieldIdList();
        removedFields.add(RoadField.TRAN_EQO);
        removedFields.add(RoadField.TRAN_CTRUNIT_GKEY);
        removedFields.add(RoadField.TRAN_CHSUNIT_GKEY);
        removedFields.add(RoadField.TRAN_UNIT);
        removedFields.add(RoadField.TRAN_FACILITY);
        removedFields.add(RoadField.TRAN_YARD);
        removedFields.add(RoadField.TRAN_OPERATOR);
        removedFields.add(RoadField.TRAN_HAZ);
        removedFields.add(RoadField.TRAN_CONTAINER);
        removedFields.add(RoadField.TRAN_HUMIDITY_REQUIRED);
        removedFields.add(RoadField.TRAN_CO2_REQUIRED);
        removedFields.add(RoadField.TRAN_O2_REQUIRED);
        removedFields.add(RoadField.TRAN_CTR_DMG);
        removedFields.add(RoadField.TRAN_CHS_DMG);
        removedFields.add(RoadField.TRAN_OOG_BACK);
        removedFields.add(RoadField.TRAN_OOG_FRONT);
        removedFields.add(RoadField.TRAN_OOG_LEFT);
        removedFields.add(RoadField.TRAN_OOG_RIGHT);
        removedFields.add(RoadField.TRAN_OOG_TOP);
        removedFields.add(RoadField.TRAN_EXCHANGE_LANE);
        removedFields.add(RoadField.TRAN_COMPLEX);
        removedFields.add(RoadField.TRAN_LINE);
        removedFields.add(RoadField.TRAN_BUNDLE);
        removedFields.add(RoadField.TRAN_GROUP_ID);
        removedFields.add(RoadField.TRAN_BL_NBR);
        removedFields.add(RoadField.TRAN_EQO_EQ_HEIGHT);
        removedFields.add(RoadField.TRAN_EQO_EQ_ISO_GROUP);
        removedFields.add(RoadField.TRAN_EQO_EQ_LENGTH);
        removedFields.add(RoadField.TRAN_CANCEL_CODE);
        removedFields.add(RoadField.TRAN_CHASSIS);
        removedFields.add(RoadField.TRAN_CHS_ACCESSORY);
        removedFields.add(RoadField.TRAN_COMMODITY);
        removedFields.add(RoadField.TRAN_CTR_ACC_DAMAGE);
        removedFields.add(RoadField.TRAN_GROUP_ID);
        removedFields.add(RoadField.TRAN_HANDLED);
        removedFields.add(RoadField.TRAN_IS_PLACARDED_OK);
        removedFields.add(RoadField.TRAN_NEXT_STAGE_ID);
        removedFields.add(RoadField.POS_LOC_ID);
        removedFields.add(RoadField.POS_LOC_TYPE);
        removedFields.add(RoadField.POS_ORIENTATION);
        removedFields.add(RoadField.POS_LOC_GKEY);
        removedFields.add(RoadField.TRAN_CHANGER);
        removedFields.add(RoadField.TRAN_CREATOR);
        removedFields.add(RoadField.TRAN_SEQ_WITHIN_FACILITY);
        removedFields.add(RoadField.POS_SLOT);
        removedFields.add(RoadField.TRAN_STAGE_ID);
        removedFields.add(RoadField.TRAN_TEMP_OBSERVED);
        removedFields.add(RoadField.TRAN_TEMP_REQUIRED);
        removedFields.add(RoadField.TRAN_TERMINAL_ID);
        removedFields.add(RoadField.TRAN_CTR_TICKET_POS_ID);
        removedFields.add(RoadField.TRAN_CHANGED);
        removedFields.add(RoadField.TRAN_NBR);
        removedFields.add(RoadField.TRAN_CREATED);
        removedFields.add(RoadField.TRAN_STATUS);
        removedFields.add(RoadField.TRAN_SUB_TYPE);
        removedFields.add(RoadField.TRAN_TROUBLE_STATUS);
        removedFields.add(RoadField.TRAN_TROUBLE);
        removedFields.add(RoadField.TRAN_TRUCK_VISIT);
        removedFields.add(RoadField.TRAN_VENT_REQUIRED);
        removedFields.add(RoadField.TRAN_VENT_SETTING);
        removedFields.add(RoadField.TRAN_VENT_UNIT);
        removedFields.add(RoadField.POS_NAME);
        removedFields.add(RoadField.TRAN_CHS_ACC_DAMAGE);
        removedFields.add(RoadField.TRAN_CTR_ACCESSORY);
        removedFields.add(RoadField.TRAN_CHS_POSITION);
        removedFields.add(RoadField.TRAN_CHS_ACC_FUEL_LEVEL);
        removedFields.add(RoadField.TRAN_CTR_ACC_FUEL_LEVEL);
        removedFields.add(RoadField.TRAN_TRADE_ID);
        removedFields.add(RoadField.TRAN_TRUCK_ACTION);

        // The UFV and unit flex date and string fields of the transaction are excluded here as one
        // block.
        removedFields.add(RoadField.TRAN_UFV_FLEX_DATE01);
        removedFields.add(RoadField.TRAN_UFV_FLEX_DATE02);
        removedFields.add(RoadField.TRAN_UFV_FLEX_DATE03);
        removedFields.add(RoadField.TRAN_UFV_FLEX_DATE04);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING01);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING02);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING03);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING04);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING05);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING06);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING07);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING08);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING09);
        removedFields.add(RoadField.TRAN_UFV_FLEX_STRING10);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING01);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING02);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING03);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING04);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING05);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING06);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING07);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING08);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING09);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING10);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING11);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING12);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING13);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING14);
        removedFields.add(RoadField.TRAN_UNIT_FLEX_STRING15);

        removedFields.add(RoadField.TRAN_SEQ_NBR);
        removedFields.add(RoadField.TRAN_CANCEL_REASON);

        // These business metafields are only filtered out when the entity's field set contains
        // exactly these ids; otherwise listing them has no effect.
        removedFields.add(RoadBizMetafield.TIME_CARRY_CHE_DISPATCH);
        removedFields.add(RoadBizMetafield.TIME_CARRY_CHE_FETCH_READY);
        removedFields.add(RoadBizMetafield.TIME_CARRY_COMPLETE);
        removedFields.add(RoadBizMetafield.TIME_DISPATCH);
        removedFields.add(RoadBizMetafield.TIME_PUT);
        removedFields.add(RoadBizMetafield.TROUBLE_MESSAGES);
        removedFields.add(RoadBizMetafield.HAS_TROUBLE);

        return removedFields;
    }

    // Vessel Export Fields.
    // Preadvised Vessel Export.
    public MetafieldIdList getConfigPreadviseVesselExportFields() {
        // Fixed vessel-export preadvise fields followed by enabled unit custom fields. It differs
        // from the train-export list only in having ArgoBizMetafield.EQUIPMENT_OPERATOR and
        // lacking the railroad field.
        MetafieldIdList metafieldIds = new MetafieldIdList();

        // Carrier mode, inbound visit;

        metafieldIds.add(InventoryBizMetafield.PREADV_CARRIER_MODE);
        // The declared inbound id goes straight after the carrier mode, so that the carrier mode
        // and the inbound visit sit together at the start of the list.
        metafieldIds.add(UnitField.UNIT_DECLARED_IB_ID);

        // Equip order;
        metafieldIds.add(RoadBizMetafield.PREAD_EQO_ITEM);

        // Unit;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

        // Equipment;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQTYPE);

        // Line Operator;
        metafieldIds.add(UnitField.UNIT_LINE_OPERATOR);

        // Category;
        metafieldIds.add(UnitField.UNIT_CATEGORY);

        // Container Nbr.;
        metafieldIds.add(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        // Two ids are added for the container number: the combined number-and-gkey business field
        // and the plain TRAN_EQO_NBR field.
        metafieldIds.add(RoadField.TRAN_EQO_NBR);

        // Shipper & Consignee;
        metafieldIds.add(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
        metafieldIds.add(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);

        // Outbound visit, Trucking Company, Remark;
        metafieldIds.add(UnitField.UNIT_DECLARED_OB_CV);
        metafieldIds.add(UnitField.UNIT_RTG_TRUCKING_COMPANY);
        metafieldIds.add(UnitField.UNIT_REMARK);

        // Route;
        metafieldIds.add(UnitField.UNIT_RTG_POL);
        metafieldIds.add(UnitField.UNIT_RTG_POD1);
        metafieldIds.add(UnitField.UNIT_RTG_POD2);

        // Special Stow;
        metafieldIds.add(UnitField.UNIT_SPECIAL_STOW);

        // Origin, Destination;
        metafieldIds.add(UnitField.UNIT_ORIGIN);
        metafieldIds.add(UnitField.UNIT_DESTIN);

        // Freight Kind;
        metafieldIds.add(UnitField.UNIT_FREIGHT_KIND);

        // Gross, Verified Gross, VGM entity;
        metafieldIds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        metafieldIds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
        metafieldIds.add(UnitField.UNIT_VGM_ENTITY);

        // Commodity;
        metafieldIds.add(UnitField.UNIT_CMDTY);

        // Seal Nbr1~4;
        metafieldIds.add(UnitField.UNIT_SEAL_NBR1);
        metafieldIds.add(UnitField.UNIT_SEAL_NBR2);
        metafieldIds.add(UnitField.UNIT_SEAL_NBR3);
        metafieldIds.add(UnitField.UNIT_SEAL_NBR4);

        // Hazards, oog, reefer;
        metafieldIds.add(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_OOG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_REEFER_VAO);

        // Direct inbound-to-outbound move, agents;
        metafieldIds.add(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
        metafieldIds.add(UnitField.UNIT_AGENT1);
        metafieldIds.add(UnitField.UNIT_AGENT2);

        // Equipment Operator
        metafieldIds.add(ArgoBizMetafield.EQUIPMENT_OPERATOR);

        // Unit custom fields reach this list through getQualifiedField with the entity
        // "TruckTransaction", the same as for the transaction form, even though the other fields
        // here are mostly unit fields.
        addCustomMetafields(metafieldIds, UNIT_CATEGORY);

        return metafieldIds;
    }

    // Vessel Export Empty Fields.
    public MetafieldIdList getConfigPreadviseVesselEmptyFields() {
        // Empty vessel-export list. It adds PREADV_CARRIER_ID but no declared inbound id, and none
        // of the route, goods, weight, seal or hazard fields of the full export list.
        MetafieldIdList metafieldIds = new MetafieldIdList();

        // Carrier mode;
        metafieldIds.add(InventoryBizMetafield.PREADV_CARRIER_MODE);

        // Carrier ID;
        metafieldIds.add(InventoryBizMetafield.PREADV_CARRIER_ID);

        // Container Nbr.;
        metafieldIds.add(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        metafieldIds.add(RoadField.TRAN_EQO_NBR);

        // Equip order;
        metafieldIds.add(RoadBizMetafield.PREAD_EQO_ITEM);

        // Unit;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

        // Equipment;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQTYPE);

        // Line Operator;
        metafieldIds.add(UnitField.UNIT_LINE_OPERATOR);

        // Trucking Company, Remark;
        metafieldIds.add(UnitField.UNIT_RTG_TRUCKING_COMPANY);
        metafieldIds.add(UnitField.UNIT_REMARK);

        // Direct inbound-to-outbound move, agents;
        metafieldIds.add(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
        metafieldIds.add(UnitField.UNIT_AGENT1);
        metafieldIds.add(UnitField.UNIT_AGENT2);

        // Ends with enabled unit custom fields, like the other preadvise lists, so dictionary and
        // thread-context needs apply here too.
        addCustomMetafields(metafieldIds, UNIT_CATEGORY);

        return metafieldIds;
    }

    // Train Export Fields.
    // Preadvised Train Export.
    public MetafieldIdList getConfigPreadviseTrainExportFields() {
        // Train-export counterpart of getConfigPreadviseVesselExportFields. It adds
        // OrdersBizMetafield.EQO_RAIL_ROAD after the container number and leaves out the equipment
        // operator field.
        MetafieldIdList metafieldIds = new MetafieldIdList();

        // Carrier mode, inbound visit;
        metafieldIds.add(InventoryBizMetafield.PREADV_CARRIER_MODE);
        metafieldIds.add(UnitField.UNIT_DECLARED_IB_ID);

        // Equip order;
        metafieldIds.add(RoadBizMetafield.PREAD_EQO_ITEM);

        // Unit;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

        // Equipment;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQTYPE);

        // Line Operator;
        metafieldIds.add(UnitField.UNIT_LINE_OPERATOR);

        // Container Nbr.;
        metafieldIds.add(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        // The container number takes both ids here too, the combined business field first and
        // TRAN_EQO_NBR second, as in the vessel lists.
        metafieldIds.add(RoadField.TRAN_EQO_NBR);

        // Railroad;
        metafieldIds.add(OrdersBizMetafield.EQO_RAIL_ROAD);

        // Category;
        metafieldIds.add(UnitField.UNIT_CATEGORY);

        // Shipper & Consignee;
        metafieldIds.add(UnitField.UNIT_GDS_SHIPPER_AS_STRING);
        metafieldIds.add(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);

        // Outbound visit, Trucking Company, Remark;
        metafieldIds.add(UnitField.UNIT_DECLARED_OB_CV);
        metafieldIds.add(UnitField.UNIT_RTG_TRUCKING_COMPANY);
        metafieldIds.add(UnitField.UNIT_REMARK);

        // Route;
        metafieldIds.add(UnitField.UNIT_RTG_POL);
        metafieldIds.add(UnitField.UNIT_RTG_POD1);
        metafieldIds.add(UnitField.UNIT_RTG_POD2);

        // Special Stow;
        metafieldIds.add(UnitField.UNIT_SPECIAL_STOW);

        // Origin, Destination;
        metafieldIds.add(UnitField.UNIT_ORIGIN);
        metafieldIds.add(UnitField.UNIT_DESTIN);

        // Freight Kind;
        metafieldIds.add(UnitField.UNIT_FREIGHT_KIND);

        // Gross, Verified Gross, VGM entity;
        metafieldIds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        metafieldIds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
        metafieldIds.add(UnitField.UNIT_VGM_ENTITY);

        // Commodity;
        metafieldIds.add(UnitField.UNIT_CMDTY);

        // Seal Nbr1~4;
        metafieldIds.add(UnitField.UNIT_SEAL_NBR1);
        metafieldIds.add(UnitField.UNIT_SEAL_NBR2);
        metafieldIds.add(UnitField.UNIT_SEAL_NBR3);
        metafieldIds.add(UnitField.UNIT_SEAL_NBR4);

        // Hazards, oog, reefer;
        metafieldIds.add(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_OOG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_REEFER_VAO);

        // Direct inbound-to-outbound move, agents;
        metafieldIds.add(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
        metafieldIds.add(UnitField.UNIT_AGENT1);
        metafieldIds.add(UnitField.UNIT_AGENT2);

        // The unit custom fields are appended last, so a maintainer adding fixed entries should
        // add them above this call.
        addCustomMetafields(metafieldIds, UNIT_CATEGORY);

        return metafieldIds;
    }

    // Train Export Empty Fields.
    public MetafieldIdList getConfigPreadviseTrainEmptyFields() {
        // Empty train-export list. Unlike the empty vessel list, it carries the declared inbound
        // id instead of PREADV_CARRIER_ID, and it has no trucking company field.
        MetafieldIdList metafieldIds = new MetafieldIdList();

        // Carrier mode;
        metafieldIds.add(InventoryBizMetafield.PREADV_CARRIER_MODE);

        // Inbound visit;
        metafieldIds.add(UnitField.UNIT_DECLARED_IB_ID);

        // Container Nbr.;
        metafieldIds.add(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY);
        metafieldIds.add(RoadField.TRAN_EQO_NBR);

        // Equip order;
        metafieldIds.add(RoadBizMetafield.PREAD_EQO_ITEM);

        // Unit;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQ_ID_FULL);

        // Equipment;
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQTYPE);

        // Line Operator;
        metafieldIds.add(UnitField.UNIT_LINE_OPERATOR);

        // Remark;
        metafieldIds.add(UnitField.UNIT_REMARK);

        // Direct inbound-to-outbound move, agents;
        metafieldIds.add(UnitField.UNIT_IS_DIRECT_IB_TO_OB_MOVE);
        metafieldIds.add(UnitField.UNIT_AGENT1);
        metafieldIds.add(UnitField.UNIT_AGENT2);

        // Unit custom fields are appended after the fixed entries, as in the other three preadvise
        // lists.
        addCustomMetafields(metafieldIds, UNIT_CATEGORY);

        return metafieldIds;
    }


    /**
     * Fixed list with no dictionary lookup and no custom fields. Fifteen unit flex strings close
     * the list; the entries before them include verified-gross and VGM weight fields, hazard, OOG
     * and reefer fields, and IFT_EQO_NBR_AND_GKEY rather than the transaction number field.
     */
    public MetafieldIdList getIftFieldsForRE() {
        MetafieldIdList metafieldIds = new MetafieldIdList();
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQTYPE);
        metafieldIds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        metafieldIds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
        metafieldIds.add(UnitField.UNIT_VGM_ENTITY);
        metafieldIds.add(UnitField.UNIT_FREIGHT_KIND);
        metafieldIds.add(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY);
        metafieldIds.add(UnitField.UNIT_LINE_OPERATOR);
        metafieldIds.add(UnitField.UNIT_DECLARED_OB_CV);
        metafieldIds.add(UnitField.UNIT_RTG_POD1);
        metafieldIds.add(UnitField.UNIT_RTG_POD2);
        metafieldIds.add(RoadBizMetafield.IFT_NOTES);
        metafieldIds.add(UnitField.UNIT_CMDTY);
        metafieldIds.add(UnitField.UNIT_GDS_IS_HAZARDOUS);
        metafieldIds.add(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO);
        metafieldIds.add(UnitField.UNIT_IS_OOG);
        metafieldIds.add(RoadBizMetafield.T_TRAN_OOG_VAO);
        metafieldIds.add(RoadBizMetafield.T_TRAN_REEFER_VAO);


        // The fifteen InventoryField unit flex strings are added as a block, the same block that
        // closes getIftFieldsForDI.
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING01);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING02);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING03);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING04);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING05);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING06);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING07);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING08);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING09);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING10);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING11);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING12);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING13);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING14);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING15);
        return metafieldIds;
    }

    /**
     * Fixed list with no dictionary lookup and no custom fields. Beyond the shared equipment type,
     * weight, freight kind and line operator fields, it adds routing group, actual inbound visit,
     * railroad, accessory number, goods destination and import release number, then the same
     * fifteen unit flex strings.
     */
    public MetafieldIdList getIftFieldsForDI() {
        MetafieldIdList metafieldIds = new MetafieldIdList();
        metafieldIds.add(UnitField.UNIT_PRIMARY_EQTYPE);
        metafieldIds.add(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        metafieldIds.add(UnitField.UNIT_FREIGHT_KIND);
        metafieldIds.add(UnitField.UNIT_RTG_GROUP);

        metafieldIds.add(UnitField.UNIT_LINE_OPERATOR);
        metafieldIds.add(UnitField.UFV_ACTUAL_IB_CV);
        metafieldIds.add(OrdersBizMetafield.EQO_RAIL_ROAD);
        metafieldIds.add(UnitField.UNIT_DECLARED_OB_CV);
        metafieldIds.add(RoadField.TRAN_CTR_ACC_NBR);
        metafieldIds.add(UnitField.UNIT_GDS_DESTINATION);
        metafieldIds.add(RoadBizMetafield.IFT_NOTES);
        metafieldIds.add(RoadField.TRAN_IMPORT_RELEASE_NBR);

        metafieldIds.add(InventoryField.UNIT_FLEX_STRING01);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING02);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING03);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING04);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING05);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING06);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING07);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING08);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING09);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING10);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING11);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING12);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING13);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING14);
        metafieldIds.add(InventoryField.UNIT_FLEX_STRING15);

        return metafieldIds;
    }

    /**
     * Appends to the caller's list instead of returning a new one, so repeated calls on one list
     * add the same fields again. Each enabled custom field of the category is added unless its
     * importance is NOT_USED, qualified against the TruckTransaction entity. With no dictionary
     * for the scope it adds nothing and does not fail.
     */
    public void addCustomMetafields(MetafieldIdList inMetafieldIds, String inCategory) {
        IMetafieldDictionaryScopedProvider mfdp = (IMetafieldDictionaryScopedProvider) Roastery.getBean("MetafieldDictionaryProvider");
        // Like the transaction method, this reads the scope from the thread user context without a
        // null check, so the calling thread must have one.
        ScopeCoordinates scopeCoordinates = ContextHelper.getThreadUserContext().getScopeCoordinate();
        IMetafieldDictionary mfd = mfdp.getMetafieldDictionary(scopeCoordinates);
        // The fallback of an empty set lets the loop below run zero times when the scope has no
        // dictionary.
        Set group = mfd != null ? mfd.getEnabledCustomedMetafields(inCategory): new HashSet();
        for (Iterator itr = group.iterator(); itr.hasNext();) {
            // Elements of the raw set are cast to Metafield, so the dictionary must return
            // Metafield instances for the category.
            Metafield mf = (Metafield) itr.next();
            // equals is called on the field's importance, so each custom field must carry an
            // importance value. Fields marked NOT_USED are left out even though the dictionary
            // lists them as enabled.
            if (!mf.getImportance().equals(FieldImportanceEnum.NOT_USED)) {
                // Every category, Cargo and unit alike, is qualified against "TruckTransaction",
                // the same entity name used in getGateFormTruckTransactionFields.
                inMetafieldIds.add(RoadCompoundField.getQualifiedField(mf.getMetafieldId(), "TruckTransaction"));
            }
        }
    }
}
