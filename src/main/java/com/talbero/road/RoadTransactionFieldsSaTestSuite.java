/*
 * Checks that each road transaction field has the same database column size as the reference field
 * its value comes from. setUp reads the metafield dictionary from the request context and fills a
 * map from each transaction field id to its source field id. The test walks that map, compares the
 * DB sizes of each pair and adds every mismatch to _errDbString. The test then fails if any
 * mismatch was recorded.
 */
package com.talbero.road;

import com.talbero.argo.ArgoRefField;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.metafields.IMetafieldDictionary;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.context.UlcContextSaTestBase;
import com.talbero.framework.util.LogUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.orders.OrdersField;

import java.util.HashMap;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;

public class RoadTransactionFieldsSaTestSuite extends UlcContextSaTestBase {

    public RoadTransactionFieldsSaTestSuite(String inS) {
        super(inS);
    }

    public static Test suite() {
        return new TestSuite(RoadTransactionFieldsSaTestSuite.class);
    }

    protected void setUp() throws Exception {
        super.setUp();

        // Debug logging for this class shows the checks, and lowering Hibernate to INFO keeps its
        // SQL noise out of the log.
        LogUtils.setLogLevel(getClass(), Level.DEBUG);
        LogUtils.setLogLevel("org.hibernate", Level.INFO);

        // The dictionary must be in place before the test runs, because validateDbSize looks up
        // both metafields in it.
        _dictionary = getRequestContext().getIMetafieldDictionary();
        addFieldsToMap();
    }

    protected void tearDown() throws Exception {
        super.tearDown();

    }

    public void testTransactionFields() {
        Iterator it = _fields.keySet().iterator();
        while (it.hasNext()) {
            MetafieldId tranFldId = (MetafieldId) it.next();
            MetafieldId refEntityFldId = (MetafieldId) _fields.get(tranFldId);
            checkPropertyForTransactionFieldId(tranFldId, refEntityFldId);
        }
        // Both strings start as null, so each assertion passes only if no mismatch text was
        // appended. This first message also shows the DB-size details.
        assertNull("Length of following Denormalized fields are different " + _errString + "\n " + _errDbString, _errString);
        assertNull("Length of following Denormalized fields in DB are different " + _errDbString, _errDbString);
    }

    private void checkPropertyForTransactionFieldId(MetafieldId inTranFldId, MetafieldId inRefEntityFldId) {

        validateDbSize(inTranFldId, inRefEntityFldId);
    }

    /**
     * A size of -1 on either side skips the pair. For example, sizes 20 and 30 add a line naming
     * both ids and sizes, while 20 and -1 add nothing.
     */
    private void validateDbSize(MetafieldId inTranFldMetafieldId, MetafieldId inOtherFldMetafieldId) {
        Metafield tranMetafield = _dictionary.findMetafield(inTranFldMetafieldId);
        Metafield metafld = _dictionary.findMetafield(inOtherFldMetafieldId);

        int tranFieldDbSize = tranMetafield.getDbSize();
        int otherFieldDbSize = metafld.getDbSize();
        if (tranFieldDbSize != -1 && otherFieldDbSize != -1 && (tranFieldDbSize != otherFieldDbSize)) {
            // Appending to a null string in Java starts the text with "null". Any mismatch
            // therefore leaves the field non-null and fails the test.
            _errDbString = _errDbString + "\n DB Size of " + inTranFldMetafieldId + "(" + tranFieldDbSize + ") is different from " + inOtherFldMetafieldId + "(" + otherFieldDbSize + ")";
        }
    }


