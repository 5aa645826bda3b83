// Stand-in for the host platform's aggregate function types of a domain query's aggregate fields.
package com.talbero.framework.portal.query;

public enum AggregateFunctionType {
    SUM, COUNT, MIN, MAX, AVG
}
