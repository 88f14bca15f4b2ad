package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.common.search.query.ColumnMappingProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ListConfigMetadataBuilder was designed to construct the listconfig metadata properties. It abstracts that the Metadata listconfig properties is different than MOCA.
 * Parts this class also abstract is the fact that the propeties need information infered from the column config structure instead of the information that is in the listconfig yml
 *
 * @param <T> - the type of property built
 */
public abstract class ListConfigMetadataBuilder<T> {
  /**
   * Create a T. Return type could be a db representation or a swagger representation - for instance
   *
   * @param attr the column name
   * @param order the position of the column
   * @param type the types of the column
   * @return the built property
   */
  public abstract T build(String attr, int order, Set<String> type);

  public Collection<? extends T> buildPropertiesFromColumnConfig(String columnConfigId) throws IllegalArgumentException {

    // An unknown column config id yields an empty list rather than an error.
    Map<String, Object> stringObjectMap = (Map) ColumnMappingProvider.getProvider().get(columnConfigId);

    if (stringObjectMap == null) {
      return new ArrayList<>();
    }

    return this.buildPropertiesFromColumnConfig(stringObjectMap);
  }

  public Collection<T> buildPropertiesFromColumnConfig(Map<String, Object> stringObjectMap) {
    List<T> props = new ArrayList<>();

    // The counter is shared through the whole recursion so every column, nested or not, gets a
    // distinct order number.
    inOrderFindProperties(stringObjectMap, props, new HashSet<>(), new AtomicInteger(0), "columns");

    return props;
  }

  protected void inOrderFindProperties(Map<String, Object> stringObjectMap, Collection<T> props, Set<String> types, AtomicInteger count, String wrapperName) {
    Map<String, Map<String, Object>> columns = (Map<String, Map<String, Object>>) stringObjectMap.get(wrapperName);


    if (columns == null) return;

    for (Map.Entry<String, Map<String, Object>> entry : columns.entrySet()) {
      String columnName = entry.getKey();
      Map<String, Object> columnConfig = entry.getValue();

      if (columnConfig.get("columns") != null) {
        // a parent column: find all the children and assign their types to the parent
        int parentColumnOrder = count.getAndIncrement();
        HashSet<String> childTypes = new HashSet<>();
        inOrderFindProperties(columnConfig, props, childTypes, count, "columns");
        Set<String> parentColumnTypes = new HashSet<>();
        parentColumnTypes.addAll(childTypes);
        // Child types also flow up to the enclosing level, so each ancestor carries the types of
        // all its descendants.
        types.addAll(childTypes);
        props.add(this.build(columnName, parentColumnOrder, parentColumnTypes));
        continue;
      }

      // a leaf column: generate the type from the columnConfig type
      normalizeColumnConfigTypeToMetadataApiType(columnConfig);
      Set<String> type = new HashSet<>();
      String leafType = translateJavaType((Class) columnConfig.get("type"));
      type.add(leafType);
      types.add(leafType);

      T prop = this.build(columnName, count.getAndIncrement(), type);
      props.add(prop);
    }
  }

  protected static void normalizeColumnConfigTypeToMetadataApiType(Map<String, Object> columnConfig) {
    Object type = columnConfig.get(COLUMN_CONFIG_COLUMN_TYPE);
    if (!(type instanceof Class)) {
      if ((type instanceof String)) {
        try {
          type = Class.forName((String) type);
        } catch (ClassNotFoundException e) {
          // Unknown class names and non-string values fall back to String, so every leaf gets a
          // type.
          type = String.class;
        }
      } else {
        type = String.class;
      }

      columnConfig.put("type", type);
    }
  }

  protected static String translateJavaType(Class<?> type) {
    final String DEFAULT_TYPE = "STRING";

    switch (type.getName()) {
      case "java.lang.String":
        return "STRING";
      case "java.lang.Boolean":
        return "BOOLEAN";
      case "java.lang.Long":
        return "LONG";
      case "java.lang.Integer":
        return "INTEGER";
      case "java.util.Date":
        return "DATE";
      case "java.lang.Float":
        return "FLOAT";
      // Anything not listed, including Double, reports as STRING.
      default:
        return DEFAULT_TYPE;
    }
  }

  // columnconfig properties
  private static String COLUMN_CONFIG_COLUMN_TYPE = "type";
}
