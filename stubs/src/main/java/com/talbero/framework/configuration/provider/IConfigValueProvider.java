// Stand-in for the host platform's config value provider: answers a setting's value as text (e.g. the settings an EDI posting runs with).
package com.talbero.framework.configuration.provider;

import com.talbero.framework.configuration.Config;

public interface IConfigValueProvider {

    /**
     * @return the setting's value as text, null when the provider has none for it
     */
    String getConfigValue(Config inConfig);
}
