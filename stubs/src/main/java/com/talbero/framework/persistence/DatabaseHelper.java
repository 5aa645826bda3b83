// Stand-in for the host platform's com.talbero.framework.persistence.DatabaseHelper: the upgrade actions' access to the host's SQL database; the stand-in's store is in memory, so there is none: nothing is run and each call that would run or read SQL says so.
package com.talbero.framework.persistence;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessResourceFailureException;

/**
 * The host runs its upgrade actions on its SQL database through this helper. The stand-in keeps its entities in
 * memory (HibernateApi), with no tables: the database's type is none of the known ones (null), its data source
 * gives no connection, and every call that would change the schema or read it throws {@link NoDatabase}, naming
 * what was not run. The SQL text helpers do their plain work.
 */
public class DatabaseHelper {

    /**
     * Thrown for a call that needs the SQL database.
     */
    public static class NoDatabase extends DataAccessResourceFailureException {
        public NoDatabase(String inWhat) {
            super("ran nothing: no SQL database (the store is in memory): " + inWhat);
        }
    }

    private final DataSource _dataSource = new DataSource() {
        public Connection getConnection() throws SQLException {
            NoDatabase none = new NoDatabase("no connection to run SQL on");
            throw new SQLException(none.getMessage(), none);
        }

        public Connection getConnection(String inUser, String inPassword) throws SQLException {
            return getConnection();
        }

        public PrintWriter getLogWriter() { return null; }

        public void setLogWriter(PrintWriter inOut) {}

        public void setLoginTimeout(int inSeconds) {}

        public int getLoginTimeout() { return 0; }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

        public <T> T unwrap(Class<T> inType) throws SQLException { throw new SQLException("not a wrapper"); }

        public boolean isWrapperFor(Class<?> inType) { return false; }
    };

    public void addFKConstraint(java.lang.String a0, java.lang.String[] a1, java.lang.String a2, java.lang.String[] a3, java.lang.String a4) {
        throw new NoDatabase("add foreign key " + a4 + " " + a0 + Arrays.toString(a1) + " -> " + a2 + Arrays.toString(a3));
    }

    public void alterLongToDouble(java.lang.String a0, java.lang.String a1) { throw new NoDatabase("alter " + a0 + "." + a1 + " to double"); }

    public void alterVarcharColumnLength(java.lang.String a0, java.lang.String a1, int a2) {
        throw new NoDatabase("alter " + a0 + "." + a1 + " to varchar(" + a2 + ")");
    }

    public boolean columnExists(java.lang.String a0, java.lang.String a1) { throw new NoDatabase("does column " + a0 + "." + a1 + " exist"); }

    /**
     * @return the SQL expression joining the parts as text on a database of that type
     */
    public java.lang.String concatSQLString(java.lang.String[] a0, com.talbero.framework.persistence.DatabaseType a1) {
        if (DatabaseType.MYSQL.equals(a1)) {
            StringBuilder concat = new StringBuilder("CONCAT(");
            for (int i = 0; i < a0.length; i++) {
                concat.append(i > 0 ? ", " : "").append(a0[i]);
            }
            return concat.append(")").toString();
        }
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < a0.length; i++) {
            concat.append(i > 0 ? (DatabaseType.SQLSERVER.equals(a1) ? " + " : " || ") : "").append(a0[i]);
        }
        return concat.toString();
    }

    /**
     * @return the type of the host's database: none of the known ones (null), as the store is in memory
     */
    public com.talbero.framework.persistence.DatabaseType databaseType() { return null; }

    public void dropColumn(java.lang.String a0, java.lang.String a1) { throw new NoDatabase("drop column " + a0 + "." + a1); }

    public void dropFKConstraintByColumnNames(java.lang.String a0, java.lang.String[] a1) {
        throw new NoDatabase("drop foreign key of " + a0 + Arrays.toString(a1));
    }

    public boolean dropIndexIfExists(java.lang.String a0, java.lang.String[] a1) { throw new NoDatabase("drop index of " + a0 + Arrays.toString(a1)); }

    public void dropUniqueConstraintByColumnNames(java.lang.String a0, java.lang.String[] a1) {
        throw new NoDatabase("drop unique constraint of " + a0 + Arrays.toString(a1));
    }

    public java.lang.String findFKConstraintNameByColumnNames(java.lang.String a0, java.lang.String[] a1) {
        throw new NoDatabase("find foreign key of " + a0 + Arrays.toString(a1));
    }

    public java.lang.String findPKConstraintNameByColumnNames(java.lang.String a0, java.lang.String[] a1) {
        throw new NoDatabase("find primary key of " + a0 + Arrays.toString(a1));
    }

    public java.lang.String findUniqueConstraintNameByColumnNames(java.lang.String a0, java.lang.String[] a1) {
        throw new NoDatabase("find unique constraint of " + a0 + Arrays.toString(a1));
    }

    /**
     * @return the host database's data source: it gives no connection
     */
    public javax.sql.DataSource getDataSource() { return _dataSource; }

    public boolean indexExists(java.lang.String a0, java.lang.String a1) { throw new NoDatabase("does index " + a1 + " of " + a0 + " exist"); }

    public java.lang.Object indexExists(java.lang.String a0, java.lang.String[] a1) {
        throw new NoDatabase("does an index of " + a0 + Arrays.toString(a1) + " exist");
    }

    public boolean isColumnNullable(java.lang.String a0, java.lang.String a1) { throw new NoDatabase("is column " + a0 + "." + a1 + " nullable"); }

    public boolean isDatabaseType(java.lang.Object a0) { return a0 != null && a0.equals(databaseType()); }

    public void makeColumnNullable(java.lang.String a0, java.lang.String a1) { throw new NoDatabase("make " + a0 + "." + a1 + " nullable"); }

    public void modifyToNvarchar(java.lang.String a0, java.lang.String a1, int a2) {
        throw new NoDatabase("alter " + a0 + "." + a1 + " to nvarchar(" + a2 + ")");
    }

    public void updateForObject(java.lang.String a0) { throw new NoDatabase(a0); }
}
