// Stand-in for the host platform's com.talbero.extension.handler.AbstractExtensionContext: holds the user context an extension call runs in.
package com.talbero.extension.handler;

import com.talbero.framework.portal.UserContext;

public class AbstractExtensionContext implements IExtensionContext {

    private final UserContext _userContext;

    public AbstractExtensionContext(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public UserContext getUserContext() {
        return _userContext;
    }
}
