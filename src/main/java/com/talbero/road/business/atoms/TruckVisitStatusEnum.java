/*
 * Declares five fixed status values as constants of an AtomizedEnum subclass, and offers static
 * lookups that pass this class to the inherited helpers. Java builds the constants once, when the
 * class is first initialized. Every lookup here runs through a static method of this class, which
 * forces that initialization first. getMappingClassName ties the type to a persistence user type,
 * named by a string.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TruckVisitStatusEnum extends AtomizedEnum {

    /**
     * Each constant gives its key, then a description resource key and a code resource key of the
     * form atom.TruckVisitStatusEnum.<key>.description or .code. The three trailing empty strings
     * leave the background colour, foreground colour and icon path blank.
     */
    public static final TruckVisitStatusEnum OK = new TruckVisitStatusEnum(
            "OK", "atom.TruckVisitStatusEnum.OK.description", "atom.TruckVisitStatusEnum.OK.code", "", "", "");
    public static final TruckVisitStatusEnum TROUBLE = new TruckVisitStatusEnum(
            "TROUBLE", "atom.TruckVisitStatusEnum.TROUBLE.description", "atom.TruckVisitStatusEnum.TROUBLE.code", "", "", "");
    public static final TruckVisitStatusEnum COMPLETE = new TruckVisitStatusEnum(
            "COMPLETE", "atom.TruckVisitStatusEnum.COMPLETE.description", "atom.TruckVisitStatusEnum.COMPLETE.code", "", "", "");
    public static final TruckVisitStatusEnum CANCEL = new TruckVisitStatusEnum(
            "CANCEL", "atom.TruckVisitStatusEnum.CANCEL.description", "atom.TruckVisitStatusEnum.CANCEL.code", "", "", "");
    public static final TruckVisitStatusEnum CLOSED = new TruckVisitStatusEnum(
            "CLOSED", "atom.TruckVisitStatusEnum.CLOSED.description", "atom.TruckVisitStatusEnum.CLOSED.code", "", "", "");

    /**
     * The key passed in must match one of the first constructor arguments, such as "TROUBLE". If
     * the inherited lookup returns null, the cast passes it through unchanged.
     */
    public static TruckVisitStatusEnum getEnum(String inName) {
        return (TruckVisitStatusEnum) getEnum(TruckVisitStatusEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TruckVisitStatusEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TruckVisitStatusEnum.class);
    }

    /**
     * Gives the same result as getEnumList, only typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(TruckVisitStatusEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TruckVisitStatusEnum.class);
    }

    /**
     * Protected, so values can be added only here or in a subclass, never by callers.
     */
    protected TruckVisitStatusEnum(String inKey,
                                   String inDescriptionResKey,
                                   String inCodeResKey,
                                   String inBackgroundColor,
                                   String inForegroundColor,
                                   String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Because the name is a plain string literal, the compiler will not catch a rename or move of
     * that persistence class.
     */
    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTruckVisitStatusEnum";
    }
}
