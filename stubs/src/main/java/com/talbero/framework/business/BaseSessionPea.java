// Stand-in for the host platform's base of business beans (managers and facades): plain objects the bean context makes, holding no state of their own.
package com.talbero.framework.business;

public abstract class BaseSessionPea {

    /**
     * The process's one entity store.
     */
    protected final com.talbero.framework.persistence.HibernateApi _hibernateApi = com.talbero.framework.persistence.HibernateApi.getInstance();

    protected BaseSessionPea() {
    }

    /**
     * @return the stored entity of the class with that primary key
     */
    protected Object hydrate(Class inClass, java.io.Serializable inPrimaryKey) {
        return _hibernateApi.load(inClass, inPrimaryKey);
    }
}
