/*
 * Merges duplicate appointment time slots, meaning rows of road_appt_time_slot that share quota
 * rule, start date, end date and rule type. upgradeTask runs two passes in order. The first moves
 * the matching gate appointments from each duplicate onto the lowest-gkey slot of its group. The
 * second then deletes the highest-gkey slot of a group when no appointment refers to it. Each pass
 * reads its keys by plain JDBC, works inside a system-user persistence transaction, and copies
 * that transaction's messages into the caller's collector.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Upgrade step for build 300108; it needs the inherited _dbHelper for every JDBC query and does
 * nothing without it.
 */
public class RoadUpgradeAction300108 extends AbstractUpgradeAction {

    private Integer _buildNumber = 300108;

    @Override
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    @Override
    public MessageCollector upgradeTask(){
        final MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();


        // With no _dbHelper neither pass runs, and an empty collector is returned.
        if(_dbHelper != null) {
            LOGGER.info(" :Road Upgrade 300108 begin: ");

            updateTimeSlotGkeyInAppt(messageCollector);
            // Deletion runs only when the reassignment pass reported no error, so slots are not
            // removed while appointments may still point at them.
            if(!messageCollector.hasError()) {
                deleteWrongEntriesInApptTimeSlots(messageCollector);
            }

        }
        return messageCollector;
    }

/**
 *  This method will loop through all the duplicate time slot records and set the
 *  time slot of one of time slot id to the ROAD_GATE_APPOINTMENT table.
 *
 *  @param inMessageCollector message collector
 */
    public void updateTimeSlotGkeyInAppt(final MessageCollector inMessageCollector) {
        // String to pick the single record of the duplicate records.
        final String queryStr = "SELECT MIN(gkey) AS gkey \n" +
                "FROM road_appt_time_slot\n" +
                "GROUP BY quota_rule_gkey, start_date, end_date, rule_type \n" +
                "HAVING COUNT(*)> 1";

        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        // Each row is a map keyed by the "gkey" alias; for example, a group with gkeys 10, 11 and
        // 12 yields one row holding 10, which becomes the slot that keeps the appointments.
        final List dupTimeSlostGkeyList = jt.queryForList(queryStr);    //returns list of maps
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());


