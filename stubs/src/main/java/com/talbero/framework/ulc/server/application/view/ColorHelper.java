// Stand-in for the host platform's com.talbero.framework.ulc.server.application.view.ColorHelper: written by hand from the module's calls; plain, in memory.
package com.talbero.framework.ulc.server.application.view;

import com.ulcjava.base.application.util.Color;

/** Reads colours written as text: "#rrggbb", "0xrrggbb", "rrggbb", "r,g,b" or the name of a Color constant. */
public class ColorHelper {

    /** @return the colour, or null when the text is empty or names no colour */
    public static Color convertColorFromArbitraryString(String inText) {
        if (inText == null || inText.trim().isEmpty()) {
            return null;
        }
        String text = inText.trim();
        try {
            if (text.contains(",")) {
                String[] parts = text.split(",");
                if (parts.length == 3) {
                    return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
                }
                return null;
            }
            String hex = text.startsWith("#") ? text.substring(1) : text.toLowerCase().startsWith("0x") ? text.substring(2) : text;
            if (hex.matches("[0-9a-fA-F]{6}")) {
                int rgb = Integer.parseInt(hex, 16);
                return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        for (java.lang.reflect.Field field : Color.class.getFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == Color.class && field.getName().equalsIgnoreCase(text)) {
                try {
                    return (Color) field.get(null);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** @return black on a light background, white on a dark one; null when the background is no colour */
    public static Color getSuitableForegroundColor(String inBackground) {
        Color background = convertColorFromArbitraryString(inBackground);
        if (background == null) {
            return null;
        }
        int brightness = (background.getRed() * 299 + background.getGreen() * 587 + background.getBlue() * 114) / 1000;
        return brightness >= 128 ? Color.black : Color.white;
    }
}
