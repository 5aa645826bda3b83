// Stand-in for the host platform's argo business requests the mobile programs send (argDoubleBlindEqIdValidation, argGetEquipmentProperties, argExecuteMobileFormCustomAction).
package com.talbero.argo.portal;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueObject;

import java.util.Collections;

/**
 * The handlers (BizRequest, BizResponse) of those requests; each answers one row.
 */
public class ArgoMobileRequests {

    /** Answers whether the id is a container number (four letters, seven digits) whose check digit is right. */
    public void doubleBlindEqIdValidation(BizRequest inRequest, BizResponse inOutResponse) {
        Object id = inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
        ValueObject row = new ValueObject("Equipment");
        row.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_IS_ID_VALID, id != null && isValidContainerId(id.toString().trim()));
        inOutResponse.setQueryResult(new QueryResultImpl(Collections.singletonList(row)));
    }

    /** Answers the full id of the stored equipment of that id (null when there is none). */
    public void getEquipmentProperties(BizRequest inRequest, BizResponse inOutResponse) {
        Object id = inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
        Equipment eq = id == null ? null : Equipment.findEquipment(id.toString().trim());
        ValueObject row = new ValueObject("Equipment");
        row.setFieldValue(ArgoBizMetafield.DOUBLE_BLIND_EXISTING_EQ_ID_FULL, eq == null ? null : eq.getEqIdFull());
        inOutResponse.setQueryResult(new QueryResultImpl(Collections.singletonList(row)));
    }

    /** Runs the installed custom code of a mobile form's action: none is installed here, so nothing is done. */
    public void executeMobileFormCustomAction(BizRequest inRequest, BizResponse inOutResponse) {
    }

    /** ISO 6346: letters count 10..38 skipping multiples of 11, each character weighted 2^position, sum mod 11 mod 10. */
    static boolean isValidContainerId(String inId) {
        if (!inId.matches("[A-Z]{4}[0-9]{7}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            char c = inId.charAt(i);
            int value;
            if (Character.isDigit(c)) {
                value = c - '0';
            } else {
                value = 10 + (c - 'A');
                value += (value - 1) / 10; // skip 11, 22, 33
            }
            sum += value << i;
        }
        return sum % 11 % 10 == inId.charAt(10) - '0';
    }
}
