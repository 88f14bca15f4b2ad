package com.belberen.moca.server.webservices.custom;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.mangofactory.swagger.core.StringUtils;
import com.mangofactory.swagger.core.SwaggerCache;
import com.mangofactory.swagger.models.dto.ApiDescription;
import com.mangofactory.swagger.models.dto.ApiListing;
import com.mangofactory.swagger.models.dto.Model;
import com.mangofactory.swagger.models.dto.ModelProperty;
import com.mangofactory.swagger.models.dto.Operation;
import com.mangofactory.swagger.models.dto.Parameter;
import com.mangofactory.swagger.models.dto.SwaggerDataType;
import com.belberen.moca.servlet.ConfigurableWebserviceBootstrapper;
import com.belberen.moca.servlet.authorization.Authorization;
import com.belberen.moca.servlet.spring.MocaSwaggerConfigurations;
import com.belberen.util.AdvancedPair;
import com.belberen.util.Pair;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Controller;

/**
 * Repository that keeps track of Java webservices.
 */
public class JavaWebserviceRepository {
    /**
     * Singleton: the only instance is INSTANCE, so all scanning and linking state is shared
     * process-wide.
     */
    private JavaWebserviceRepository() {
    }

    /**
     * Get all of the detected java actions. Returns an unmodifiable collection.
     * 
     * @return {@link Collection}&lt;{@link Action}> of the detected java
     *         actions.
     */
    public Collection<Action> getJavaActions() {
        return Collections
                .unmodifiableCollection(getControllerToSwaggerActions()
                        .values());
    }

    /**
     * Get all of the controller classes and their actions.
     * 
     * @return {@link SetMultimap}&lt;{@link String}, {@link Action}> of the
     *         detected java actions.
     */
    SetMultimap<String, Action> getControllerToSwaggerActions() {
        try {
            // Waits at most LATCH_TIMEOUT minutes (2) for initJavaActions or disableSwagger; on
            // timeout the caller gets a RuntimeException rather than an empty result.
            if (!this.initLatch.await(LATCH_TIMEOUT, TimeUnit.MINUTES)) {
                _logger
                        .warn("Repository was not ready in time for the request.");
                throw new RuntimeException("Repository is not ready yet.");
            }
        } catch (InterruptedException e) {
            _logger.warn("Interrupted while awaiting latch.", e);
            // The interrupt is wrapped as unchecked; the thread's interrupt flag is not restored
            // here.
            throw new RuntimeException(e);
        }
        return this.controllerToSwaggerActions;
    }

    /**
     * Get all of the detected resources.
     * 
     * @return {@link Map}&lt;{@link String}, {@link Resource}> of the detected
     *         resources.
     */
    public Map<String, Resource> getJavaResources() {
        try {
            // Same readiness gate as getControllerToSwaggerActions: 2 minutes, then
            // RuntimeException.
            if (!this.initLatch.await(LATCH_TIMEOUT, TimeUnit.MINUTES)) {
                _logger
                        .warn("Repository was not ready in time for the request.");
                throw new RuntimeException("Repository is not ready yet.");
            }
        } catch (InterruptedException e) {
            _logger.warn("Interrupted while awaiting latch.", e);
            throw new RuntimeException(e);
        }
        // Read-only view over the live map, so later puts stay visible to holders of this view.
        return Collections.unmodifiableMap(this.javaResources);
    }

    /**
     * Adds all the detected actions (using scanning and Swagger).
     * 
     * @param swaggerCaches
     *            the swagger layer caches for the application.
     * @param cwsRepo
     *            the xml webservice repository that has been built up.
     */
    public synchronized void initJavaActions(
            MocaSwaggerConfigurations swaggerCaches,
            CustomWebserviceRepository cwsRepo) {
        // Readers are released only once scanning and linking are done; a second call finds
        // count zero and does nothing, making initialization one-shot.
        if (this.initLatch.getCount() > 0) {
            findSwaggerActionsAndResources(swaggerCaches);

            // Swagger has now been scanned, scanForResources has been used, and
            // the parser has been used to parse the xml resources. The controller
            // resources, xml actions, and resources now need to be linked back together.
            decorateJavaResources(
                    this.resourceClassToControllersAndPks,
                    this.swaggerResources,
                    this.controllerToSwaggerActions,
                    cwsRepo.getActions(),
                    cwsRepo.getActionsLinks());
            this.initLatch.countDown();
        }
    }

