package com.belberen.moca.server.webservices.custom;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.belberen.moca.server.repository.MocaCommandRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class contains all of the configurations required for an action on {@link Resource}.
 * It is also a JAXB-annotated class that is used for unmarshalling a custom webservices XML file.
 *
 * <p>Configuration Example:</p>
 * <pre><code>
 *  &lt;action&gt;
 *    &lt;!-- Required: The action ID, must be a valid identifier --&gt;
 *    &lt;id&gt;editInstitutionAction&lt;/id&gt;
 *    &lt;!-- Optional: Action name --&gt;
 *    &lt;name&gt;Edit an Institution&lt;/name&gt;
 *    &lt;!-- Optional: Action description --&gt;
 *    &lt;description&gt;Edit an existing activity&lt;/description&gt;
 *    &lt;!-- Required: Action type --&gt;
 *    &lt;type&gt;edit&lt;/type&gt;
 *    &lt;!-- Required: Workflow aspects of the action - path (href) and http method --&gt;
 *    &lt;ws&gt;
 *      &lt;href&gt;/edit/act/{activityId}&lt;/href&gt;
 *      &lt;method&gt;POST&lt;/method&gt;
 *    &lt;/ws&gt;
 *    &lt;!-- Required: Implementation level details - command and arguments --&gt;
 *    &lt;impl&gt;
 *      &lt;!-- only a command name is required here (not a statement!) --&gt;
 *      &lt;command&gt;mmd edit activity&lt;/command&gt;
 *      &lt;arguments&gt;
 *        &lt;!-- Optional: Argument for action--&gt;
 *        &lt;argument&gt;
 *          &lt;!--
 *          Argument locations can be one of <code>body</code>, <code>path</code>, or <code>query</code>.
 *          For action types <code>add</code> and <code>edit</code>, the argument location must be <code>body</code>.
 *          If the argument starts with an <code>@</code> symbol, it will be treated as a MOCA variable. Use
 *          of variables requires that auth for resource also be defined.
 *          --&gt;
 *          &lt;name&gt;@usr_id&lt;/name&gt;
 *          &lt;description&gt;User ID of updater&lt;/description&gt;
 *          &lt;type&gt;string&lt;/type&gt;
 *          &lt;required&gt;true&lt;/required&gt;
 *          &lt;location&gt;body&lt;/location&gt;
 *        &lt;/argument&gt;
 *      &lt;/arguments&gt;
 *    &lt;/impl&gt;
 *    &lt;!-- Optional: Parameters for list type actions --&gt;
 *    &lt;!-- These tell whether the list action can be filtered, sorted, or paged --&gt;
 *    &lt;list&gt;
 *      &lt;filterable&gt;true&lt;/filterable&gt;
 *      &lt;sortable&gt;true&lt;/sortable&gt;
 *      &lt;pageable&gt;true&lt;/pageable&gt;
 *    &lt;/list&gt;
 *    &lt;!-- Optional: One or more groups/privileges authorized for the action --&gt;
 *    &lt;auth&gt;
 *      &lt;!-- Must match the group name used when setting <code>usr_priv.usr_priv_grp</code> --&gt;
 *      &lt;opt&gt;MMD-CR&lt;/opt&gt;
 *    &lt;/auth&gt;
 *  &lt;/action&gt;
 * </code></pre>
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name= "action", namespace = "actions")
@JsonIgnoreProperties({"resource", "command", "implementationType", "requiredArguments"})
@JsonPropertyOrder({"id", "name", "description", "auth", "method", "parameters", "primary", "href", "type", "listConfig"})
public class Action implements Validatable<Action>, Comparable<Action> {
  private Action() {
    // For JAXB
  }

