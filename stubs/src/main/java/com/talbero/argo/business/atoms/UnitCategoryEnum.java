// Stand-in for the host platform's unit category enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Six unit categories; three keys are abbreviated, so getEnum("EXPRT"), not "EXPORT", finds
 * EXPORT, and likewise IMPRT and STRGE.
 */
public class UnitCategoryEnum extends AtomizedEnum {

    public static final UnitCategoryEnum DOMESTIC = new UnitCategoryEnum("DOMESTIC");
    public static final UnitCategoryEnum EXPORT = new UnitCategoryEnum("EXPRT");
    public static final UnitCategoryEnum IMPORT = new UnitCategoryEnum("IMPRT");
    public static final UnitCategoryEnum STORAGE = new UnitCategoryEnum("STRGE");
    public static final UnitCategoryEnum THROUGH = new UnitCategoryEnum("THROUGH");
    public static final UnitCategoryEnum TRANSSHIP = new UnitCategoryEnum("TRANSSHIP");

    public static UnitCategoryEnum getEnum(String inName) {
        return (UnitCategoryEnum) getEnum(UnitCategoryEnum.class, inName);
    }

    protected UnitCategoryEnum(String inKey) {
        super(inKey, "atom.UnitCategoryEnum." + inKey + ".description", "atom.UnitCategoryEnum." + inKey + ".code", "", "", "");
    }
}
