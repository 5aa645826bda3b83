/*
 * Creates and removes test data for appointment tests. The two gate builders read
 * "LpcMainGateConfiguration.xml", put the given gate id in place of the first "MG", and find or
 * create the gate configuration, the gate and an appointment stage. They then make sure each of
 * the ten transaction type codes has an active DynaForm and a GateStageTranType on that stage.
 * Only the gate appointment builder also sets a quota rule set on the gate. The clear methods find
 * the appointments linked to a quota rule and delete the ones not in the USED state, returning
 * quietly when the rule set or rule is absent.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateConfigurationTemplateConstants;

import java.io.Serializable;

/**
 * Creates test data necessary for appointment jUnits.
 */
public class AppointmentTestUtils
        implements GateConfigurationTemplateConstants
{
    /**
     * Repeat calls with the same ids reuse what exists, because the configuration, gate, stage and
     * each transaction type are looked up before being created.
     */
    public static Gate findOrCreateGateWithApptGateConfig(AppointmentQuotaRuleSet inRuleSet, String inGateId, String inApptStageId, String inDescription)
    {
        String xmlStr = RoadBizUtil.convertXMLFileToString("LpcMainGateConfiguration.xml");
        // The assert is checked only when assertions are enabled; without them a null string fails
        // at the replaceFirst call.
        assert xmlStr != null;
        // replaceFirst treats the gate id as a regex replacement, so a "$" or "\" in the id would
        // be read as replacement syntax.
        xmlStr = xmlStr.replaceFirst("MG", inGateId);
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(inGateId, xmlStr);
        Gate gate = Gate.findOrCreateGateById(inGateId, inGateId, gateConfig);

        // Create the gate appointment stage with the same description.
        GateConfigAppointmentStage apptStage = GateConfigAppointmentStage.findOrCreateGateConfigAppointmentStage(inApptStageId, gate.getGateConfig(), inDescription);

        // Creates only the codes the stage lacks, so calling again adds no duplicates.
        for (int i = 0; i < TRANS_TYPES.length; i++) {
            String transTypeString = TRANS_TYPES[i];
            GateStageTranType transType = apptStage.getTranTypeById(transTypeString);
            if (transType == null) {
                // The form takes the code as its id and the stage description, and is saved before
                // the transaction type that refers to it.
                DynaForm form = new DynaForm();
                form.setDformId(transTypeString);
                form.setDformDescription(inDescription);
                form.setDformLifeCycleState(LifeCycleStateEnum.ACTIVE);
                Roastery.getHibernateApi().save(form);

                transType = new GateStageTranType();
                transType.setTrantypeStage(apptStage);
                transType.setBasetypeForm(form);
                transType.setBasetypeLifeCycleState(LifeCycleStateEnum.ACTIVE);
                Roastery.getHibernateApi().save(transType);
            }
        }

        // Done last, after the stage and its transaction types exist.
        gate.updateGateApptRuleSet(inRuleSet);

        return gate;
    }

    /**
     * Same steps as the gate appointment builder but without setting a rule set on the gate.
     */
    public static Gate findOrCreateGateWithTvApptGateConfig(String inGateId, String inApptStageId, String inDescription)
    {
        String xmlStr = RoadBizUtil.convertXMLFileToString("LpcMainGateConfiguration.xml");
        assert xmlStr != null;
        xmlStr = xmlStr.replaceFirst("MG", inGateId);
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(inGateId, xmlStr);
        Gate gate = Gate.findOrCreateGateById(inGateId, inGateId, gateConfig);

        // Create the appointment stage with the same description.
        GateConfigAppointmentStage apptStage = GateConfigAppointmentStage.findOrCreateGateConfigAppointmentStage(inApptStageId, gate.getGateConfig(), inDescription);

        for (int i = 0; i < TRANS_TYPES.length; i++)
        {
            String transTypeString = TRANS_TYPES[i];
            GateStageTranType transType = apptStage.getTranTypeById(transTypeString);
            if (transType == null)
            {
                DynaForm form = new DynaForm();
                form.setDformId(transTypeString);
                form.setDformDescription(inDescription);
                form.setDformLifeCycleState(LifeCycleStateEnum.ACTIVE);
                Roastery.getHibernateApi().save(form);

                transType = new GateStageTranType();
                transType.setTrantypeStage(apptStage);
                transType.setBasetypeForm(form);
                transType.setBasetypeLifeCycleState(LifeCycleStateEnum.ACTIVE);
                Roastery.getHibernateApi().save(transType);
            }
        }

        return gate;
    }

    /**
     * The rule is looked up inside the named rule set by the set's gkey, so the same rule id in
     * another set is not touched.
     */
    public static void clearAllAppointmentsForRule(String inRuleSetId, String inRuleId)
    {
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(inRuleSetId);
        if (quotaRuleSet == null)
        {
            return;
        }

        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), inRuleId);
        if (rule == null)
        {
            return;
        }
        // Keys of the gate appointments linked to the rule; each one is loaded as a
        // GateAppointment in both loops.
        Serializable[] appts = rule.findAllAssociatedAppointments();
        // Set all the associated appointments to CREATED state, so that we can delete them.
        for (Serializable appt1 : appts)
        {
            GateAppointment appt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, appt1);
            appt.setGapptState(AppointmentStateEnum.CREATED);
        }
        // Writes the state changes to the database before the second loop reloads and deletes the
        // appointments.
        HibernateApi.getInstance().flush();
        for (Serializable appt1 : appts)
        {
            GateAppointment appt = (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, appt1);
            // Appointments whose state reads USED are kept, and only the others are deleted.
            if (!AppointmentStateEnum.USED.equals(appt.getApptState()))
            {
                HibernateApi.getInstance().delete(appt);
            }
        }
        // Pushes the deletes to the database before returning.
        HibernateApi.getInstance().flush();
    }

    /**
     * Truck visit counterpart; it does not reset any state first and deletes every linked
     * appointment not in the USED state.
     */
    public static void clearAllTruckVisitAppointmentsForRule(String inRuleSetId, String inRuleId)
    {
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(inRuleSetId);
        if (quotaRuleSet == null)
        {
            return;
        }

        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), inRuleId);
        if (rule == null)
        {
            return;
        }
        Serializable[] appts = rule.findAllAssociatedAppointments();
        for (Serializable appt1 : appts)
        {
            TruckVisitAppointment appt = (TruckVisitAppointment) HibernateApi.getInstance().load(TruckVisitAppointment.class, appt1);
            if (!AppointmentStateEnum.USED.equals(appt.getApptState()))
            {
                HibernateApi.getInstance().delete(appt);
            }
        }
        HibernateApi.getInstance().flush();
    }

    /**
     * Ten codes; each becomes both a DynaForm id and a transaction type on the appointment stage.
     */
    private static final String[] TRANS_TYPES = {"DC", "DI", "DE", "DM", "RC", "RI", "RE", "RM", "DB", "RB"};
}
