/*
 * Defines four transaction class values as singleton constants of an AtomizedEnum subclass. Its
 * static accessors each pass TransactionClassEnum.class to an inherited helper, so lookups, maps,
 * lists and iterators are resolved by the base class for this type alone.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransactionClassEnum
    extends AtomizedEnum {

    /**
     * Each constant supplies its key and two resource keys of the form
     * atom.TransactionClassEnum.<KEY>.description and .code. The background color, foreground
     * color and icon path are all left as empty strings.
     */
    public static final TransactionClassEnum PICKUP = new TransactionClassEnum("PICKUP", "atom.TransactionClassEnum.PICKUP.description", "atom.TransactionClassEnum.PICKUP.code", "", "", "");

    public static final TransactionClassEnum DROPOFF = new TransactionClassEnum("DROPOFF", "atom.TransactionClassEnum.DROPOFF.description", "atom.TransactionClassEnum.DROPOFF.code", "", "", "");

    public static final TransactionClassEnum THROUGH = new TransactionClassEnum("THROUGH", "atom.TransactionClassEnum.THROUGH.description", "atom.TransactionClassEnum.THROUGH.code", "", "", "");

    public static final TransactionClassEnum UNKNOWN = new TransactionClassEnum("UNKNOWN", "atom.TransactionClassEnum.UNKNOWN.description", "atom.TransactionClassEnum.UNKNOWN.code", "", "", "");

    public static TransactionClassEnum getEnum(final String inName) {
        return (TransactionClassEnum) getEnum(TransactionClassEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TransactionClassEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TransactionClassEnum.class);
    }

    /**
     * Returns the same result as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(TransactionClassEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TransactionClassEnum.class);
    }

    /**
     * Names its persistence mapping class as a string rather than a class reference.
     */
    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTransactionClassEnum";
    }

    protected TransactionClassEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }
}
