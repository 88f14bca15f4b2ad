/*
 * CWSMappingReader is a Swagger request-mapping reader that enriches one mapping's operation from
 * the custom web service action of the same name. The mapping name is looked up in the shared
 * repository's action map. The operation's parameter list is then rewritten in place: body
 * parameters are merged into one, and each parameter that matches an action argument is replaced
 * by a copy carrying the argument's description, required flag, translated data type and location.
 */
package com.belberen.moca.server.webservices.custom.swagger;

import com.mangofactory.swagger.models.dto.Parameter;
import com.mangofactory.swagger.readers.operation.RequestMappingReader;
import com.mangofactory.swagger.scanners.RequestMappingContext;
import com.belberen.moca.server.webservices.custom.Action;
import com.belberen.moca.server.webservices.custom.Argument;
import com.belberen.moca.server.webservices.custom.CustomWebserviceRepository;
import com.belberen.moca.server.webservices.custom.ParameterLocationAdapter;
import com.belberen.moca.servlet.spring.MocaWebServiceConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CWSMappingReader implements RequestMappingReader{
    /**
     * One shared instance; the reader keeps no state of its own.
     */
    public static final CWSMappingReader INSTANCE = new CWSMappingReader();

    private CWSMappingReader() { }

    @Override
    public void execute(RequestMappingContext context) {
        String actionId = context.getRequestMappingInfo().getName();

        // Summary and nickname are set before the action lookup, so even mappings with no matching
        // action get them.
        context.put("summary", actionId);
        context.put("nickname", actionId);

        CustomWebserviceRepository cwsRepo = MocaWebServiceConfiguration.getCWSRepo();
        Map<String, Action> actions = cwsRepo.getActions();

        Action action = actions.get(actionId);

        if (action == null) {
            return;
        }

        context.put("notes", action.getDescription());

        // Mutating this list changes the context's own parameter list, since the same reference is
        // edited. It may be null, in which case the squash and every lookup below do nothing.
        List<Parameter> parameters = (List<Parameter>) context.get("parameters");
        squashBodyIfHasMultipleBodyParameters(parameters, action);

        for (Argument argument : action.getArguments()) {
            Parameter parameter = findParameter(parameters, argument.getName());

            if (parameter == null) {
                continue;
            }

            // Prefer the description of the action argument when it has one
            String description = parameter.getDescription();
            if (argument.getDescription() != null) {
                description = argument.getDescription();
            }

            // Locale.ENGLISH keeps the lowercasing the same whatever the default locale is.
            String location = ParameterLocationAdapter.INSTANCE.marshal(argument.getLocation())
                    .toLowerCase(Locale.ENGLISH);

            // Throws for a null type, which aborts the whole execute call.
            String dataType = translateDataType(argument.getType());

            // Name, allowMultiple and access come from the existing parameter; the other values
            // come from the action argument.
            Parameter newParameter = new Parameter(parameter.getName(),
                                                   description,
                                                   null,
                                                   argument.isRequired(),
                                                   parameter.isAllowMultiple(),
                                                   dataType,
                                                   null,
                                                   location,
                                                   parameter.getParamAccess());
            // Inserting at the old index before removing the old entry keeps the parameter in the
            // same position.
            parameters.add(parameters.indexOf(parameter), newParameter);
            parameters.remove(parameter);
        }
    }

    /**
     * Maps argument types onto Swagger primitive names. For example, DOUBLE gives "number", and
     * ARRAY, OBJECT and DATE all collapse to "string".
     */
    private static String translateDataType(Argument.Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Invalid CWS Argument configuration. Data Type cannot be null");
        }

        switch (type) {
            case INTEGER:
                return "integer";
            case DOUBLE:
                return "number";
            case BOOL:
                return "boolean";
            case STRING:
            case ARRAY:
            case OBJECT:
            case DATE:
                return "string";
            default:
                throw new IllegalArgumentException("Unknown type [" + type + "]");
        }
    }

    /**
     * Collects every parameter whose paramType is body, plus every other parameter whose matching
     * argument is located in BODY. For example, [a(query), b(body), c(path, argument in BODY)]
     * becomes [a, b].
     */
    private void squashBodyIfHasMultipleBodyParameters(List<Parameter> parameters, Action action) {
        if (parameters == null) {
            return;
        }

        List<Parameter> del = new ArrayList<>();

        for (Parameter parameter : parameters) {
            if ("body".equalsIgnoreCase(parameter.getParamType())) {
                del.add(parameter);
            } else {
                // Not marked as body; resolve the location from the action argument
                final Argument actionArgument = findArgument(action.getArguments(), parameter.getName());

                if (actionArgument != null && actionArgument.getLocation() == Argument.Location.BODY) {
                    del.add(parameter);
                }
            }
        }

        // Only the first collected parameter is kept, and it is re-added at the end; a single body
        // parameter is also moved to the end.
        if (del.size() > 0) {
            Parameter singleBody = del.get(0);
            parameters.removeAll(del);
            parameters.add(singleBody);
        }
    }

    /**
     * Returns the first parameter whose name matches exactly, or null. The name must be non-null.
     */
    private Parameter findParameter(Collection<Parameter> parameters, String name) {
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                if (name.equals(parameter.getName())) {
                    return parameter;
                }
            }
        }
        return null;
    }

    private Argument findArgument(Collection<Argument> parameters, String name) {
        if (parameters != null) {
            for (Argument arg : parameters) {
                if (name.equals(arg.getName())) {
                    return arg;
                }
            }
        }
        return null;
    }
}
