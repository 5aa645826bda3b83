// Stand-in for the host platform's CRUD delegate: the client's way to a business bean; runs a business request in one transaction and returns its response.
package com.talbero.framework.portal;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.beans.BeansException;

/**
 * A request runs in a transaction of the request's user context: the target bean's method is called
 * with the request and a new response; a violation or failure it throws, and the messages raised on the
 * transaction's message collector, end up on the response.
 */
public class CrudDelegate {

    /** The request of the generic CRUD handler (see CrudRequestHandler). */
    private static final String PROCESS_CRUD = "processCrud";

    private static final CrudBizDelegate BIZ_DELEGATE = new CrudBizDelegate();

    protected CrudDelegate() {
    }

    /**
     * Runs the request by the bean and method its API mapping names.
     */
    public static BizResponse executeBizRequest(BizRequest inRequest, String inApiName) {
        ApiMapping mapping = ApiMappings.getApiMapping(inApiName);
        if (mapping == null) {
            BizResponse response = new BizResponse(inRequest);
            response.registerExceptions(BizFailure.create("no API mapping is named " + inApiName));
            return response;
        }
        inRequest.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
        return processBizRequest(inRequest);
    }

    /**
     * Runs the request by its query or update target.
     */
    public static BizResponse processBizRequest(final BizRequest inRequest) {
        final BizResponse response = new BizResponse(inRequest);
        final Object bean;
        try {
            bean = Roastery.getBean(inRequest.getTargetBean());
        } catch (BeansException e) {
            response.registerExceptions(BizFailure.create("no bean handles the request " + inRequest + ": " + e.getMessage()));
            return response;
        }
        final Method method = findHandlerMethod(bean.getClass(), inRequest.getTargetMethod());
        if (method == null) {
            response.registerExceptions(BizFailure.create(bean.getClass().getName() + " has no method " + inRequest.getTargetMethod()
                    + "(BizRequest, BizResponse)"));
            return response;
        }
        MessageCollector transactionMessages = new PersistenceTemplate(inRequest.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                long before = HibernateApi.getInstance().lastKey();
                try {
                    method.invoke(bean, inRequest, response);
                } catch (InvocationTargetException e) {
                    // the request fails: what it stored is rolled back
                    HibernateApi.getInstance().forgetCreatedSince(before);
                    response.registerExceptions(e.getCause());
                } catch (IllegalAccessException e) {
                    response.registerExceptions(e);
                }
            }
        });
        MessageCollectorUtils.appendMessages(response, transactionMessages);
        return response;
    }

    /**
     * Creates an entity of that name with the field changes.
     *
     * @param inKey the key the CRUD result is reported under, or null
     * @return the response; its created primary key is the new entity's
     */
    public static BizResponse requestCreate(UserContext inUserContext, String inEntityName, Serializable inKey,
                                            FieldChanges inFieldChanges) {
        return processCrud(inUserContext, new CrudOperation(inKey, CrudOperation.CREATE, inEntityName, inFieldChanges, null));
    }

    /**
     * Applies the field changes to the entity of that name and primary key.
     */
    public static BizResponse requestUpdate(UserContext inUserContext, String inEntityName, Serializable inPrimaryKey,
                                            FieldChanges inFieldChanges) {
        return processCrud(inUserContext,
                new CrudOperation(null, CrudOperation.UPDATE, inEntityName, inFieldChanges, primaryKeys(inPrimaryKey)));
    }

    /**
     * Deletes the entity (or entities, for an array of keys) of that name and primary key.
     */
    public static BizResponse requestDelete(UserContext inUserContext, String inEntityName, Serializable inPrimaryKeys) {
        return processCrud(inUserContext, new CrudOperation(null, CrudOperation.DELETE, inEntityName, null, primaryKeys(inPrimaryKeys)));
    }

    /**
     * @return the values of those fields (ids such as "tvimgUrl") of the entity of that name and primary key, or null
     * when there is no such entity
     */
    public static ValueObject retrieveValueObjectForEntity(UserContext inUserContext, final String inEntityName,
                                                           final Serializable inPrimaryKey, final String[] inFieldIds) {
        PersistenceTemplate<ValueObject> template = new PersistenceTemplate<ValueObject>(inUserContext);
        template.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                Entity entity = CrudRequestHandler.findEntity(inEntityName, inPrimaryKey);
                if (entity != null) {
                    ValueObject vao = new ValueObject(inEntityName);
                    vao.setEntityPrimaryKey(entity.getPrimaryKey());
                    if (inFieldIds != null) {
                        for (String fieldId : inFieldIds) {
                            // a reference is given by the referenced entity's key
                            Object value = com.talbero.framework.persistence.EntityProperties.keyOf(
                                    entity.getFieldValue(MetafieldIdFactory.valueOf(fieldId)));
                            // a date comes back from the database as a timestamp
                            if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp)) {
                                value = new java.sql.Timestamp(((java.util.Date) value).getTime());
                            }
                            vao.setFieldValue(MetafieldIdFactory.valueOf(fieldId), value);
                        }
                    }
                    setResult(vao);
                }
            }
        });
        return template.getResult();
    }

    /**
     * @return a response whose query result (and value objects) are the rows the query finds
     */
    public static BizResponse doDomainQuery(UserContext inUserContext, final DomainQuery inDomainQuery) {
        final BizResponse response = new BizResponse();
        MessageCollector transactionMessages = new PersistenceTemplate(inUserContext).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                response.setQueryResult(HibernateApi.getInstance().findValuesByDomainQuery(inDomainQuery));
            }
        });
        MessageCollectorUtils.appendMessages(response, transactionMessages);
        return response;
    }

    public static CrudBizDelegate getBizDelegate() {
        return BIZ_DELEGATE;
    }

    private static BizResponse processCrud(UserContext inUserContext, CrudOperation inCrudOperation) {
        BizRequest request = new BizRequest(inUserContext);
        request.addCrudOperation(inCrudOperation);
        return executeBizRequest(request, PROCESS_CRUD);
    }

    private static Object[] primaryKeys(Serializable inPrimaryKeys) {
        if (inPrimaryKeys instanceof Object[]) {
            return (Object[]) inPrimaryKeys;
        }
        return inPrimaryKeys == null ? new Object[0] : new Object[]{inPrimaryKeys};
    }

    private static Method findHandlerMethod(Class inClass, String inMethodName) {
        for (Method method : inClass.getMethods()) {
            Class[] types = method.getParameterTypes();
            if (method.getName().equals(inMethodName) && types.length == 2
                    && types[0].isAssignableFrom(BizRequest.class) && types[1].isAssignableFrom(BizResponse.class)) {
                return method;
            }
        }
        return null;
    }
}
