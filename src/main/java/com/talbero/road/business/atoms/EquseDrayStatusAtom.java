/*
 * Models dray status as atoms keyed by single letters, kept in a static insertion-ordered map that
 * the constructor fills and the static block seeds when the class loads. isValidId and lookup both
 * read that map, so lookup returns null exactly where isValidId returns false. getList hands back
 * the map's values in seed order. Per-atom accessors expose the resource keys, PropertyKey
 * wrappers and the color string.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class EquseDrayStatusAtom
		implements Atom {

    private static final Map _atomMap = new SequencedHashMap();

	public static final String RETURN = "R";
	public static final String FORWARD = "F";
	/**
	 * DRAYIN uses "I" rather than "D". Keys are exact, case-sensitive strings, so lookup("i")
	 * returns null.
	 */
	public static final String DRAYIN = "I";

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

    public static EquseDrayStatusAtom lookup(String inAtomKey) {
        return((EquseDrayStatusAtom)_atomMap.get(inAtomKey));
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

    /**
     * Calls PropertyKeyFactory on every invocation; the atom keeps only the string key, not a
     * PropertyKey.
     */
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

    protected EquseDrayStatusAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {

        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        _atomMap.put(inKey,this);
    }

	static {
		// Runs after _atomMap exists, since static initializers execute in text order. Each
		// constructor call registers itself, so the new objects need no variable.
		new EquseDrayStatusAtom(RETURN, 0, "atom.EquseDrayStatusAtom.RETURN.description", "atom.EquseDrayStatusAtom.RETURN.code", "");
		new EquseDrayStatusAtom(FORWARD, 0, "atom.EquseDrayStatusAtom.FORWARD.description", "atom.EquseDrayStatusAtom.FORWARD.code", "");
		new EquseDrayStatusAtom(DRAYIN, 0, "atom.EquseDrayStatusAtom.DRAYIN.description", "atom.EquseDrayStatusAtom.DRAYIN.code", "");
	}

}
