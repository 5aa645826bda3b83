package com.talbero.road.security;

import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;

/**
 * Privileges of the mobile gate screens.
 */
public interface RoadMobilePrivs {

    /**
     * Recording container damages in the mobile gate inspection.
     */
    IPrivilege MOBILE_GATE_INSPECTION_CTRDAMAGE = PrivilegeFactory.valueOf("MOBILE_GATE_INSPECTION_CTRDAMAGE");
}