  /**
   * Creates an action with appropriate fields (listConfig cannot be set here)
   *
   * @param id          ID of the action.
   * @param name        name of the action.
   * @param description message for the action.
   * @param actionType  action type to use for action.
   * @param resource    Resource that is associated with the action
   * @param method      http method to use for action.
   * @param href        href to use for action.
   * @param arguments   collection of Argument that specify parameters to be used for the command.
   * @param command     The command to be issued in this action.
   * @param auth        authorization for action.
   * @param type        the implementation type (either Java or CWS style)
   * @param isPrimary   Is this the primary action for a particular type of HTTP operation (i.e. ADD, GET, etc)
   */
  public Action(String id, String name, String description, ActionType actionType, Resource resource, HttpRequestMethod method, String href,
                   Collection<Argument> arguments, String command, Collection<String> auth, ImplementationType type, boolean isPrimary) {
    // This constructor is the only place that sets implementationType, so the field default of CWS
    // applies to every instance that JAXB unmarshals.
    this.id = id;
    this.name = name;
    this.description = description;
    this.actionType = actionType;

    ws = new Ws();
    ws.method = method;
    ws.href = href;

    impl = new Impl();
    // The command goes through setCommand, so it is normalized here just as it is for XML input.
    impl.setCommand(command);

    this.isPrimary = isPrimary;

    // Arguments go into the TreeSet in impl, so Argument's ordering decides their order, and any
    // that compare as equal are kept only once.
    if (arguments != null) {
      impl.arguments.addAll(arguments);
    }
    if (auth != null) {
      this.auth.addAll(auth);
    }
    
    this.resource = resource;
    this.implementationType = type;

    // For non-list types, listConfig keeps the field default with all flags false. LIST actions
    // get a fresh instance, which here has the same defaults.
    if (actionType == ActionType.LIST) {
      listConfig = new ListConfiguration();
    }
  }

  /**
   * Returns if this given action is of type java or CWS.
   * 
   * @return the implementationType
   */
  public ImplementationType getImplementationType() {
    return implementationType;
  }
  
  /**
   * Return the command / statement that will be run by the CWS Action
   *
   * @return The command string
   */
  public String getCommand() {
    return impl.getCommand();
  }

  /**
   * Returns the HREF from the action.
   * 
   * This method will return a normalized href for non-java resources: the single
   * path variable (for example {activityId}) is replaced by {resourceId}.
   * 
   * Note: that when the JSON is generated we translate the href and so it will look
   * different than what is specified in the XML document.
   *
   * @return the translated href
   */
  public String getHref() {
    return translateHref(ws.getHref(), id, implementationType);
  }

  /**
   * Returns the HREF from the action exactly as the user defined it in the XML
   * document.
   *
   * @return the href as configured
   */
  @JsonIgnore
  public String getExactHref() {
      return ws.getHref();
  }
  
  /**
   * @return the isPrimary
   */
  public boolean isPrimary() {
    return isPrimary;
  }

  /**
   * Returns the http method
   *
   * @return the http method used for the action.
   */
  public HttpRequestMethod getMethod() {
    return ws.getMethod();
  }

  /**
   * Returns the parameters that are to be passed into the action. Note: for CWS
   * actions any parameters that are path based variables will be collapsed into a
   * single parameter called resourceId.
   * 
   * @return the parameters to be used.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public Collection<Argument> getParameters() {
    // This works on a copy, so the CWS collapsing of path arguments never changes impl.arguments
    // and getArguments still returns the configured ones.
    ArrayList<Argument> r = new ArrayList<>(impl.getArguments());
    
    // Filter only path based arguments from the bunch of attributes we have
    List<Argument> pathArgs = r.stream()
        .filter(argument -> argument.getLocation() == Argument.Location.PATH)
        .collect(Collectors.toList());
    
    if (implementationType == ImplementationType.CWS) {
      // removeAll returns false when there are no path arguments, so CWS actions without path
      // variables get no resourceId parameter added.
      if (r.removeAll(pathArgs)) {
        // More than one path argument collapses into one resourceId whose description is "Compound
        // resource ID"; with exactly one, its own description is kept. The get(0) is reached only
        // when removeAll changed the list, so pathArgs is never empty here.
        String description = pathArgs.size() > 1 ? "Compound resource ID" : pathArgs.get(0).getDescription();        
        r.add(new Argument("resourceId", Argument.Type.STRING, true, description, Argument.Location.PATH));
      }
    }
    return r;
  }

  /**
   * Returns the argument parameters that are to be passed into the action.
   *
   * @return Collection of arguments
   */
  @JsonIgnore
  public Collection<Argument> getArguments() {
    return Collections.unmodifiableCollection(impl.getArguments());
  }

  /**
   * Returns the id of the action.
   * 
   * @return the action Id.
   */
  public String getId() {
    return id;
  }

  /**
   * Returns the name of the action.
   * 
   * @return the name of the action.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getName() {
    return name;
  }

  /**
   * Returns the description of the action.
   * 
   * @return the description of the action.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getDescription() {
    return description;
  }

  /**
   * Returns the action type used for the action.
   * 
   * @return the action type object.
   */
  @JsonProperty(value = "type")
  public ActionType getActionType() {
    return actionType;
  }

