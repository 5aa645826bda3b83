// Stand-in for the host platform's extension class provider (bean "extensionClassProvider"): makes an instance of a stored extension's class, found by its class name.
package com.talbero.extension.invocation.dynamiccode;

import com.talbero.extension.business.Extension;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/**
 * The stand-in's extensions are compiled classes: the extension's class name is loaded and a new instance made
 * (no-argument constructor) on each call.
 */
public class ExtensionClassProvider implements IExtensionClassProvider {

    @Override
    public Object getExtensionClassInstance(Extension inExtension) throws BizViolation {
        if (inExtension == null || inExtension.getExtClassName() == null) {
            return null;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return Class.forName(inExtension.getExtClassName(), true,
                    loader != null ? loader : ExtensionClassProvider.class.getClassLoader()).newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw BizViolation.create(PropertyKeyFactory.valueOf("EXTENSION_CLASS_NOT_CREATED"), null,
                    inExtension.getExtensionName(), inExtension.getExtClassName(), e.toString());
        }
    }
}
