// Stand-in for the host platform's lane truck status enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Eleven lane truck states, each keyed by its own name, with resource keys built from that name;
 * getEnum looks a value up by key through AtomizedEnum's class-wide lookup.
 */
public class LaneTruckStatusEnum extends AtomizedEnum {

    public static final LaneTruckStatusEnum ALLOCATED = new LaneTruckStatusEnum("ALLOCATED");
    public static final LaneTruckStatusEnum ASSIST = new LaneTruckStatusEnum("ASSIST");
    public static final LaneTruckStatusEnum BARRIER = new LaneTruckStatusEnum("BARRIER");
    public static final LaneTruckStatusEnum CHECKS_FAILED = new LaneTruckStatusEnum("CHECKS_FAILED");
    public static final LaneTruckStatusEnum EMPTY = new LaneTruckStatusEnum("EMPTY");
    public static final LaneTruckStatusEnum FAILURE = new LaneTruckStatusEnum("FAILURE");
    public static final LaneTruckStatusEnum KIOSK = new LaneTruckStatusEnum("KIOSK");
    public static final LaneTruckStatusEnum PROCESSING = new LaneTruckStatusEnum("PROCESSING");
    public static final LaneTruckStatusEnum SENT_TO_TROUBLE = new LaneTruckStatusEnum("SENT_TO_TROUBLE");
    public static final LaneTruckStatusEnum TROUBLE = new LaneTruckStatusEnum("TROUBLE");
    public static final LaneTruckStatusEnum WAITING = new LaneTruckStatusEnum("WAITING");

    public static LaneTruckStatusEnum getEnum(String inName) {
        return (LaneTruckStatusEnum) getEnum(LaneTruckStatusEnum.class, inName);
    }

    protected LaneTruckStatusEnum(String inKey) {
        super(inKey, "atom.LaneTruckStatusEnum." + inKey + ".description", "atom.LaneTruckStatusEnum." + inKey + ".code", "", "", "");
    }
}
