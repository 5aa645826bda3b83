// Stand-in for the host platform's portal application context: bean lookup by name, in the same application context as the bean registry (Roastery).
package com.talbero.framework.portal.context;

import com.talbero.framework.business.Roastery;

public final class PortalApplicationContext {

    private PortalApplicationContext() {
    }

    /**
     * @return the bean of that name, or null when the context holds none
     */
    public static Object getBean(String inBeanName) {
        return Roastery.getBeanFactory().containsBean(inBeanName) ? Roastery.getBean(inBeanName) : null;
    }
}
