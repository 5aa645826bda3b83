// Stand-in for the host platform's service order status enumeration (com.talbero.argo.business.atoms): the values this module names.
package com.talbero.argo.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

/**
 * Four service order states (NEW, INPROGRESS, COMPLETED, CANCELLED), each keyed by its own name.
 */
public class ServiceOrderStatusEnum extends AtomizedEnum {

    public static final ServiceOrderStatusEnum CANCELLED = new ServiceOrderStatusEnum("CANCELLED");
    public static final ServiceOrderStatusEnum COMPLETED = new ServiceOrderStatusEnum("COMPLETED");
    public static final ServiceOrderStatusEnum INPROGRESS = new ServiceOrderStatusEnum("INPROGRESS");
    public static final ServiceOrderStatusEnum NEW = new ServiceOrderStatusEnum("NEW");

    protected ServiceOrderStatusEnum(String inKey) {
        super(inKey, "atom.ServiceOrderStatusEnum." + inKey + ".description", "atom.ServiceOrderStatusEnum." + inKey + ".code", "", "", "");
    }
}