        // The whole loop runs in one transaction; the messages it collects come back as the invoke
        // result and are merged below.
        MessageCollector messageCollector = (MessageCollector) pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                if(dupTimeSlostGkeyList != null && !dupTimeSlostGkeyList.isEmpty()) {
                    for(Object gkey : dupTimeSlostGkeyList) {
                        if(gkey != null) {
                            Serializable timeSlotGkey = (Serializable) ((Map) gkey).get("gkey");

                            // JDBC may return numeric keys as BigDecimal; longValueExact turns 10
                            // into 10L and throws ArithmeticException on a fractional value or one
                            // outside long range.
                            if(timeSlotGkey != null && timeSlotGkey instanceof BigDecimal) {
                                // changing the type big decimal to long value.
                                timeSlotGkey = ((BigDecimal) timeSlotGkey).longValueExact();
                            }

                            AppointmentTimeSlot appTimeslot = (AppointmentTimeSlot) HibernateApi.getInstance()
                                    .load(AppointmentTimeSlot.class, timeSlotGkey);
                            if(appTimeslot != null) {
                                // Every appointment on a duplicate of this slot is moved onto this slot.
                                GateAppointment gp = findOtherApptsInSameTimeSlot(appTimeslot);
                                GateAppointment prevGp = null;
                                // Each round asks again for an appointment on a duplicate slot.
                                // The loop stops when none is found, or when the same instance
                                // comes back twice in a row, so it cannot spin on an appointment
                                // whose move the query does not yet see.
                                while(gp != null && gp != prevGp) {
                                    // setting the time slot of the found appointment to this time slot.
                                    gp.setGapptTimeSlot(appTimeslot);
                                    prevGp = gp;
                                    gp = findOtherApptsInSameTimeSlot(appTimeslot);
                                }
                            }
                        }
                    }
                }
            }
        });

        // Messages from the transaction are cast to MetafieldUserMessage and appended to the
        // caller's collector.
        List msgList = messageCollector.getMessages();
        if (!msgList.isEmpty()) {
            for (Object msg : msgList) {
                inMessageCollector.appendMessage((MetafieldUserMessage) msg);
            }
        }
    }


    /**
     *  This method will find the other appointment request that are having same time slot and return
     *  first appointment request.
     * @param inAppointmentTimeSlot time slot the single record.
     * @return GateAppointment
     */
    public GateAppointment findOtherApptsInSameTimeSlot(AppointmentTimeSlot inAppointmentTimeSlot){
        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        // Self-join listing every other slot with the same quota rule, start date, end date and
        // rule type as the given slot; for keeper 10 it returns 11 and 12.
        List dupSlots = jt.queryForList("SELECT t.gkey AS gkey FROM road_appt_time_slot t, road_appt_time_slot s" +
                " WHERE s.gkey = ? AND t.gkey <> s.gkey" +
                " AND t.quota_rule_gkey = s.quota_rule_gkey AND t.start_date = s.start_date" +
                " AND t.end_date = s.end_date AND t.rule_type = s.rule_type", inAppointmentTimeSlot.getPrimaryKey());
        // With no duplicates there is nothing to move, and null ends the caller's loop.
        if (dupSlots == null || dupSlots.isEmpty()) {
            return null;
        }
        Object[] dupSlotGkeys = new Object[dupSlots.size()];
        for (int i = 0; i < dupSlotGkeys.length; i++) {
            // Reads the key through _gkey and converts BigDecimal to long, so the IN predicate
            // gets the same key type as the slot load.
            Object slotGkey = ((Map) dupSlots.get(i)).get(_gkey);
            dupSlotGkeys[i] = slotGkey instanceof BigDecimal ? ((BigDecimal) slotGkey).longValueExact() : slotGkey;
        }
        // Matches appointments on a duplicate of this slot whose transaction subtype fits the slot's
        // type and whose requested date equals the slot's start date.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TIME_SLOT, dupSlotGkeys))
                .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_TRAN_TYPE, findApptTranType(inAppointmentTimeSlot)))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_REQUESTED_DATE, inAppointmentTimeSlot.getAtslotStartDate()));

        QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        // Returns null when no appointment matches; otherwise only the first row is used, and the
        // caller repeats the search until it gets null.
        if (result.getTotalResultCount() == 0) {
            return null;
        }
        // The appointment is loaded by its gkey from the query result, so the caller can change
        // its time slot as an entity.
        Serializable gapptGkey = (Serializable) result.getValue(0, RoadApptsField.GAPPT_GKEY);
        return (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, gapptGkey);
    }

    /**
     * Map key used to read the "gkey" column alias from JDBC rows; it must match the alias in the
     * queries.
     */
    final String _gkey = "gkey";

