/*
 * Runs checks before a gate appointment yard block quota is submitted. When a new yard block has
 * been chosen, it flags a quota that already exists for that yard block under the same quota rule.
 * Otherwise it copies the block's name into the yard block name field so the name is saved with
 * the record.
 */
package com.talbero.road.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.portal.appointment.AppointmentDelegate;

import java.io.Serializable;

/**
 * GateApptYardBlockQuotaSubmitFormCommand is the submit form command
 * used for gate appointment yard block quota.
 */
public class GateApptYardBlockQuotaSubmitFormCommand extends SubmitFormCommand {

    /**
     * {@inheritDoc}
     */
    @Override
    public BizResponse doBeforeSubmit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

        // The parent's response is kept and extended, so any messages the parent added are also
        // returned.
        BizResponse bizResponse = super.doBeforeSubmit(inEntityName, inEntityGkey, inOutFieldChanges);

        // The checks and the name lookup run only when the yard block field was changed to a
        // non-null value; clearing it or leaving it unchanged skips them.
        if (inOutFieldChanges.getFieldChange(RoadApptsField.GAPPTYBQ_YRD_BLOCK) != null && inOutFieldChanges.getFieldChange(RoadApptsField.GAPPTYBQ_YRD_BLOCK).getNewValue() != null) {

            Serializable yardBlockGkey = (Serializable) inOutFieldChanges.getFieldChange(RoadApptsField.GAPPTYBQ_YRD_BLOCK).getNewValue();
            // The duplicate check runs only when the quota rule is also among the changes; its new
            // value is passed on even when it is null.
            if (inOutFieldChanges.getFieldChange(RoadApptsField.GAPPTYBQ_QUOTA_RULE) != null) {
                Serializable quotaRuleGkey = (Serializable) inOutFieldChanges.getFieldChange(RoadApptsField.GAPPTYBQ_QUOTA_RULE).getNewValue();
                boolean isYardBlckExists = AppointmentDelegate.isQuotaExistsForSameYardBlock(FrameworkPresentationUtils.getUserContext(), quotaRuleGkey, yardBlockGkey);
                if (isYardBlckExists) {
                    // For example, if the chosen rule already has a quota for this yard block, a
                    // severe message is added and the method returns before the name field is set.
                    bizResponse.appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.YARD_BLOCK_QUOTA_ALREADY_EXISTS, null, null);
                    return bizResponse;
                }
            }

            String yardBlockName = null;

            // The looked-up name is written into the field changes so it is submitted together
            // with the other edits.
            yardBlockName = AppointmentDelegate.getBlockNameForYardBlockQuota(FrameworkPresentationUtils.getUserContext(), yardBlockGkey);
            inOutFieldChanges.setFieldChange(RoadApptsField.GAPPTYBQ_YARD_BLOCK_NAME, yardBlockName);
        }
        return bizResponse;
    }
}
