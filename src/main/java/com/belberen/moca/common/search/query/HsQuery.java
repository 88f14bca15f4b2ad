/*
 * Runs a Hibernate Search full-text query over one entity class. Restrictions and authorizations
 * arrive as Lucene queries and are joined as required clauses of one boolean query, which becomes
 * a FullTextQuery on a session from hibernateTools. Setting the column config also rebuilds the
 * projection list from its columns, so prepare projects onto those fields and execute reshapes the
 * rows through SearchUtils. The limited prepare sets the limit first and then applies page data,
 * so a page's limit replaces the given one.
 */
package com.belberen.moca.common.search.query;

import com.belberen.moca.common.paging.PageData;
import com.belberen.moca.common.search.ColumnConfigBuilder;
import com.belberen.moca.common.search.SearchUtils;
import com.belberen.moca.common.search.query.parameter.SortParameter;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.Restrictions;
import com.belberen.moca.common.search.query.restriction.builder.Builder;
import com.belberen.moca.common.search.query.restriction.builder.BuilderFactory;
import com.belberen.moca.db.hibernate.HibernateTools;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.hibernate.search.FullTextQuery;
import org.hibernate.search.Search;

public class HsQuery extends Query<org.apache.lucene.search.Query, FullTextQuery, List<?>>
{
   /**
    * Controls whether an empty filter query is replaced by a match-all clause.
    */
   protected boolean matchAllForEmptyQuery = true;
   protected Class<?> entityClass;
   protected String[] projectionList = null;

   @Override
   public org.apache.lucene.search.Query getQuery()
   {
      // Returning null means no base clause, and an override that returns a query adds it as a
      // required clause.
      return null;
   }

   @Override
   public Builder<?> getRestrictionBuilder()
   {
      if (builder == null)
      {
         builder = BuilderFactory.get().hsBuilder();
      }
      return builder;
   }

   @Override
   public FullTextQuery addRestrictions(Restrictions<?> restrictions, Restrictions<?> authorizations, List<SortParameter> sortParameterList)
         throws BadRestrictionException
   {
      org.apache.lucene.search.Query baseQuery = getQuery();
      // Both restriction arguments are dereferenced here, so neither may be null.
      org.apache.lucene.search.Query restrictionsQuery = (org.apache.lucene.search.Query) restrictions.getQuery();
      org.apache.lucene.search.Query authorizationsQuery = (org.apache.lucene.search.Query) authorizations.getQuery();

      BooleanQuery bq = new BooleanQuery();

      /**
       * Base query is optional
       */
      if (baseQuery != null)
      {
         bq.add(baseQuery, BooleanClause.Occur.MUST);
      }

      /**
       * Filter by query is optional
       */
      if (restrictionsQuery.toString().isEmpty() && matchAllForEmptyQuery)
      {
         /**
          * Since filter by query is optional .. if it is empty then MUST clause is valid IFF there is a MatchAllDocsQuery
          * 
          * matchAllForEmptyQuery defaults to true but can be set to false when there is a compelling reason to do so
          */
         bq.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
      }
      else
      {
         /** restrictions query will not be empty .. it will be empty only when matchAllForEmptyQuery = false **/
         bq.add(restrictionsQuery, BooleanClause.Occur.MUST);
      }

      /**
       * Authorizations query is optional
       */
      if (!authorizationsQuery.toString().isEmpty())
         bq.add(authorizationsQuery, BooleanClause.Occur.MUST);

      // Passing the entity class limits hits to documents of that class.
      return Search.getFullTextSession(hibernateTools.getSession()).createFullTextQuery(bq, getEntityClass());
   }

   @Override
   public FullTextQuery prepare(ExecutionCriteria criteria) throws BadRestrictionException
   {
      Class<?> cls = getEntityClass();

      // The class is required first because the column config and the full-text query are both
      // built from it.
      if (cls == null)
         throw new IllegalArgumentException("HsQuery entity class is required");

      // Going through setColumnConfig here also builds the projection list.
      if (getColumnConfig() == null)
         setColumnConfig(new ColumnConfigBuilder().buildConfig(cls));

      // The column config set above is in place before the inherited prepare runs.
      FullTextQuery q = super.prepare(criteria);

      log.trace("Full HibernateSearch query string ==> {}", q.getQueryString());
      
      String[] projectionList = getProjectionList();

      if (projectionList != null)
         q.setProjection(projectionList);

      return q;
   }
   
   public FullTextQuery prepare(ExecutionCriteria criteria, Integer limit) throws BadRestrictionException
   {
      FullTextQuery q = prepare(criteria);

      // A null limit leaves the result count unbounded unless paging sets one.
      if (limit != null)
         q.setMaxResults(limit);
      
      // Paging runs after the limit. For example, a limit of 50 with page start 20 and limit 10
      // returns rows 20 to 29.
      maybeDoPaging(q);

      return q;
   }

   @Override
   public List<?> execute(ExecutionCriteria criteria) throws BadRestrictionException
   {
      return execute(criteria, null);
   }

   public List<?> execute(ExecutionCriteria criteria, Integer limit) throws BadRestrictionException
   {
      List<?> results = prepare(criteria, limit).list();

      String[] projectionList = getProjectionList();

      if (projectionList != null)
      {
         // Projected rows are converted before returning, so callers get a different shape than
         // the raw projection arrays.
         return SearchUtils.processProjectedResults(results, projectionList);
      }

      return results;
   }

   public Class<?> getEntityClass()
   {
      return entityClass;
   }

   public void setEntityClass(Class<?> cls)
   {
      entityClass = cls;
   }
   
   public String[] getProjectionList()
   {
      return projectionList;
   }
   
   public void setProjectionList(String[] list)
   {
      projectionList = list;
   }
   
   /**
    * Allows setup & manipulation of a HsQuery's column config
    */
   @Override
   public void setColumnConfig(Map<String, Object> config)
   {
      log.trace("Column Config ==> {}", config);
      super.setColumnConfig(config);
      // This must follow the superclass call, because initProjectionList reads the columnConfig
      // field that the call sets.
      initProjectionList();
   }
   
   protected void initProjectionList()
   {
      List<String> projectionList = SearchUtils.buildProjectionList(SearchUtils.pluckColumns(columnConfig));
      setProjectionList(projectionList.toArray(new String[projectionList.size()]));
   }
   
   public void setMatchAllForEmptyQuery(boolean matchAll)
   {
      this.matchAllForEmptyQuery = matchAll;
   }
   
   public boolean getMatchAllForEmptyQuery()
   {
      return this.matchAllForEmptyQuery;
   }
   
   private void maybeDoPaging(FullTextQuery q)
   {
      if (_pageData != null)
      {
         // setFirstResult returns the query, which lets setMaxResults be chained onto it.
         q.setFirstResult(_pageData.getStart()).setMaxResults(_pageData.getLimit());
      }
   }
   
   public void setPageData(PageData pageData)
   {
      _pageData = pageData;
   }
   
   /**
    * Replaces the source of sessions used by addRestrictions.
    */
   public void setHibernateTools(HibernateTools hibernateTools)
   {
      this.hibernateTools = hibernateTools;
   }
   
   /**
    * logger
    */
   private static final Logger log = LogManager.getLogger();

   private PageData _pageData;

   private HibernateTools hibernateTools = new HibernateTools();
}
