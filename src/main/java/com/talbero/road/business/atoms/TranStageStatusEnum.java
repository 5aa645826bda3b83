/*
 * Declares the stage statuses as constants of a framework AtomizedEnum subclass. Each static
 * helper delegates to the matching superclass method, passing this class so the right constant set
 * is used. Calling any of these static methods initializes the class first, so the four constants
 * exist before a lookup runs.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranStageStatusEnum extends AtomizedEnum {
    public static TranStageStatusEnum getEnum(final String inName) {
        return ((TranStageStatusEnum) getEnum(TranStageStatusEnum.class, inName));
    }

    public static Map getEnumMap() {
        return (getEnumMap(TranStageStatusEnum.class));
    }

    public static List getEnumList() {
        return (getEnumList(TranStageStatusEnum.class));
    }

    /**
     * Makes the same call as getEnumList and only declares a wider return type.
     */
    public static Collection getList() {
        return (getEnumList(TranStageStatusEnum.class));
    }

    public static Iterator iterator() {
        return (iterator(TranStageStatusEnum.class));
    }

    /**
     * The persistence class name is a plain string, so the compiler won't flag it if that class is
     * renamed or moved.
     */
    public String getMappingClassName() {
        return ("com.talbero.road.persistence.atoms.UserTypeTranStageStatusEnum");
    }
    
    /**
     * Each constant passes empty strings for both colors and the icon path. The key, such as
     * "CREATED", is the name getEnum expects.
     */
    public static final TranStageStatusEnum CREATED = new TranStageStatusEnum("CREATED", "atom.TranStageStatusEnum.CREATED.description", "atom.TranStageStatusEnum.CREATED.code", "", "", "");
    public static final TranStageStatusEnum TROUBLE = new TranStageStatusEnum("TROUBLE", "atom.TranStageStatusEnum.TROUBLE.description", "atom.TranStageStatusEnum.TROUBLE.code", "", "", "");
    public static final TranStageStatusEnum COMPLETE = new TranStageStatusEnum("COMPLETE", "atom.TranStageStatusEnum.COMPLETE.description", "atom.TranStageStatusEnum.COMPLETE.code", "", "", "");
    public static final TranStageStatusEnum CANCEL = new TranStageStatusEnum("CANCEL", "atom.TranStageStatusEnum.CANCEL.description", "atom.TranStageStatusEnum.CANCEL.code", "", "", "");

    protected TranStageStatusEnum(java.lang.String inKey,
            java.lang.String inDescriptionResKey,
            java.lang.String inCodeResKey,
            java.lang.String inBackgroundColor,
            java.lang.String inForegroundColor,
            java.lang.String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }
}
