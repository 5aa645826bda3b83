// Stand-in for the host platform's API mapping registry: finds the mapping of a business request name among the ApiMapping beans of the bean context.
package com.talbero.framework.portal;

import com.talbero.framework.business.Roastery;

public final class ApiMappings {

    private ApiMappings() {
    }

    /**
     * @return the mapping of that request name, or null when no ApiMapping bean has it
     */
    public static ApiMapping getApiMapping(String inName) {
        // by bean definition, without building the other beans (some name classes of parts not loaded)
        for (String beanName : Roastery.getBeanFactory().getBeanNamesForType(ApiMapping.class, false, false)) {
            ApiMapping mapping = (ApiMapping) Roastery.getBean(beanName);
            if (mapping.getName() != null && mapping.getName().equals(inName)) {
                return mapping;
            }
        }
        return null;
    }
}
