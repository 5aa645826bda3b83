/*
 * Persistent state for a yard block quota: a generated key, the quota count, the block name, audit
 * fields recording who created and changed it and when, and links to the owning quota rule and the
 * yard block bin. Identity rests on the key alone. Once the key is assigned, equals and hashCode
 * both use it. While the key is null, they fall back to object identity.
 */
package com.talbero.road.business.appointment.model;

import java.io.Serializable;

@SuppressWarnings("deprecation")
public abstract class GateApptYardBlockQuotaHbr extends com.talbero.framework.persistence.HibernatingEntity
    implements Serializable
{

    private java.lang.Long gapptybqGkey;

    /**
     * This is a boxed Long. The subclass constructor sets it to zero, so new quotas do not start
     * null.
     */
    private java.lang.Long gapptybqQuota;

    /**
     * Block name matched against the bin's name by the quota lookup in the subclass.
     */
    private java.lang.String gapptybqYardBlockName;

    private java.util.Date gapptybqCreated;

    private java.lang.String gapptybqCreator;

    private java.util.Date gapptybqChanged;

    private java.lang.String gapptybqChanger;

    /**
     * Owning quota rule. The subclass lookup filters on this rule's gkey.
     */
    private com.talbero.road.business.appointment.model.AppointmentQuotaRule gapptybqQuotaRule;

    /**
     * Bin the quota applies to. The lookup compares it with equals against the bin passed in.
     */
    private com.talbero.spatial.business.model.AbstractBin gapptybqYrdBlock;

    public java.io.Serializable getPrimaryKey()
    {
        return getGapptybqGkey();
    }

    /**
     * Two objects with the same key are equal, even across different subclasses of this type. An
     * unsaved object with a null key equals only itself.
     */
    public boolean equals(Object other)
    {
        if ( this == other )
        {
            return true;
        }
        Object id = getGapptybqGkey();
        if ( id == null )
        {
            return false;
        }

        if ( !( other instanceof GateApptYardBlockQuotaHbr ) )
        {
            return false;
        }
        GateApptYardBlockQuotaHbr that = (GateApptYardBlockQuotaHbr)other;
        return id.equals( that.getGapptybqGkey() );
    }

    public int hashCode()
    {
        Object id = getGapptybqGkey();
        // The hash value changes when the key is first assigned. For example, it moves from the
        // identity hash to the Long key's hash.
        return ( id == null ) ? System.identityHashCode( this ) : id.hashCode();
    }

    public java.lang.Long getGapptybqGkey()
    {
        return gapptybqGkey;
    }

    protected void setGapptybqGkey(java.lang.Long inGapptybqGkey)
    {
        gapptybqGkey = inGapptybqGkey;
    }

    public java.lang.Long getGapptybqQuota()
    {
        return gapptybqQuota;
    }

    protected void setGapptybqQuota(java.lang.Long inGapptybqQuota)
    {
        gapptybqQuota = inGapptybqQuota;
    }

    public java.lang.String getGapptybqYardBlockName()
    {
        return gapptybqYardBlockName;
    }

    protected void setGapptybqYardBlockName(java.lang.String inGapptybqYardBlockName)
    {
        gapptybqYardBlockName = inGapptybqYardBlockName;
    }

    public java.util.Date getGapptybqCreated()
    {
        return gapptybqCreated;
    }

    protected void setGapptybqCreated(java.util.Date inGapptybqCreated)
    {
        gapptybqCreated = inGapptybqCreated;
    }

    public java.lang.String getGapptybqCreator()
    {
        return gapptybqCreator;
    }

    protected void setGapptybqCreator(java.lang.String inGapptybqCreator)
    {
        gapptybqCreator = inGapptybqCreator;
    }

    public java.util.Date getGapptybqChanged()
    {
        return gapptybqChanged;
    }

    protected void setGapptybqChanged(java.util.Date inGapptybqChanged)
    {
        gapptybqChanged = inGapptybqChanged;
    }

    public java.lang.String getGapptybqChanger()
    {
        return gapptybqChanger;
    }

    protected void setGapptybqChanger(java.lang.String inGapptybqChanger)
    {
        gapptybqChanger = inGapptybqChanger;
    }

    public com.talbero.road.business.appointment.model.AppointmentQuotaRule getGapptybqQuotaRule()
    {
        return gapptybqQuotaRule;
    }

    protected void setGapptybqQuotaRule(com.talbero.road.business.appointment.model.AppointmentQuotaRule inGapptybqQuotaRule)
    {
        gapptybqQuotaRule = inGapptybqQuotaRule;
    }

    public com.talbero.spatial.business.model.AbstractBin getGapptybqYrdBlock()
    {
        return gapptybqYrdBlock;
    }

    protected void setGapptybqYrdBlock(com.talbero.spatial.business.model.AbstractBin inGapptybqYrdBlock)
    {
        gapptybqYrdBlock = inGapptybqYrdBlock;
    }

}