    /**
     * Keys are transaction fields and values are their reference fields. Several keys share one
     * value, such as BZU_ID or EQ_ID_FULL, so one reference size is checked against many
     * transaction columns. Each key appears once, so each transaction field is checked only once.
     */
    private void addFieldsToMap() {
        _fields = new HashMap();
        _fields.put(RoadField.TRAN_SEAL_NBR1, UnitField.UNIT_SEAL_NBR1);
        _fields.put(RoadField.TRAN_SEAL_NBR2, UnitField.UNIT_SEAL_NBR2);
        _fields.put(RoadField.TRAN_SEAL_NBR3, UnitField.UNIT_SEAL_NBR3);
        _fields.put(RoadField.TRAN_SEAL_NBR4, UnitField.UNIT_SEAL_NBR4);
        _fields.put(RoadField.TRAN_CTR_SAFE_WEIGHT, ArgoRefField.EQ_SAFE_WEIGHT_KG);
        _fields.put(RoadField.TRAN_CTR_TARE_WEIGHT, ArgoRefField.EQ_TARE_WEIGHT_KG);
        // The chassis tare and safe weights are checked against the same equipment weight fields
        // as the container ones.
        _fields.put(RoadField.TRAN_CHS_TARE_WEIGHT, ArgoRefField.EQ_TARE_WEIGHT_KG);
        _fields.put(RoadField.TRAN_CHS_SAFE_WEIGHT, ArgoRefField.EQ_SAFE_WEIGHT_KG);
        _fields.put(RoadField.TRAN_COMMODITY_CODE, ArgoRefField.CMDY_ID);
        _fields.put(RoadField.TRAN_TRUCK_TARE_WEIGHT, RoadField.TRUCK_TARE_WEIGHT);
        _fields.put(RoadField.TRAN_TRUCK_SAFE_WEIGHT, RoadField.TRUCK_SAFE_WEIGHT);
        _fields.put(RoadField.TRAN_EQO_EQ_ISO_GROUP, OrdersField.EQOI_EQ_ISO_GROUP);
        _fields.put(RoadField.TRAN_EQO_EQ_HEIGHT, OrdersField.EQOI_EQ_HEIGHT);
        _fields.put(RoadField.TRAN_TEMP_OBSERVED, OrdersField.EQOI_TEMP_REQUIRED);
        _fields.put(RoadField.TRAN_TEMP_REQUIRED, OrdersField.EQOI_TEMP_REQUIRED);
        _fields.put(RoadField.TRAN_VENT_REQUIRED, OrdersField.EQOI_VENT_REQUIRED);
        _fields.put(RoadField.TRAN_O2_REQUIRED, OrdersField.EQOI_O2_REQUIRED);
        _fields.put(RoadField.TRAN_CO2_REQUIRED, OrdersField.EQOI_CO2_REQUIRED);
        _fields.put(RoadField.TRAN_CHS_ACC_TARE_WEIGHT, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
        // The net and gross container weights both map to the goods-and-container weight field, so
        // they must share its size.
        _fields.put(RoadField.TRAN_CTR_NET_WEIGHT, UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        _fields.put(RoadField.TRAN_CTR_GROSS_WEIGHT, UnitField.UNIT_GOODS_AND_CTR_WT_KG);
        _fields.put(RoadField.TRAN_CTR_ACC_TARE_WEIGHT, ArgoRefField.EQTYP_TARE_WEIGHT_KG);
        _fields.put(RoadField.TRAN_LINE_ID, ArgoRefField.BZU_ID);
        _fields.put(RoadField.TRAN_SHIPPER, ArgoRefField.BZU_ID);
        _fields.put(RoadField.TRAN_CONSIGNEE, ArgoRefField.BZU_ID);
        _fields.put(RoadField.TRAN_SC_AGENT, ArgoRefField.BZU_ID);
        _fields.put(RoadField.TRAN_CTR_TYPE_ID, ArgoRefField.EQTYP_ID);
        _fields.put(RoadField.TRAN_CTR_OWNER_ID, ArgoRefField.BIZU_ID);
        _fields.put(RoadField.TRAN_CTR_NBR, ArgoRefField.EQ_ID_FULL);
        _fields.put(RoadField.TRAN_CHS_NBR, ArgoRefField.EQ_ID_FULL);
        _fields.put(RoadField.TRAN_TRKC_ID, ArgoRefField.BZU_ID);
        _fields.put(RoadField.TRAN_CHS_OWNER_ID, ArgoRefField.BIZU_ID);
        _fields.put(RoadField.TRAN_CHS_TYPE_ID, ArgoRefField.EQTYP_ID);
        _fields.put(RoadField.TRAN_CHS_NBR_ASSIGNED, ArgoRefField.EQ_ID_FULL);
        _fields.put(RoadField.TRAN_CHS_ACC_NBR, ArgoRefField.EQ_ID_FULL);
        _fields.put(RoadField.TRAN_CHS_ACC_TYPE_ID, ArgoRefField.EQTYP_ID);
        _fields.put(RoadField.TRAN_CTR_NBR_ASSIGNED, ArgoRefField.EQ_ID_FULL);
        _fields.put(RoadField.TRAN_CTR_ACC_NBR, ArgoRefField.EQ_ID_FULL);
        _fields.put(RoadField.TRAN_CTR_ACC_TYPE_ID, ArgoRefField.EQTYP_ID);
        _fields.put(RoadField.TRAN_EQO_NBR, InventoryField.EQBO_NBR);
        _fields.put(RoadField.TRAN_BL_NBR, InventoryCargoField.BL_NBR);
        _fields.put(RoadField.TRAN_COMMODITY_DESCRIPTION, ArgoRefField.CMDY_DESCRIPTION);
        _fields.put(RoadField.TRAN_EQO_ACC_TYPE_ID, OrdersField.EQOI_ACC_TYPE);
    }

    /**
     * Set in setUp from the request context, and null until then.
     */
    private IMetafieldDictionary _dictionary = null;
    /**
     * A raw map from transaction field ids to reference field ids, rebuilt in every setUp.
     */
    private HashMap _fields;
    /**
     * Collects a line for each size mismatch; it stays null when the sizes all agree.
     */
    private String _errDbString = null;
    private String _errString = null;


}
