// Stand-in for the host platform's com.talbero.extension.portal.IExtensionService: a plain shell holding only the members the module calls.
package com.talbero.extension.portal;

public interface IExtensionService<C, CB, R> {

    default com.talbero.extension.invocation.dynamiccode.IExtension findEffectiveScopedCodeExtensionByNameAndType(com.talbero.framework.portal.UserContext a0, com.talbero.framework.util.message.MessageCollector a1, java.lang.String a2, com.talbero.extension.type.IExtensionTypeId a3, java.lang.Object a4) { return null; }

    default com.talbero.extension.invocation.dynamiccode.IExtension findLibraryByName(com.talbero.framework.portal.UserContext a0, com.talbero.framework.util.message.MessageCollector a1, java.lang.String a2) throws com.talbero.framework.util.BizViolation { return null; }
}
