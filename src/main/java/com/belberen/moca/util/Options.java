package com.belberen.moca.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Command-line options parsed getopt-style. The spec lists the option letters; a letter
 * followed by ':' takes an argument, given joined ({@code -s10}) or as the next word
 * ({@code -s 10}). Flags may be grouped ({@code -dv}). Parsing stops at the first word that
 * is not an option, at a lone "-", or after "--"; the words from there on are the remaining
 * arguments. A repeated option keeps its last argument.
 */
public class Options {

    public static Options parse(String spec, String[] args) throws OptionsException {
        Options opts = new Options();
        int i = 0;
        while (i < args.length) {
            String word = args[i];
            // The "--" itself is consumed; the words after it stay as arguments even if they start
            // with "-".
            if (word.equals("--")) {
                i++;
                break;
            }
            // A lone "-" or a word without a leading "-" ends parsing and stays among the
            // remaining words.
            if (word.length() < 2 || word.charAt(0) != '-') {
                break;
            }
            i++;
            for (int c = 1; c < word.length(); c++) {
                char opt = word.charAt(c);
                int pos = spec.indexOf(opt);
                // ':' appears in the spec only as a marker, so it is rejected as an option letter.
                if (opt == ':' || pos < 0) {
                    throw new OptionsException("-" + opt);
                }
                if (pos + 1 < spec.length() && spec.charAt(pos + 1) == ':') {
                    // The rest of the word is the argument: "-s10" gives "10", and "-ds10" sets d
                    // and then gives s "10".
                    if (c + 1 < word.length()) {
                        opts._options.put(opt, word.substring(c + 1));
                    }
                    else if (i < args.length) {
                        // The next word is taken as the argument even if it starts with "-".
                        opts._options.put(opt, args[i++]);
                    }
                    else {
                        throw new OptionsException("-" + opt + " requires an argument");
                    }
                    // The argument used up the word, so no more letters are read from it.
                    break;
                }
                // A flag maps to null; isSet uses containsKey, so it is still seen as given.
                opts._options.put(opt, null);
            }
        }
        // i is past the options and any argument they took.
        opts._remaining = Arrays.copyOfRange(args, i, args.length);
        return opts;
    }

    /**
     * @return whether the option was given
     */
    public boolean isSet(char opt) {
        return _options.containsKey(opt);
    }

    /**
     * @return the option's argument, or null if it was not given (or takes none)
     */
    public String getArgument(char opt) {
        return _options.get(opt);
    }

    /**
     * @return the option's argument, or the default if it was not given
     */
    public String getArgument(char opt, String defaultValue) {
        String value = _options.get(opt);
        return value != null ? value : defaultValue;
    }

    /**
     * @return the words after the options
     */
    public String[] getRemainingArgs() {
        return _remaining.clone();
    }

    private Options() {
    }

    private final Map<Character, String> _options = new HashMap<Character, String>();
    private String[] _remaining;
}
