// Stand-in for the host platform's com.talbero.framework.query.common.api.ISavedQuery: a plain shell holding only the members the module calls.
package com.talbero.framework.query.common.api;

public interface ISavedQuery {

    default com.talbero.framework.util.ValueHolder getQueryPredicateVao() { return null; }
}
