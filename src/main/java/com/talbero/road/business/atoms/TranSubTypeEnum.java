/*
 * Declares twelve transaction subtype values as singleton constants on top of
 * AbstractTranSubTypeEnum, with the same static lookup, map, list and iterator accessors as the
 * other enums here. Each accessor passes TranSubTypeEnum.class to an inherited helper. These keys
 * overlap the string keys of TranSubTypeAtom but do not match them one to one: RB, DB and UK exist
 * only here, and RF and DF exist only there. A conversion between the two therefore cannot cover
 * every value.
 */
package com.talbero.road.business.atoms;

import com.talbero.road.business.model.AbstractTranSubTypeEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TranSubTypeEnum
        extends AbstractTranSubTypeEnum {

    /**
     * The constants are built in this declaration order during class initialization. The key
     * string passed first matches the field name, and the resource keys follow
     * atom.TranSubTypeEnum.<KEY>.description and .code.
     */
    public static final TranSubTypeEnum RI = new TranSubTypeEnum("RI", "atom.TranSubTypeEnum.RI.description", "atom.TranSubTypeEnum.RI.code", "", "", "");
    public static final TranSubTypeEnum DM = new TranSubTypeEnum("DM", "atom.TranSubTypeEnum.DM.description", "atom.TranSubTypeEnum.DM.code", "", "", "");
    public static final TranSubTypeEnum RE = new TranSubTypeEnum("RE", "atom.TranSubTypeEnum.RE.description", "atom.TranSubTypeEnum.RE.code", "", "", "");
    public static final TranSubTypeEnum RC = new TranSubTypeEnum("RC", "atom.TranSubTypeEnum.RC.description", "atom.TranSubTypeEnum.RC.code", "", "", "");
    public static final TranSubTypeEnum RB = new TranSubTypeEnum("RB", "atom.TranSubTypeEnum.RB.description", "atom.TranSubTypeEnum.RB.code", "", "", "");
    public static final TranSubTypeEnum DE = new TranSubTypeEnum("DE", "atom.TranSubTypeEnum.DE.description", "atom.TranSubTypeEnum.DE.code", "", "", "");
    public static final TranSubTypeEnum DC = new TranSubTypeEnum("DC", "atom.TranSubTypeEnum.DC.description", "atom.TranSubTypeEnum.DC.code", "", "", "");
    public static final TranSubTypeEnum DB = new TranSubTypeEnum("DB", "atom.TranSubTypeEnum.DB.description", "atom.TranSubTypeEnum.DB.code", "", "", "");
    public static final TranSubTypeEnum UK = new TranSubTypeEnum("UK", "atom.TranSubTypeEnum.UK.description", "atom.TranSubTypeEnum.UK.code", "", "", "");
    public static final TranSubTypeEnum RM = new TranSubTypeEnum("RM", "atom.TranSubTypeEnum.RM.description", "atom.TranSubTypeEnum.RM.code", "", "", "");
    public static final TranSubTypeEnum DI = new TranSubTypeEnum("DI", "atom.TranSubTypeEnum.DI.description", "atom.TranSubTypeEnum.DI.code", "", "", "");
    public static final TranSubTypeEnum TC = new TranSubTypeEnum("TC", "atom.TranSubTypeEnum.TC.description", "atom.TranSubTypeEnum.TC.code", "", "", "");

    /**
     * For example, getEnum("UK") passes TranSubTypeEnum.class and "UK" to the inherited helper and
     * casts the result back to this class.
     */
    public static TranSubTypeEnum getEnum(final String inName) {
        return (TranSubTypeEnum) getEnum(TranSubTypeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TranSubTypeEnum.class);
    }

    public static List getEnumList() {
        return getEnumList(TranSubTypeEnum.class);
    }

    public static Collection getList() {
        return getEnumList(TranSubTypeEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TranSubTypeEnum.class);
    }

    /**
     * The persistence mapping class is named by a string rather than a class reference, so this
     * class needs no import from the persistence package.
     */
    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTranSubTypeEnum";
    }

    protected TranSubTypeEnum(final String inKey, final String inDescriptionResKey, final String inCodeResKey, final String inBackgroundColor, final String inForegroundColor, final String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }
}
