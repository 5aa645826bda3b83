/*
 * Defines two checkbox states as atoms held in a shared ordered map that the constructor fills as
 * each instance is built. The static block creates both atoms after the map field is initialized,
 * and lookup, isValidId and getList then read that map by key. Each atom carries resource keys for
 * its description and code plus an empty color string.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.Atom;
import com.talbero.framework.util.internationalization.IconKey;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.collections.SequencedHashMap;

public class CheckBoxAtom implements Atom {
	private static final Map _atomMap = new SequencedHashMap();
    
	/**
	 * The stored key is "X", not the constant's name, so lookup("X") finds the checked atom while
	 * lookup("CHECKED") returns null.
	 */
	public static final String CHECKED = "X";
	public static final String NOT_CHECKED = "NOT_CHECKED";

	private String _key;
	private int    _persistValue;
	private String _descriptionResKey;
	private String _codeResKey;
	private String _color;


	static {
		CheckBoxAtom checked = new CheckBoxAtom(
				CHECKED,
				0,
				"atom.CheckBoxAtom.CHECKED.description",
				"atom.CheckBoxAtom.CHECKED.code",
				""
		);
		// The locals are never read; the constructor's put into the static map is what keeps both
		// atoms reachable.
		CheckBoxAtom notchecked = new CheckBoxAtom(
				NOT_CHECKED,
				0,
				"atom.CheckBoxAtom.NOT_CHECKED.description",
				"atom.CheckBoxAtom.NOT_CHECKED.code",
				""
		);
	}

	public static boolean isValidId(String inAtomKey) {
		//noinspection RedundantIfStatement
		if (_atomMap.get(inAtomKey) == null) {
			return (false);
		}
		return (true);
	}

	public static CheckBoxAtom lookup(String inAtomKey) {
		return ((CheckBoxAtom) _atomMap.get(inAtomKey));
	}

	/**
	 * Returns the map's values in registration order: the checked atom, then the not-checked one.
	 */
	public static Collection getList() {
		return (_atomMap.values());
	}


	/**
	 * Return the atom key.
	 */
	public String getKey() {
		return (_key);
	}

	/**
	 * Get the decription resource key
	 */
	public String getDescriptionResKey() {
		return (_descriptionResKey);
	}

	/**
	 * Get the code resource key
	 */
	public String getCodeResKey() {
		return (_codeResKey);
	}


	public PropertyKey getDescriptionPropertyKey() {
		return PropertyKeyFactory.valueOf(_descriptionResKey);
	}


	public PropertyKey getCodePropertyKey() {
		return PropertyKeyFactory.valueOf(_codeResKey);
	}


	/**
	 * Get the color code for rendering the font
	 */
	public String getColor() {
		return (_color);
	}

	/**
	 * Return the key to an icon.
	 */
	public IconKey getIconKey() {
		return null;
	}


	/**
	 * For the checked atom this gives "atom:X", since the key is the letter, not the constant
	 * name.
	 */
	public String toString() {
		return ("atom:" + _key);
	}

	protected CheckBoxAtom(String inKey, int inPersistValue, String inDescriptionResKey, String inCodeResKey, String inColor) {
		this._key = inKey;
		this._persistValue = inPersistValue;
		this._descriptionResKey = inDescriptionResKey;
		this._codeResKey = inCodeResKey;
		this._color = inColor;
		_atomMap.put(inKey, this);
	}
}
