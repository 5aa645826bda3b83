/*
 * Registers a closed set of sub-type atoms in a static, insertion-ordered map keyed by short
 * codes. It offers static validation, lookup and listing over that map, plus per-atom accessors
 * for resource keys and color. Each instance puts itself into the map from its constructor, and
 * the static block creates the instances. The map is therefore filled once, while the class
 * initializes and before any static method can run.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class EqoSubTypeAtom
		implements Atom {

    /**
     * Must stay declared above the static block. Static initializers run in text order and the
     * constructor writes into this map, so the map would still be null and class initialization
     * would fail.
     */
    private static final Map _atomMap = new SequencedHashMap();

	public static final String BOOKING = "BOOK";
	public static final String EDO = "EDO";
	public static final String RAIL = "RAIL";

    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;

    /**
     * True when the key was registered, e.g. "EDO". Any other string, such as "edo", gives false
     * because HashMap-style matching uses equals and is case-sensitive.
     */
    public static boolean isValidId(String inAtomKey) {

        if(_atomMap.get(inAtomKey)==null) {
            return(false);
        } else {
            return(true);
        }
    }

    public static EqoSubTypeAtom lookup(String inAtomKey) {
        return((EqoSubTypeAtom)_atomMap.get(inAtomKey));
    }

    public static Collection getList() {
        return(_atomMap.values());
    }

    public String getKey() {
        return(_key);
    }

    public String getDescriptionResKey() {
        return(_descriptionResKey);
    }

    public String getCodeResKey() {
        return(_codeResKey);
    }

    public PropertyKey getDescriptionPropertyKey() {
        return(PropertyKeyFactory.valueOf(_descriptionResKey));
    }

    public PropertyKey getCodePropertyKey() {
        return(PropertyKeyFactory.valueOf(_codeResKey));
    }

    public String getColor() {
        return(_color);
    }

    public IconKey getIconKey() {
        return null;
    }

    public String toString() {
        return("atom:"+_key);
    }

    protected EqoSubTypeAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {

        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        _atomMap.put(inKey,this);
    }

	static {
		new EqoSubTypeAtom(BOOKING, 0, "atom.EqoSubTypeAtom.BOOKING.description", "atom.EqoSubTypeAtom.BOOKING.code", "");
		new EqoSubTypeAtom(EDO, 0, "atom.EqoSubTypeAtom.EDO.description", "atom.EqoSubTypeAtom.EDO.code", "");
		new EqoSubTypeAtom(RAIL, 0, "atom.EqoSubTypeAtom.RAIL.description", "atom.EqoSubTypeAtom.RAIL.code", "");
	}

}
