// Stand-in for the host platform's join types of a domain query's joins.
package com.talbero.framework.portal.query;

public enum JoinType {
    INNER_JOIN, LEFT_OUTER_JOIN
}
