// Stand-in for the host platform's event enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.argo.business.api.IEventType;
import com.talbero.framework.util.AtomizedEnum;

public class EventEnum extends AtomizedEnum implements IEventType {

    public static final EventEnum APPT_CANCEL = new EventEnum("APPT_CANCEL");
    public static final EventEnum APPT_CANCELED_NOT_REUSED = new EventEnum("APPT_CANCELED_NOT_REUSED");
    public static final EventEnum APPT_CLOSE = new EventEnum("APPT_CLOSE");
    public static final EventEnum APPT_CREATE = new EventEnum("APPT_CREATE");
    public static final EventEnum APPT_EXPIRE = new EventEnum("APPT_EXPIRE");
    public static final EventEnum APPT_LATE = new EventEnum("APPT_LATE");
    public static final EventEnum APPT_UPDATE = new EventEnum("APPT_UPDATE");
    public static final EventEnum APPT_USED = new EventEnum("APPT_USED");
    public static final EventEnum APPT_USED_LATE = new EventEnum("APPT_USED_LATE");
    public static final EventEnum APPT_USED_PEAK_HRS = new EventEnum("APPT_USED_PEAK_HRS");
    public static final EventEnum CUSTOM_TV = new EventEnum("CUSTOM_TV");
    public static final EventEnum EQ_DISPATCH_BKG = new EventEnum("EQ_DISPATCH_BKG");
    public static final EventEnum EQ_DISPATCH_EDO = new EventEnum("EQ_DISPATCH_EDO");
    public static final EventEnum EQ_RECEIVE_BKG = new EventEnum("EQ_RECEIVE_BKG");
    public static final EventEnum EQ_RECEIVE_ERO = new EventEnum("EQ_RECEIVE_ERO");
    public static final EventEnum EQ_RECEIVE_RO = new EventEnum("EQ_RECEIVE_RO");
    public static final EventEnum MOVE_TV = new EventEnum("MOVE_TV");
    public static final EventEnum TVAPPT_CANCEL = new EventEnum("TVAPPT_CANCEL");
    public static final EventEnum TVAPPT_CANCELED_NOT_REUSED = new EventEnum("TVAPPT_CANCELED_NOT_REUSED");
    public static final EventEnum TVAPPT_CLOSE = new EventEnum("TVAPPT_CLOSE");
    public static final EventEnum TVAPPT_CREATE = new EventEnum("TVAPPT_CREATE");
    public static final EventEnum TVAPPT_EXPIRE = new EventEnum("TVAPPT_EXPIRE");
    public static final EventEnum TVAPPT_LATE = new EventEnum("TVAPPT_LATE");
    public static final EventEnum TVAPPT_USED = new EventEnum("TVAPPT_USED");
    public static final EventEnum TVAPPT_USED_LATE = new EventEnum("TVAPPT_USED_LATE");
    public static final EventEnum TVAPPT_USED_PEAK_HRS = new EventEnum("TVAPPT_USED_PEAK_HRS");
    public static final EventEnum TV_ITZ_DONE = new EventEnum("TV_ITZ_DONE");
    public static final EventEnum TV_ITZ_LANE_ARRIVAL = new EventEnum("TV_ITZ_LANE_ARRIVAL");
    public static final EventEnum UNIT_ACTIVATE = new EventEnum("UNIT_ACTIVATE");
    public static final EventEnum UNIT_ALARM = new EventEnum("UNIT_ALARM");
    public static final EventEnum UNIT_BRING_BACK_INTO_YARD = new EventEnum("UNIT_BRING_BACK_INTO_YARD");
    public static final EventEnum UNIT_BRING_TO_COMMUNITY = new EventEnum("UNIT_BRING_TO_COMMUNITY");
    public static final EventEnum UNIT_CANCEL_PREADVISE = new EventEnum("UNIT_CANCEL_PREADVISE");
    public static final EventEnum UNIT_DAMAGED = new EventEnum("UNIT_DAMAGED");
    public static final EventEnum UNIT_DAMAGES_DELETED = new EventEnum("UNIT_DAMAGES_DELETED");
    public static final EventEnum UNIT_DAMAGES_UPDATED = new EventEnum("UNIT_DAMAGES_UPDATED");
    public static final EventEnum UNIT_DELIVER = new EventEnum("UNIT_DELIVER");
    public static final EventEnum UNIT_DISMOUNT = new EventEnum("UNIT_DISMOUNT");
    public static final EventEnum UNIT_DRAY_IN = new EventEnum("UNIT_DRAY_IN");
    public static final EventEnum UNIT_IN_GATE = new EventEnum("UNIT_IN_GATE");
    public static final EventEnum UNIT_LOADLIST_EDI_CREATED = new EventEnum("UNIT_LOADLIST_EDI_CREATED");
    public static final EventEnum UNIT_LOADLIST_EDI_UPDATED = new EventEnum("UNIT_LOADLIST_EDI_UPDATED");
    public static final EventEnum UNIT_NOTICE = new EventEnum("UNIT_NOTICE");
    public static final EventEnum UNIT_OUT_GATE = new EventEnum("UNIT_OUT_GATE");
    public static final EventEnum UNIT_POWER_CONNECT = new EventEnum("UNIT_POWER_CONNECT");
    public static final EventEnum UNIT_PREADVISE = new EventEnum("UNIT_PREADVISE");
    public static final EventEnum UNIT_PROPERTY_UPDATE = new EventEnum("UNIT_PROPERTY_UPDATE");
    public static final EventEnum UNIT_RECEIVE = new EventEnum("UNIT_RECEIVE");
    public static final EventEnum UNIT_RECTIFY = new EventEnum("UNIT_RECTIFY");
    public static final EventEnum UNIT_REPAIRED = new EventEnum("UNIT_REPAIRED");
    public static final EventEnum UNIT_REROUTE = new EventEnum("UNIT_REROUTE");
    public static final EventEnum UNIT_RESERVE = new EventEnum("UNIT_RESERVE");
    public static final EventEnum UNIT_RETURN_TO_INBOUND_CARRIER = new EventEnum("UNIT_RETURN_TO_INBOUND_CARRIER");
    public static final EventEnum UNIT_ROLL = new EventEnum("UNIT_ROLL");
    public static final EventEnum UNIT_SEAL = new EventEnum("UNIT_SEAL");
    public static final EventEnum UNIT_TRK_CO_APPT_UPDATE = new EventEnum("UNIT_TRK_CO_APPT_UPDATE");
    public static final EventEnum UNIT_TRUCKER_ASSIGNED = new EventEnum("UNIT_TRUCKER_ASSIGNED");
    public static final EventEnum UNIT_VGM_ASSIGNED = new EventEnum("UNIT_VGM_ASSIGNED");
    public static final EventEnum UPDATE_DELIVERY_RQMNTS = new EventEnum("UPDATE_DELIVERY_RQMNTS");
    public static final EventEnum UPDATE_RV = new EventEnum("UPDATE_RV");
    public static final EventEnum UPDATE_VV = new EventEnum("UPDATE_VV");

    public static EventEnum getEnum(String inName) {
        return (EventEnum) getEnum(EventEnum.class, inName);
    }

    protected EventEnum(String inKey) {
        super(inKey, "atom.EventEnum." + inKey + ".description", "atom.EventEnum." + inKey + ".code", "", "", "");
    }

    /**
     * The event type id: the value's name.
     */
    public String getId() {
        return getKey();
    }

    /**
     * The description's resource key.
     */
    public String getDescription() {
        return getDescriptionPropertyKey().getKey();
    }
}
