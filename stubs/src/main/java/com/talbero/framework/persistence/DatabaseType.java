// Stand-in for the host platform's com.talbero.framework.persistence.DatabaseType: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public class DatabaseType {

    public static java.lang.Object MYSQL;

    public static java.lang.Object ORACLE;

    public static java.lang.Object SQLSERVER;
}
