/*
 * Defines three status values, BANNED, RCVONLY and OK, as singleton constants of an AtomizedEnum
 * subclass. Its static accessors forward to inherited helpers keyed by TrkcStatusEnum.class.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrkcStatusEnum
        extends AtomizedEnum {

    /**
     * These keys repeat those of TruckStatusEnum, but the constants are separate objects of a
     * separate class. They also have their own resource key prefix and mapping class, so
     * TrkcStatusEnum.OK is never the same reference as TruckStatusEnum.OK.
     */
    public static final TrkcStatusEnum BANNED = new TrkcStatusEnum("BANNED", "atom.TrkcStatusEnum.BANNED.description", "atom.TrkcStatusEnum.BANNED.code", "", "", "");
    public static final TrkcStatusEnum RCVONLY = new TrkcStatusEnum("RCVONLY", "atom.TrkcStatusEnum.RCVONLY.description", "atom.TrkcStatusEnum.RCVONLY.code", "", "", "");
    public static final TrkcStatusEnum OK = new TrkcStatusEnum("OK", "atom.TrkcStatusEnum.OK.description", "atom.TrkcStatusEnum.OK.code", "", "", "");

    public static TrkcStatusEnum getEnum(final String inName) {
        return (TrkcStatusEnum) getEnum(TrkcStatusEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TrkcStatusEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TrkcStatusEnum.class);
    }

    /**
     * Makes the same call as getEnumList, declared with the wider Collection type.
     */
    public static Collection getList() {
        return getEnumList(TrkcStatusEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TrkcStatusEnum.class);
    }

    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTrkcStatusEnum";
    }

    protected TrkcStatusEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }
}