  /**
   * Return a list of authorizations required for this action
   * @return A list of authorizations required.
   */
  public List<String> getAuth() {
    return Collections.unmodifiableList(auth);
  }

  /**
   * Return the owning resource object
   *
   * @return the owning resource object
   */
  @JsonIgnore
  public Resource getResource() {
    return resource;
  }

  /**
   * Points to the list config object that holds whether or not this action is filterable, sortable, or pageable
   *
   * @return if this action is filterable
   */
  @JsonIgnore
  public boolean isFilterable() {
    // A null listConfig, which setListConfig can set, is read as not filterable, and likewise for
    // sortable and pageable below.
    return listConfig == null ? false : listConfig.getFilterable();
  }

  /**
   * Points to the list config object that holds whether or not this action is filterable, sortable, or pageable
   *
   * @return if this action is sortable
   */
  @JsonIgnore
  public boolean isSortable() {
    return listConfig == null ? false : listConfig.getSortable();
  }

  /**
   * Points to the list config object that holds whether or not this action is filterable, sortable, or pageable
   *
   * @return if this action is pageable
   */
  @JsonIgnore
  public boolean isPageable() {
    return listConfig == null ? false : listConfig.getPageable();
  }

  /**
   * Return the list configuration (filtering/sorting/paging)
   *
   * @return List configuration
   */
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  public ListConfiguration getListConfig() {
    return listConfig;
  }
  
  /**
   * Returns all the arguments that are path parameters (such as a href like "activity/{activityId}"). In this case
   * activityId would be included in this list assuming it is marked as required.
   * 
   * @return The names of the arguments marked with location that are path.
   */
  Collection<String> getRequiredPathArguments() {
    // Only arguments that are both required and located in the path are returned. Null entries and
    // a null location are skipped rather than failing.
    Collection<String> pks =  new ArrayList<>();
    for (Argument argument : impl.arguments) {
      if (argument != null && argument.isRequired()) {
        if (argument.location != null && argument.location.equals(Argument.Location.PATH)) {
          pks.add(argument.getName());
        }
      }
    }
    return pks;
  }

  /**
   * Sets the description of the action.
   * 
   * @param description
   *          the description
   */
  void setDescription(String description) {
    this.description = description;
  }

  /**
   * Sets the arguments to be used for the action.
   * 
   * @param arguments
   *          arguments to be used for the action.
   */
  void setArguments(List<Argument> arguments) {
    // This replaces the arguments rather than merging them. The TreeSet reorders the new arguments
    // and drops any that compare as equal.
    impl.arguments.clear();
    impl.arguments.addAll(arguments);
  }

  /**
   * Sets the authorization to be used for the action.
   * 
   * @param auth
   *          authorization for the action.
   */
  void setAuth(List<String> auth) {
    this.auth.clear();
    this.auth.addAll(auth);
  }

  /**
   * Sets the href to be used for the action.
   * 
   * @param href
   *          href for the action.
   */
  void setHref(String href) {
    this.ws.href = href;
  }

  void setListConfig(ListConfiguration listConfig) {
    this.listConfig = listConfig;
  }

  void setFilterable(boolean filterable) {
    // These setters dereference listConfig and throw if setListConfig was called with null.
    this.listConfig.filterable = filterable;
  }

  void setSortable(boolean sortable) {
    this.listConfig.sortable = sortable;
  }

  void setResource(Resource resource) {
    this.resource = resource;
  }

  void setPageable(boolean pageable) {
    this.listConfig.pageable = pageable;
  }

  void setPrimary(boolean primary) {
    this.isPrimary = primary;
  }

  // Checks run in this order and the first missing piece throws, so the error names only that one.
  // A null ws or impl is reported before the fields inside it are read.
  @Override
  public Action validate(String context) throws CWSInvalidConfigurationException {
    if (id == null) {
      throw new CWSInvalidConfigurationException("Action [" + context + "] must have an ID.");
    }
    if (actionType == null) {
      throw new CWSInvalidConfigurationException("Action [" + context + "] must have a type.");
    }
    if (ws == null) {
      throw new CWSInvalidConfigurationException("Action [" + context + "] must define ws.");
    }
    if (ws.href == null) {
      throw new CWSInvalidConfigurationException("Action [" + context + "] must have an href.");
    }
    if (ws.method == null) {
      throw new CWSInvalidConfigurationException("Action [" + context + "] must have a method.");
    }
    if (impl == null) {
      throw new CWSInvalidConfigurationException("Action [" + context + "] must define impl.");
    }
    if (impl.command == null) {
      throw new CWSInvalidConfigurationException("Action [" + context + "] must have a command.");
    }
    return this;
  }