    /**
     * Releases waiting getters without scanning Swagger, so they return empty maps instead of
     * timing out; after this, initJavaActions becomes a no-op.
     */
    public synchronized void disableSwagger() {
        this.initLatch.countDown();
    }

    /**
     * Must run after scanForResources: lookupControllerClass and detectPrimary need
     * controllerLookup filled, and detectPrimary throws IllegalArgumentException when no
     * controller class is found.
     */
    private void findSwaggerActionsAndResources(
            MocaSwaggerConfigurations swaggerCaches) {
        // Convert all info from swagger ApiListings into WSRepo Actions.
        // Loop through all of the swagger caches and their listings
        for (SwaggerCache cache : swaggerCaches.getConfigs()) {
            Map<String, Map<String, ApiListing>> mapOfListings =
                    cache.getSwaggerApiListingMap();
            // Loop through each listing for a given url.
            for (Map<String, ApiListing> map : mapOfListings.values()) {

                // For each listing, do stuff.
                for (Map.Entry<String, ApiListing> entry : map.entrySet()) {
                    String controller = entry.getKey();
                    ApiListing listing = entry.getValue();
                    String basePath = listing.getBasePath();

                    // Do not add swagger /docs path - just adds unneeded actions
                    if (ConfigurableWebserviceBootstrapper.getContextPath()
                            .equals(basePath)) {
                        continue;
                    }

                    // Loop through all operations.
                    for (ApiDescription apiDescription : listing.getApis()) {
                        // One Action per operation; the id is controller.nickname[params], e.g.
                        // "user-controller.getUser[id]".
                        for (Operation operation : apiDescription
                                .getOperations()) {
                            // Get controller class so we can later detect
                            // operation-specific information (primary, type).
                            Class controllerClass =
                                    lookupControllerClass(controller, basePath);

                            // Create a new action from the swagger operation,
                            // adding in generated and better known information
                            // (controller class in some cases for additional
                            // swagger information).
                            Action action = new Action(
                                    generateActionId(operation, controller),
                                    operation.getNickname(),
                                    operation.getSummary(),
                                    detectType(controllerClass, operation),
                                    null, // resource guess is done later
                                    Action.HttpRequestMethod.fromString(operation.getMethod()),
                                    basePath + apiDescription.getPath(),
                                    detectParameters(operation),
                                    null, // not java - no command
                                    detectAuth(controllerClass, operation),
                                    ImplementationType.JAVA,
                                    detectPrimary(controllerClass, operation));

                            // Do not keep ListConfig info - swagger will only
                            // give us the return type as Ex. List[xxx], not what
                            // key should identify.
                            if (action.getActionType() != Action.ActionType.LIST) {
                                // Only LIST actions keep their list configuration; every other
                                // type has it cleared.
                                action.setListConfig(null);
                            }

                            // Add the complete action into the action multimap
                            // for later linking of controller to swagger
                            // discovered action (with full information).
                            this.controllerToSwaggerActions.put(controller, action);
                        }
                    }

                    // Find swagger discovered resources and convert them
                    // into WSRepo Resources. These will later be linked
                    // together -- the controller class corresponding to
                    // the resource from scanForResources, the swagger
                    // discovered Java resource information, and xml resources.
                    for (Map.Entry<String, Model> modelEntry : listing
                            .getModels().entrySet()) {
                        String resourceName = modelEntry.getKey();
                        Model resource = modelEntry.getValue();

                        // Get full class name for resource. Must be a production code resource.
                        String qualifiedType = resource.getQualifiedType();
                        // Only models whose qualified type is under com.welvatia or com.belberen
                        // become resources; others such as java.* types are dropped here.
                        if (!qualifiedType.startsWith("com.welvatia")
                                && !qualifiedType.startsWith("com.belberen")) {
                            continue;
                        }

                        // Create WSRepo resource. Primary keys are handled later.
                        Resource res = new Resource(qualifiedType, resourceName, resource.getDescription(),
                            detectProperties(resource.getProperties()), null, ImplementationType.JAVA);

                        // Add to swagger resources map for later.
                        this.swaggerResources.put(qualifiedType, res);
                    }
                }
            }
        }
    }

