/*
 * Defines three group values (ALL, ACTIVE_COMPLETE, IN_PROGRESS) as AtomizedEnum constants, built
 * once during class initialization. The static methods forward to the superclass helpers with this
 * class as the key, so results cover only this type's constants. getMappingClassName links the
 * type to its persistence user type.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TruckVisitStatusGroupEnum extends AtomizedEnum {

    /**
     * Each constant builds its resource keys from the class name and constant key. Its colours and
     * icon path are empty strings.
     */
    public static final TruckVisitStatusGroupEnum ALL = new TruckVisitStatusGroupEnum(
            "ALL", "atom.TruckVisitStatusGroupEnum.ALL.description", "atom.TruckVisitStatusGroupEnum.ALL.code", "", "", "");
    public static final TruckVisitStatusGroupEnum ACTIVE_COMPLETE = new TruckVisitStatusGroupEnum(
            "ACTIVE_COMPLETE", "atom.TruckVisitStatusGroupEnum.ACTIVE_COMPLETE.description", "atom.TruckVisitStatusGroupEnum.ACTIVE_COMPLETE.code", "", "", "");
    public static final TruckVisitStatusGroupEnum IN_PROGRESS = new TruckVisitStatusGroupEnum(
            "IN_PROGRESS", "atom.TruckVisitStatusGroupEnum.IN_PROGRESS.description", "atom.TruckVisitStatusGroupEnum.IN_PROGRESS.code", "", "", "");

    /**
     * A name such as "IN_PROGRESS" selects that constant. A null result from the inherited lookup
     * survives the cast as null.
     */
    public static TruckVisitStatusGroupEnum getEnum(String inName) {
        return (TruckVisitStatusGroupEnum) getEnum(TruckVisitStatusGroupEnum.class, inName);
    }

    /**
     * Returns a raw Map, so callers must cast the values they read from it.
     */
    public static Map getEnumMap() {
        return getEnumMap(TruckVisitStatusGroupEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TruckVisitStatusGroupEnum.class);
    }

    /**
     * Duplicates getEnumList, with a wider return type.
     */
    public static Collection getList() {
        return getEnumList(TruckVisitStatusGroupEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TruckVisitStatusGroupEnum.class);
    }

    protected TruckVisitStatusGroupEnum(String inKey,
                                        String inDescriptionResKey,
                                        String inCodeResKey,
                                        String inBackgroundColor,
                                        String inForegroundColor,
                                        String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * The class is named by a string literal, so the compiler does not check that it exists.
     */
    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTruckVisitStatusGroupEnum";
    }
}
