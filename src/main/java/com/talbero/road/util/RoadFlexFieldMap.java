/*
 * Translates flex field identifiers between transaction, inventory and gate appointment records,
 * in both directions for appointments. Transaction-to-inventory lookup works by position: a single
 * lazily created instance wraps TRANSACTION_FLEX_FIELD_IDS in a list, finds a field's index there,
 * and reads the same index from INVENTORY_FLEX_FIELD_IDS. The two arrays therefore must keep the
 * same length and order. Inventory-to-appointment and appointment-to-inventory lookups use two
 * static hash maps filled once in the static initializer when the class is loaded, so they need no
 * instance.
 */
package com.talbero.road.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.inventory.InventoryField;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RoadFlexFieldMap {
    /**
     * A fixed-size list view over the transaction array, used only so that indexOf can be called.
     * Static fields are set when the class is initialized, which happens before any constructor
     * runs, so the array is already filled here even though it is declared further down.
     */
    private List<MetafieldId> _tranFlexFieldIds = Arrays.asList(TRANSACTION_FLEX_FIELD_IDS);
    /**
     * Created on the first call to getInstance and reused by later calls.
     */
    private static RoadFlexFieldMap _instance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private RoadFlexFieldMap() {}

    public static RoadFlexFieldMap getInstance() {
        if (_instance == null) {
            _instance = new RoadFlexFieldMap();
        }
        return _instance;
    }

    /**
     * Returns the position of the first entry equal to the argument, or -1 when it is absent. For
     * example, RoadField.TRAN_UFV_FLEX_STRING01 gives 15 and any inventory field gives -1.
     */
    public int getTransactionFlexFieldIndex(MetafieldId inTransactionFlexFieldId) {
        return _tranFlexFieldIds.indexOf(inTransactionFlexFieldId);
    }

    /**
     * True for exactly the 29 transaction flex fields listed in the array, because any of them
     * yields an index from 0 to 28.
     */
    public boolean isTransactionFlexField(MetafieldId inFieldId) {
        return getTransactionFlexFieldIndex(inFieldId) >= 0;
    }

    /**
     * Returns null when the argument is not a transaction flex field.
     */
    @Nullable
    public MetafieldId getInventoryFlexField(MetafieldId inTransactionFlexFieldId) {
        // The index found in the transaction list is used directly as an index into the inventory
        // array. For example, TRAN_UFV_FLEX_DATE01 sits at 25, so the result is
        // INVENTORY_FLEX_FIELD_IDS[25], which is InventoryField.UFV_FLEX_DATE01.
        int fieldIdx = getTransactionFlexFieldIndex(inTransactionFlexFieldId);
        MetafieldId fieldId;
        if (fieldIdx >= 0) {
            fieldId = INVENTORY_FLEX_FIELD_IDS[fieldIdx];
        } else {
            fieldId = null;
        }
        return fieldId;
    }

    /**
     * 29 entries: 15 unit strings at 0 to 14, 10 UFV strings at 15 to 24, and 4 UFV dates at 25 to
     * 28. Entry i is paired with entry i of INVENTORY_FLEX_FIELD_IDS, so adding, removing or
     * reordering an entry here needs the same change there. Otherwise getInventoryFlexField
     * returns the wrong field or goes out of bounds.
     */
    public static final MetafieldId[] TRANSACTION_FLEX_FIELD_IDS = {
            RoadField.TRAN_UNIT_FLEX_STRING01, // 0
            RoadField.TRAN_UNIT_FLEX_STRING02, // 1
            RoadField.TRAN_UNIT_FLEX_STRING03, // 2
            RoadField.TRAN_UNIT_FLEX_STRING04, // 3
            RoadField.TRAN_UNIT_FLEX_STRING05, // 4
            RoadField.TRAN_UNIT_FLEX_STRING06, // 5
            RoadField.TRAN_UNIT_FLEX_STRING07,
            RoadField.TRAN_UNIT_FLEX_STRING08,
            RoadField.TRAN_UNIT_FLEX_STRING09,
            RoadField.TRAN_UNIT_FLEX_STRING10,
            RoadField.TRAN_UNIT_FLEX_STRING11,
            RoadField.TRAN_UNIT_FLEX_STRING12,
            RoadField.TRAN_UNIT_FLEX_STRING13,
            RoadField.TRAN_UNIT_FLEX_STRING14,
            RoadField.TRAN_UNIT_FLEX_STRING15, // 14
            RoadField.TRAN_UFV_FLEX_STRING01, // 15
            RoadField.TRAN_UFV_FLEX_STRING02, // 16
            RoadField.TRAN_UFV_FLEX_STRING03, // 17
            RoadField.TRAN_UFV_FLEX_STRING04, // 18
            RoadField.TRAN_UFV_FLEX_STRING05, // 19
            RoadField.TRAN_UFV_FLEX_STRING06, // 20
            RoadField.TRAN_UFV_FLEX_STRING07,
            RoadField.TRAN_UFV_FLEX_STRING08,
            RoadField.TRAN_UFV_FLEX_STRING09,
            RoadField.TRAN_UFV_FLEX_STRING10, // 24
            RoadField.TRAN_UFV_FLEX_DATE01, // 25
            RoadField.TRAN_UFV_FLEX_DATE02, // 26
            RoadField.TRAN_UFV_FLEX_DATE03, // 27
            RoadField.TRAN_UFV_FLEX_DATE04, // 28
    };
    /**
     * Parallel to TRANSACTION_FLEX_FIELD_IDS, with the same 29 positions in the same group order:
     * unit strings, then UFV strings, then UFV dates.
     */
    public static final MetafieldId[] INVENTORY_FLEX_FIELD_IDS = {
            InventoryField.UNIT_FLEX_STRING01,
            InventoryField.UNIT_FLEX_STRING02,
            InventoryField.UNIT_FLEX_STRING03,
            InventoryField.UNIT_FLEX_STRING04,
            InventoryField.UNIT_FLEX_STRING05,
            InventoryField.UNIT_FLEX_STRING06,
            InventoryField.UNIT_FLEX_STRING07,
            InventoryField.UNIT_FLEX_STRING08,
            InventoryField.UNIT_FLEX_STRING09,
            InventoryField.UNIT_FLEX_STRING10,
            InventoryField.UNIT_FLEX_STRING11,
            InventoryField.UNIT_FLEX_STRING12,
            InventoryField.UNIT_FLEX_STRING13,
            InventoryField.UNIT_FLEX_STRING14,
            InventoryField.UNIT_FLEX_STRING15,
            InventoryField.UFV_FLEX_STRING01,
            InventoryField.UFV_FLEX_STRING02,
            InventoryField.UFV_FLEX_STRING03,
            InventoryField.UFV_FLEX_STRING04,
            InventoryField.UFV_FLEX_STRING05,
            InventoryField.UFV_FLEX_STRING06,
            InventoryField.UFV_FLEX_STRING07,
            InventoryField.UFV_FLEX_STRING08,
            InventoryField.UFV_FLEX_STRING09,
            InventoryField.UFV_FLEX_STRING10,
            InventoryField.UFV_FLEX_DATE01,
            InventoryField.UFV_FLEX_DATE02,
            InventoryField.UFV_FLEX_DATE03,
            InventoryField.UFV_FLEX_DATE04,
    };
    /**
     * Keyed by inventory flex field and giving the matching gate appointment flex field. The map
     * is a plain mutable HashMap, so callers that put into it change the lookup for everyone.
     */
    public static final Map<MetafieldId, MetafieldId> GATE_APPOINTMENT_FLEX_FIELDS_MAP = new HashMap<>();
    /**
     * The reverse of the map above, keyed by appointment field. It is final without an
     * initializer, so the static block must assign it exactly once.
     */
    public static final Map<MetafieldId, MetafieldId> GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD;

    static {
        // Each key is a distinct field, so no put overwrites an earlier one, and the order of the
        // puts does not affect lookups.
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING01, RoadApptsField.GAPPT_UNIT_FLEX_STRING01);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING02, RoadApptsField.GAPPT_UNIT_FLEX_STRING02);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING03, RoadApptsField.GAPPT_UNIT_FLEX_STRING03);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING04, RoadApptsField.GAPPT_UNIT_FLEX_STRING04);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING05, RoadApptsField.GAPPT_UNIT_FLEX_STRING05);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING06, RoadApptsField.GAPPT_UNIT_FLEX_STRING06);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING07, RoadApptsField.GAPPT_UNIT_FLEX_STRING07);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING08, RoadApptsField.GAPPT_UNIT_FLEX_STRING08);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING09, RoadApptsField.GAPPT_UNIT_FLEX_STRING09);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING10, RoadApptsField.GAPPT_UNIT_FLEX_STRING10);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING11, RoadApptsField.GAPPT_UNIT_FLEX_STRING11);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING12, RoadApptsField.GAPPT_UNIT_FLEX_STRING12);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING13, RoadApptsField.GAPPT_UNIT_FLEX_STRING13);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING14, RoadApptsField.GAPPT_UNIT_FLEX_STRING14);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UNIT_FLEX_STRING15, RoadApptsField.GAPPT_UNIT_FLEX_STRING15);

        // The UFV strings 01 to 10 follow the same one-to-one pattern as the unit strings.
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING01, RoadApptsField.GAPPT_UFV_FLEX_STRING01);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING02, RoadApptsField.GAPPT_UFV_FLEX_STRING02);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING03, RoadApptsField.GAPPT_UFV_FLEX_STRING03);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING04, RoadApptsField.GAPPT_UFV_FLEX_STRING04);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING05, RoadApptsField.GAPPT_UFV_FLEX_STRING05);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING06, RoadApptsField.GAPPT_UFV_FLEX_STRING06);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING07, RoadApptsField.GAPPT_UFV_FLEX_STRING07);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING08, RoadApptsField.GAPPT_UFV_FLEX_STRING08);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING09, RoadApptsField.GAPPT_UFV_FLEX_STRING09);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_STRING10, RoadApptsField.GAPPT_UFV_FLEX_STRING10);
        // Only UFV dates 01 and 02 are mapped here. UFV dates 03 and 04 appear in the arrays above
        // but not in either map, so get returns null for them.
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_DATE01, RoadApptsField.GAPPT_UFV_FLEX_DATE01);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP.put(InventoryField.UFV_FLEX_DATE02, RoadApptsField.GAPPT_UFV_FLEX_DATE02);

        // Built only after the forward map is filled, because it is assigned inside the same
        // static block.
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD = new HashMap<>();

        // Each entry mirrors one forward put with key and value swapped, so the two maps stay
        // inverses only while both lists are edited together.
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING01, InventoryField.UNIT_FLEX_STRING01);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING02, InventoryField.UNIT_FLEX_STRING02);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING03, InventoryField.UNIT_FLEX_STRING03);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING04, InventoryField.UNIT_FLEX_STRING04);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING05, InventoryField.UNIT_FLEX_STRING05);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING06, InventoryField.UNIT_FLEX_STRING06);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING07, InventoryField.UNIT_FLEX_STRING07);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING08, InventoryField.UNIT_FLEX_STRING08);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING09, InventoryField.UNIT_FLEX_STRING09);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING10, InventoryField.UNIT_FLEX_STRING10);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING11, InventoryField.UNIT_FLEX_STRING11);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING12, InventoryField.UNIT_FLEX_STRING12);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING13, InventoryField.UNIT_FLEX_STRING13);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING14, InventoryField.UNIT_FLEX_STRING14);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UNIT_FLEX_STRING15, InventoryField.UNIT_FLEX_STRING15);

        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING01, InventoryField.UFV_FLEX_STRING01);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING02, InventoryField.UFV_FLEX_STRING02);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING03, InventoryField.UFV_FLEX_STRING03);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING04, InventoryField.UFV_FLEX_STRING04);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING05, InventoryField.UFV_FLEX_STRING05);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING06, InventoryField.UFV_FLEX_STRING06);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING07, InventoryField.UFV_FLEX_STRING07);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING08, InventoryField.UFV_FLEX_STRING08);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING09, InventoryField.UFV_FLEX_STRING09);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_STRING10, InventoryField.UFV_FLEX_STRING10);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_DATE01, InventoryField.UFV_FLEX_DATE01);
        GATE_APPOINTMENT_FLEX_FIELDS_MAP_BY_APPT_FIELD.put(RoadApptsField.GAPPT_UFV_FLEX_DATE02, InventoryField.UFV_FLEX_DATE02);

    }

}