    /**
     * Links scanned controllers, Swagger resources and actions, and XML extension links into
     * javaResources; every action ends with its resource set to the final merged Resource.
     */
    private void decorateJavaResources(
            SetMultimap<String, Pair<Class, Class>> javaResourceClassNameToControllersAndPks,
            Map<String, Resource> swaggerResources,
            SetMultimap<String, Action> swaggerActions,
            Map<String, Action> xmlActions,
            Map<String, ActionLink> actionLinks) {

        // Built first so a bad action link throws IllegalStateException before any resource is
        // stored.
        final Multimap<String, Action> javaResourceToXmlExtensionActions =
                mapAllJavaResourceExtensions(xmlActions, actionLinks, swaggerActions);

        // Iterate through all the classes (for each @Controller in com.belberen or com.welvatia) detected during scanning.
        // Scanning happens earlier in scanForResources.
        for (Map.Entry<String, Collection<Pair<Class, Class>>> classCollectionEntry : javaResourceClassNameToControllersAndPks
                .asMap().entrySet()) {
            // Collect swagger-usable name, all controllers related to the resource, and the corresponding template resource (if it exists).
            String resourceClassName = classCollectionEntry.getKey();
            Collection<Pair<Class, Class>> controllersForResource =
                    classCollectionEntry.getValue();
            Resource resourceTemplate =
                    swaggerResources.get(resourceClassName);

            // Scanning detected resources that might not swagger discovered -- we do not care about java itself,
            // Spring, or other classes scanning might pick up.
            if (resourceTemplate == null) {
                // Scanned resource classes without a Swagger model are skipped with only a
                // warning, so their actions stay without a resource.
                _logger
                        .warn("Swagger could not provide information for [" + resourceClassName + "].");
                continue;
            }

            // Each resource has a list of all added java actions from all its controllers,
            // it handles PKs, map of xml extension Java actions, and properties using the following logic:
            //  - Actions, iterate through all controllers and add actions to a list.
            //    - Collect XML extensions in a map of Java resources to xml extensions -- this map consists of
            //      actions linked to xml elements which extend java actions and their location -- and add the actions
            //      to this list too. See CustomXmlResourceParser
            //  - Properties, detect the PK "controller" (if it exits) and its PK method and use unoptimized
            //    intersection to set those properties as PKs. If the PK controller does not exist,
            //    parsing the xml done with CustomXmlResourceParser will have resolved all conflicts,
            //    and thus we will simply use the properties as they exist.
            List<Action> actions = new ArrayList<>();
            // Get PK, if exists.
            Class pk = null;
            // The first non-null PK among the resource's controllers wins; HashMultimap iteration
            // order is unspecified, so with differing PKs the chosen one is arbitrary.
            for (Pair<Class, Class> controllerAndPk : controllersForResource) {
                if (pk == null) {
                    pk = controllerAndPk.getSecond();
                }
                // Java controllers can have the same resource (just multiple methods).
                // Not all controller methods are added to the repository. Swagger examines all.
                Set<Action> controllerActions =
                        swaggerActions.get(swaggerizeController(controllerAndPk
                                .getFirst()));
                // Controllers are matched to actions by swaggerized name, which must equal the key
                // Swagger used in its listing map.
                actions.addAll(controllerActions);
            }

            // Extensions that extend Java resources.
            Collection<Action> actionExtensions =
                    javaResourceToXmlExtensionActions.get(resourceClassName);
            actions.addAll(actionExtensions);

            Collection<Property> existingProperties = resourceTemplate.getProperties();
            List<Property> newProperties = null;
            // Handle PK.
            if (pk != null) {
                // Iterate through resource properties and mark PKs -- see explanation above. 
                Resource resourcePK = swaggerResources.get(pk.getName());
                newProperties = new ArrayList<>();
                // resourcePK is null, causing a NullPointerException, if the PK class had no
                // Swagger model or lies outside com.welvatia/com.belberen.
                Collection<Property> resourcePKProperties = resourcePK.getProperties();
                for (Property property : existingProperties) {
                    // Relies on Property equality: a property is a PK when an equal property
                    // exists on the PK model.
                    boolean isPk =
                            resourcePKProperties.contains(property);
                    // Properties are rebuilt rather than mutated, so the template resource keeps
                    // its original flags.
                    newProperties.add(new Property(isPk,
                            property.getAlias(), property.getName(),
                            property.getType(), property.getDescription()));
                }
            }

            // Copy template resource with added information, parsed properties, and added action info.
            Resource finalJavaResource = new Resource(resourceTemplate.getId(),
                resourceTemplate.getName(), resourceTemplate.getDescription(),
                newProperties != null ? newProperties : existingProperties, actions,
                ImplementationType.JAVA);

            // Update all actions with resource so it is correct.
            // In actions category, we use resources to group them together.
            for (Action action : actions) {
                // Overwrites any resource set earlier, including on extension copies that were
                // cloned from the template's resource.
                action.setResource(finalJavaResource);
            }

            // Call it done.
            javaResources.put(resourceTemplate.getId(),
                    finalJavaResource);
        }
    }

