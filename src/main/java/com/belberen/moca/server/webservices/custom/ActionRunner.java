/*
 * Exposes configured custom webservice actions as Spring MVC handlers. registerActionWithSpring
 * creates one ActionRunner per Action and maps the action's href and HTTP method to one of the
 * public do* methods. Each of these calls handleRequest, which builds a MOCA command from path
 * variables, query parameters and the JSON body, and executes it. It then copies the results into
 * a new results object, converting columns to the types reported by the shared static
 * CWSTypeResolver. The do* methods return either the whole results or the first row as a map, with
 * a resourceId built from its key columns.
 */
package com.belberen.moca.server.webservices.custom;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.belberen.moca.EditableResults;
import com.belberen.moca.MissingActionArgumentException;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.MocaType;
import com.belberen.moca.MocaValue;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.RequiredArgumentException;
import com.belberen.moca.SimpleResults;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.common.util.MocaCommandBuilderImpl;
import com.belberen.moca.exceptions.MissingArgumentException;
import com.belberen.moca.server.webservices.utils.RequestBodyTypeConverter;
import com.belberen.moca.server.webservices.utils.RequestQueryParameterTypeConverter;
import com.belberen.moca.server.webservices.utils.TypeConversionException;
import com.belberen.moca.server.webservices.utils.TypeConverter;
import com.belberen.moca.servlet.ConfigurableWebserviceBootstrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * Runs a custom webservice action as a Spring request handler, executing the
 * action's moca command and turning its results into a restful response.
 */
public class ActionRunner {

    /**
     * The action that every request to this runner serves; it is fixed at construction, so each
     * registered runner handles exactly one action.
     */
    private final Action _action;

    /**
     * Registers an action with spring
     * @param repo      Not used
     * @param mapping   The mapping to register the action with
     * @param action    The action to register
     */
    public static void registerActionWithSpring(CustomWebserviceRepository repo,
        RequestMappingHandlerMapping mapping, Action action) {
        ActionRunner runner = new ActionRunner(action);
        String contextPath = ConfigurableWebserviceBootstrapper.getContextPath();
        String href = action.getExactHref();
        // Spring matches patterns below the context path, so the context path prefix is stripped
        // from the href; for example, href /ws/orders/{id} with context path /ws registers
        // /orders/{id}. Because startsWith has already matched, indexOf returns 0 here.
        if (href.startsWith(contextPath)) {
            href = href.substring(href.indexOf(contextPath) + contextPath.length());
        }

        // Each HTTP method binds to a fixed handler: DELETE to doDestroy, GET to doList, POST to
        // doCreate and PUT to doUpdate. A method outside these four cases registers nothing. The
        // null arguments leave params, headers, consumes, produces and custom conditions unset, so
        // only the path and the method restrict matching.
        switch (action.getMethod()) {
            case DELETE:
                RequestMappingInfo deleteMappingInfo = new RequestMappingInfo(
                        getPatternsRequestCondition(mapping, href),
                        new RequestMethodsRequestCondition(RequestMethod.DELETE),
                        null, null, null, null, null);
                mapping.registerMapping(deleteMappingInfo, runner, getRunnerMethod("doDestroy"));
                break;
            case GET:
                RequestMappingInfo getMappingInfo =
                    new RequestMappingInfo(getPatternsRequestCondition(mapping, href),
                            new RequestMethodsRequestCondition(RequestMethod.GET),
                            null, null, null, null, null);
                mapping.registerMapping(getMappingInfo, runner, getRunnerMethod("doList"));
                break;
            case POST:
                RequestMappingInfo postMappingInfo =
                    new RequestMappingInfo(getPatternsRequestCondition(mapping, href),
                            new RequestMethodsRequestCondition(RequestMethod.POST),
                            null, null, null, null, null);
                mapping.registerMapping(postMappingInfo, runner, getRunnerMethod("doCreate"));
                break;
            case PUT:
                RequestMappingInfo putMappingInfo =
                    new RequestMappingInfo(getPatternsRequestCondition(mapping, href),
                            new RequestMethodsRequestCondition(RequestMethod.PUT),
                            null, null, null, null, null);
                mapping.registerMapping(putMappingInfo, runner, getRunnerMethod("doUpdate"));
                break;
        }
    }

