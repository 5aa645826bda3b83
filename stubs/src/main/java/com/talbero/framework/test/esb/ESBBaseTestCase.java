// Stand-in for the host platform's com.talbero.framework.test.esb.ESBBaseTestCase: a plain shell holding only the members the module calls.
package com.talbero.framework.test.esb;

public class ESBBaseTestCase {

    public void shutDownESBServer() {}

    public void startESBServer(com.talbero.framework.business.atoms.EsbConfigurationTypeEnum a0) {}
}
