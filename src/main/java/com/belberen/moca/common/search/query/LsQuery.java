/*
 * Builds MOCA command text that publishes the filter and authorization clauses, plus an optional
 * sort clause, as quoted variables. It pipes them into the command from getQuery, which concrete
 * subclasses supply. execute prepares that text from the criteria and runs it in the current MOCA
 * context, passing the named parameters separately.
 */
package com.belberen.moca.common.search.query;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.common.search.query.parameter.SortParameter;
import com.belberen.moca.common.search.query.parameter.SortParameterFormatter;
import com.belberen.moca.common.search.query.restriction.BadRestrictionException;
import com.belberen.moca.common.search.query.restriction.RestrictionUtils;
import com.belberen.moca.common.search.query.restriction.Restrictions;
import com.belberen.moca.common.search.query.restriction.builder.Builder;
import com.belberen.moca.common.search.query.restriction.builder.BuilderFactory;
import com.belberen.moca.util.MocaUtils;

import java.util.List;

public abstract class LsQuery extends Query<String, String, MocaResults>
{
   @Override
   public Builder<?> getRestrictionBuilder()
   {
      if (builder == null)
      {
         builder = BuilderFactory.get().lsBuilder();
      }
      return builder;
   }

   @Override
   public String addRestrictions(Restrictions<?> restrictions, Restrictions<?> authorizations, List<SortParameter> sortParameterList)
         throws BadRestrictionException
   {
      // Both restriction arguments are read directly here, so neither may be null.
      StringBuilder cmd = new StringBuilder("publish data where filterByClause = ")
            .append(RestrictionUtils.quote(restrictions.getQuery()))
            .append("and authorizationsClause = ")
            .append(RestrictionUtils.quote(authorizations.getQuery()))
            ;
      
      // The sort argument is added only for a non-empty list and is named by ORDER_BY_QUERY_ARG,
      // so the downstream command can find it under that name.
      if (sortParameterList != null && ! sortParameterList.isEmpty())
      {
         cmd.append("and ")
            .append(ExecutionCriteria.ORDER_BY_QUERY_ARG)
            .append(" = ")
            .append(RestrictionUtils.quote(SortParameterFormatter.format(sortParameterList)));
      }

      // The pipe feeds the published variables into the query. The result looks like "publish data
      // where filterByClause = <quoted> and authorizationsClause = <quoted>", then a "|" line,
      // then the command.
      cmd.append("\n|\n").append(getQuery());
      
      return cmd.toString();
   }
   
   @Override
   public MocaResults execute(ExecutionCriteria criteria) throws MocaException
   {
      String command = prepare(criteria);
      // The named parameters travel with the command rather than being written into its text.
      return MocaUtils.currentContext().executeCommand(command, getNamedParameters());
   }

}
