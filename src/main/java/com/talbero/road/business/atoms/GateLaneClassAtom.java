/*
 * Registers lane class atoms, keyed by two-letter codes, in a static insertion-ordered map. The
 * map is filled as the static block constructs each atom through the protected constructor.
 * isValidId, lookup and getList read only that map, so a key counts as valid only after the class
 * has initialized and the constructor has stored it. Instance getters return construction values,
 * and PropertyKeyFactory builds the description and code PropertyKeys from the stored resource
 * keys.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class GateLaneClassAtom
		implements Atom {

    private static final Map _atomMap = new SequencedHashMap();

	/**
	 * Keys are two-letter codes such as "IG" and "OG". Matching in the map is exact and
	 * case-sensitive.
	 */
	public static final String INGATE = "IG";
	public static final String OUTGATE = "OG";
	public static final String BOTH = "IO";
	public static final String EXCHANGE = "IO";

    private String _key;
    private int _persistValue;
    private String _descriptionResKey;
    private String _codeResKey;
    private String _color;

    public static boolean isValidId(String inAtomKey) {

        if(_atomMap.get(inAtomKey)==null) {
            return(false);
        } else {
            return(true);
        }
    }

    /**
     * The cast holds because the map is private and only this class's constructor writes to it,
     * always putting a GateLaneClassAtom.
     */
    public static GateLaneClassAtom lookup(String inAtomKey) {
        return((GateLaneClassAtom)_atomMap.get(inAtomKey));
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

    protected GateLaneClassAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {

        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        // Registration happens inside the constructor, so every subclass instance is also entered
        // under its key.
        _atomMap.put(inKey,this);
    }

	static {
		new GateLaneClassAtom(INGATE, 0, "atom.GateLaneClassAtom.INGATE.description", "atom.GateLaneClassAtom.INGATE.code", "");
		new GateLaneClassAtom(OUTGATE, 0, "atom.GateLaneClassAtom.OUTGATE.description", "atom.GateLaneClassAtom.OUTGATE.code", "");
		new GateLaneClassAtom(BOTH, 0, "atom.GateLaneClassAtom.BOTH.description", "atom.GateLaneClassAtom.BOTH.code", "");
		new GateLaneClassAtom(EXCHANGE, 0, "atom.GateLaneClassAtom.EXCHANGE.description", "atom.GateLaneClassAtom.EXCHANGE.code", "");
	}

}
