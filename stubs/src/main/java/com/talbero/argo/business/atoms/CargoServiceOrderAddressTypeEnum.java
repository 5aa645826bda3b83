// Stand-in for the host platform's cargo service order address type enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

public class CargoServiceOrderAddressTypeEnum extends AtomizedEnum {

    public static final CargoServiceOrderAddressTypeEnum BILL_TO = new CargoServiceOrderAddressTypeEnum("BILL_TO");
    public static final CargoServiceOrderAddressTypeEnum DELIVERY_TO = new CargoServiceOrderAddressTypeEnum("DELIVERY_TO");
    public static final CargoServiceOrderAddressTypeEnum FORWARDING_AGENT = new CargoServiceOrderAddressTypeEnum("FORWARDING_AGENT");
    public static final CargoServiceOrderAddressTypeEnum NOTIFY_PARTY = new CargoServiceOrderAddressTypeEnum("NOTIFY_PARTY");

    protected CargoServiceOrderAddressTypeEnum(String inKey) {
        super(inKey, "atom.CargoServiceOrderAddressTypeEnum." + inKey + ".description", "atom.CargoServiceOrderAddressTypeEnum." + inKey + ".code", "", "", "");
    }
}
