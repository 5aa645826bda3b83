/*
 * Registers three location-level keys as RoadAtom instances in a static, insertion-ordered map.
 * The constructor adds each atom to the map, and the static methods validate, look up or list
 * atoms from it. Instance getters return the stored resource keys and color.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class RoadAtom implements Atom {

    /**
     * Must be declared before the static block. Static initializers run top to bottom, and the
     * constructor puts into this map.
     */
    private static final Map _atomMap = new SequencedHashMap();

    public static final String COMPLEX = "COMPLEX";
    public static final String FACILITY = "FACILITY";
    public static final String YARD = "YARD";

    /**
     * Case-sensitive check: "YARD" gives true, while "yard" or any other unregistered string gives
     * false.
     */
    public static boolean isValidId(String inAtomKey) {
        // make sure id is valid
        if (_atomMap.get(inAtomKey) == null) {
            return (false);
        }

        return (true);
    }

    /**
     * Returns null when no atom was registered under the key.
     */
    public static RoadAtom lookup(String inAtomKey) {
        return ((RoadAtom) _atomMap.get(inAtomKey));
    }

    public static Collection getList() {
        return (_atomMap.values());
    }


    public String getKey() {
        return (_key);
    }

    public String getDescriptionResKey() {
        return (_descriptionResKey);
    }

    public String getCodeResKey() {
        return (_codeResKey);
    }

    public PropertyKey getDescriptionPropertyKey() {
        return (PropertyKeyFactory.valueOf(_descriptionResKey));
    }

    public PropertyKey getCodePropertyKey() {
        return (PropertyKeyFactory.valueOf(_codeResKey));
    }

    public String getColor() {
        return (_color);
    }

    public IconKey getIconKey() {
        return (null);
    }

    public String toString() {
        return ("atom:" + _key);
    }

    protected RoadAtom(String inKey, int inPersistValue, String inDescriptionResKey,
            String inCodeResKey, String inColor) {
        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        // Registering a second atom with an equal key replaces the first one in the map.
        _atomMap.put(inKey, this);
    }

    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;

    static {
        // The three calls fill the map in this order, which is the order getList returns. Each
        // passes an empty color.
        new RoadAtom(COMPLEX,0,"atom.RoadAtom.COMPLEX.description","atom.RoadAtom.COMPLEX.code","");
        new RoadAtom(FACILITY,0,"atom.RoadAtom.FACILITY.description","atom.RoadAtom.FACILITY.code","");
        new RoadAtom(YARD,0,"atom.RoadAtom.YARD.description","atom.RoadAtom.YARD.code","");
   }
}
