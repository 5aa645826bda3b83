// Stand-in for the host platform's business request: what a client asks of a business bean (user context, named parameters, CRUD operations, a data query, the target bean and method).
package com.talbero.framework.portal;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.util.message.IErrorOverrides;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The target is a bean name and the name of its method that takes (BizRequest, BizResponse); it is
 * set by {@link #setQueryTarget} or {@link #setUpdateTarget}, or from the request's API mapping.
 */
public class BizRequest implements Serializable {

    private final UserContext _userContext;
    private final Map<String, Object> _parameters = new LinkedHashMap<String, Object>();
    private final List<CrudOperation> _crudOperations = new ArrayList<CrudOperation>();
    private DataQuery _dataQuery;
    private IErrorOverrides _errorOverrides;
    private String _targetBean;
    private String _targetMethod;

    public BizRequest(UserContext inUserContext) {
        _userContext = inUserContext;
    }

    public UserContext getUserContext() {
        return _userContext;
    }

    public void setParameter(String inName, Object inValue) {
        _parameters.put(inName, inValue);
    }

    /**
     * Sets each entry of the map as a parameter.
     */
    public void addParameters(Map<String, ?> inParameters) {
        if (inParameters != null) {
            _parameters.putAll(inParameters);
        }
    }

    /**
     * @return the parameter's value, or null
     */
    public Serializable getParameterValue(String inName) {
        return (Serializable) _parameters.get(inName);
    }

    /**
     * @return the parameter's value as text (its toString()), or null
     */
    public String getParameterStringValue(String inName) {
        Object value = _parameters.get(inName);
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getParameters() {
        return _parameters;
    }

    public void addCrudOperation(CrudOperation inCrudOperation) {
        _crudOperations.add(inCrudOperation);
    }

    /**
     * @return the CRUD operations (CrudOperation), in the order they were added
     */
    public Iterator getCrudOperationIterator() {
        return new ArrayList<CrudOperation>(_crudOperations).iterator();
    }

    public DataQuery getDataQuery() {
        return _dataQuery;
    }

    /**
     * The query the request runs (e.g. a finder query read by the request's handler).
     */
    public void setDataQuery(DataQuery inDataQuery) {
        _dataQuery = inDataQuery;
    }

    IErrorOverrides getErrorOverrides() {
        return _errorOverrides;
    }

    public void setErrorOverrides(IErrorOverrides inErrorOverrides) {
        _errorOverrides = inErrorOverrides;
    }

    /**
     * The request reads: it is handled by that bean's method.
     */
    public void setQueryTarget(String inBeanName, String inMethodName) {
        setUpdateTarget(inBeanName, inMethodName);
    }

    /**
     * The request changes data: it is handled by that bean's method.
     */
    public void setUpdateTarget(String inBeanName, String inMethodName) {
        _targetBean = inBeanName;
        _targetMethod = inMethodName;
    }

    String getTargetBean() {
        return _targetBean;
    }

    String getTargetMethod() {
        return _targetMethod;
    }

    @Override
    public String toString() {
        return "BizRequest[" + _targetBean + "." + _targetMethod + " " + _parameters + " " + _crudOperations + "]";
    }
}
