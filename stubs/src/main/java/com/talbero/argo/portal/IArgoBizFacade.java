// Stand-in for the host platform's com.talbero.argo.portal.IArgoBizFacade: a plain shell holding only the members the module calls.
package com.talbero.argo.portal;

/**
 * Each of the three lookups ignores its arguments and returns null.
 */
public interface IArgoBizFacade {

    default com.talbero.framework.query.common.api.QueryResult findYardBlocksExcludeGridType(com.talbero.framework.portal.UserContext a0, com.talbero.framework.util.message.MessageCollector a1, java.io.Serializable a2) { return null; }

    default java.io.Serializable getActiveYardForFacility(com.talbero.framework.portal.UserContext a0, com.talbero.framework.util.message.MessageCollector a1, java.io.Serializable a2) { return null; }

    default java.io.Serializable getYardGkeyForYard(com.talbero.framework.portal.UserContext a0, com.talbero.framework.util.message.MessageCollector a1, java.lang.String a2, java.lang.String a3, java.lang.String a4, java.lang.String a5) { return null; }
}
