// Stand-in for the host platform's extension service (bean "extensionService"): finds a stored code extension by name (and type).
package com.talbero.extension.portal;

import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/**
 * The stand-in has one scope: the effective extension is the stored one of that name, when its type is the one
 * asked for.
 */
public class ExtensionService implements IExtensionService<Object, Object, Object> {

    @Override
    public IExtension findEffectiveScopedCodeExtensionByNameAndType(UserContext inUserContext, MessageCollector inMc, String inName,
                                                                     IExtensionTypeId inType, Object inUnused) {
        Extension ext = Extension.findExtension(inName, null);
        if (ext == null || inType != null && !inType.getTypeId().equals(ext.getExtType())) {
            return null;
        }
        return ext;
    }

    @Override
    public IExtension findLibraryByName(UserContext inUserContext, MessageCollector inMc, String inName) {
        return Extension.findExtension(inName, null);
    }
}
