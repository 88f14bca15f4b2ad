/*
 * Compiles a configured list of regular expressions once and then reports whether any of them
 * occurs anywhere in a given response string. Each pattern ignores case, lets dot match line
 * breaks and lets anchors match at every line, so markup split across lines or written in mixed
 * case is still found.
 */
package com.belberen.moca.server.webservices.security;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans the parts of an HTTP response to see if any of them contain a
 * potential XSS attack.
 *
 */
public class XssDetectionUtils {
    private static final Logger logger = LogManager.getLogger();

    private final List<Pattern> xssPatterns;

    public XssDetectionUtils(List<String> regexList) {
        List<Pattern> patterns = new ArrayList<Pattern>();
        
        // A null list yields no patterns, so containsXss then returns false for every input.
        if (regexList != null) {
            for (String regex : regexList) {
                logger.info("Adding XSS detection regex: {} ", StringEscapeUtils.escapeJava(regex));
                patterns.add(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
            }
        }
        
        xssPatterns = Collections.unmodifiableList(patterns);
    }

    public boolean containsXss(String data) {
        for (Pattern pattern : xssPatterns) {
            Matcher matcher = pattern.matcher(data);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }
}