    /**
     * Builds the path condition for the single href from the mapping's own path helper, matcher,
     * suffix and trailing-slash settings and file extensions, so action URLs are matched the same
     * way as the mapping's other handlers.
     */
    private static PatternsRequestCondition getPatternsRequestCondition(
        RequestMappingHandlerMapping mapping, String href) {
        return new PatternsRequestCondition(new String[] {href}, mapping.getUrlPathHelper(), mapping.getPathMatcher(),
                mapping.useSuffixPatternMatch(), mapping.useTrailingSlashMatch(), mapping.getFileExtensions());
    }

    public Action getAction() {
        return _action;
    }

    /**
     * Returns the first public method of ActionRunner, including inherited ones, whose name
     * matches; each do* name is declared only once here. An unknown name throws
     * CWSInvalidRequestException while the action is being registered.
     */
    private static Method getRunnerMethod(String method) {
       for(Method m : ActionRunner.class.getMethods()) {
            if (m.getName().equals(method)) {
                return m;
            }
       }
       throw new CWSInvalidRequestException("Requested method doesn't exist: " + method);
    }

    /**
     * Private, so runners are created only through registerActionWithSpring.
     */
    private ActionRunner(Action action) {
        _action = action;
    }

    /**
     * Handles GET. For single-row action types the results must hold exactly one row, so zero rows
     * also raise IllegalStateException here, and that row is returned as a field map. Other types
     * return the whole results object.
     */
    @ApiIgnore
    @ResponseBody
    public Object doList(HttpServletRequest request, HttpServletResponse response) throws MocaException {
        MocaResults res = handleRequest(request, response);
        if (_action.getActionType().isSingleRow()) {
            if (res.getRowCount() != 1) {
                throw moreThanOneRowException(_action);
            }

            return singleRowResultsToObject(res, _action);
        } else {
            return res;
        }
    }

    /**
     * Handles POST and answers with status 201. A single returned row becomes a field map with
     * resourceId; zero or several rows are returned as results.
     */
    @ApiIgnore
    @ResponseStatus(HttpStatus.CREATED)
    @ResponseBody
    public Object doCreate(HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> jsonBody) throws MocaException {
        MocaResults res = handleRequest(request, response, jsonBody);
        if (res.getRowCount() == 1) {
            return singleRowResultsToObject(res, _action);
        } else {
            return res;
        }
    }

    /**
     * Handles PUT and always returns a single-row map; empty results make singleRowResultsToObject
     * throw NotFoundException.
     */
    @ApiIgnore
    @ResponseBody
    public Map<String, Object> doUpdate(HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> jsonBody) throws MocaException {
        return singleRowResultsToObject(handleRequest(request, response, jsonBody), _action);
    }

    /**
     * Handles DELETE by running the command for its side effects and discarding the results.
     */
    @ApiIgnore
    @ResponseBody
    public void doDestroy(HttpServletRequest request, HttpServletResponse response) throws MocaException {
        handleRequest(request, response);
    }

    /**
     * Overload for handlers without a request body; the null body makes addRequestBodyParameters
     * add nothing.
     */
    private MocaResults handleRequest(HttpServletRequest request, HttpServletResponse response) throws MocaException {
        return handleRequest(request, response, null);
    }

