// Stand-in for the host platform's obsoletable filter factory: filters a domain query's obsoleteable entities by life cycle state.
package com.talbero.framework.portal.query;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.IObsoleteable;

public final class ObsoletableFilterFactory {

    private ObsoletableFilterFactory() {
    }

    /**
     * @return a filter letting through active entities, and entities that are not obsoleteable
     */
    public static PredicateIntf createShowActiveFilter() {
        return new BasePredicate() {
            @Override
            boolean matches(Object inCandidate, Context inContext) {
                return !(inCandidate instanceof IObsoleteable)
                        || LifeCycleStateEnum.ACTIVE.equals(((IObsoleteable) inCandidate).getLifeCycleState());
            }

            @Override
            public String toString() {
                return "active";
            }
        };
    }

    /**
     * @return a filter letting everything through
     */
    public static PredicateIntf createShowAllFilter() {
        return new Conjunction();
    }
}
