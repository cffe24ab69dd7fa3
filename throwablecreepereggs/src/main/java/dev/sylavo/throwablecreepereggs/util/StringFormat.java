package dev.sylavo.throwablecreepereggs.util;

/**
 * Colour code helpers for config text. "&" codes become section sign codes; null in gives null
 * out.
 */
public class StringFormat {

    public static String color(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            // Only "&" followed by a known colour or format code is converted; other "&" stay.
            if (chars[i] == '&' && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(chars[i + 1]) > -1) {
                chars[i] = '\u00A7';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String stripColors(String text) {
        if (text == null) return null;
        return text.replaceAll("(?i)[\u00A7&][0-9A-FK-OR]", "");
    }

}
