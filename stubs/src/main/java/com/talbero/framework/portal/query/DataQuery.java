// Stand-in for the host platform's data query: a query a table or finder runs (a domain query is one).
package com.talbero.framework.portal.query;

public interface DataQuery {
}
