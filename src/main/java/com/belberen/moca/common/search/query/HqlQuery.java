/*
 * Builds an HQL string from a template with two placeholders and replaces them with filter and
 * authorization clauses taken from restriction objects. prepare derives the authorization
 * restrictions and builds a column config from the entity class when none is set. It then turns
 * the criteria's filter maps into restrictions, substitutes both clauses, creates the query on the
 * current Hibernate session and binds the named parameters. execute lists the results of that
 * prepared query.
 */
package com.belberen.moca.common.search.query;

import com.belberen.moca.common.search.ColumnConfigBuilder;
import com.belberen.moca.common.search.query.parameter.SortParameter;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restrictions;
import com.belberen.moca.common.search.query.restriction.builder.Builder;
import com.belberen.moca.common.search.query.restriction.builder.BuilderFactory;
import com.belberen.moca.db.hibernate.HibernateTools;
import com.belberen.util.Pair;

import java.util.List;
import java.util.Map;

public class HqlQuery extends Query<String, org.hibernate.Query, List<?>>
{
   /**
    * Matches any text with at least one character that is neither whitespace nor a parenthesis, so
    * a clause such as "( )" does not match.
    */
   protected static final String hasRestrictionsTest = "^.*[^\\s()].*";
   
   protected Class<?> entityClass;

   @Override
   public String getQuery()
   {
      Class<?> cls = getEntityClass();
      if (cls != null)
      {
         String tableName = cls.getName();
         // Both placeholders must remain in the returned string, because addRestrictions fills
         // each one in by text replacement.
         return "from " + tableName + " where @filterByClause and @authorizationsClause";
      }
      else
      {
         throw new IllegalArgumentException(
               "Missing entity class for HqlQuery."
               + "Cannot construct default base query string. "
               + "To fix: "
               + "Override HqlQuery#getQuery to provide your own implementation "
               + "or set an entity class on the Query."
         ); 
      }
   }

   @Override
   public Builder<?> getRestrictionBuilder()
   {
      // The builder is created on first use and reused on later calls.
      if (builder == null)
      {
         builder = BuilderFactory.get().hqlBuilder();
      }
      return builder;
   }

   @Override
   public org.hibernate.Query addRestrictions(Restrictions<?> restrictions, Restrictions<?> authorizations, List<SortParameter> sortParameterList) throws BadRestrictionException
   {
      //TODO handle the sort parameter order by clause
      String query = getQuery();
      
      if (restrictions != null && restrictions.getGroup() !=null)
      {
         // The clause is used as a replaceAll replacement string, where $ and \ act as group
         // references and escapes rather than literal characters.
         query = query.replaceAll("@filterByClause", (String) restrictions.getQuery());
      }
      else
      {
         // "1 = 1" keeps the "where ... and ..." shape valid HQL when there is no filter group.
         query = query.replaceAll("@filterByClause", "1 = 1");
      }
      
      if (authorizations != null && authorizations.getGroup() !=null)
      {
         query = query.replaceAll("@authorizationsClause", (String) authorizations.getQuery());
      }
      else
      {
         query = query.replaceAll("@authorizationsClause", "1 = 1");
      }

      return HibernateTools.getSession().createQuery(query);
   }

   @Override
   public org.hibernate.Query prepare(ExecutionCriteria criteria) throws BadRestrictionException
   {
      Pair<List<Map<String, Object>>, Map<String, Object>> processedAuthorizations = processAuthorizations();
      
      Restrictions<?> authorizations = null;
      
      // If both parts are null, authorizations stays null, and addRestrictions then inserts "1 =
      // 1".
      if (processedAuthorizations.getFirst() != null || processedAuthorizations.getSecond() != null)
      {
         authorizations = buildRestrictions(processedAuthorizations.getFirst(), processedAuthorizations.getSecond(), false);
      }

      // The config is generated only once, and only when an entity class is available to build it
      // from.
      if (getColumnConfig() == null && getEntityClass() != null)
      {
         setColumnConfig(new ColumnConfigBuilder().buildConfig(getEntityClass()));
      }
      
      org.hibernate.Query query = addRestrictions(buildRestrictions(criteria.getFilterByQuery(), getColumnConfig(), true), authorizations, null);
      
      // setProperties binds each named parameter in the query from the map entry with the same
      // name.
      query.setProperties(getNamedParameters());

      return query;
   }

   @Override
   public List<?> execute(ExecutionCriteria criteria) throws BadRestrictionException
   {
      return prepare(criteria).list();
   }
   
   public void setEntityClass(Class<?> entityCls)
   {
      entityClass = entityCls;
   }
   
   public Class<?> getEntityClass()
   {
      return entityClass;
   }
}
