/*
 * Defines three status values, BANNED, RCVONLY and OK, as singleton constants of an AtomizedEnum
 * subclass. Each static accessor forwards to an inherited helper with TruckStatusEnum.class.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TruckStatusEnum
        extends AtomizedEnum {

    /**
     * Resource keys follow atom.TruckStatusEnum.<KEY>.description and .code, which differ from
     * TrkcStatusEnum's prefix. The two classes therefore use different resource keys for the same
     * key string.
     */
    public static final TruckStatusEnum BANNED = new TruckStatusEnum("BANNED", "atom.TruckStatusEnum.BANNED.description", "atom.TruckStatusEnum.BANNED.code", "", "", "");
    public static final TruckStatusEnum RCVONLY = new TruckStatusEnum("RCVONLY", "atom.TruckStatusEnum.RCVONLY.description", "atom.TruckStatusEnum.RCVONLY.code", "", "", "");
    public static final TruckStatusEnum OK = new TruckStatusEnum("OK", "atom.TruckStatusEnum.OK.description", "atom.TruckStatusEnum.OK.code", "", "", "");

    /**
     * For example, getEnum("RCVONLY") passes TruckStatusEnum.class and "RCVONLY" to the helper and
     * casts its result to TruckStatusEnum.
     */
    public static TruckStatusEnum getEnum(final String inName) {
        return (TruckStatusEnum) getEnum(TruckStatusEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TruckStatusEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TruckStatusEnum.class);
    }

    public static Collection getList() {
        return getEnumList(TruckStatusEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TruckStatusEnum.class);
    }

    /**
     * Returns the persistence mapping class name as a string, separate from the one TrkcStatusEnum
     * returns.
     */
    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTruckStatusEnum";
    }

    protected TruckStatusEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }
}
