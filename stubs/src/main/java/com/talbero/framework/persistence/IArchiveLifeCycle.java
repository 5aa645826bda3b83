// Stand-in for the host platform's archive life cycle interface: an archive entity told of the live entity it was copied from.
package com.talbero.framework.persistence;

public interface IArchiveLifeCycle {

    /**
     * Called on the archive copy once it is made from inEntity.
     */
    void onArchive(HibernatingEntity inEntity);
}
