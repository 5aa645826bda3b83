package com.talbero.road.business.model;

import com.talbero.argo.variform.DynaForm;
import com.talbero.extension.business.Extension;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Set;

/**
 * Persistent fields of a gate stage type. Identity rests on typeGkey.
 */
public abstract class GateStageBaseTypeHbr  extends HibernatingEntity implements Serializable {

    @Override
    public Serializable getPrimaryKey() {
        return getTypeGkey();
    }

    /**
     * Implementation of equals based upon the gkeys of the classes.  Note that it is perfectly valid to
     *  have multiple, distinct instances of a class with a null gkey.  If the gkeys are null, we compare
     *  object identities.
     * @param other the object to be compared to.
     * @return true if 'this' and 'other' are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getTypeGkey();
        // An unsaved instance equals only itself. Any GateStageBaseTypeHbr, subclasses included,
        // with the same gkey is equal.
        if (id == null) {
            return false;
        }
        if (!(other instanceof GateStageBaseTypeHbr)) {
            return false;
        }
        GateStageBaseTypeHbr that = (GateStageBaseTypeHbr) other;
        return id.equals(that.getTypeGkey());
    }

    /**
     * Implementation of hashCode will return either the hash code of the gkey or the identity hash code.
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // The hash changes once a gkey is assigned, so an unsaved instance put in a hash-based set
        // before saving is not found there afterwards.
        Object id = getTypeGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getTypeGkey() {
        return typeGkey;
    }

    public void setTypeGkey(Long inTypeGkey) {
        this.typeGkey = inTypeGkey;
    }

    public LifeCycleStateEnum getBasetypeLifeCycleState() {
        return basetypeLifeCycleState;
    }

    public void setBasetypeLifeCycleState(LifeCycleStateEnum inBasetypeLifeCycleState) {
        this.basetypeLifeCycleState = inBasetypeLifeCycleState;
    }

    public DynaForm getBasetypeForm() {
        return basetypeForm;
    }

    public void setBasetypeForm(DynaForm inBasetypeForm) {
        this.basetypeForm = inBasetypeForm;
    }

    public Extension getBaseTypeWorkflowExtension() {
        return baseTypeWorkflowExtension;
    }

    public void setBaseTypeWorkflowExtension(Extension inBaseTypeWorkflowExtension) {
        this.baseTypeWorkflowExtension = inBaseTypeWorkflowExtension;
    }

    public Set getBasetypeBizTasks() {
        return basetypeBizTasks;
    }

    public void setBasetypeBizTasks(Set inBasetypeBizTasks) {
        basetypeBizTasks = inBasetypeBizTasks;
    }


    /**
     * Null until persisted. This drives equals, hashCode, and whether tasks are stored or saved
     * right away.
     */
    private Long                   typeGkey;
    private LifeCycleStateEnum basetypeLifeCycleState;
    private DynaForm basetypeForm;
    private Extension baseTypeWorkflowExtension;
    private Set basetypeBizTasks; // a Set of GateBizTask
}
