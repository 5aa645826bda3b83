// Stand-in for the host platform's com.talbero.argo.business.model.ArgoSequence: a named counter kept per scope (topology) entity, giving the next number of its run.
package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class ArgoSequence extends HibernatingEntity {

    private Long seqGkey;
    private String seqId;
    private Long seqTopologyGkey;
    private Long seqNextValue;
    /**
     * When the run was last started or drawn from; a within-day run restarts on a new day.
     */
    private Date seqLastUsed;

    public Long getSeqGkey() {
        return seqGkey;
    }

    protected void setSeqGkey(Long inSeqGkey) {
        seqGkey = inSeqGkey;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String inSeqId) {
        seqId = inSeqId;
    }

    public Long getSeqTopologyGkey() {
        return seqTopologyGkey;
    }

    public void setSeqTopologyGkey(Long inSeqTopologyGkey) {
        seqTopologyGkey = inSeqTopologyGkey;
    }

    public Long getSeqNextValue() {
        return seqNextValue;
    }

    public void setSeqNextValue(Long inSeqNextValue) {
        seqNextValue = inSeqNextValue;
    }

    public Date getSeqLastUsed() {
        return seqLastUsed;
    }

    public void setSeqLastUsed(Date inSeqLastUsed) {
        seqLastUsed = inSeqLastUsed;
    }

    @Override
    public Serializable getPrimaryKey() {
        return seqGkey;
    }

    /**
     * @return the stored sequence of that id for the scope entity, made (starting at 1) when there is none
     */
    public static ArgoSequence findOrCreate(String inSeqId, Long inTopologyGkey) {
        for (Object entity : HibernateApi.getInstance().findEntitiesByName("ArgoSequence")) {
            ArgoSequence seq = (ArgoSequence) entity;
            if (inSeqId.equals(seq.getSeqId()) && (inTopologyGkey == null ? seq.getSeqTopologyGkey() == null
                    : inTopologyGkey.equals(seq.getSeqTopologyGkey()))) {
                return seq;
            }
        }
        ArgoSequence seq = new ArgoSequence();
        seq.setSeqId(inSeqId);
        seq.setSeqTopologyGkey(inTopologyGkey);
        seq.setSeqNextValue(1L);
        seq.setSeqLastUsed(new Date());
        HibernateApi.getInstance().save(seq);
        return seq;
    }

    /**
     * @return the next number of the run, advancing it
     */
    public synchronized Long next() {
        Long value = seqNextValue == null ? 1L : seqNextValue;
        seqNextValue = value + 1;
        seqLastUsed = new Date();
        return value;
    }

    /**
     * @return the next number of the run, which restarts at 1 on the first draw of a new day
     */
    public synchronized Long nextWithinDay() {
        Date now = new Date();
        if (seqLastUsed == null || !sameDay(seqLastUsed, now)) {
            seqNextValue = 1L;
        }
        return next();
    }

    private static boolean sameDay(Date inA, Date inB) {
        Calendar a = Calendar.getInstance();
        a.setTime(inA);
        Calendar b = Calendar.getInstance();
        b.setTime(inB);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
