// Stand-in for the host platform's loc type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Seven location kinds, each keyed by its own name; getEnum resolves a key string through
 * AtomizedEnum's per-class lookup.
 */
public class LocTypeEnum extends AtomizedEnum {

    public static final LocTypeEnum CONTAINER = new LocTypeEnum("CONTAINER");
    public static final LocTypeEnum RAILCAR = new LocTypeEnum("RAILCAR");
    public static final LocTypeEnum TRAIN = new LocTypeEnum("TRAIN");
    public static final LocTypeEnum TRUCK = new LocTypeEnum("TRUCK");
    public static final LocTypeEnum UNKNOWN = new LocTypeEnum("UNKNOWN");
    public static final LocTypeEnum VESSEL = new LocTypeEnum("VESSEL");
    public static final LocTypeEnum YARD = new LocTypeEnum("YARD");

    public static LocTypeEnum getEnum(String inName) {
        return (LocTypeEnum) getEnum(LocTypeEnum.class, inName);
    }

    protected LocTypeEnum(String inKey) {
        super(inKey, "atom.LocTypeEnum." + inKey + ".description", "atom.LocTypeEnum." + inKey + ".code", "", "", "");
    }
}
