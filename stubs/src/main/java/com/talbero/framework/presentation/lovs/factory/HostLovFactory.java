// Stand-in for the host platform's LOV factory of a request context: asks the LOV factories of the bean context in turn.
package com.talbero.framework.presentation.lovs.factory;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.key.LovKey;

/**
 * The list of values of a key is the first one a LOV factory bean of the loaded modules makes for it (null when none
 * makes one).
 */
public class HostLovFactory implements LovFactory {

    public Lov fetchLov(LovKey inKey, RequestContext inRequestContext) {
        if (inKey == null) {
            return null;
        }
        for (Object factory : Roastery.getBeanFactory().getBeansOfType(LovFactory.class).values()) {
            Lov lov = ((LovFactory) factory).fetchLov(inKey, inRequestContext);
            if (lov != null) {
                return lov;
            }
        }
        return null;
    }
}
