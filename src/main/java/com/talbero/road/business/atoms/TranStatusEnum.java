/*
 * Defines seven transaction status values as shared singleton constants of an AtomizedEnum
 * subclass, each created once in declaration order when the class initializes. Every static
 * accessor passes TranStatusEnum.class to an inherited helper, so the lookups, maps, lists and
 * iterators are all produced by the base class for this type alone.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranStatusEnum
        extends AtomizedEnum {

    /**
     * Each constant passes its key (the same as the field name), a description key
     * atom.TranStatusEnum.<KEY>.description and a code key atom.TranStatusEnum.<KEY>.code. The
     * background color, foreground color and icon path are empty strings.
     */
    public static final TranStatusEnum OK = new TranStatusEnum("OK", "atom.TranStatusEnum.OK.description", "atom.TranStatusEnum.OK.code", "", "", "");
    public static final TranStatusEnum TROUBLE = new TranStatusEnum("TROUBLE", "atom.TranStatusEnum.TROUBLE.description", "atom.TranStatusEnum.TROUBLE.code", "", "", "");
    public static final TranStatusEnum COMPLETE = new TranStatusEnum("COMPLETE", "atom.TranStatusEnum.COMPLETE.description", "atom.TranStatusEnum.COMPLETE.code", "", "", "");
    public static final TranStatusEnum CANCEL = new TranStatusEnum("CANCEL", "atom.TranStatusEnum.CANCEL.description", "atom.TranStatusEnum.CANCEL.code", "", "", "");
    public static final TranStatusEnum RETURNING = new TranStatusEnum("RETURNING", "atom.TranStatusEnum.RETURNING.description", "atom.TranStatusEnum.RETURNING.code", "", "", "");
    public static final TranStatusEnum CLOSED = new TranStatusEnum("CLOSED", "atom.TranStatusEnum.CLOSED.description", "atom.TranStatusEnum.CLOSED.code", "", "", "");
    public static final TranStatusEnum INCOMPLETE = new TranStatusEnum("INCOMPLETE", "atom.TranStatusEnum.INCOMPLETE.description", "atom.TranStatusEnum.INCOMPLETE.code", "", "", "");

    /**
     * For example, getEnum("CANCEL") calls the helper with TranStatusEnum.class and "CANCEL", and
     * the cast narrows the helper's result to this class.
     */
    public static TranStatusEnum getEnum(final String inName) {
        return (TranStatusEnum) getEnum(TranStatusEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TranStatusEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TranStatusEnum.class);
    }

    /**
     * Calls the same helper as getEnumList, so both return the same result; only the declared type
     * is wider.
     */
    public static Collection getList() {
        return getEnumList(TranStatusEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TranStatusEnum.class);
    }

    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTranStatusEnum";
    }

    protected TranStatusEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }
}
