// Stand-in for the host platform's com.talbero.framework.esb.server.mule.ESBMuleServerManager: a plain shell holding only the members the module calls.
package com.talbero.framework.esb.server.mule;

public class ESBMuleServerManager {

    public org.mule.api.MuleContext startMuleContextForTesting(com.talbero.framework.esb.server.configuration.IESBConfigContext a0) throws com.talbero.framework.util.BizViolation { return null; }

    public void stopMuleContextForTesting(com.talbero.framework.esb.server.configuration.IESBConfigContext a0) {}
}
