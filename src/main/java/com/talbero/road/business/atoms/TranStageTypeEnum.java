/*
 * Declares the two stage types as AtomizedEnum constants. The static helpers pass this class to
 * the superclass so that lookups and lists cover only STANDARD and EXCEPTION.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranStageTypeEnum extends AtomizedEnum {
    public static TranStageTypeEnum getEnum(String inName) {
        return ((TranStageTypeEnum) getEnum(TranStageTypeEnum.class, inName));
    }

    public static Map getEnumMap() {
        return (getEnumMap(TranStageTypeEnum.class));
    }

    public static List getEnumList() {
        return (getEnumList(TranStageTypeEnum.class));
    }

    /**
     * Makes the same call as getEnumList.
     */
    public static Collection getList() {
        return (getEnumList(TranStageTypeEnum.class));
    }

    public static Iterator iterator() {
        return (iterator(TranStageTypeEnum.class));
    }

    /**
     * Given as a string literal, so the compiler does not check that this class name still matches
     * the persistence class.
     */
    public String getMappingClassName() {
        return ("com.talbero.road.persistence.atoms.UserTypeTranStageTypeEnum");
    }

    /**
     * Keys "STANDARD" and "EXCEPTION" are the names getEnum accepts. Colors and icon path are
     * empty.
     */
    public static final TranStageTypeEnum STANDARD = new TranStageTypeEnum("STANDARD", "atom.TranStageTypeEnum.STANDARD.description", "atom.TranStageTypeEnum.STANDARD.code", "", "", "");
    public static final TranStageTypeEnum EXCEPTION = new TranStageTypeEnum("EXCEPTION", "atom.TranStageTypeEnum.EXCEPTION.description", "atom.TranStageTypeEnum.EXCEPTION.code", "", "", "");

    protected TranStageTypeEnum(java.lang.String inKey,
            java.lang.String inDescriptionResKey,
            java.lang.String inCodeResKey,
            java.lang.String inBackgroundColor,
            java.lang.String inForegroundColor,
            java.lang.String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

}