    /**
     * Builds and executes the action's command, then copies the results into a fresh
     * EditableResults. The copy is what is returned, so the source results can be closed in the
     * finally block. A NotFoundException from a LIST action becomes empty results with no columns;
     * for other types it propagates. RequiredArgumentException and MissingArgumentException are
     * both rethrown as MissingActionArgumentException.
     */
    @SuppressWarnings("unchecked")
    private MocaResults handleRequest(HttpServletRequest request, HttpServletResponse response, Map<String, Object> jsonBody) throws MocaException {
        // Get the variables from the URL that Spring mapped
        Map<String, String> pathVariables =
            (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);

        _logger.debug("Found ws mapping: " + _action + ", " + request.getPathInfo());

        MocaResults res = null;
        try {
            res = getMocaCommandBuilder(_action, pathVariables, request.getParameterMap(), jsonBody).execute();
            // A command column named resourceId is rejected because singleRowResultsToObject
            // writes its own resourceId entry into the row map.
            if (res.containsColumn("resourceId")) {
                throw CWSUtils.resourceIdException();
            }

            // Resource actions get resource-aware results, the rest plain results
            if (_action.getResource() != null) {
                return prepareMocaResultsResponse(res, _action, new CWSResultsImpl(_action.getResource()));
            } else {
                return prepareMocaResultsResponse(res, _action, new SimpleResults());
            }
        } catch (NotFoundException e) {
            if (_action.getActionType().equals(Action.ActionType.LIST)) {
                // This is ok for "list", just return an empty results
                return new SimpleResults();
            } else {
                throw e;
            }
        } catch (RequiredArgumentException r) {
            throw new MissingActionArgumentException(r);
        } catch (MissingArgumentException m) {
            throw new MissingActionArgumentException(m);
        } finally {
            if (res != null) {
                res.close();
            }
        }
    }

    // Copies the source results into the target, converting columns whose type
    // is known for the action to that type
    private static EditableResults prepareMocaResultsResponse(MocaResults sourceRes, Action action, EditableResults targetRes) {
        // First pass: decides for each column whether the resolver's type overrides the type the
        // command reported. A resolved type of null or OBJECT keeps the source type and copies
        // values unchanged.
        List<ResponseColumnDefinition> columns = new ArrayList<>(sourceRes.getColumnCount());
        for (int i = 0; i < sourceRes.getColumnCount(); ++i) {
            String columnName = sourceRes.getColumnName(i);
            MocaType columnType = _typeResolver.resolveType(action, columnName);
            if (columnType != null && MocaType.OBJECT != columnType) {
                columns.add(new ResponseColumnDefinition(columnName, columnType, true, i));
            } else {
                columns.add(new ResponseColumnDefinition(columnName, sourceRes.getColumnType(i), false, i));
            }
        }

        // Target columns are added in source order, so each definition's position indexes the same
        // column in both results.
        for (ResponseColumnDefinition column : columns) {
            targetRes.addColumn(column.columnName, column.type);
        }

        while (sourceRes.next()) {
            targetRes.addRow();

            for (ResponseColumnDefinition column : columns) {
                if (!column.isOverride) {
                    targetRes.setValue(column.position, sourceRes.getValue(column.position));
                } else {
                    Object value = null;
                    // Overridden columns are read through the typed getter for the resolved type.
                    // INTEGER, DOUBLE and BOOLEAN check isNull first, so a null cell stays null
                    // instead of becoming a primitive value. DATETIME goes through
                    // MocaValue.asDate. Any other resolved type throws TypeConversionException
                    // with the raw value and the type's value class.
                    switch(column.type) {
                        case STRING:
                            value = sourceRes.getString(column.position);
                            break;
                        case INTEGER:
                            value = sourceRes.isNull(column.position) ? null : sourceRes.getInt(column.position);
                            break;
                        case DOUBLE:
                            value = sourceRes.isNull(column.position) ? null : sourceRes.getDouble(column.position);
                            break;
                        case BOOLEAN:
                            value = sourceRes.isNull(column.position) ? null : sourceRes.getBoolean(column.position);
                            break;
                        case DATETIME:
                            value = new MocaValue(null, sourceRes.getValue(column.position)).asDate();
                            break;
                        default:
                            throw new TypeConversionException(sourceRes.getValue(column.position), column.type.getValueClass());
                    }
                    targetRes.setValue(column.position, value);
                }
            }
        }
        return targetRes;
    }

