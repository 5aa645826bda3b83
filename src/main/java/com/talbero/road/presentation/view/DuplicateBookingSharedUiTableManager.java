/*
 * Backs a read-only duplicate booking table whose rows come ready-made from the
 * "duplicateBookingsVaos" attribute instead of a query, and hides create, import and export
 * actions.
 */
package com.talbero.road.presentation.view;

import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class DuplicateBookingSharedUiTableManager extends DefaultSharedUiTableManager {
    @Override
    public boolean isGrantedBySecurity(UserAction inAction) {
        // Return false if actions either create/import/export. (OTHERWISE) return super
        if (FrameworkUserActions.CREATE.equals(inAction)
                || FrameworkUserActions.EXPORT_FILTER.equals(inAction)
                || FrameworkUserActions.IMPORT_FILTER.equals(inAction)) {
            return false;
        }
        // Every other action defers to the inherited security check.
        return super.isGrantedBySecurity(inAction);
    }


    public List<ValueObject> createCustomModel(@Nullable Map inArgs) throws BizViolation {
        // The arguments are ignored; the list is returned as stored, so whoever sets the attribute
        // decides the rows.
        return (List<ValueObject>) getAttribute("duplicateBookingsVaos");
    }
}
