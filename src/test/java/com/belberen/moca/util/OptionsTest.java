/*
 * Checks Options.parse, which reads command-line words against a spec of option letters where a
 * letter followed by ':' takes an argument, together with isSet, getArgument and getRemainingArgs
 * on the result and the OptionsException messages for bad input.
 */
package com.belberen.moca.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void flagsArgumentsAndRemainingWords() throws Exception {
        // In "dvs:t:" the colons mark s and t as taking an argument; "-dv" groups two flags in one
        // word, "-s10" carries its argument in the same word, and "-t" takes the following word
        // "x".
        Options opts = Options.parse("dvs:t:", new String[] { "-dv", "-s10", "-t", "x", "owner", "-v" });
        assertTrue(opts.isSet('d'));
        assertTrue(opts.isSet('v'));
        assertEquals("10", opts.getArgument('s'));
        assertEquals("x", opts.getArgument('t'));
        // Parsing stops at the first word that is not an option, so the "-v" after "owner" is kept
        // as a plain word rather than read as a flag.
        assertArrayEquals(new String[] { "owner", "-v" }, opts.getRemainingArgs());
    }

    @Test
    public void doubleDashEndsOptionsAndAbsentOptionsAreUnset() throws Exception {
        // The "--" word ends the options and is itself dropped, so the "-d" after it only shows up
        // among the remaining words.
        Options opts = Options.parse("dv", new String[] { "-v", "--", "-d" });
        assertFalse(opts.isSet('d'));
        // s is not in the spec at all; asking for it gives null, and the two-argument form returns
        // the given default instead.
        assertNull(opts.getArgument('s'));
        assertEquals("dflt", opts.getArgument('s', "dflt"));
        assertArrayEquals(new String[] { "-d" }, opts.getRemainingArgs());
    }

    @Test
    public void unknownOptionOrMissingArgumentIsRefused() {
        try {
            Options.parse("dv", new String[] { "-x" });
            fail();
        }
        catch (OptionsException e) {
            // An unknown option is reported with just the word as given.
            assertEquals("-x", e.getMessage());
        }
        try {
            Options.parse("s:", new String[] { "-s" });
            fail();
        }
        catch (OptionsException e) {
            // An option that needs an argument but ends the word list is refused with this
            // message.
            assertEquals("-s requires an argument", e.getMessage());
        }
    }
}