    /**
     * Adds arguments from the path, then the query string, then the body, recording each in
     * allVariables; a later source overwrites an earlier entry of the same name. Every required
     * argument must map to a non-null value there, so a required body field sent as JSON null
     * still throws MissingActionArgumentException. The builder is returned without being executed.
     */
    protected static MocaCommandBuilder getMocaCommandBuilder(Action action, Map<String, String> pathVars,
            Map<String, String[]> parameterMap, Map<String, Object> body) {
        Map<String, Object> allVariables = new LinkedHashMap<>();
        MocaCommandBuilder command = new MocaCommandBuilderImpl();
        command.setCommand(action.getCommand());

        addRequestPathParameters(command, action, pathVars, allVariables);
        addRequestQueryParameters(command, action, parameterMap, allVariables);
        addRequestBodyParameters(command, action, body, allVariables);

        for (Argument argument : action.getArguments()) {
            if (argument.isRequired()) {
                if (allVariables.get(argument.getName()) == null) {
                    throw new MissingActionArgumentException(argument.getName());
                }
            }
        }

        return command;
    }

    /**
     * Turns the single URI template variable into the action's primary key arguments. LIST actions
     * and requests without path variables add nothing, and more than one variable is rejected.
     */
    private static void addRequestPathParameters(MocaCommandBuilder command, Action action, Map<String, String> pathVars,
            Map<String, Object> allVariables) {
        // LIST requests can not have a PK
        if (pathVars == null || pathVars.isEmpty() || action.getActionType() == Action.ActionType.LIST) {
            return;
        }

        if (pathVars.values().size() != 1) {
            throw new CWSInvalidRequestException("Nested resources are not supported!");
        }

        Iterator<String> pathVarIter = pathVars.values().iterator();
        String pkValue = pathVarIter.next();
        if (pkValue == null) {
            throw new CWSInvalidRequestException("PK value was null");
        }
        // Composite keys are separated by "*!"
        String[] pkVals = pkValue.split("\\*!");
        // The separator is escaped because split takes a regular expression. The pieces pair with
        // getRequiredPathArguments in its iteration order: with keys a and b and the value 10*!X,
        // a gets 10 and b gets X. split drops trailing empty pieces, so 10*! yields one piece and
        // fails the count check. *!X yields an empty first piece, which the empty check below
        // rejects.
        Collection<String> pks = action.getRequiredPathArguments();
        if (pks.size() != pkVals.length) {
            throw new CWSInvalidRequestException(String.format("%s was called with the incorrect number of PK arguments; number required: %d, number called: %d ",
                    action, pks.size(), pkVals.length));
        }
        int i = 0;
        for (String pk : pks) {
            if (pkVals[i].length() == 0) {
                throw new CWSInvalidRequestException("PK value was empty: " + pkValue);
            }
            command.addArgument(pk, pkVals[i]);
            allVariables.put(pk, pkVals[i]);
            i++;
        }
    }

    /**
     * Body fields are added only for PUT and POST actions. A field whose type the resolver knows
     * is converted to that type's value class by the body converter; other fields are passed as
     * parsed from the JSON.
     */
    private static void addRequestBodyParameters(MocaCommandBuilder command, Action action, Map<String, Object> body,
            Map<String, Object> allVariables) {
        // Only PUT and POST requests carry a body
        if (body == null || (action.getMethod() != Action.HttpRequestMethod.PUT &&
                action.getMethod() != Action.HttpRequestMethod.POST)) {
            return;
        }

        for (Map.Entry<String, Object> bodyEntry : body.entrySet()) {
            String argumentName = bodyEntry.getKey();
            Object value = bodyEntry.getValue();
            MocaType targetType = _typeResolver.resolveType(action, argumentName);
            if (targetType != null) {
                value = _requestBodyConverter.parseAsType(value, targetType.getValueClass());
            }
            command.addArgument(argumentName, value);
            allVariables.put(argumentName, value);
        }
    }

