// Stand-in for the host platform's scope coordinates: the primary keys of the scope a user works in, level 1 (broadest, the operator) first.
package com.talbero.framework.util.scope;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Level n's coordinate is the primary key of the scope entity at that level (operator, complex,
 * facility, yard). The business coordinates are the ids of those entities, in the same order.
 */
public class ScopeCoordinates implements Serializable {

    public static final Integer SCOPE_LEVEL_1 = 1;
    public static final Integer SCOPE_LEVEL_2 = 2;
    public static final Integer SCOPE_LEVEL_3 = 3;
    public static final Integer SCOPE_LEVEL_4 = 4;

    private final Serializable[] _coords;
    private String[] _businessCoords;

    public ScopeCoordinates(Serializable[] inCoords) {
        int depth = inCoords == null ? 0 : inCoords.length;
        // trailing nulls name no level
        while (depth > 0 && inCoords[depth - 1] == null) {
            depth--;
        }
        _coords = depth == 0 ? new Serializable[0] : Arrays.copyOf(inCoords, depth);
    }

    /**
     * @return the primary key at that level (1 is the broadest), null beyond the most specific level
     */
    public Serializable getScopeLevelCoord(int inLevel) {
        return inLevel >= 1 && inLevel <= _coords.length ? _coords[inLevel - 1] : null;
    }

    /**
     * @return the number of levels given, i.e. the level of the most specific coordinate (0 for global)
     */
    public int getDepth() {
        return _coords.length;
    }

    public int getMostSpecificScopeLevel() {
        return getDepth();
    }

    public int getMaxScopeLevel() {
        return getDepth();
    }

    /**
     * @return the coordinates of the scope one level broader (global for an operator)
     */
    public ScopeCoordinates getParentCoordinate() {
        return new ScopeCoordinates(Arrays.copyOf(_coords, Math.max(_coords.length - 1, 0)));
    }

    public void setBusinessCoords(String[] inBusinessCoords) {
        _businessCoords = inBusinessCoords;
    }

    /**
     * @return the ids of the scope entities joined by "/" (e.g. "OPR/CPX/FCY/YRD"), or null when not set
     */
    public String getBusinessCoords() {
        if (_businessCoords == null) {
            return null;
        }
        StringBuilder path = new StringBuilder();
        for (String id : _businessCoords) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(id);
        }
        return path.toString();
    }

    @Override
    public boolean equals(Object inOther) {
        return inOther instanceof ScopeCoordinates && Arrays.equals(_coords, ((ScopeCoordinates) inOther)._coords);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(_coords);
    }

    @Override
    public String toString() {
        return _businessCoords != null ? getBusinessCoords() : Arrays.toString(_coords);
    }
}
