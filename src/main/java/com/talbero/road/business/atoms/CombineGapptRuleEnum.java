/*
 * Defines the three combining rules as shared constants, each built from a key and two resource
 * keys, with empty colour and icon arguments. The static lookups all hand this class to the
 * inherited helpers, and getMappingClassName names the persistence user type for a stored value.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rule by which gate appointments may be combined on one truck visit appointment: same day, same
 * quota rule, or within a time tolerance (see CombineGapptRule).
 */
public class CombineGapptRuleEnum extends AtomizedEnum {

    /**
     * Keys match the field names and feed the resource keys
     * atom.CombineGapptRuleEnum.<key>.description and .code.
     */
    public static final CombineGapptRuleEnum SAMEDAY = new CombineGapptRuleEnum(
            "SAMEDAY", "atom.CombineGapptRuleEnum.SAMEDAY.description", "atom.CombineGapptRuleEnum.SAMEDAY.code", "", "", "");
    public static final CombineGapptRuleEnum SAMERULE = new CombineGapptRuleEnum(
            "SAMERULE", "atom.CombineGapptRuleEnum.SAMERULE.description", "atom.CombineGapptRuleEnum.SAMERULE.code", "", "", "");
    public static final CombineGapptRuleEnum TOLERANCE = new CombineGapptRuleEnum(
            "TOLERANCE", "atom.CombineGapptRuleEnum.TOLERANCE.description", "atom.CombineGapptRuleEnum.TOLERANCE.code", "", "", "");

    public static CombineGapptRuleEnum getEnum(String inName) {
        // Returns the inherited lookup's result for this class, cast to this type; the cast
        // assumes that lookup yields only values declared here.
        return (CombineGapptRuleEnum) getEnum(CombineGapptRuleEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(CombineGapptRuleEnum.class);
    }

    /**
     * Returned as a raw List, so callers cast each element to CombineGapptRuleEnum.
     */
    public static List getEnumList() {
        return getEnumList(CombineGapptRuleEnum.class);
    }

    /**
     * Same list as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(CombineGapptRuleEnum.class);
    }

    public static Iterator iterator() {
        return iterator(CombineGapptRuleEnum.class);
    }

    /**
     * Protected: outside this package only subclasses can add values.
     */
    protected CombineGapptRuleEnum(String inKey,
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
        // A rename or move of the user type must be copied into this literal by hand.
        return "com.talbero.road.persistence.atoms.UserTypeCombineGapptRuleEnum";
    }
}
