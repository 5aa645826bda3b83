// Stand-in for the host platform's ArgoCompoundField constants: the field ids (metafield ids) that the road module names.
package com.talbero.argo.business.api;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/**
 * Compound field ids; an id's name is the path of entity properties it follows.
 */
public interface ArgoCompoundField {

    MetafieldId BZU_CT_ADDR1 = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_ADDRESS_LINE1);
    MetafieldId BZU_CT_ADDR2 = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_ADDRESS_LINE2);
    MetafieldId BZU_CT_ADDR3 = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_ADDRESS_LINE3);
    MetafieldId BZU_CT_CITY = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_CITY);
    MetafieldId BZU_CT_COUNTRY = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_COUNTRY);
    MetafieldId BZU_CT_EMAIL = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_EMAIL_ADDRESS);
    MetafieldId BZU_CT_FAX = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_FAX);
    MetafieldId BZU_CT_MAIL_CODE = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_MAIL_CODE);
    MetafieldId BZU_CT_NAME = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_NAME);
    MetafieldId BZU_CT_SMS = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_SMS);
    MetafieldId BZU_CT_STATE = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_STATE);
    MetafieldId BZU_CT_TEL = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_TEL);
    MetafieldId BZU_CT_WEBSITE = MetafieldIdFactory.getCompoundMetafieldId(ArgoRefField.BZU_CTCT, ArgoRefField.CTCT_WEBSITE_URL);
    MetafieldId[] EQTYP_SIZE_TYPE_HEIGHT = new MetafieldId[]{ArgoRefField.EQTYP_NOMINAL_LENGTH, ArgoRefField.EQTYP_ISO_GROUP, ArgoRefField.EQTYP_NOMINAL_HEIGHT};
    MetafieldId LANE_SCAN_SET_ID = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.LANE_SCAN_SET, ArgoField.SCAN_GKEY);
    MetafieldId XCHLN_XCHAREA_LIFE_CYCLE_STATE = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.XCHLN_XCHAREA, ArgoField.XCHAREA_LIFE_CYCLE_STATE);
}