    /**
     * Iterate through {@link ActionLink}s and collect Java extension actions.
     * Precondition - resourceClassToControllersAndPks has been built from
     * scanForResources(), controllerToSwaggerActions has been built from
     * initJavaActions, and xmlActions map has been built via parsing logic.
     */
    private Multimap<String, Action> mapAllJavaResourceExtensions(
            Map<String, Action> xmlActions,
            Map<String, ActionLink> actionLinks,
            SetMultimap<String, Action> swaggerActions) {
        Multimap<String, Action> javaResourceToXmlAndJavaExtensionActions =
                ArrayListMultimap
                        .create();
        for (Map.Entry<String, ActionLink> entry : actionLinks.entrySet()) {
            ActionLink extension = entry.getValue();
            String javaResourceId = extension.getJavaResourceId();
            String javaActionLink = extension.getActionId();
            String newActionId = extension.getNewActionId();

            // Make sure resource links are right
            if (resourceClassToControllersAndPks.get(javaResourceId).isEmpty()) {
                throw new IllegalStateException("Action Link refers to unknown Java resource [" + javaResourceId + "].");
            }

            // Get resource information from previous parsed actions (done in custom parser, but used here).
            // The Action with xml extensions will be a clone of an already-existing action.
            Action template;
            // XML actions take precedence; only if no XML action has the id is a linear search of
            // Swagger actions done.
            if ((template = xmlActions.get(javaActionLink)) == null &&
                // Last chance - this could be an existing Java action.
                (template = getJavaAction(swaggerActions, javaActionLink)) == null) {
                throw new IllegalStateException("Action link refers to unknown action [" + javaActionLink + "]."
                    + " It must refer to an existing Java or XML action.");
            }

            // Copy template action, change ID and params.
            Action action = new Action(
                newActionId,
                template.getName(),
                template.getDescription(),
                template.getActionType(),
                template.getResource(),
                template.getMethod(),
                template.getExactHref(),
                template.getArguments(),
                template.getCommand(),
                template.getAuth(),
                template.getImplementationType(),
                false);

            // Add the copied action to the map of Java
            // resource to anything added to it (this includes XML actions...)
            javaResourceToXmlAndJavaExtensionActions.put(javaResourceId, action);
        }
        return javaResourceToXmlAndJavaExtensionActions;
    }

