// Stand-in for the host platform's com.talbero.external.util.ArgoExtensionUtils: finds a stored code extension by name and type and answers an instance of its class.
package com.talbero.external.util;

public class ArgoExtensionUtils {

    /**
     * @return a new instance of the class of the stored extension of that name and type (bean "extensionService"
     * finds it, bean "extensionClassProvider" makes it), or null when there is none or it cannot be made
     */
    public static java.lang.Object getExtension(com.talbero.framework.portal.UserContext a0, java.lang.String a1, com.talbero.extension.type.IExtensionTypeId a2) {
        com.talbero.extension.portal.IExtensionService service =
                (com.talbero.extension.portal.IExtensionService) com.talbero.framework.business.Roastery.getBean("extensionService");
        java.lang.Object extension = service.findEffectiveScopedCodeExtensionByNameAndType(a0, null, a1, a2, null);
        if (!(extension instanceof com.talbero.extension.business.Extension)) {
            return null;
        }
        try {
            return ((com.talbero.extension.invocation.dynamiccode.IExtensionClassProvider) com.talbero.framework.business.Roastery
                    .getBean("extensionClassProvider")).getExtensionClassInstance((com.talbero.extension.business.Extension) extension);
        } catch (com.talbero.framework.util.BizViolation e) {
            org.apache.log4j.Logger.getLogger(ArgoExtensionUtils.class).error("extension " + a1 + " could not be created", e);
            return null;
        }
    }

    /**
     * As above; the type is an extension type id or its name.
     */
    public static java.lang.Object getExtension(com.talbero.framework.portal.UserContext a0, java.lang.String a1, java.lang.Object a2) {
        return getExtension(a0, a1, a2 instanceof com.talbero.extension.type.IExtensionTypeId ? (com.talbero.extension.type.IExtensionTypeId) a2
                : a2 == null ? null : com.talbero.extension.type.ExtensionTypeIdFactory.valueOf(a2.toString()));
    }
}
