package com.talbero.road.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract persistent base linking one trucking company to one driver. Identity comes only from
 * trkcdrvGkey.
 */
public abstract class TruckCompanyDriverHbr extends HibernatingEntity implements Serializable {

    //----------------------------------------------------
    // Hibernate Persistent Properties and Associations
    //----------------------------------------------------

    public Serializable getPrimaryKey() {         // this is hibernate-persistent
        return getTrkcdrvGkey();
    }


    /**
     * A null key makes this entity equal only to itself. Otherwise any TruckCompanyDriverHbr with
     * the same key is equal.
     */
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        Object thisEntityID = this.getTrkcdrvGkey();
        if (thisEntityID == null) return false;
        if (!(aThat instanceof TruckCompanyDriverHbr)) return false;
        TruckCompanyDriverHbr that = (TruckCompanyDriverHbr) aThat;
        return (thisEntityID.equals(that.getTrkcdrvGkey()));
    }

    /**
     * Keyed entities hash by key and unkeyed ones by identity, so the hash changes when the key is
     * first assigned.
     */
    public int hashCode() {
        Object thisEntityID = this.getTrkcdrvGkey();
        if (thisEntityID != null)
            return thisEntityID.hashCode();
        return System.identityHashCode(this);
    }

    /**
     * Gets trkcdrv gkey.
     *
     * @return the trkcdrv gkey
     */
    public Long getTrkcdrvGkey() {
        return trkcdrvGkey;
    }

    /**
     * Sets trkcdrv gkey.
     *
     * @param trkcdrvGkey the trkcdrv gkey
     */
    protected void setTrkcdrvGkey(Long trkcdrvGkey) {
        // Setters are protected, so outside this package only subclasses can change these fields.
        this.trkcdrvGkey = trkcdrvGkey;
    }

    /**
     * Gets trkc driver expiration.
     *
     * @return the trkc driver expiration
     */
    public Date getTrkcDriverExpiration() {
        return trkcDriverExpiration;
    }

    /**
     * Sets trkc driver expiration.
     *
     * @param trkcDriverExpiration the trkc driver expiration
     */
    protected void setTrkcDriverExpiration(Date trkcDriverExpiration) {
        this.trkcDriverExpiration = trkcDriverExpiration;
    }

    /**
     * Gets trkcdrv trk co.
     *
     * @return the trkcdrv trk co
     */
    public TruckingCompany getTrkcdrvTrkCo() {
        return trkcdrvTrkCo;
    }

    /**
     * Sets trkcdrv trk co.
     *
     * @param trkcdrvTrkCo the trkcdrv trk co
     */
    protected void setTrkcdrvTrkCo(TruckingCompany trkcdrvTrkCo) {
        this.trkcdrvTrkCo = trkcdrvTrkCo;
    }

    /**
     * Gets trkcdrv driver.
     *
     * @return the trkcdrv driver
     */
    public TruckDriver getTrkcdrvDriver() {
        return trkcdrvDriver;
    }

    /**
     * Sets trkcdrv driver.
     *
     * @param trkcdrvDriver the trkcdrv driver
     */
    protected void setTrkcdrvDriver(TruckDriver trkcdrvDriver) {
        this.trkcdrvDriver = trkcdrvDriver;
    }

    /**
     * Required Hibernate field.
     */
    private Long trkcdrvGkey;

    /**
     * May be null; no default is set here.
     */
    private Date trkcDriverExpiration;
    private TruckingCompany trkcdrvTrkCo;
    private TruckDriver trkcdrvDriver;
}
