// Stand-in for the host platform's com.talbero.framework.webservice.AbstractWebservice: the base of a web service end point, knowing the user the call runs for.
package com.talbero.framework.webservice;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;

public class AbstractWebservice {

    /**
     * @return the user the web service call runs for: the user of the transaction bound to the thread, or
     * the system user when the call comes in outside one
     */
    public UserContext getUserContext() {
        UserContext threadUser = UserContext.getThreadUserContext();
        return threadUser != null ? threadUser : UserContextUtils.getSystemUserContext();
    }
}
