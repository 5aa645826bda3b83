// Stand-in for the host platform's com.talbero.framework.persistence.DatabaseType: the kinds of SQL database the host runs on, holding only the members the module calls.
package com.talbero.framework.persistence;

public final class DatabaseType {

    public static final DatabaseType MYSQL = new DatabaseType("MYSQL");

    public static final DatabaseType ORACLE = new DatabaseType("ORACLE");

    public static final DatabaseType SQLSERVER = new DatabaseType("SQLSERVER");

    private final String _name;

    private DatabaseType(String inName) {
        _name = inName;
    }

    @Override
    public String toString() {
        return _name;
    }
}
