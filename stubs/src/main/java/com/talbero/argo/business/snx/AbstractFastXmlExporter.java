// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractFastXmlExporter: holds the child exporter base, which names by a query the entities of one entity name that the parents refer to.
package com.talbero.argo.business.snx;

public class AbstractFastXmlExporter {

    public static class AbstractChildEntityExporter implements com.talbero.argo.business.snx.IChildEntityXmlExporter {

        private final java.lang.String _entityName;

        public AbstractChildEntityExporter(java.lang.String a0) {
            _entityName = a0;
        }

        /**
         * @return the entity name of the children, whose exporter exports them
         */
        public java.lang.String getEntityName() {
            return _entityName;
        }

        /**
         * @return the query whose first field gives, for the parents of those keys, the children (or their keys)
         */
        protected com.talbero.framework.portal.query.DomainQuery getDq(java.io.Serializable[] inParentPrimaryKeys) {
            return null;
        }
    }
}
