package com.belberen.moca.server.license;

import com.belberen.moca.MocaContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.util.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * MOCA license class.
 * <p>
 * This class represents the application's official license. This contains
 * information on what products it is licensed for and when that license expires.
 * This data is used, among other things, to prevent access to code that is not
 * licensed for execution.
 * 
 * @see InvalidLicenseException
 */
public class License {
    
    /**
     * Get the licensee name.
     * 
     * @return the name of the application's authorized user
     */
    public String getLicensee() {
        return _licensee;
    }
    
    /**
     * Get the configured list of products.
     * 
     * @return list of configured products, as an array of Strings.    
     */
    public String[] getProducts() {
        return _productSet.toArray(new String[_productSet.size()]);
    }
    
    /**
     * Check whether or not the specified component has been licensed.
     * 
     * @param product product identifier
     * @return <i>true</i> if the module has been licensed, <i>false</i>
     * otherwise.
     */
    public boolean isLicensed(String product) {
        // Products are stored lower-cased, so the argument is lower-cased too. An "all" entry
        // licenses every product and short-circuits, so a null product throws NullPointerException
        // only when "all" is absent.
        return _productSet.contains("all") || _productSet.contains(product.toLowerCase());
    }
    
    /**
     * Query whether or not this license has expired.
     * 
     * @return <i>false</i> if the license is <b>not</b> expired, <i>true</i>
     * otherwise.
     */
    public boolean isExpired() {
        // A null date comes from the value 99999999 and means the license never expires.
        if (_expirationDate == null) {
            return false;
        }
        Date now = new Date();
        return now.after(_expirationDate);
    }
    
    /**
     * Get the license expiration date, if any.
     * 
     * @return expiration date, or null if never expires.
     */
    public Date getExpirationDate() {
        if (_expirationDate == null) {
            return null;
        } else {
            // Returns a copy so that callers cannot move the stored expiry.
            return new Date(_expirationDate.getTime());
        }
    }
    
    /**
     * Get the maximum slots/users allowed
     */
    public int getUserLimit() {
    	return _userLimit;
    }
    
    /**
     * Validate license data.
     * 
     * @param licensee the name of the licensee
     * @param productList the list of products
     * @param expirationDate the expiration date, in YYYYMMDD format
     * @param users the number of users to enforce
     * @param key the license key
     * @return the newly generated license
     * @exception InvalidLicenseException  if any part of the license
     *      fails validation
     */
    public static License validate(String licensee, String productList,
            String expirationDate, int users, String key)
            throws InvalidLicenseException {
        
        // The key is regenerated from the given fields, using the key's own first four characters
        // as seed. It is then compared ignoring case and spaces, so a change to any field gives a
        // mismatch. A key shorter than four characters makes generate throw
        // StringIndexOutOfBoundsException.
        String genKey = License.generate(licensee, productList, expirationDate,
            users, key);
        String tmpKey = key.replaceAll(" ", "");
        if (!tmpKey.equalsIgnoreCase(genKey))
            throw new InvalidLicenseException("license key mismatch");
        License result = new License(licensee, productList,
            expirationDate, users);
        return result;
    }
    
    /**
     * Validate license data.
     * 
     * @param licenseProperties the set of license properties to be validated
     * @return the newly generated license
     * @exception InvalidLicenseException if any part of the
     *      license fails validation
     */
    public static License validate(Properties licenseProperties)
            throws InvalidLicenseException {
    
        // Missing properties come back as null. Integer.parseInt rejects a null users value with
        // NumberFormatException, reported below as an invalid license. Other missing values end in
        // a NullPointerException from generate or the constructor.
        String licensee = licenseProperties.getProperty("licensee");
        String productList = licenseProperties.getProperty("product-list");
        String expirationDate = licenseProperties.getProperty("expdate");
        String usersStr = licenseProperties.getProperty("users");
        int users;
        try {
        	users = Integer.parseInt(usersStr);
        } catch (NumberFormatException e) {
            throw new InvalidLicenseException("Invalid number of licensed " +
                                              "users: "+usersStr);
        }
        String key = licenseProperties.getProperty("key");
        return validate(licensee, productList, expirationDate, users, key);
    }
    
    /**
     * Validate currently configured license data.
     * 
     * @param sys system context
     * @return the newly generated license
     * @exception InvalidLicenseException if any part of the
     *      license fails validation
     */
    public static License validate(SystemContext sys) 
            throws InvalidLicenseException {
    
        String licensee = sys.getConfigurationElement("license.licensee", false);
        String productList = sys.getConfigurationElement(
            "license.product-list", false);
        String expirationDate = sys.getConfigurationElement("license.expdate",
            false);
        String usersStr = sys.getConfigurationElement("license.users", false);
        int users;
        try {
        	users = Integer.parseInt(usersStr);
        } catch (NumberFormatException e) {
            throw new InvalidLicenseException("Invalid number of licensed " +
                                              "users: "+usersStr);
        }
        String key = sys.getConfigurationElement("license.key", false);
        return validate(licensee, productList, expirationDate, users, key);
    }

    /**
     * Validate license from the registry data.
     * 
     * @param moca current moca context
     * @return the newly generated license
     * @exception InvalidLicenseException if any part of the
     *      license fails validation
     */
    public static License validate(MocaContext moca) 
            throws InvalidLicenseException {
    
        String licensee = moca.getRegistryValue("license.licensee", false);
        String productList = moca.getRegistryValue("license.product-list", false);
        String expirationDate = moca.getRegistryValue("license.expdate", false);
        String usersStr = moca.getRegistryValue("license.users", false);
        int users;
        try {
        	users = Integer.parseInt(usersStr);
        } catch (NumberFormatException e) {
            throw new InvalidLicenseException("Invalid number of licensed " +
                                              "users: "+usersStr);
        }
        String key = moca.getRegistryValue("license.key", false);
        return validate(licensee, productList, expirationDate, users, key);
    }

