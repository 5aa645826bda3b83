/*
 * Defines the two appointment kinds as shared constants, each built from a key, resource keys for
 * its description and code, and empty colour and icon arguments. The static lookups pass this
 * class to the inherited helpers, so each works on this type's values only, and
 * getMappingClassName names the user type used to persist them.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Kind of appointment a quota rule counts: container (gate) appointments or truck visit appointments.
 */
public class AppointmentTypeEnum extends AtomizedEnum {

    /**
     * The key matches the field name, and the resource keys follow the pattern
     * atom.AppointmentTypeEnum.<key>.description and .code, so a new value needs entries under its
     * own key.
     */
    public static final AppointmentTypeEnum CTR_APPT = new AppointmentTypeEnum(
            "CTR_APPT", "atom.AppointmentTypeEnum.CTR_APPT.description", "atom.AppointmentTypeEnum.CTR_APPT.code", "", "", "");
    public static final AppointmentTypeEnum TRUCK_VISIT_APPT = new AppointmentTypeEnum(
            "TRUCK_VISIT_APPT", "atom.AppointmentTypeEnum.TRUCK_VISIT_APPT.description", "atom.AppointmentTypeEnum.TRUCK_VISIT_APPT.code", "", "", "");

    public static AppointmentTypeEnum getEnum(String inName) {
        // The cast assumes the inherited lookup, given this class, returns one of the values
        // declared here.
        return (AppointmentTypeEnum) getEnum(AppointmentTypeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(AppointmentTypeEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(AppointmentTypeEnum.class);
    }

    /**
     * Same list as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(AppointmentTypeEnum.class);
    }

    public static Iterator iterator() {
        return iterator(AppointmentTypeEnum.class);
    }

    /**
     * Protected, so outside this package only subclasses can create values.
     */
    protected AppointmentTypeEnum(String inKey,
            String inDescriptionResKey,
            String inCodeResKey,
            String inBackgroundColor,
            String inForegroundColor,
            String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * The persistence user type is named by a plain string, which the compiler does not check.
     */
    public String getMappingClassName() {
        // Renaming or moving that user type means editing this literal as well.
        return "com.talbero.road.persistence.atoms.UserTypeAppointmentTypeEnum";
    }
}