  /**
   * The Enum HttpRequestMethod excludes CONNECT from the JAX-RS version.  This
   * is provided as a matching subset from JAX-RS.
   */
  public static enum HttpRequestMethod {
    GET, POST, PUT, DELETE, HEAD, OPTIONS, PATCH, TRACE;
        
    public static HttpRequestMethod fromString(String s)
        throws IllegalArgumentException {
      // The name is upper-cased with the English locale, so "post" maps to POST regardless of the
      // default locale. An unknown name throws IllegalArgumentException, and a null string throws
      // NullPointerException.
      return HttpRequestMethod.valueOf(s.toUpperCase(Locale.ENGLISH));
    }
  };
 
  /**
   * The enum ActionType identifies the action types that CWS supports.  Each
   * action type knows whether it operates on a single row.
   */
  public static enum ActionType {
    ADD(false), 

    LIST(false), 

    /**
     * GET is the only action type that reports a single row.
     */
    GET(true), 

    EDIT(false),

    DELETE(false),

    ACTION(false);
    
    private ActionType(boolean isSingleRow) {
    	this._isSingleRow = isSingleRow;
    }
    
    public boolean isSingleRow() {
      return _isSingleRow;
    }
    
    private boolean _isSingleRow;
  };

  @XmlAccessorType(XmlAccessType.PROPERTY)
  @XmlType
  static protected class Impl {
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Impl impl = (Impl) o;

      if (command != null ? !command.equals(impl.command) : impl.command != null) return false;
      return arguments.equals(impl.arguments);

    }

    @Override
    public int hashCode() {
      int result = command != null ? command.hashCode() : 0;
      result = 31 * result + arguments.hashCode();
      return result;
    }


    public Collection<Argument> getArguments() {
      return arguments;
    }

    @XmlElement(name = "command", required = true)
    public String getCommand() {
      return command;
    }

    /**
     * Every path that sets the command, both XML unmarshalling through this property and the
     * constructor, stores the normalized name.
     */
    public void setCommand(String command) {
      // Normalize the command name before it is passed to MOCA
      this.command = MocaCommandRepository.normalizeName(command);
    }

    private String command;

    @XmlElementWrapper(name = "arguments")
    @XmlElement(name = "argument")
    protected Collection<Argument> arguments = new TreeSet<>();
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType
  static protected class Ws {
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Ws ws = (Ws) o;

      // href is dereferenced without a null check, so equals and hashCode throw on an unvalidated
      // Ws whose href is missing.
      if (!href.equals(ws.href)) return false;
      return method == ws.method;

    }

    @Override
    public int hashCode() {
      int result = href.hashCode();
      result = 31 * result + (method != null ? method.hashCode() : 0);
      return result;
    }

    public String getHref() {
      return href;
    }

    public HttpRequestMethod getMethod() {
      return method;
    }

    @XmlElement(name = "href", required = true)
    protected String href;

