// Stand-in for the host platform's tank rail type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Three tank rail positions keyed by name; getEnum resolves a key through AtomizedEnum.
 */
public class TankRailTypeEnum extends AtomizedEnum {

    public static final TankRailTypeEnum BOTH = new TankRailTypeEnum("BOTH");
    public static final TankRailTypeEnum BOTTOM = new TankRailTypeEnum("BOTTOM");
    public static final TankRailTypeEnum TOP = new TankRailTypeEnum("TOP");

    public static TankRailTypeEnum getEnum(String inName) {
        return (TankRailTypeEnum) getEnum(TankRailTypeEnum.class, inName);
    }

    protected TankRailTypeEnum(String inKey) {
        super(inKey, "atom.TankRailTypeEnum." + inKey + ".description", "atom.TankRailTypeEnum." + inKey + ".code", "", "", "");
    }
}
