// Stand-in for the host platform's primary-key predicate: the entity has the given primary key.
package com.talbero.framework.portal.query;

import com.talbero.framework.persistence.Entity;

import java.io.Serializable;

class PrimaryKeyPredicate extends BasePredicate {

    private final Serializable _key;

    PrimaryKeyPredicate(Serializable inKey) {
        _key = inKey;
    }

    @Override
    boolean matches(Object inCandidate, Context inContext) {
        return inCandidate instanceof Entity && _key != null && same(((Entity) inCandidate).getPrimaryKey(), _key);
    }

    @Override
    public String toString() {
        return "pk = " + _key;
    }
}
