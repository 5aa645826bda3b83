/*
 * Holds the category atoms as single-letter codes, each paired with description and code resource
 * keys that follow the pattern atom.EquseCategoryAtom.<NAME>.description and .code. A static block
 * constructs them, and the constructor adds each one to a shared insertion-ordered map that backs
 * isValidId, lookup and getList. The constructor is protected, so outside this package only
 * subclasses can add more atoms.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class EquseCategoryAtom
		implements Atom {

    private static final Map _atomMap = new SequencedHashMap();

	/**
	 * Keys are single letters, but EMPTY is "M", not "E". Code that compares raw keys must use
	 * these constants rather than the first letter of a name.
	 */
	public static final String IMPORT = "I";
	public static final String EXPORT = "E";
	public static final String EMPTY = "M";
	public static final String TRANSSHIP = "T";
	public static final String STAY_ONBOARD = "S";
	public static final String RESTOW = "R";
	public static final String DOMESTIC = "D";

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

    public static EquseCategoryAtom lookup(String inAtomKey) {
        return((EquseCategoryAtom)_atomMap.get(inAtomKey));
    }

    /**
     * Returns the map's values in registration order, so IMPORT comes first and DOMESTIC last,
     * matching the static block.
     */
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

    /**
     * Yields e.g. "atom:T" for TRANSSHIP. The description and code keys are not part of the text.
     */
    public String toString() {
        return("atom:"+_key);
    }

    /**
     * Registers the new atom under inKey. A later atom built with the same key would replace this
     * one in the map.
     */
    protected EquseCategoryAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {

        _key = inKey;
        _persistValue = inPersistValue;
        _descriptionResKey = inDescriptionResKey;
        _codeResKey = inCodeResKey;
        _color = inColor;
        _atomMap.put(inKey,this);
    }

	static {
		new EquseCategoryAtom(IMPORT, 0, "atom.EquseCategoryAtom.IMPORT.description", "atom.EquseCategoryAtom.IMPORT.code", "");
		new EquseCategoryAtom(EXPORT, 0, "atom.EquseCategoryAtom.EXPORT.description", "atom.EquseCategoryAtom.EXPORT.code", "");
		new EquseCategoryAtom(EMPTY, 0, "atom.EquseCategoryAtom.EMPTY.description", "atom.EquseCategoryAtom.EMPTY.code", "");
		new EquseCategoryAtom(TRANSSHIP, 0, "atom.EquseCategoryAtom.TRANSSHIP.description", "atom.EquseCategoryAtom.TRANSSHIP.code", "");
		new EquseCategoryAtom(STAY_ONBOARD, 0, "atom.EquseCategoryAtom.STAY_ONBOARD.description", "atom.EquseCategoryAtom.STAY_ONBOARD.code", "");
		new EquseCategoryAtom(RESTOW, 0, "atom.EquseCategoryAtom.RESTOW.description", "atom.EquseCategoryAtom.RESTOW.code", "");
		new EquseCategoryAtom(DOMESTIC, 0, "atom.EquseCategoryAtom.DOMESTIC.description", "atom.EquseCategoryAtom.DOMESTIC.code", "");
	}

}
