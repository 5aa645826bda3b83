// Stand-in for the host platform's obsoleteable entity interface: an entity that is retired (made OBSOLETE) rather than removed.
package com.talbero.framework.persistence;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;

public interface IObsoleteable {

    LifeCycleStateEnum getLifeCycleState();

    void setLifeCycleState(LifeCycleStateEnum inLifeCycleState);
}
