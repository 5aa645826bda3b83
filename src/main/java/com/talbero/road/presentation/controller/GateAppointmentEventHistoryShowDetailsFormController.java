/*
 * When the form opens without an entity gkey, it takes the gkey list from the "source" attribute.
 * The first gkey becomes the entity gkey, the whole list becomes the primary keys, and the first
 * record's data is loaded. All of this happens before the base configure runs.
 */
package com.talbero.road.presentation.controller;

import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.util.BizViolation;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

public class GateAppointmentEventHistoryShowDetailsFormController extends FormController {

    @Override
    protected void configure() {
        // Set up the first gkey to display.
        if (getEntityGkey() == null) {
            List<Serializable> gapptGkeys = (List) getAttribute("source");
            if (gapptGkeys != null && !gapptGkeys.isEmpty()) {
                setAttribute("entityGkey", gapptGkeys.get(0));
                setAttribute("entityPrimaryKeys", gapptGkeys);
                try {
                    // A BizViolation here is only logged, and configuration goes on.
                    populateData(gapptGkeys.get(0));
                } catch (BizViolation inBizViolation) {
                    LOGGER.error(inBizViolation.getLocalizedMessage());
                }
            }
        }
        // This call comes last, so the base configure sees the entity gkey and primary keys set
        // above.
        super.configure();
    }

    private static final Logger LOGGER = Logger.getLogger(GateAppointmentEventHistoryShowDetailsFormController.class);
}
