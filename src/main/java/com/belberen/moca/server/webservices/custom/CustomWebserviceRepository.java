package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.repository.ArgType;
import com.belberen.moca.server.repository.ArgumentInfo;
import com.belberen.moca.server.repository.Command;
import com.belberen.moca.server.repository.CommandRepository;
import com.belberen.util.AdvancedPair;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads and cross-links actions, action links and resources, failing on invalid configuration.
 */
public class CustomWebserviceRepository {
    
    /**
     * Files that end with this suffix are Actions.
     */
    public static final String ACTION_SUFFIX = ".action";
    
    /**
     * Files that end with this suffix are Action Links.
     */
    public static final String ACTION_LINK_SUFFIX = ".actionLink";
    
    /**
     * Files that end with this suffix are Resources.
     */
    public static final String RESOURCE_SUFFIX = ".resource";
    
    /**
     * Default name of the directory where the repository would like to store the
     * web service XMLs within the server data directory.
     */
    public static final String STORAGE_DIRECTORY = "ws";

    public CustomWebserviceRepository(final SystemContext ctx, 
            CommandRepository commands, String prefix) {
        // Reads every ".action", ".actionLink" and ".resource" file from the "ws" data directory.
        this(Arrays.asList(ctx.getDataFiles(RESOURCES_AND_ACTIONS_AND_LINKS_FILTER, STORAGE_DIRECTORY)), 
                commands,
                prefix);
    }
    
    /**
     * Builds a repository of XMLBindings defining actions, ActionLinks, and resources and their relations.
     * @param xmlFiles List of xmls [actions, resources, action links] to read from
     * @param commands {@link CommandRepository} of commands that may be referred in relationships
     * @param prefix HREF prefix that is used when generating overrided HREFS.
     */
    public CustomWebserviceRepository(List<File> xmlFiles, CommandRepository commands,
            String prefix) throws IllegalStateException {
        _commands = commands;
        Map<String, Action> actions = new HashMap<String, Action>();
        Map<String, ActionLink> actionLinks = new HashMap<String, ActionLink>();
        Map<String, Resource> resources = new HashMap<String, Resource>();
        // Unreadable files are logged and skipped, but duplicate ids and validation failures other
        // than IOException abort construction.
        for (File file : xmlFiles) {
            if (file.getName().endsWith(ACTION_SUFFIX)) {
                try {
                    Action action = _mapper.readAction(file);
                    action.validate(file.getCanonicalPath());
                    // Map.put returns the previous value, so a non-null result means the id was
                    // already loaded.
                    if (actions.put(action.getId(), action) != null) {
                        throw new CWSInvalidConfigurationException(
                            "Duplicate Action ID [" + action.getId() + "].");
                    }
                }
                catch (IOException e) {
                    _logger.warn("Unable to read action from " + file.getPath(), e);
                }
            }
            else if(file.getName().endsWith(ACTION_LINK_SUFFIX)) {
                try {
                    ActionLink actionLink = _mapper.readActionLink(file);
                    actionLink.validate(file.getCanonicalPath());
                    // Links are keyed by the new action id they define, not by their own id.
                    if (actionLinks.put(
                        actionLink.getNewActionId(), actionLink) != null) {
                        throw new CWSInvalidConfigurationException(
                            "Duplicate new Action Link ID ["
                                + actionLink.getNewActionId() + "].");
                    }
                }
                catch (IOException e) {
                    _logger.warn("Unable to read action link from " + file.getPath(), e);
                }
            }
            else if(file.getName().endsWith(RESOURCE_SUFFIX)) {
                try {
                    Resource resource = _mapper.readResource(file);
                    resource.validate(file.getCanonicalPath());
                    if (resources.put(resource.getId(), resource) != null) {
                        throw new CWSInvalidConfigurationException(
                            "Duplicate Resource ID [" + resource.getId() + "].");
                    }
                }
                catch (IOException e) {
                    _logger.warn("Unable to read resource from " + file.getPath(), e);
                }
            }
        }
        //make sure prefix is not null
        if (prefix == null) {
            _prefix = "/";
        }
        else {
            //make sure prefix ends with the path seperator "/"
            _prefix = prefix.endsWith("/") ? prefix : (prefix + "/");
        }
        // Runs before the fields are set so a failed validation leaves no partly built repository.
        decorateAndValidate(actions, resources, actionLinks);
        this._actions = actions;
        this._actionsLinks = actionLinks;
        this._resources = resources;
    }
    