    @XmlElement(name = "method", required = true)
    @XmlJavaTypeAdapter(HttpRequestMethodAdapter.class)
    protected HttpRequestMethod method;
  }

  /**
   * The list has information that dictates how a list operation can be
   * performed via the REST API (filtering, sorting and paging).
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType
  static protected class ListConfiguration {
    private ListConfiguration() {
      // JAXB
    }

    public boolean getSortable() {
      return sortable;
    }

    public boolean getFilterable() {
      return filterable;
    }

    public boolean getPageable() {
      return pageable;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
      result = prime * result + (filterable ? 1231 : 1237);
      result = prime * result + (pageable ? 1231 : 1237);
      result = prime * result + (sortable ? 1231 : 1237);
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null) return false;
      if (getClass() != obj.getClass()) return false;
      ListConfiguration other = (ListConfiguration) obj;
      if (filterable != other.filterable) return false;
      if (pageable != other.pageable) return false;
      if (sortable != other.sortable) return false;
      return true;
    }

    /**
     * Is filtering enabled
     */
    protected boolean filterable = false;

    /**
     * Is sorting enabled
     */
    protected boolean sortable = false;

    /**
     * Is paging enabled
     */
    protected boolean pageable = false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Action action = (Action) o;

    // id and ws are dereferenced directly, so this assumes validate has passed.
    if (!id.equals(action.id)) return false;
    if (name != null ? !name.equals(action.name) : action.name != null) return false;
    if (description != null ? !description.equals(action.description) : action.description != null) return false;
    if (actionType != action.actionType) return false;
    if (!ws.equals(action.ws)) return false;
    if (listConfig != null ? !listConfig.equals(action.listConfig) : action.listConfig != null) return false;
    return impl.equals(action.impl);

  }

  // Unlike equals, this hash leaves listConfig out. That keeps it consistent, because objects that
  // are equal still hash the same.
  @Override
  public int hashCode() {
    int result = id.hashCode();
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (actionType != null ? actionType.hashCode() : 0);
    result = 31 * result + ws.hashCode();
    result = 31 * result + impl.hashCode();
    return result;
  }

  // Ordering uses only the id, while equals compares many more fields. Sorted collections of
  // actions therefore treat two actions with the same id as duplicates.
  @Override
  public int compareTo(Action o) {
    return getId().compareTo(o.getId());
  }
  
  /**
   * Returns a simple representation of the action.
   */
  @Override
  public String toString() {
    // This throws if the method is null, for example on an action that has not been validated.
    return getExactHref()+" "+getMethod().toString();
  }

  static String translateHref(String href, String id, ImplementationType implementationType) {
    // Java hrefs are returned exactly as configured, and none of the CWS single-variable checks
    // below apply to them.
    if (implementationType == ImplementationType.JAVA) {
      return href;
    }

    // A null or empty href is returned unchanged rather than rejected; validate is what reports a
    // missing href.
    if (href != null && !href.isEmpty()) {
      int start = href.indexOf('{');
      int end = href.indexOf('}');
      // Only one path variable is allowed in a CWS href. A second '{' anywhere after the first
      // throws, so "/a/{x}/b/{y}" is rejected rather than partly translated.
      if (start != -1 && start != href.lastIndexOf('{')) {
        throw new IllegalStateException("Action [" + id
            + "] has too many path variables.");
      }

      if (start == -1 && end == -1) {
        // href no variables used
        return href;
      }

      // only one of the braces is present
      if ((start == -1) ^ (end == -1)) {
        throw new IllegalStateException(
            "Action [" + id + "] has an invalid href [" + href + "].");
      }

      // The placeholder includes both braces, so for "/edit/act/{activityId}" it is "{activityId}"
      // and the result is "/edit/act/{resourceId}". The indexes are not checked for order, so a
      // '}' before the '{' would make substring throw.
      String placeholder = href.substring(start, end + 1);
      return href.replace(placeholder, "{resourceId}");
    }

    else {
      return href;
    }
  }

  @XmlElement(name = "type", required = true)
  @XmlJavaTypeAdapter(ActionTypeAdapter.class)
  private ActionType actionType = ActionType.ACTION;

  @XmlElement(required = true)
  private Ws ws;

  @XmlElement(required = true)
  private Impl impl;

  @XmlElementWrapper(name = "auth")
  @XmlElement(name = "opt")
  private List<String> auth = new ArrayList<>();

  @XmlElement(name = "primary", required = false)
  private boolean isPrimary = false;
  
  @XmlElement(required = true)
  private String id;

  @XmlElement(required = false)
  private String name;

  @XmlElement(required = false)
  private String description;
 
  // Apart from listConfig, which is bound to the list block, these fields are not bound to XML and are set only in code after unmarshalling.
  private volatile Resource resource = null;  
  
  @XmlElement(name = "list", required = false)
  private volatile ListConfiguration listConfig = new ListConfiguration();
  
  private volatile ImplementationType implementationType = ImplementationType.CWS;

  /**
   * A column a list action can be filtered on: its name, its value types and its
   * order among the columns of the column configuration.
   */
  public static class FilterProperty {
    public FilterProperty(String name, java.util.Set<String> types, int order) {
      this.name = name;
      this.types = types;
      this.order = order;
    }

    private final String name;
    private final java.util.Set<String> types;
    private final int order;
  }

  /**
   * A column a list action can be sorted on.
   */
  public static class SortProperty {
    public SortProperty(String name) {
      this.name = name;
    }

    private final String name;
  }
}
