// Stand-in for the host platform's com.talbero.framework.ulc.server.application.controller.table.TableQueryFactory: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.table.DefaultTableDefinition;
import com.talbero.framework.presentation.table.ITableDefinition;
import com.talbero.framework.ulc.server.application.view.table.ULCMetafieldTable;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

/** Makes the query of a table from its definition: the entity of its variform and its query fields. */
public class TableQueryFactory {

    public DomainQuery createDomainQuery(ULCMetafieldTable inTable, ITableDefinition inTableDefinition) {
        String entityName = null;
        if (inTableDefinition instanceof DefaultTableDefinition && ((DefaultTableDefinition) inTableDefinition).getTableVariform() != null) {
            entityName = ((DefaultTableDefinition) inTableDefinition).getTableVariform().getEntityName();
        }
        DomainQuery dq = QueryUtils.createDomainQuery(entityName);
        if (inTableDefinition != null) {
            dq.addDqFields(inTableDefinition.getQueryFields(UlcRequestContextFactory.currentUlcRequestContext()));
        }
        return dq;
    }
}
