/*
 * Extends log4j's PatternLayout so that some conversion characters produce server-specific output.
 * The layout swaps in a custom parser, and that parser maps each character to a converter: thread
 * id, session id, stack level, a level and a category that are trimmed at the end, and
 * Joda-formatted dates. Level and category trimming reads the private "max" width of log4j's
 * FormattingInfo through reflection. That field is looked up and made accessible once in the
 * static block, which must succeed before the class can load.
 */
package com.belberen.moca.server.log;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Simple layout like SimpleLayout, but that adds thread and session id
 * 
 */
public class MocaLayout extends PatternLayout {
    public MocaLayout() {
        // Renders the thread id left-justified in 3 columns, the session id padded and cut to 4,
        // the first letter of the level, the time of day, the last name segment of the logger in
        // 10 columns, and then the stack level, message and line separator.
        super("%-3t %-4.4S %1.1p %d{ABSOLUTE} (%-10.10c{1}) %s%m%n");
    }
    
    public MocaLayout(String pattern) {
        super(pattern);
    }
    
    @Override
    protected PatternParser createPatternParser(String pattern) {
        // PatternLayout calls this while parsing the pattern, so each converter below is chosen
        // from the characters of the pattern string.
        return new MocaPatternParser(pattern);
    }
    
    private static class MocaPatternParser extends PatternParser {
        public MocaPatternParser(String pattern) {
            super(pattern);
        }

        @Override
        protected void finalizeConverter(char c) {
            // This is kept apart from c because, for 'D' without an option, the base parser must
            // receive 'd' so that its own date converter is used.
            char value = c;
            PatternConverter pc = null;
            try {
                switch (c) {
                case 'p':
                    // This must be MocaLevelPatternConverter
                    pc = new MocaLevelPatternConverter(formattingInfo);
                    break;
                case 't':
                    pc = new MocaThreadPatternConverter(formattingInfo);
                    break;
                case 's':
                    pc = new MocaStackLevelConverter(formattingInfo);
                    break;
                case 'S':
                    pc = new MocaSessionConverter(formattingInfo);
                    break;
                case 'c':
                    // extractPrecisionOption consumes the {n} after the character, so "%c{1}"
                    // passes a precision of 1.
                    pc = new MocaCategoryPatternConverter(formattingInfo,
                            extractPrecisionOption());
                    break;
                case 'D':
                    // A Joda pattern such as "%D{HH:mm:ss}" produces a DatePatternConverter, while
                    // a bare "%D" falls through and is handled as "%d".
                    String dOpt = extractOption();
                    if (dOpt == null) {
                        value = 'd';
                    }
                    else {
                        pc = new DatePatternConverter(formattingInfo, dOpt);
                        break;
                    }
                    //$FALL-THROUGH$
                default:
                    break;
                }
            }
            catch (IllegalArgumentException e) {
                // Both catches cover reading the max width by reflection, and Joda rejecting a
                // date pattern. In either case pc stays null and the character goes to the base
                // parser below.
                LogLog.warn(
                        "There was an invalid argument provided "
                        + "when initializing format pattern", e);
            }
            catch (IllegalAccessException e) {
                LogLog.warn("Unable to access field "
                            + "when initializing format pattern", e);
            }
            
            if (pc == null) {
                // Characters not handled here, and any case that failed above, go through the
                // standard log4j handling.
                super.finalizeConverter(value);
            }
            else {
                // The buffered spec text such as "-10.10c" is dropped, so it is not later written
                // out as literal text.
                currentLiteral.setLength(0);
                addConverter(pc);
            }
        }
    }

    
    private static class MocaThreadPatternConverter extends PatternConverter {
        public MocaThreadPatternConverter(FormattingInfo fi) {
            super(fi);
        }
        
        @Override
        protected String convert(LoggingEvent event) {
            // Reports the id of the thread doing the formatting, not a thread name stored on the
            // event.
            return String.valueOf(Thread.currentThread().getId());
        }
    }
    
    /**
     * The base PatternConverter drops characters from the front when a value is longer than max.
     * Trimming the end first keeps the beginning instead, so "INFO" under "%1.1p" becomes "I".
     */
    private abstract static class MocaEndingTrimPatternConverter extends
            PatternConverter {
        MocaEndingTrimPatternConverter(FormattingInfo formattingInfo)
                throws IllegalArgumentException, IllegalAccessException {
            super(formattingInfo);
            // Copies the width at construction, so each converter keeps the limit its own pattern
            // spec was parsed with.
            this.max = maxField.getInt(formattingInfo);
        }
        
        /**
         * Wrapps the inner convert to so that the formating info can be taken
         * into account.
         * @param event The event being logged
         * @return The converted value
         */
        protected abstract String innerConvert(LoggingEvent event);

        @Override
        public final String convert(LoggingEvent event) {
            String value = innerConvert(event);
            // A null value is passed through untouched, and the base class then only pads it.
            if (value != null && value.length() > max) {
                // Trim the end of the value down to the maximum width
                return value.substring(0, max); 
            }
            return value;
        }

        int max;
    }
    