    static final FilenameFilter RESOURCES_AND_ACTIONS_AND_LINKS_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(ACTION_SUFFIX) || name.endsWith(ACTION_LINK_SUFFIX)
                    || name.endsWith(RESOURCE_SUFFIX);
        }

    };

    public Map<String, Resource> getResources() {
        return Collections.unmodifiableMap(_resources);
    }

    public Map<String, Action> getActions() {
        return Collections.unmodifiableMap(_actions);
    }
    
    /**
     * Actions implemented by CWS and not attached to any resource; returns a new map on each call.
     */
    public Map<String, Action> getPureCWSActions() {
        Map<String, Action> result = new HashMap<>();
        for (Map.Entry<String, Action> entry : getActions().entrySet()) {
            Action action = entry.getValue();
            Resource resource = action.getResource();
            if (action.getImplementationType() == ImplementationType.CWS
                    && resource == null) {
                result.put(entry.getKey(), action);
            }
        }
        return result;
    }

    /**
     * Returns the live map, unlike the other getters.
     */
    public Map<String, ActionLink> getActionsLinks() {
        return this._actionsLinks; 
    }

    /**
     * Decorates, validates, and finalizes all the actions, action links, and resources.
     * <p>
     * This does the following and will throw an {@link CWSInvalidConfigurationException} or
     * {@link IllegalStateException} for any illegal configurations:
     * </p>
     * <ol>
     * <li>Decorates all the {@link Action}s with all the information from their associated {@link Command}s
     * specified by {@link Action#command}.
     * <li>Connects all resources and actions s.t. any FK {@link ActionFK} references are correctly set.
     * <li>Validates that all actions connected to a resource match their referenced type and have 
     * at most a single instance of each CRUD action type.
     * <li>Finalizes HREFs by prefixing with the prefix specified in this repository.
     * <li>Verifies that action links don't reuse existing action IDs and 
     * action links are only references to Java resources. 
     * </ol>
     * 
     * @throws IllegalStateException
     */
    void decorateAndValidate(Map<String, Action> actions, 
            Map<String, Resource> resources, Map<String, ActionLink> actionLinks) throws IllegalStateException {
        // Keyed by action, not by FK id, so two FKs naming the same action are also caught.
        Map<Action, Resource> duplicateCheckFK = new HashMap<Action, Resource>();
        // Keyed by the href after the leading "/" is trimmed and before the prefix is added,
        // together with the HTTP method, so one path may serve different methods.
        Map<AdvancedPair<String, Action.HttpRequestMethod>, String> duplicateCheckHref = 
                new HashMap<AdvancedPair<String, Action.HttpRequestMethod>, String>();
        //first pass ensures all actions listed in resources have matching types, valid FKs,
        //and only used "once" on their resource
        for(Map.Entry<String, Resource> entry : resources.entrySet()) {
            boolean hasAdd = false;
            boolean hasGet = false;
            boolean hasList = false;
            boolean hasEdit = false;
            boolean hasDelete = false;
            Resource resource = entry.getValue();
            // Resources without FKs link to no actions and are skipped.
            if(resource.getActionFKs() == null)
                continue;
            for(ActionFK actionFK : resource.getActionFKs()) {
                final String fk = actionFK.getRef();
                final Action action = actions.get(fk);
                //validate the FK exists and action is associated once w/ a resource
                if(action == null) {
                    throw new CWSInvalidConfigurationException(
                        "Resource [" + resource.getId() + "] refers to unknown action [" + fk + "]");
                }
                //note duplicateCheckFK is intentionally not by the fk incase duplicate FKs exist
                if(duplicateCheckFK.put(action, resource) != null) {
                    throw new CWSInvalidConfigurationException(
                        "Action [" + action.getId() + "] cannot be assigned " +
                            "to more than one resource.");
                }
                //ensure the referenced type matches the actual type
                Action.ActionType type = action.getActionType();
                if(type != actionFK.getType()) {
                    throw new CWSInvalidConfigurationException(
                        "Referenced action type [" + actionFK.getType() + "] " +
                            "with ref [" + actionFK.getRef()+ "] does not match " +
                            "actual action type [" + type + "] from action [" + 
                            action.getId() + "].");
                }
                
                //Link the objects to each other
                resource.addAction(action);
                action.setResource(resource);
                
                //validate only 1 instance of each type
                switch(type) {
                    case ADD:
                        if(hasAdd) {
                            throw new CWSInvalidConfigurationException(
                                "Duplicate CRUD action [" + action.getId() + "] " +
                                        "on resource [" + resource.getId() + "].");
                        }
                        hasAdd = true;
                        break;
                    case GET:
                        if(hasGet) {
                            throw new CWSInvalidConfigurationException(
                                "Duplicate CRUD action [" + action.getId() + "] " +
                                        "on resource [" + resource.getId() + "].");
                        }
                        hasGet = true;
                        break;
                    case LIST:
                        if(hasList) {
                            throw new CWSInvalidConfigurationException(
                                "Duplicate CRUD action [" + action.getId() + "] " +
                                        "on resource [" + resource.getId() + "].");
                        }
                        hasList = true;
                        break;
                    case EDIT:
                        if(hasEdit) {
                            throw new CWSInvalidConfigurationException(
                                "Duplicate CRUD action [" + action.getId() + "] " +
                                        "on resource [" + resource.getId() + "].");
                        }
                        hasEdit = true;
                        break;
                    case DELETE:
                        if(hasDelete) {
                            throw new CWSInvalidConfigurationException(
                                "Duplicate CRUD action [" + action.getId() + "] " +
                                        "on resource [" + resource.getId() + "].");
                        }
                        hasDelete = true;
                        break;
                    case ACTION:
                        break;
                    default:
                        throw new CWSInvalidConfigurationException("Unknown action type [" + type + "].");
                }
                // Every CRUD action tied to a resource becomes primary; ACTION types never do.
                action.setPrimary(action.getActionType() != Action.ActionType.ACTION);
            }
            //Cleaning up the unnecessary FKs
            resource.actionFKs = null;
        }
        
        for(Map.Entry<String, Action> entry : actions.entrySet()) {
            Action action = entry.getValue();
            String actionId = entry.getKey();
            //confirm the command exists
            List<Command> commands = _commands.getCommandByName(action.getCommand());
            //if command doesn't exist throw exception    
            if (commands == null) {
                throw new IllegalStateException("Action [" + actionId + "] references " +
                    "unknown command [" + action.getCommand() + "].");
            }
            // With several commands of one name, the first one supplies the defaults.
            Command command = commands.get(0);
            //fill in proper description and arguments if needed
            if(action.getDescription() == null) {
                action.setDescription(command.getDescription());
            }
            // Arguments are copied from the command only when the action declares none.
            if(action.getArguments().isEmpty()) {
                action.setArguments(convertArgs(command.getArguments(),action));
            }
            //set the defaults by ORing with command
            if(action.getActionType() == Action.ActionType.LIST) {
                action.setFilterable(command.isFilterable() || action.isFilterable());
                action.setPageable(command.isPageable() || action.isPageable());
                action.setSortable(command.isSortable() || action.isSortable());
            } else {
                action.setListConfig(null);
            }
            
            // Actions with no auth default to the "optMocaAdmin" role.
            if(action.getAuth().isEmpty()) {
                action.setAuth(Collections.singletonList("optMocaAdmin"));
            }
            
            //validate the href and apply the prefix
            String href = action.getExactHref();
            // An empty href or a lone "/" would map the action to the bare prefix, so both are
            // rejected.
            if(href.isEmpty() || (href.length() == 1 && href.charAt(0) == '/')) {
                throw new IllegalStateException("Action [" + actionId + "]"
                    + " has an illegal href.");
            }
            else {
                //trim the href
                if(href.charAt(0) == '/') {
                    href = href.substring(1);
                }
                // One leading "/" is trimmed so the prefix supplies the only separator, e.g.
                // prefix "api/" and "/items" give "api/items".
                action.setHref(_prefix + href);
                //make sure that only one action uses an href per request method
                String old;
                if((old = duplicateCheckHref.put(
                    new AdvancedPair<String, Action.HttpRequestMethod>(href, action.getMethod()), 
                    actionId)) != null) {
                    throw new CWSInvalidConfigurationException(
                        "Action [" + actionId + "] has an href which is already "
                        + "being used by action [" + old + "].");
                }
                else if((href.contains("{") && href.contains("}")) 
                        ^ hasAtLeastOneUrlParameter(action.getArguments())) {
                    throw new CWSInvalidConfigurationException(
                        "Action [" + actionId + "] can have PATH arguments if "
                        + "and only if they are declared as arguments with a "
                        + "PATH location.");
                }
                else if(href.contains("{") && href.indexOf('{') != href.lastIndexOf('{')) {
                    throw new CWSInvalidConfigurationException(
                        "Action [" + actionId + "] is attempting to define multiple "
                        + "path placeholders. Only one path variable placeholder is "
                        + "allowed.");
                }
            }
      
            // Primary is set from the type above, so this catches ACTION types marked primary some
            // other way.
            if(action.isPrimary() && action.getActionType() == Action.ActionType.ACTION) {
                throw new CWSInvalidConfigurationException("Action [" + actionId + "] "
                    + "is marked as primary. Only CRUD actions are allowed to "
                    + "be marked primary."
                );
            }
        }
        
        for(Map.Entry<String, ActionLink> entry: actionLinks.entrySet()) {
            ActionLink actionLink = entry.getValue();
            String newActionId = actionLink.getNewActionId();
            // A link's new id must not collide with an action id, or getActions lookups would be
            // ambiguous.
            Action collisionCheck = actions.get(newActionId);
            if(collisionCheck != null) {
                throw new CWSInvalidConfigurationException(
                    "Action link cannot define a new action with ID ["
                    + newActionId + "] because it is already an ID for an"
                    + " existing action.");
            }
            else {
                // A link must target an id that is not an XML resource, leaving only Java
                // resources.
                if(resources.get(actionLink.getJavaResourceId()) != null) {
                    throw new CWSInvalidConfigurationException(
                        "Action link refers to XML resource [" + 
                         actionLink.getJavaResourceId() + "]. Action links " +
                         "can only refer to Java resources.");
                }
            }
        }
    }

    /**
     * Determines if there is at least one possible url parameter (an argument with location PATH)
     * @param parameters The arguments as defined by the action xml.
     * @return <code>true</code> if there is at least one PATH location argument, <code>false</code> otherwise.
     */
    private boolean hasAtLeastOneUrlParameter(
            Collection<Argument> parameters) {
        if(parameters == null) {
            return false;
        }
        else {
            for(Argument parameter : parameters) {
                if(parameter.getLocation() == Argument.Location.PATH) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * converts the commands list of arguments 
     * @param arguments Argument list from command
     * @param action action the arguments are converted for
     * @return argument list used for actions
     */
    private List<Argument> convertArgs(List<ArgumentInfo> arguments, Action action) {
        final List<Argument> args = new ArrayList<Argument>();
        // A command with no argument info yields an empty, modifiable list.
        if (arguments == null || arguments.isEmpty()) {
            return args;
        }
        
        for (final ArgumentInfo argument : arguments) {
            // ADD actions take command arguments from the request body; all other types take them
            // from the query string.
            Argument.Location location = action.getActionType() == Action.ActionType.ADD 
                    ? Argument.Location.BODY : Argument.Location.QUERY;
            try {
                final Argument arg = new Argument(
                    argument.getName(), 
                    translateMocaDataType(argument.getDatatype()), 
                    argument.isRequired(),
                    argument.getComment(), 
                    location);
 
                args.add(arg);
            }
            catch (IllegalArgumentException e) {
                throw new IllegalStateException("Action [" + action.getId() + "] has an illegal argument.", e);
            }
        }
        return args;
    }
    
    /**
     * translates the moca types into our types, types currently not supported (POINTER, BINARY, RESULTS, OBJECT,
     * UNKNOWN) will map to OBJECT
     * @param datatype datatype for moca
     * @return type
     */
    private static Argument.Type translateMocaDataType(final ArgType datatype) {
        // A missing datatype is treated as STRING.
        if (datatype == null) {
            return Argument.Type.STRING;
        }
        switch(datatype) {
            case INTEGER:
                return Argument.Type.INTEGER;
            case STRING:
                return Argument.Type.STRING;
            case FLOAT:
                return Argument.Type.DOUBLE;
            case FLAG:
                return Argument.Type.BOOL;
            case BINARY:
            case POINTER:
            case RESULTS:
            case OBJECT:
            case UNKNOWN:
                return Argument.Type.OBJECT;
            // Reached only if ArgType gains a constant not listed here; convertArgs turns this
            // into IllegalStateException.
            default:
                throw new IllegalArgumentException("Unknown type [" + datatype + "].");
        }
    }
    
    private static final Logger _logger = LogManager.getLogger(CustomWebserviceRepository.class);
    private final Map<String, Action> _actions;
    private final Map<String, ActionLink> _actionsLinks;
    private final Map<String, Resource> _resources;
    /**
     * Field initializers run before the constructor body, so the mapper exists before files are
     * read.
     */
    private final CustomWebserviceMapper _mapper = new CustomWebserviceMapper();
    private final CommandRepository _commands;
    private final String _prefix;
}
