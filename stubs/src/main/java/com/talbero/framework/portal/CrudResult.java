// Stand-in for the host platform's CRUD result: the outcome of one CRUD operation, with the primary key of the entity it created.
package com.talbero.framework.portal;

import java.io.Serializable;

public class CrudResult implements Serializable {

    private final Serializable _key;
    private Serializable _newInstanceKey;

    public CrudResult() {
        this(null);
    }

    /**
     * @param inKey the key of the operation the result is of (see CrudOperation.getKey()), or null
     */
    public CrudResult(Serializable inKey) {
        _key = inKey;
    }

    public Serializable getKey() {
        return _key;
    }

    public Serializable getNewInstanceKey() {
        return _newInstanceKey;
    }

    public void setNewInstanceKey(Serializable inNewInstanceKey) {
        _newInstanceKey = inNewInstanceKey;
    }

    public void registerNewInstanceKey(Serializable inNewInstanceKey) {
        setNewInstanceKey(inNewInstanceKey);
    }
}
