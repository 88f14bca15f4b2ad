/*
 * Carries the inputs for one query run, a list of filter-by maps and a list of sort parameters,
 * and is assembled through a builder whose values are copied into final fields by build.
 */
package com.belberen.moca.common.search.query;

import com.belberen.moca.common.search.query.parameter.SortParameter;

import java.util.List;
import java.util.Map;

public class ExecutionCriteria
{
   /**
    * LsQuery uses this as the command argument name that receives the formatted sort clause.
    */
   public static final String ORDER_BY_QUERY_ARG = "sortOrderClause";
   
   private final List<Map<String, Object>> filterByQuery;
   private final List<SortParameter> sortParameters;
   
   /**
    * The lists are taken by reference, and any value the builder never set stays null.
    */
   private ExecutionCriteria(ExecutionCriteriaBuilder builder)
   {
      this.filterByQuery = builder.filterByQuery;
      this.sortParameters = builder.sortParameters;
   }
   
   private ExecutionCriteria(List<Map<String, Object>> filterByQuery, List<SortParameter> sortParameters)
   {
      this.filterByQuery = filterByQuery;
      this.sortParameters = sortParameters;
   }

   public List<Map<String, Object>> getFilterByQuery()
   {
      return filterByQuery;
   }

   public List<SortParameter> getSortParameters()
   {
      return sortParameters;
   }
   
   public static ExecutionCriteriaBuilder builder()
   {
      return new ExecutionCriteriaBuilder();
   }

   public static class ExecutionCriteriaBuilder
   {
      private List<Map<String, Object>> filterByQuery;
      private List<SortParameter> sortParameters;
      
      private ExecutionCriteriaBuilder()
      {
         
      }
      
      /**
       * Each setter replaces the earlier value instead of appending, so the last call wins.
       */
      public ExecutionCriteriaBuilder filterByQuery(List<Map<String, Object>> filterByQuery)
      {
         this.filterByQuery = filterByQuery;
         return this;
      }
      
      public ExecutionCriteriaBuilder sortParameters(List<SortParameter> sortParameters)
      {
         this.sortParameters = sortParameters;
         return this;
      }
      
      /**
       * The builder can be reused, and every object it builds shares whatever lists it held at
       * that moment.
       */
      public ExecutionCriteria build()
      {
         return new ExecutionCriteria(this);
      }
   }

}