    /**
     * Adds every query parameter as a command argument, except for actions whose action type (not
     * HTTP method) is GET. A parameter repeated in the URL is rejected. A single value is
     * converted by the query converter when the resolver knows its type, so ?qty=5 with a resolved
     * INTEGER type is passed in converted form rather than as the string 5.
     */
    private static void addRequestQueryParameters(MocaCommandBuilder command, Action action,
            Map<String, String[]> parameterMap, Map<String, Object> allVariables) {
        // GET requests can not have parameters
        if (parameterMap == null || action.getActionType() == Action.ActionType.GET) {
            return;
        }

        // If there is a query parameter add it directly to our moca service call
        Iterator<Map.Entry<String, String[]>> iter = parameterMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> parameter = iter.next();
            String[] vals = parameter.getValue();
            if (vals.length > 1) {
                throw new CWSInvalidRequestException("Found more than 1 values for parameter: " + parameter.getKey());
            }
            String argumentName = parameter.getKey();
            Object value = parameter.getValue()[0];
            MocaType targetType = _typeResolver.resolveType(action, argumentName);
            if (targetType != null) {
                value = _requestQueryParmConverter.parseAsType(value, targetType.getValueClass());
            }
            command.addArgument(argumentName, value);
            allVariables.put(argumentName, value);
        }
    }

    // Maps the first row to field values, adding a resourceId built from the PK columns
    private Map<String, Object> singleRowResultsToObject(MocaResults res, Action action) throws NotFoundException {
        // Moves the cursor to the first row; results with no rows throw NotFoundException to the
        // caller.
        if (!res.next()) {
            throw new NotFoundException();
        }

        // Only single-row action types insist on exactly one row; for other types any extra rows
        // are ignored and only the first row is mapped.
        if (action.getActionType().isSingleRow() && res.getRowCount() != 1) {
            throw moreThanOneRowException(action);
        }

        Map<String, Object> mappedResults = new LinkedHashMap<>();
        // CWSUtils.identifyPk decides which columns go into pks. The TreeMap keeps them sorted by
        // name, so getResourceId receives them in the same order whatever the column order. A row
        // with no such columns gets no resourceId.
        TreeMap<String, Object> pks = new TreeMap<>();
        for (int i = 0; i < res.getColumnCount(); ++i) {
            String fieldName = res.getColumnName(i);
            Object val = res.getValue(i);
            mappedResults.put(fieldName, val);
            CWSUtils.identifyPk(res, pks, fieldName, val);
        }

        if (pks.size() > 0) {
            mappedResults.put("resourceId", CWSUtils.getResourceId(pks));
        }
        return mappedResults;
    }

    private IllegalStateException moreThanOneRowException(Action action) {
        return new IllegalStateException(action + " should only return 1 row because " +
                "of it's type: " + action.getActionType());
    }

    /**
     * Replaces the resolver shared by all runners, because _typeResolver is static; every request
     * handled afterwards uses the new one.
     */
    protected static void setCWSTypeResolver(CWSTypeResolver resolver) {
        _typeResolver = resolver;
    }

    private static final Logger _logger = LogManager.getLogger(ActionRunner.class);

    private static final TypeConverter _requestQueryParmConverter =
            new RequestQueryParameterTypeConverter();

    private static final TypeConverter _requestBodyConverter =
            new RequestBodyTypeConverter();

    /**
     * Static and non-final so that setCWSTypeResolver can swap it. It is consulted both when
     * converting arguments and when typing result columns.
     */
    private static CWSTypeResolver _typeResolver = new CWSTypeResolver();

    /**
     * Per-column plan built in prepareMocaResultsResponse. isOverride marks a type taken from the
     * resolver, which forces value conversion, and position is the column index in both source and
     * target.
     */
    private static class ResponseColumnDefinition {
        public String columnName;
        public MocaType type;
        public boolean isOverride;
        public int position;

        public ResponseColumnDefinition(String columnName, MocaType type, boolean isOverride, int position) {
            this.columnName = columnName;
            this.type = type;
            this.isOverride = isOverride;
            this.position = position;
        }
    }
}
