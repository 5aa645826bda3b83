// Stand-in for the host platform's database index manager (bean "indexManager"): the store is in memory, with no SQL database, so no index is made and each call says so.
package com.talbero.framework.persistence;

import java.util.Arrays;

public class IndexManager implements IIndexManager {

    /**
     * @throws DatabaseHelper.NoDatabase always: there are no tables to index
     */
    @Override
    public void addIndex(String inTableName, String inIndexName, String[] inColumnNames) {
        throw new DatabaseHelper.NoDatabase("add index " + inIndexName + " on " + inTableName + Arrays.toString(inColumnNames));
    }
}
