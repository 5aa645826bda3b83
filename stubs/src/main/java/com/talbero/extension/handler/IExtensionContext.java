// Stand-in for the host platform's com.talbero.extension.handler.IExtensionContext: the user context an extension call runs in.
package com.talbero.extension.handler;

public interface IExtensionContext {

    com.talbero.framework.portal.UserContext getUserContext();
}
