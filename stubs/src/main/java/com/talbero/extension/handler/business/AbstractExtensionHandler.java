// Stand-in for the host platform's com.talbero.extension.handler.business.AbstractExtensionHandler: runs one code extension of a given interceptor type and answers its response.
package com.talbero.extension.handler.business;

import com.talbero.extension.business.Extension;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.extension.handler.IExtensionContext;
import com.talbero.extension.handler.IExtensionResponse;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;

import com.talbero.framework.util.BizViolation;
import org.apache.log4j.Logger;

/**
 * {@link #invoke} finds the code extension ({@link #getCodeExtension}), gets an instance of its class from
 * the "extensionClassProvider" bean and hands it to {@link #safeInvoke}. No extension, or no instance,
 * answers the status NO_EXTENSION; an exception of the extension answers FAILURE.
 */
public abstract class AbstractExtensionHandler<C extends IExtensionContext, I, R extends IExtensionResponse> {

    private static final Logger LOGGER = Logger.getLogger(AbstractExtensionHandler.class);

    public R invoke(C inContext) {
        R response = createExtensionResponse();
        IExtension extension = getCodeExtension(inContext, response);
        Object instance = null;
        if (extension instanceof Extension && Roastery.getBeanFactory().containsBean("extensionClassProvider")) {
            IExtensionClassProvider provider = (IExtensionClassProvider) Roastery.getBean("extensionClassProvider");
            try {
                instance = provider.getExtensionClassInstance((Extension) extension);
            } catch (BizViolation e) {
                LOGGER.error("extension " + extension.getExtensionName() + " could not be created", e);
            }
        }
        if (instance == null) {
            response.setStatus(ExtensionResponseStatus.NO_EXTENSION);
            return response;
        }
        try {
            safeInvoke(inContext, (I) instance, response);
            response.setStatus(ExtensionResponseStatus.SUCCESS);
        } catch (RuntimeException e) {
            LOGGER.error("extension " + extension.getExtensionName() + " failed", e);
            response.setStatus(ExtensionResponseStatus.FAILURE);
        }
        return response;
    }

    protected abstract R createExtensionResponse();

    protected abstract IExtension getCodeExtension(C inContext, R inResponse);

    protected abstract void safeInvoke(C inContext, I inInterceptor, R inResponse);

    /**
     * @return the stored extension of that name, or null (and the response's status NO_EXTENSION)
     */
    public IExtension findExtensionByName(C inContext, String inExtensionName, R inResponse) {
        if (inExtensionName != null) {
            for (Object entity : HibernateApi.getInstance().findEntitiesByName("Extension")) {
                if (inExtensionName.equals(((IExtension) entity).getExtensionName())) {
                    return (IExtension) entity;
                }
            }
        }
        inResponse.setStatus(ExtensionResponseStatus.NO_EXTENSION);
        return null;
    }
}