    private static class MocaLevelPatternConverter extends
            MocaEndingTrimPatternConverter {
        MocaLevelPatternConverter(FormattingInfo formattingInfo)
                throws IllegalArgumentException, IllegalAccessException {
            super(formattingInfo);
        }

        @Override
        public String innerConvert(LoggingEvent event) {
            return event.getLevel().toString();
        }
    }
    
    private static class MocaStackLevelConverter extends PatternConverter {
        MocaStackLevelConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }
  
        /**
         * For events that are not MocaLoggingEvent this returns null, and the base formatter
         * writes only padding up to the minimum width.
         */
        public String convert(LoggingEvent event) {
            if (event instanceof MocaLoggingEvent) {
                return ((MocaLoggingEvent)event).getStackLevel();
            }
            return null;
        }
    }

    private static class MocaSessionConverter extends PatternConverter {
        MocaSessionConverter(FormattingInfo formattingInfo) {
            super(formattingInfo);
        }
  
        /**
         * A MocaLoggingEvent without a trace state also yields null here, so under "%-4.4S" the
         * column becomes four spaces.
         */
        public String convert(LoggingEvent event) {
            if (event instanceof MocaLoggingEvent) {
                return ((MocaLoggingEvent)event).getSession();
            }
            return null;
        }
    }
    
    private static class MocaCategoryPatternConverter extends
            MocaEndingTrimPatternConverter {
        MocaCategoryPatternConverter(FormattingInfo formattingInfo,
                int precision) throws IllegalArgumentException,
                IllegalAccessException {
            super(formattingInfo);
            this.precision = precision;
        }
        
        @Override
        public String innerConvert(LoggingEvent event) {
            // Keeps only the last 'precision' dot-separated parts of the name
            String n = event.getLoggerName();

            // A precision of zero or less, as when no {n} was given, keeps the full logger name.
            if (precision <= 0) {
                return n;
            } else {
                int len = n.length();

                // We substract 1 from 'len' when assigning to 'end'
                // to avoid out of bounds exception in return r.substring(end+1,
                // len). This can happen if precision is 1 and the category name
                // ends with a dot.
                int end = len - 1;

                for (int i = precision; i > 0; i--) {
                    // Each pass moves end back to the previous dot. For "com.a.Foo" with precision
                    // 1, end starts at 8, lastIndexOf('.', 7) gives 5, and the result is "Foo".
                    end = n.lastIndexOf('.', end - 1);

                    if (end == -1) {
                        // A name with fewer dots than the precision is returned whole. For
                        // example, "Foo" with precision 2 stays "Foo".
                        return n;
                    }
                }

                return n.substring(end + 1, len);
            }
        }

        int precision;
    }
    
    private static class DatePatternConverter extends PatternConverter {
        DatePatternConverter(FormattingInfo formattingInfo, String df) {
            super(formattingInfo);
            // DateTimeFormat.forPattern throws IllegalArgumentException on a bad pattern, and the
            // parser's catch then falls back to base handling.
            dateFormatter = DateTimeFormat.forPattern(df);
        }
  
        /**
        *  {@inheritDoc}
        *
        */
        public String convert(LoggingEvent event) {
            // Formats the event's creation time in milliseconds with Joda's default time zone.
            return dateFormatter.print(event.timeStamp);
        }
        
        private DateTimeFormatter dateFormatter;
   }
    
    /**
     * Support getting the maxField on FormattingInfo by the MocaEndingTrim
     * converters. We need this field because we wrap getting the field and
     * then after getting trimming the results.
     */
    static final Field maxField;
    
    // setup the maxField so that we can set (some of the time) accessible
    // privileges
    static {
        try {
            // Any failure here is rethrown unchecked from the static initializer, so MocaLayout
            // fails to load rather than running without width trimming.
            maxField = FormattingInfo.class.getDeclaredField("max");
        }
        catch (SecurityException e) {
            // Log the error and just throw up runtime exception
        	LogLog.error("There was an issue looking up the field 'max' on " +
        			"FormattingInfo", e);
            throw new RuntimeException(e);
        }
        catch (NoSuchFieldException e) {
            // Log the error and just throw up runtime exception
            LogLog.error("The field 'max' is no longer present on " +
            		"FormattingInfo, this is a bug and needs refactoring!", e);
            throw new RuntimeException(e);
        }
        
        // setAccessible runs inside doPrivileged so that, under a security manager, this class's
        // own permissions are used instead of those of every caller on the stack.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                // Make the maxField accessible
                maxField.setAccessible(true);
                return null;
            }
        });
    }
}
