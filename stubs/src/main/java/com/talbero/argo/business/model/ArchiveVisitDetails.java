// Stand-in for the host platform's archived visit details: the archive copy of a carrier visit's details, base of the module's archived truck visits.
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class ArchiveVisitDetails extends HibernatingEntity {

    private Long arCvdGkey;
    private Long arCvdOriginalGkey;
    private Date arCvdArchiveDate;

    public Serializable getPrimaryKey() {
        return arCvdGkey;
    }

    public Long getArCvdGkey() {
        return arCvdGkey;
    }

    protected void setArCvdGkey(Long inArCvdGkey) {
        arCvdGkey = inArCvdGkey;
    }

    /**
     * @return the gkey of the visit details this is the archive of
     */
    public Long getArCvdOriginalGkey() {
        return arCvdOriginalGkey;
    }

    public void setArCvdOriginalGkey(Long inArCvdOriginalGkey) {
        arCvdOriginalGkey = inArCvdOriginalGkey;
    }

    public Date getArCvdArchiveDate() {
        return arCvdArchiveDate;
    }

    public void setArCvdArchiveDate(Date inArCvdArchiveDate) {
        arCvdArchiveDate = inArCvdArchiveDate;
    }

    /**
     * Called once the archive copy is made from inEntity: records the original's gkey when the copy
     * has none yet.
     */
    public void onArchive(HibernatingEntity inEntity) {
        if (arCvdOriginalGkey == null && inEntity != null && inEntity.getPrimaryKey() instanceof Long) {
            arCvdOriginalGkey = (Long) inEntity.getPrimaryKey();
        }
    }
}
