// Stand-in for the persistence handle the host's test base classes give their suites (_hibernateApi): the HibernateApi calls the suites make, with finders typed by the caller.
package com.talbero.argo.test;

import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.portal.query.DomainQuery;

import java.io.Serializable;
import java.util.List;

/**
 * Every call goes to the one HibernateApi store; a suite writes {@code _hibernateApi.<Unit>findEntitiesByDomainQuery(dq)}
 * or assigns the list to a typed variable.
 */
public class TestHibernateApi {

    private HibernateApi api() {
        return HibernateApi.getInstance();
    }

    public Serializable save(Object inEntity) {
        return api().save(inEntity);
    }

    public void saveOrUpdate(Object inEntity) {
        api().saveOrUpdate(inEntity);
    }

    public void update(Object inEntity) {
        api().update(inEntity);
    }

    public Object load(Class inClass, Serializable inKey) {
        return api().load(inClass, inKey);
    }

    public Object load(String inEntityName, Serializable inKey) {
        return api().load(inEntityName, inKey);
    }

    public Object get(Class inClass, Serializable inKey) {
        return api().get(inClass, inKey);
    }

    public <T> T downcast(Object inEntity, Class<T> inClass) {
        return api().downcast(inEntity, inClass);
    }

    public void delete(Object inEntity) {
        api().delete(inEntity);
    }

    public void delete(Object inEntity, boolean inForce) {
        api().delete(inEntity, inForce);
    }

    public void flush() {
        api().flush();
    }

    public void refresh(Object inEntity) {
        api().refresh(inEntity);
    }

    public void setObsoletableDeleteEnabled(boolean inEnabled) {
        api().setObsoletableDeleteEnabled(inEnabled);
    }

    public boolean getObsoletableDeleteEnabled() {
        return api().getObsoletableDeleteEnabled();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findEntitiesByDomainQuery(DomainQuery inDq) {
        return api().findEntitiesByDomainQuery(inDq);
    }

    public Entity getUniqueEntityByDomainQuery(DomainQuery inDq) {
        return api().getUniqueEntityByDomainQuery(inDq);
    }

    public Serializable[] findPrimaryKeysByDomainQuery(DomainQuery inDq) {
        return api().findPrimaryKeysByDomainQuery(inDq);
    }

    public QueryResult findValuesByDomainQuery(DomainQuery inDq) {
        return api().findValuesByDomainQuery(inDq);
    }

    public int findCountByDomainQuery(DomainQuery inDq) {
        return api().findCountByDomainQuery(inDq);
    }

    public boolean existsByDomainQuery(DomainQuery inDq) {
        return api().existsByDomainQuery(inDq);
    }
}
