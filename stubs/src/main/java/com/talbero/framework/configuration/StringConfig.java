// Stand-in for the host platform's free-text configuration setting (an URL, a map name, a gate id...).
package com.talbero.framework.configuration;

public class StringConfig extends Config {

    public StringConfig(String inConfigId, String inDefaultValue) {
        super(inConfigId, inDefaultValue);
    }
}
