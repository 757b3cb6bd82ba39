package com.dalvenor.framework.util.text;

/**
 * Persian text helpers. Both methods keep the length of the text, so spans set over the result
 * fit the original.
 */
public class TextUtil {

    /**
     * Base letter, then its isolated, final, initial and medial presentation forms; letters that
     * do not join the next one have only the first two.
     */
    private static final char[][] FORMS = {
            {'\u0621', '\uFE80', '\uFE80'},
            {'\u0622', '\uFE81', '\uFE82'},
            {'\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C'},
            {'\u0627', '\uFE8D', '\uFE8E'},
            {'\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92'},
            {'\u067E', '\uFB56', '\uFB57', '\uFB58', '\uFB59'},
            {'\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98'},
            {'\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C'},
            {'\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0'},
            {'\u0686', '\uFB7A', '\uFB7B', '\uFB7C', '\uFB7D'},
            {'\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4'},
            {'\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8'},
            {'\u062F', '\uFEA9', '\uFEAA'},
            {'\u0630', '\uFEAB', '\uFEAC'},
            {'\u0631', '\uFEAD', '\uFEAE'},
            {'\u0632', '\uFEAF', '\uFEB0'},
            {'\u0698', '\uFB8A', '\uFB8B'},
            {'\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4'},
            {'\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8'},
            {'\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC'},
            {'\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0'},
            {'\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4'},
            {'\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8'},
            {'\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC'},
            {'\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0'},
            {'\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4'},
            {'\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8'},
            {'\u06A9', '\uFB8E', '\uFB8F', '\uFB90', '\uFB91'},
            {'\u06AF', '\uFB92', '\uFB93', '\uFB94', '\uFB95'},
            {'\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0'},
            {'\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4'},
            {'\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8'},
            {'\u0648', '\uFEED', '\uFEEE'},
            {'\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC'},
            {'\u06CC', '\uFBFC', '\uFBFD', '\uFBFE', '\uFBFF'},
    };

    /**
     * Replaces the Arabic yeh and kaf with their Persian letters.
     */
    public static String normalize(String text) {
        // Null passes through, and convert relies on that for its own null check.
        if (text == null) {
            return null;
        }
        // Both are one-char-for-one-char swaps, so the length stays the same.
        return text.replace('\u064A', '\u06CC').replace('\u0643', '\u06A9');
    }

    /**
     * Normalizes the text and writes each letter in its joined presentation form, for platforms
     * that do not shape Persian text themselves.
     */
    public static String convert(String text) {
        String normalized = normalize(text);
        if (normalized == null) {
            return null;
        }
        char[] result = normalized.toCharArray();
        for (int i = 0; i < result.length; i++) {
            // Characters missing from the table, spaces and digits included, are kept and stop
            // joining on both sides.
            char[] forms = forms(normalized.charAt(i));
            if (forms == null) {
                continue;
            }
            // Neighbours are looked up in the normalized text, not in result, because a letter
            // already replaced by its presentation form is no longer in the table.
            char[] previous = i > 0 ? forms(normalized.charAt(i - 1)) : null;
            // The previous letter joins this one only if it can join forward, that is, if it has
            // all five entries.
            boolean joinsPrevious = previous != null && previous.length == 5;
            // Example: in beh followed by alef, beh joins the next letter and takes its initial
            // form; alef joins only the previous one and takes its final form.
            boolean joinsNext = forms.length == 5 && i + 1 < result.length && forms(normalized.charAt(i + 1)) != null;
            if (joinsPrevious && joinsNext) {
                result[i] = forms[4];
            } else if (joinsNext) {
                result[i] = forms[3];
            } else if (joinsPrevious) {
                result[i] = forms[2];
            } else {
                result[i] = forms[1];
            }
        }
        return new String(result);
    }

    /**
     * Linear scan over the table; returns null for any character it lacks.
     */
    private static char[] forms(char letter) {
        for (char[] forms : FORMS) {
            if (forms[0] == letter) {
                return forms;
            }
        }
        return null;
    }
}
