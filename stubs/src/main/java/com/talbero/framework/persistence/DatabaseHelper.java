// Stand-in for the host platform's com.talbero.framework.persistence.DatabaseHelper: a plain shell holding only the members the module calls.
package com.talbero.framework.persistence;

public class DatabaseHelper {

    public void addFKConstraint(java.lang.String a0, java.lang.String[] a1, java.lang.String a2, java.lang.String[] a3, java.lang.String a4) {}

    public void alterLongToDouble(java.lang.String a0, java.lang.String a1) {}

    public void alterVarcharColumnLength(java.lang.String a0, java.lang.String a1, int a2) {}

    public boolean columnExists(java.lang.String a0, java.lang.String a1) { return false; }

    public java.lang.Object concatSQLString(java.lang.String[] a0, com.talbero.framework.persistence.DatabaseType a1) { return null; }

    public com.talbero.framework.persistence.DatabaseType databaseType() { return null; }

    public void dropColumn(java.lang.String a0, java.lang.String a1) {}

    public void dropFKConstraintByColumnNames(java.lang.String a0, java.lang.String[] a1) {}

    public boolean dropIndexIfExists(java.lang.String a0, java.lang.String[] a1) { return false; }

    public void dropUniqueConstraintByColumnNames(java.lang.String a0, java.lang.String[] a1) {}

    public java.lang.String findFKConstraintNameByColumnNames(java.lang.String a0, java.lang.String[] a1) { return null; }

    public java.lang.String findPKConstraintNameByColumnNames(java.lang.String a0, java.lang.String[] a1) { return null; }

    public java.lang.String findUniqueConstraintNameByColumnNames(java.lang.String a0, java.lang.String[] a1) { return null; }

    public javax.sql.DataSource getDataSource() { return null; }

    public boolean indexExists(java.lang.String a0, java.lang.String a1) { return false; }

    public java.lang.Object indexExists(java.lang.String a0, java.lang.String[] a1) { return null; }

    public boolean isColumnNullable(java.lang.String a0, java.lang.String a1) { return false; }

    public boolean isDatabaseType(java.lang.Object a0) { return false; }

    public void makeColumnNullable(java.lang.String a0, java.lang.String a1) {}

    public void modifyToNvarchar(java.lang.String a0, java.lang.String a1, int a2) {}

    public void updateForObject(java.lang.String a0) {}
}
