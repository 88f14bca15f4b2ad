package com.belberen.moca.common.search.query;

import com.belberen.moca.common.search.JsonDataProvider;

import java.io.File;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A JSON data provider for lazy loading and parsing of json query column mapping files
 */
public class ColumnMappingProvider extends JsonDataProvider<Map<String, Object>>
{
   /**
    * Relative path, resolved by the base provider against its own root.
    */
   public static final String SRCDIR = "data" + File.separator + "rpuxQueryColumnMappings";

   @Override
   protected String getDirectory()
   {
      return SRCDIR;
   }

   public static ColumnMappingProvider getProvider()
   {
      return INSTANCE;
   }

   /**
    * This JSONProvider instance caches all json objects that it reads, making sure that they are read only the first time they are requested.
    * But in cases when the json files may be updated / reloaded in memory, we should be able to 'disable' that caching. This method
    * is used to service the 'caching disabled' use case.
    * @return true unless the environment variable DISABLE_RPUX_COLUMN_MAPPING_CACHE is set to 'TRUE'
    */
   @Override
   public boolean shouldCacheData()
   {
      return cachingEnabled;
   }

   private ColumnMappingProvider()
   {
      // caching is controlled by an environment variable
      cachingEnabled = !DISABLE_CACHING.equalsIgnoreCase(System.getenv(CACHE_MAPPING_JSON));
      log.trace("MOCA ColumnMapping json caching {}",  cachingEnabled ? "ENABLED": "DISABLED");
   }

   /**
    * honor the setting of DISABLE_RPUX_COLUMN_MAPPING_CACHE. Default behavior is true
    */
   private final boolean cachingEnabled;

   private static final String CACHE_MAPPING_JSON = "DISABLE_RPUX_COLUMN_MAPPING_CACHE";
   private static final String DISABLE_CACHING = "TRUE";
   /**
    * logger
    */
   private static final Logger log = LogManager.getLogger();

   /**
    * Singleton instance
    */
   private static final ColumnMappingProvider INSTANCE = new ColumnMappingProvider();
}
