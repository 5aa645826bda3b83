package com.talbero.road.webservice;

import com.talbero.framework.portal.UserContext;

/**
 * What the gate web service test suites share with their helpers: the user context the requests run
 * under.
 */
public interface IGateWebserviceTestHelper {

    /**
     * @return an administrator's user context scoped to yard 1111
     */
    UserContext getAdminUserContextAtYrd1111();
}
