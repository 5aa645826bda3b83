// Stand-in for the host platform's domain query join: names (by an alias) the entity a reference path of the queried entity leads to.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

/**
 * A field id whose first node is the alias reads through the joined path; as references are followed
 * in memory, an inner and a left outer join differ only in that the inner one needs the path to lead
 * somewhere.
 */
public class DomainJoin {

    private final JoinType _joinType;
    private final MetafieldId _path;
    private final String _alias;

    DomainJoin(JoinType inJoinType, MetafieldId inPath, String inAlias) {
        _joinType = inJoinType;
        _path = inPath;
        _alias = inAlias;
    }

    JoinType getJoinType() {
        return _joinType;
    }

    MetafieldId getPath() {
        return _path;
    }

    String getAlias() {
        return _alias;
    }

    @Override
    public String toString() {
        return _joinType + " " + _path + " " + _alias;
    }
}