    /**
     * Constructor.
     * <p>
     * This is the primary license constructor. It verifies that the
     * expiration date string is properly formatted before parsing it into
     * a Date object.
     * 
     * @param licensee the name of the licensee
     * @param productList a separated list of the products that this
     * license grants permission to use.
     * @param expirationDateString The date the license expires. This string
     *  must be in YYYYMMDD format. A value of 99999999 defines a
     *  non-expiring license.
     * @param users the number of users allowed to be logged in at once
     * @exception InvalidLicenseException if the expiration date fails
     *      to parse.
     */
    private License(String licensee, String productList,
            String expirationDateString, int users)
            throws InvalidLicenseException {
        _licensee = licensee;
        _productSet = new LinkedHashSet<String>();
        // Products may be separated by whitespace, commas, periods or hyphens. Empty tokens from
        // adjacent separators are dropped, e.g. "wms, tm" gives [wms, tm]. The set keeps
        // first-seen order for getProducts.
        String products[] = productList.split("[\\s,.-]");
        for (int i = 0; i < products.length; i++) {
            if (products[i] != null && !products[i].equals("")) {
                _productSet.add(products[i].toLowerCase());
            }
        }
        // Only the exact string 99999999 means no expiry. Any other value must parse as yyyyMMdd.
        if (expirationDateString.equals("99999999")) {
            _expirationDate = null;
        } else {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over instead of failing. The date is read as local midnight in the JVM default
            // time zone.
            SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMdd");
            try {
                _expirationDate = dateParser.parse(expirationDateString);
                // Move forward a day so that this license is valid until the
                // end of the specified date's day
                _expirationDate.setTime(_expirationDate.getTime()+86400000);
            }
            catch (ParseException e) {
                throw new InvalidLicenseException("invalid expiration date: "
                        + expirationDateString);
            }
        }
        _userLimit = users;
    }
    
    /**
     * Generate a key.
     * <p>
     * This method contains the implementation and secret necessary to
     * generate valid keys for this MOCA application.
     * 
     * @param licensee The user name used as a portion of the key
     * @param productList A separated list of products that this license
     * grants permission to use.
     * @param expirationDate This is the expiration date of this license,
     * specified in YYYYMMDD format.
     * @param users the number of users to allow
     * @param seed the key whose first four characters are used as cleartext
     * @return String representing the key based on licensee, product and
     * expiration
     * @exception InvalidLicenseException if the MD5 algorithm is not
     *     available.
     */
    static String generate(String licensee, String productList,
            String expirationDate, int users, String seed)
            throws InvalidLicenseException {

        // 128 bit secret mixed into the digest.
        byte[] secret = {(byte) 0, (byte) 0, (byte) 0, (byte) 0,
                         (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                         (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                         (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
        // Buffer which will be processed by the MD5 digest.
        StringBuilder buf = new StringBuilder();
        
        // First four characters of the original seed are cleartext
        buf.append(seed.substring(0, 4).toLowerCase());
        // Separator - a symbol
        buf.append('.');
        // Now the user limit value
        buf.append(users);
        // Separator - a symbol
        buf.append('.');
        // Now the user, stripped of spaces and symbols
        buf.append(licensee.toLowerCase().
                  replaceAll("[^.0-9a-z]",""));
        // Separator - a symbol
        buf.append('.');
        // Now the expiration date string, as given
        buf.append(expirationDate);
        // Separator - a symbol
        buf.append('.');
        // A sorted set makes the digest independent of product order, case and duplicates, so
        // "WMS,tm" and "tm,wms,tm" give the same key.
        Set<String> productSet = new TreeSet<String>(); 
        String products[] = productList.split("[\\s,.-]");
        for (int i = 0; i < products.length; i++) {
            if (products[i] != null && !products[i].equals("")) {
                productSet.add(products[i].toLowerCase());
            }
        }
        for (String product : productSet) {
            buf.append(product);
            // Separator - a symbol
            buf.append('.');
        }
        Arrays.sort(products);
        try {
            // Digest the UTF-8 form of the buffer followed by the secret.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // For a seed starting "ABCD", 10 users, licensee "Big Store 2", expiry "99999999" and
            // products "wms,tm", the digested text is "abcd.10.bigstore2.99999999.tm.wms.".
            byte[] data = buf.toString().getBytes("UTF-8");
            md5.update(data);
            md5.update(secret);
            // The digest covers the lower-cased seed, while the result starts with the upper-cased
            // seed. This is why validate compares ignoring case.
            byte[] hash = md5.digest();
            // Note, here the first four characters of seed.toUpperCase are
            // written as cleartext.
            return seed.substring(0,4).toUpperCase()+
                   MD5Utils.encode(hash,5);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalArgumentException("UTF-8 not supported -- Bad "
                + "Stuff!");
        } catch (NoSuchAlgorithmException e) {
            throw new InvalidLicenseException("Unable to find MD5 algorithm", e);
        }
    }
    
    /** Licensee string */
    private final String _licensee;
    
    /** Products set */
    private final Set<String> _productSet;
    
    /** Expiration date */
    private final Date _expirationDate;
    
    /** Maximum slot usage */
    private final int _userLimit;
    
}
