// Stand-in for the host platform's com.talbero.framework.util.BaseConfigurationProperties: a plain shell holding only the members the module calls.
package com.talbero.framework.util;

public class BaseConfigurationProperties {

    public java.lang.Object getPort() { return null; }
}