/**
 *  This method will loop through the duplicate time slot records and delete those
 *  that are not used by any record of the ROAD_GATE_APPOINTMENT table.
 *
 *  @param inMessageCollector message collector
 */
    public void deleteWrongEntriesInApptTimeSlots(final MessageCollector inMessageCollector) {
        // String to pick the single record of the duplicate records.
        final String dupRec = "SELECT MAX(gkey) AS gkey \n" +
                "FROM road_appt_time_slot\n" +
                "GROUP BY quota_rule_gkey, start_date, end_date, rule_type \n" +
                "HAVING COUNT(*)> 1";

        JdbcTemplate jt = new JdbcTemplate(_dbHelper.getDataSource());
        // MAX picks the highest gkey of each duplicate group, so for gkeys 10, 11 and 12 only slot
        // 12 is checked for deletion in a run.
        final List dupTimeSlostGkeyList = jt.queryForList(dupRec);    //returns list of maps
        PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = (MessageCollector) pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                if(dupTimeSlostGkeyList != null && !dupTimeSlostGkeyList.isEmpty()) {
                for(Object gkey : dupTimeSlostGkeyList) {
                    if(gkey != null) {
                        Serializable timeSlotGkey = (Serializable) ((Map) gkey).get(_gkey);
                        if(timeSlotGkey != null && timeSlotGkey instanceof BigDecimal) {
                            timeSlotGkey = ((BigDecimal) timeSlotGkey).longValueExact();
                        }
                        // The key is placed straight into the SQL text. The result is non-empty
                        // whenever some appointment has this time_slot_gkey, and empty otherwise.
                        String findSlot = "SELECT gkey FROM ROAD_APPT_TIME_SLOT WHERE EXISTS (SELECT gkey FROM ROAD_GATE_APPOINTMENT" +
                                " WHERE time_slot_gkey = " + timeSlotGkey + ")";
                        List recList = jt.queryForList(findSlot);
                            // Deletes only when the check found no rows; a failed delete is logged
                            // as a warning and the loop moves on to the next group.
                            if((recList == null || recList.isEmpty())) {
                            try {
                                String delSlot = "DELETE FROM road_appt_time_slot WHERE gkey = " + timeSlotGkey;
                                LOGGER.info("Deleting the appointment time slots that are not used in the appointments");
                                jt.execute(delSlot);
                            }catch (Exception deleteExceptionOnAppt) {
                                LOGGER.warn("Throws exception while deleting the appointment time slots that are not used in the appointments" +
                                        " ="+deleteExceptionOnAppt);
                            }
                            }
                        }
                    }
                }
            }
        });

        // Same message merge as in the first pass, from the delete transaction into the caller's
        // collector.
        List msgList = messageCollector.getMessages();
        if (!msgList.isEmpty()) {
            for (Object msg : msgList) {
                inMessageCollector.appendMessage((MetafieldUserMessage) msg);
            }
        }
    }

/**
 * This will find the transaction type based on the ATSLOT_TRANSACTION_TYPE.
 *
 * @param inAppointmentTimeSlot inAppointmentTimeSlot.
 * @return TruckerFriendlyTranSubTypeEnum[].
 */
    private TruckerFriendlyTranSubTypeEnum[] findApptTranType(AppointmentTimeSlot inAppointmentTimeSlot) {
        // Maps the slot's general transaction type to the appointment subtypes used as a query
        // filter; DF maps to two subtypes, and each of the other six listed types maps to one.
        TruckerFriendlyTranSubTypeEnum[] subtype = null;
        if(GeneralTransactionTypeEnum.DF.equals(inAppointmentTimeSlot.getAtslotTransactionType())) {
            subtype = new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.PUI, TruckerFriendlyTranSubTypeEnum.PUE};
        }else if(GeneralTransactionTypeEnum.DC.equals(inAppointmentTimeSlot.getAtslotTransactionType())) {
            subtype = new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.PUC};
        } else if(GeneralTransactionTypeEnum.DM.equals(inAppointmentTimeSlot.getAtslotTransactionType())) {
            subtype = new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.PUM};
        }else if(GeneralTransactionTypeEnum.RF.equals(inAppointmentTimeSlot.getAtslotTransactionType())) {
            subtype = new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.DOE};
        }else if(GeneralTransactionTypeEnum.RC.equals(inAppointmentTimeSlot.getAtslotTransactionType())) {
            subtype = new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.DOC};
        } else if(GeneralTransactionTypeEnum.RM.equals(inAppointmentTimeSlot.getAtslotTransactionType())) {
            subtype = new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.DOM};
        } else if(GeneralTransactionTypeEnum.TC.equals(inAppointmentTimeSlot.getAtslotTransactionType())) {
            subtype = new TruckerFriendlyTranSubTypeEnum[] {TruckerFriendlyTranSubTypeEnum.TC};
        }
        // Null when the slot's transaction type is none of the seven listed.
        return subtype;
    }

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction300108.class);
}
