// Stand-in for the host platform's com.talbero.argo.business.TestArchiveSetting: a setting and the value an archive test gives it.
package com.talbero.argo.business;

public class TestArchiveSetting {

    private final com.talbero.framework.configuration.Config _config;
    private final java.lang.Object _value;

    public TestArchiveSetting(com.talbero.framework.configuration.Config inConfig, java.lang.Object inValue) {
        _config = inConfig;
        _value = inValue;
    }

    public com.talbero.framework.configuration.Config getConfig() { return _config; }

    public java.lang.Object getValue() { return _value; }
}
