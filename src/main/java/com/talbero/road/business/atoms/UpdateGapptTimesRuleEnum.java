/*
 * Defines the two constants CONSECUTIVE and SAMESTARTTIME as AtomizedEnum values, each created
 * once when the class initializes. The static methods hand this class to the superclass helpers,
 * so lookups are limited to these two constants.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpdateGapptTimesRuleEnum extends AtomizedEnum {

    /**
     * The resource keys follow atom.UpdateGapptTimesRuleEnum.<key>.description and .code. The
     * colours and icon path are left as empty strings.
     */
    public static final UpdateGapptTimesRuleEnum CONSECUTIVE = new UpdateGapptTimesRuleEnum(
            "CONSECUTIVE", "atom.UpdateGapptTimesRuleEnum.CONSECUTIVE.description", "atom.UpdateGapptTimesRuleEnum.CONSECUTIVE.code", "", "", "");
    public static final UpdateGapptTimesRuleEnum SAMESTARTTIME = new UpdateGapptTimesRuleEnum(
            "SAMESTARTTIME", "atom.UpdateGapptTimesRuleEnum.SAMESTARTTIME.description", "atom.UpdateGapptTimesRuleEnum.SAMESTARTTIME.code", "", "", "");

    /**
     * Only "CONSECUTIVE" or "SAMESTARTTIME" matches a constant here. A null result from the helper
     * passes through the cast.
     */
    public static UpdateGapptTimesRuleEnum getEnum(String inName) {
        return (UpdateGapptTimesRuleEnum) getEnum(UpdateGapptTimesRuleEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(UpdateGapptTimesRuleEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(UpdateGapptTimesRuleEnum.class);
    }

    /**
     * Returns exactly what getEnumList returns, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(UpdateGapptTimesRuleEnum.class);
    }

    public static Iterator iterator() {
        return iterator(UpdateGapptTimesRuleEnum.class);
    }

    /**
     * Protected constructor, so these two constants are the only instances created in this class.
     */
    protected UpdateGapptTimesRuleEnum(String inKey,
                                       String inDescriptionResKey,
                                       String inCodeResKey,
                                       String inBackgroundColor,
                                       String inForegroundColor,
                                       String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Names the persistence type as a string literal, which the compiler does not check.
     */
    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeUpdateGapptTimesRuleEnum";
    }
}
