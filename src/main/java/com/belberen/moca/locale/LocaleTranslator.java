/*
 * Loads a table of locales once, from an XML mapping file under the MOCADIR directory, when the
 * class is initialised, and answers lookups between a locale's name and its mapping key. Each
 * locale element is indexed twice, by name and by mapping. The installed list keeps only those
 * whose name matches a subdirectory of the messages directory. All state lives in static
 * collections filled by the static block and only read afterwards by the public methods. Any load
 * failure throws IllegalArgumentException from the static initializer, so the class then fails to
 * initialise.
 */
package com.belberen.moca.locale;

import com.belberen.util.ArgCheck;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class LocaleTranslator {

    /**
     * Only static members are used, so no instances are made.
     */
    private LocaleTranslator() {
        
    }
    
    public static String translateMappingToName(final String mapping) {
        
        Locale locale = null;
        
        // A null or empty mapping falls back to the US_ENGLISH entry, so it still fails below if
        // the mapping file defines no such key.
        if ((mapping == null) || (mapping.length() == 0)) {            
            locale = _mappingToLocale.get("US_ENGLISH");
        }
        else {
            locale = _mappingToLocale.get(mapping);
        }
        
        ArgCheck.notNull(locale, "No such locale mapping exists: " + mapping);
        
        return locale.getName();
    }
    
    public static String translateNameToMapping(final String name) throws IllegalArgumentException {
        ArgCheck.notNullOrEmpty(name,
            "Locale name must be specified.");
        
        // Lookup is exact and case-sensitive, as the HashMap compares String keys with equals.
        Locale locale = _nameToLocale.get(name);
    
        ArgCheck.notNull(locale, "No such locale name exists: " + name);
        
        return locale.getMapping();
    }
    
    /**
     * Builds a JSON-style object keyed by locale name with the description as value, in
     * installed-list order; for locales A and B it yields {"A":"descA","B":"descB"}, and with none
     * installed it yields {}.
     */
    public static final String getLocaleDefinitions() {
        StringBuilder b = new StringBuilder();
        
        // c only marks whether an entry has been written: the first pass sets it to 1 and writes
        // no comma, and every later pass prepends one.
        int c = 0;
        b.append('{');
        
        for (Locale locale : _installedLocales) {
            if (c != 0) {
                b.append(',');
            }
            else {
                c += 1;
            }
            
            b.append('"').append(locale.getName()).append('"').append(':').append('"').append(locale.getDescription()).append('"');
        }
        
        b.append('}');
        
        return b.toString();
    }
    
    /**
     * Returns true only for an exact name match among installed locales; a null argument yields
     * false because String.equals(null) is false.
     */
    public static boolean isLocaleInstalled(String locale) {
        for (Locale l : _installedLocales) {
            if (l.getName().equals(locale)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * buildMaps must run first, because findInstalledLocales resolves directory names through the
     * name map it fills.
     */
    private static void initLocaleTranslator() {
        buildMaps();
        
        findInstalledLocales();
    }
    
    private static void buildMaps() {
        try {
            SAXBuilder jdomBuilder = new SAXBuilder();
            // Do not resolve external entities from the mapping file
            jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            File localesFile = new File(System.getenv("MOCADIR") 
                                        + File.separatorChar 
                                        + _localesFile);
            
            Document doc = jdomBuilder.build(localesFile);
            
            // A later element with the same name or mapping replaces the earlier one in that map.
            for (Object s : doc.getRootElement().getChildren("locale")) {
                Element r = (Element)s;
                // getAttribute returns null for a missing attribute, so the NullPointerException
                // caught below covers elements lacking name, mapping or description.
                String name = r.getAttribute("name").getValue();
                String mapping = r.getAttribute("mapping").getValue();
                String desc = r.getAttribute("description").getValue();
                
                Locale locale = new Locale(name, mapping, desc);
                _nameToLocale.put(name, locale);
                _mappingToLocale.put(mapping, locale);
            }
        }
        catch (JDOMException | IOException | NullPointerException e) {
            throw new IllegalArgumentException("Unable to map locales.", e);
        }
    }
    
    private static void findInstalledLocales() {
        File localesDir = new File(System.getenv("MOCADIR")
                                   + File.separatorChar
                                   + _localesDir);
        
        FileFilter localesDirectoriesFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        };
        
        // listFiles returns null when the path is not a directory or cannot be read, which is
        // turned into an exception below.
        File[] files = localesDir.listFiles(localesDirectoriesFilter);
        
        if (files == null) {
            throw new IllegalArgumentException("Unable to list files for directory " + localesDir.getName());
        }
        
        // Directories whose name is not a known locale name are skipped, and the installed order
        // follows whatever order listFiles returns.
        for (File localeDirectory : files) {
            Locale locale = _nameToLocale.get(localeDirectory.getName());
            
            if (locale != null) {
                _installedLocales.add(locale);
            }
        }
    }
    
    private final static class Locale {
        private final String _name;
        private final String _mapping;
        private final String _description;
        
        public Locale(String name, String mapping, String description) {
            _name = name;
            _mapping = mapping;
            _description = description;
        }
        
        public String getName() {
            return _name;
        }
        
        public String getMapping() {
            return _mapping;
        }
        
        public String getDescription() {
            return _description;
        }
        
        /**
         * Equality and hashing use the name only, so two entries with the same name but different
         * mappings compare equal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((_name == null) ? 0 : _name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Locale other = (Locale) obj;
            if (_name == null) {
                if (other._name != null)
                    return false;
            }
            else if (!_name.equals(other._name))
                return false;
            return true;
        }
    }
    
    /**
     * These fields are declared above the static block, so they are initialised before
     * initLocaleTranslator fills them; moving the block above them would leave them null when it
     * runs.
     */
    private final static Map<String, Locale> _mappingToLocale = new HashMap<String, Locale>();
    private final static Map<String, Locale> _nameToLocale = new HashMap<String, Locale>();
    private final static List<Locale> _installedLocales = new ArrayList<Locale>(10);
    private final static String _localesFile = "web/resources/locale-mapping.xml";
    private final static String _localesDir = "web/resources/messages";
    
    static {
        initLocaleTranslator();
    }
}
