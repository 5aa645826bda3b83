// Stand-in for the host platform's archiveable entity interface: an entity copied to an archive class before it is purged.
package com.talbero.framework.persistence;

public interface IArchiveable {

    /**
     * @return the class of the archive copy
     */
    Class getArchiveClass();

    /**
     * @return whether the entity is archived before it is purged
     */
    boolean doArchive();
}
