// Stand-in for the host platform's CRUD business delegate: the create, update and delete requests of the CRUD delegate, as an object.
package com.talbero.framework.portal;

import java.io.Serializable;

public class CrudBizDelegate {

    public BizResponse requestCreate(UserContext inUserContext, String inEntityName, Serializable inKey, FieldChanges inFieldChanges) {
        return CrudDelegate.requestCreate(inUserContext, inEntityName, inKey, inFieldChanges);
    }

    public BizResponse requestUpdate(UserContext inUserContext, String inEntityName, Serializable inPrimaryKey,
                                     FieldChanges inFieldChanges) {
        return CrudDelegate.requestUpdate(inUserContext, inEntityName, inPrimaryKey, inFieldChanges);
    }

    /**
     * Runs the query for the request context's user, like CrudDelegate.doDomainQuery.
     */
    public BizResponse processQuery(com.talbero.framework.presentation.context.RequestContext inRequestContext,
                                    com.talbero.framework.portal.query.DomainQuery inDomainQuery) {
        return CrudDelegate.doDomainQuery(inRequestContext == null ? null : inRequestContext.getUserContext(), inDomainQuery);
    }

    public BizResponse requestDelete(UserContext inUserContext, String inEntityName, Serializable inPrimaryKeys) {
        return CrudDelegate.requestDelete(inUserContext, inEntityName, inPrimaryKeys);
    }
}