    private Action getJavaAction(SetMultimap<String, Action> swaggerActions, String javaActionLink) {
        // Linear scan over all Swagger actions per link; returns the first id match.
        for (Action action : swaggerActions.values()) {
            if (action.getId().equals(javaActionLink)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Scans all the controller classes and for each class that is defined in
     * com.belberen or com.welvatia, it adds information about this class to
     * internal data structures. Specifically:
     * 1. Get whether a resource exists by determining if the controller has
     * a type argument that is a class and adds the controller and any PK
     * to the repository. Note there is a naive cost to this - at startup,
     * map resource to controller to PK information captured so we can merge
     * it with swagger info later.
     * 2. Get a map of controller names to controller classes (and contextPath)
     * for later use with detail on an action that is already known.
     * 
     * @param classLoader
     *            AppClassLoader of current application.
     * @param contextPath
     *            Context path of current application.
     */
    public synchronized void scanForResources(ClassLoader classLoader, String contextPath) {
        // The false flag turns off default filters, so only @Controller classes are candidates.
        ClassPathScanningCandidateComponentProvider scanner =
                new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
        Set<BeanDefinition> candidateComponents;
        candidateComponents = scanner.findCandidateComponents("com.belberen");
        candidateComponents.addAll(scanner.findCandidateComponents("com.welvatia"));
        for (BeanDefinition bd : candidateComponents) {
            try {
                String beanClassName = bd.getBeanClassName();
                Class controller;
                // classLookup ensures each class is loaded and walked for resource types only once
                // across repeated scans; the controllerLookup entry is still added for each
                // contextPath.
                if ((controller = this.classLookup.get(beanClassName)) == null) {
                    controller =
                            Class.forName(beanClassName, true, classLoader);
                    this.classLookup.put(beanClassName, controller);
                    // clazz trails one step behind superclass, so its generic
                    // superclass carries the resource type arguments.
                    Class clazz = controller;
                    Class superclass = controller;
                    // Walks up the hierarchy and stops at the first recognized base class; a
                    // controller with neither base contributes no resource.
                    while ((superclass = superclass.getSuperclass()) != null) {
                        // This allows us to figure out if there is a resource,
                        // and if so, what its PK is.
                        if (AIWRC_CLASSNAME.equals(superclass.getName())) {
                            // The cast assumes the class directly extending the base declares it
                            // with type arguments; a raw extension throws ClassCastException here.
                            ParameterizedType genericSuperclass =
                                    (ParameterizedType) clazz.getGenericSuperclass();
                            Type[] typeArguments =
                                    genericSuperclass.getActualTypeArguments();
                            Type type = typeArguments[0];
                            Type pk = typeArguments[1];
                            // TODO restrict this to concrete classes
                            if (type instanceof Class && pk instanceof Class) {
                                Class resourceTypeClass = (Class) type;
                                // NOTE: A custom hash set can be used to make
                                // this a Map<String, Pair<Class>>. There will
                                // only be ONE PK in most situations.
                                this.resourceClassToControllersAndPks.put(
                                        resourceTypeClass.getName(),
                                        new AdvancedPair<>(clazz,
                                                (Class) pk));
                                break;
                            } else {
                                _logger.warn("Unknown type [" + type + ", "
                                        + pk + "]");
                                break;
                            }
                        } else if (AWRC_CLASSNAME.equals(superclass.getName())) {
                            ParameterizedType genericSuperclass =
                                    (ParameterizedType) clazz.getGenericSuperclass();
                            Type[] typeArguments =
                                    genericSuperclass.getActualTypeArguments();
                            Type type = typeArguments[0];
                            // A null PK marks a resource with no identifiable key;
                            // decorateJavaResources then keeps the Swagger properties unchanged.
                            this.resourceClassToControllersAndPks
                                    .put(((Class) type).getName(),
                                            new AdvancedPair<Class, Class>(
                                                    clazz,
                                                    null));
                            break;
                        }
                        clazz = superclass;
                    }
                }
                // This allows us to get a controller from a swagger api
                // listing action so we can reuse MocaWebserviceRepository
                // logic easily.
                this.controllerLookup.put(new AdvancedPair<>(
                        swaggerizeController(controller), contextPath), controller);
            } catch (ClassNotFoundException e) {
                // Classes that fail to load are skipped at debug level, so their resources and
                // actions silently disappear.
                _logger.debug("Unable to find class while scanning controllers.", e);
            }
        }
    }

    /**
     * Minutes, as used by the latch waits.
     */
    private static final long LATCH_TIMEOUT = 2;

    public static final String AIWRC_CLASSNAME =
            "com.belberen.moca.web.rest.controllers.AbstractIdentifiableWebResourceController";
    public static final String AWRC_CLASSNAME =
            "com.belberen.moca.web.rest.controllers.AbstractWebResourceController";

    public static final String DISABLE = "cws.disable";

    public static final JavaWebserviceRepository INSTANCE =
            new JavaWebserviceRepository();

    /**
     * Lookup a controller class from the WSRepo-friendly controller name and
     * contextPath (since both swagger and reflection are used to get a detailed
     * combined Action - no way to get association like with XML). Unavoidable
     * naive cost at startup, since reflections/org.spring and swagger are
     * scanned sequentially.
     * <p>
     * <PRE>
     * String controller = splitCamelCase(controllerClass.getSimpleName())
     *          .toLowerCase(Locale.ENGLISH).replaceAll(" ", "-");
     * </PRE>
     * 
     * @return Controller class if it exists, null otherwise.
     */
    Class lookupControllerClass(String controller, String basePath) {
        return this.controllerLookup.get(new AdvancedPair<>(controller,
                basePath));
    }

    /**
     * Get the swaggerized class name, which is how controllers are identified
     * for swagger to mesh with the WSRepo.
     * 
     * @param controllerClass
     *            The controller class
     * @return the swaggerized class name
     */
    static String swaggerizeController(Class<?> controllerClass) {
        // An explicit @Api value overrides the derived name and must then match Swagger's
        // controller key exactly.
        com.wordnik.swagger.annotations.Api annotation =
                AnnotationUtils.findAnnotation(controllerClass,
                        com.wordnik.swagger.annotations.Api.class);
        if (annotation != null) {
            return annotation.value();
        }

        // else use default algorithm
        return StringUtils.splitCamelCase(controllerClass.getSimpleName(), " ")
                .toLowerCase(Locale.ENGLISH).replaceAll(" ", "-")
                .replaceAll("/", "");
    }

    /** Detect authentication information. */
    List<String> detectAuth(Class controller, Operation operation) {
        List<String> operationExplicitAuth =
                findOperationExplicitAuth(controller, operation);
        // The returned list is always a fresh mutable ArrayList, so adding the default here is
        // safe.
        if (operationExplicitAuth.size() == 0) {
            // Must use opt open for Java resources - open is now server only behavior/type.
            operationExplicitAuth.add("optOpen");
        }
        return operationExplicitAuth;
    }

    /** Detect properties from Swagger-Model */
    static List<Property> detectProperties(
            Map<String, ModelProperty> properties) {
        List<Property> r = new ArrayList<>();
        for (Map.Entry<String, ModelProperty> entry : properties.entrySet()) {
            ModelProperty model = entry.getValue();
            Property p =
                    new Property(model.isRequired(), null,
                            entry.getKey(), translateDataType(model.getType()),
                            model.getDescription());
            r.add(p);
        }
        return r;
    }

    /** Generate an ID for an operation, using the parent controller name. */
    static String generateActionId(Operation operation,
            String controller) {
        // Parameter names are part of the id so overloaded nicknames get distinct ids; e.g.
        // nickname "get" with params id, name gives "ctl.get[id name]".
        return controller + "." + operation.getNickname()
                + JavaWebserviceRepository.concat(operation.getParameters());
    }

    /** Concatenate parameters as a string. */
    static String concat(List<Parameter> parameters) {
        StringBuilder b = new StringBuilder();
        boolean first = true;
        b.append('[');
        // Names are joined by single spaces inside brackets; no parameters gives "[]".
        for (Parameter parameter : parameters) {
            if (!first) {
                b.append(" ");
            }
            first = false;
            b.append(parameter.getName());
        }
        b.append(']');
        return b.toString();
    }

    /**
     * Detect the type of action from operation but use explicitly configured
     * type if set.
     */
    Action.ActionType detectType(Class controllerClass, Operation operation) {
        Action.ActionType operationMethod =
                findOperationExplicitType(controllerClass, operation);
        if (operationMethod != null) {
            return operationMethod;
        }

        // No type is explicitly set: Guess based on HTTP method
        String method = operation.getMethod();
        // A null method yields ACTION rather than a NullPointerException in the switch.
        if (method == null) {
            return Action.ActionType.ACTION;
        }

        switch(method) {
            case "POST":
                return Action.ActionType.ADD;
            case "PUT":
                return Action.ActionType.EDIT;
            case "DELETE":
                return Action.ActionType.DELETE;
            case "GET":
                return detectTypeOfGet(operation);
            case "HEAD":
            case "OPTIONS":
            case "PATCH":
            case "TRACE":
            default:
                return Action.ActionType.ACTION;
        }
    }

    /** Find and return explicit type of operation. */
    static Action.ActionType findOperationExplicitType(
            Class controllerClass,
            Operation operation) {
        // Nulls mean "no explicit type", letting detectType fall back to the HTTP method.
        if (controllerClass == null || operation == null) {
            return null;
        }

        Method operationMethod = findOperationMethod(controllerClass, operation);

        if (operationMethod != null) {
            ActionType annotation =
                    AnnotationUtils.findAnnotation(operationMethod,
                            ActionType.class);
            return annotation != null ? annotation.type() : null;
        }

        return null;
    }

    /** Find and return explicit authorization info of operation. */
    static List<String> findOperationExplicitAuth(Class controllerClass,
            Operation operation) {
        List<String> ops = new ArrayList<>();
        if (controllerClass == null || operation == null) {
            return ops;
        }

        Method operationMethod = findOperationMethod(controllerClass, operation);

        if (operationMethod != null) {
            final Authorization methodAnnotation =
                    AnnotationUtils.findAnnotation(operationMethod, Authorization.class);
            // A method-level @Authorization fully replaces the class-level one; they are not
            // merged.
            if (methodAnnotation != null) {
                Collections.addAll(ops, methodAnnotation.options());
            } else {
                Authorization classAnnotation =
                        AnnotationUtils.findAnnotation(controllerClass, Authorization.class);
                if (classAnnotation != null) {
                    Collections.addAll(ops, classAnnotation.options());

                }
            }
            return ops;
        }
        return ops;
    }

    /**
     * Find method corresponding to operation, since swagger only passes Type,
     * return/parameter type information.
     */
    static Method findOperationMethod(Class controllerClass,
            Operation operation) {
        // Matches by name only, so with overloads the first public method returned by getMethods
        // wins, in no guaranteed order.
        for (Method method : controllerClass.getMethods()) {
            if (method.getName().equals(operation.getNickname())) {
                return method;
            }
        }
        return null;
    }

    /** Detect the type of get operation. */
    static Action.ActionType detectTypeOfGet(Operation operation) {
        String responseClass = operation.getResponseClass();
        // Relies on Swagger's container notation, e.g. "List[User]"; a null response class throws
        // NullPointerException.
        if (responseClass.startsWith("List[")
                || responseClass.startsWith("Collection[")
                || responseClass.startsWith("Set[")) {
            return Action.ActionType.LIST;
        }
        return Action.ActionType.GET;
    }

    /**
     * Detect the parameters of an operation - filters out request context and
     * translates swagger params to Argument.
     */
    static List<Argument> detectParameters(Operation operation) {
        List<Argument> parameters = new ArrayList<>();
        for (Parameter parameter : operation.getParameters()) {
            SwaggerDataType parameterType = parameter.getParameterType();
            // Framework-injected context parameters are not client arguments and are left out.
            if ("MocaContext".equals(parameterType.getAbsoluteType())
                    || "RequestContext".equals(parameterType.getAbsoluteType())
                    || "UriParameterManager".equals(parameterType
                            .getAbsoluteType())) {
                // Skip
                continue;
            }
            Argument argument =
                    new Argument(
                            parameter.getName(),
                            translateDataType(parameterType),
                            parameter.isRequired(),
                            parameter.getDescription(),
                            ParameterLocationAdapter.INSTANCE.unmarshal(parameter.getParamType()));
            parameters.add(argument);
        }
        return parameters;
    }

    /** Detect whether an operation is primary (signifies CRUD). */
    static boolean detectPrimary(Class controllerClass, Operation operation) {
        // Unlike the other detectors, a missing controller or unmatched method is fatal here and
        // aborts the whole initialization.
        if (controllerClass == null || operation == null) {
            throw new IllegalArgumentException(
                    "Invalid Controller Class or Operation.");
        }

        Method operationMethod = findOperationMethod(controllerClass, operation);

        if (operationMethod != null) {
            PrimaryCRUDAction annotation =
                    AnnotationUtils.findAnnotation(operationMethod,
                            PrimaryCRUDAction.class);
            return annotation != null;
        }
        throw new IllegalStateException("Cannot find method for operation with summary: ["
            + operation.getSummary() + "] with method: [" + operation.getMethod()
            + "] and notes: [" + operation.getNotes() + "] on controller [" + controllerClass + "].");
    }

    static Argument.Type translateDataType(SwaggerDataType swaggerType) {
        // Case-insensitive; any unrecognized type, including arrays and models, maps to OBJECT.
        String type =
                swaggerType.getAbsoluteType().toUpperCase(Locale.ENGLISH);
        switch (type) {
            case "INTEGER":
                return Argument.Type.INTEGER;
            case "NUMBER":
                return Argument.Type.DOUBLE;
            case "BOOLEAN":
                return Argument.Type.BOOL;
            case "STRING":
                return Argument.Type.STRING;
            default:
                return Argument.Type.OBJECT;
        }
    }

    /**
     * Map of originating controller to default controller class -
     * contextPath(from swagger).
     */
    private final Map<AdvancedPair<String, String>, Class> controllerLookup =
            new ConcurrentHashMap<AdvancedPair<String, String>, Class>();
    /**
     * Map of resource Classes to controller classes and resource PKs (all
     * together in {@link AdvancedPair}), discovered by
     * reflection/org.spring.framework scanning.
     */
    private final SetMultimap<String, Pair<Class, Class>> resourceClassToControllersAndPks =
            Multimaps
                    .synchronizedSetMultimap(HashMultimap
                            .<String, Pair<Class, Class>> create());
    /**
     * Map of controller names to actions. Actions are just speedier to link
     * later instead of always getting ApiListing info (as opposed to storing
     * controller classes until link time and then generating actions + linking
     * to resources and PKs and xml extensions).
     */
    private final SetMultimap<String, Action> controllerToSwaggerActions =
            Multimaps
                    .<String, Action> synchronizedSetMultimap(HashMultimap
                            .<String, Action> create());
    /** Get Java resources from swagger in-progress map. */
    private final Map<String, Resource> swaggerResources =
            new ConcurrentHashMap<>();
    /** Java resources - after a lot of processing under the hood. */
    private final Map<String, Resource> javaResources =
            new ConcurrentHashMap<>();
    /**
     * Class lookup for use with reflections/org.spring in order to only lookup
     * a class once (doubly scanned).
     */
    private final Map<String, Class> classLookup =
            new ConcurrentHashMap<>();
    /** Latch for getters preventing requests unless repository is verily ready. */
    private final CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Logging goes under ApiFactory's logger name, not this class's.
     */
    private static Logger _logger = LogManager
            .getLogger(ApiFactory.class);
}
