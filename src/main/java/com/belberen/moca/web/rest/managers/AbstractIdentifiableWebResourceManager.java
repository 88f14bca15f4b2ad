package com.belberen.moca.web.rest.managers;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.common.util.MocaCommandBuilder;
import com.belberen.moca.server.log.Log;
import com.belberen.moca.util.MocaUtils;
import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.exceptions.MultipleResourcesReadException;
import com.belberen.moca.web.rest.exceptions.ResourceNotFoundException;
import com.belberen.moca.web.rest.exceptions.UnsupportedHttpRequestMethodException;
import com.belberen.moca.web.rest.request.parameters.RequestContext;
import com.belberen.moca.web.rest.resources.IdentifiableWebResource;
import com.belberen.moca.web.rest.resources.WebResourcePK;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The base abstract class for the managers that manage resource objects.
 * <p>
 * For each resource object operation (i.e., create, read, update, and delete)
 * there are corresponding methods named correspondingly.  These operational
 * methods by default throw an {@link UnsupportedHttpRequestMethodException}.
 * Subclasses should override the desired resource operations to be supported
 * and tailor the functionality to their needs.
 * <p>
 * This class uses {@link MocaCommandBuilder} which is instantated for the
 * current request by getting an instance from the {@link MocaWebFactory}.
 *
 * @see MocaWebFactory#get(Class, String)
 */
public abstract class AbstractIdentifiableWebResourceManager<
ResourceType extends IdentifiableWebResource<ResourcePKType>,
ResourcePKType extends WebResourcePK
>
    extends AbstractWebResourceManager<ResourceType> 
    implements IdentifiableWebResourceManager<ResourceType, ResourcePKType> {
    
    /**
     * Each CRUD operation is refused by default, so a subclass exposes only the methods it
     * overrides; the HTTP method name goes into the exception.
     */
    @Override
    public ResourceType createResource(ResourceType resource,
            RequestContext requestContext)
            throws Exception {
        throw new UnsupportedHttpRequestMethodException(RequestMethod.POST.toString());
    }

    @Override
    public ResourceType readResource(ResourcePKType webResourcePK) throws Exception {
        throw new UnsupportedHttpRequestMethodException(RequestMethod.GET.toString());
    }
    
    @Override
    public void updateResource(ResourceType resource,
            RequestContext requestContext)
            throws Exception {
        throw new UnsupportedHttpRequestMethodException(RequestMethod.PUT.toString());
    }

    @Override
    public void deleteResource(ResourcePKType webResourcePK,
            RequestContext requestContext)
            throws Exception {
        throw new UnsupportedHttpRequestMethodException(RequestMethod.DELETE.toString());
    }
    
    /**
     * Calls the read command for a resource by type passing the property values
     * passed in via the web resource primary key to the read command. If more 
     * than one instance of a resource exists for the pk 
     * MultipleResourcesReadException is thrown.
     * @param webResourcePK primary key of the resource to read
     * @param klass class of the resource to read
     * @return the instance of the resource read
     * @throws UnsupportedHttpRequestMethodException 
     *          if no read command has been set.
     * @throws ResourceNotFoundException if the requested resource was not found.
     * @throws MultipleResourcesReadException if more than one instance of a resource exists for the pk 
     * @throws MocaException if the read command fails
     */
    @Override
    public ResourceType readResource(
            ResourcePKType webResourcePK, Class<ResourceType> klass)
            throws UnsupportedHttpRequestMethodException, ResourceNotFoundException, MultipleResourcesReadException, MocaException {
        // Stays null if the command throws, but that path always leaves the method through an
        // exception before the list is read.
        List<ResourceType> returnResources = null;
        MocaResults res = null;
        String command = getReadCommand(webResourcePK);
        // A null or empty read command means reading is not configured for this resource.
        if(command != null && !command.equals("")) {
            logger.trace("Reading: " + klass.getName() + "  Key: " + webResourcePK.toString());
            try {
                // A fresh builder is fetched for each call from the factory, which supplies the
                // instance for the current request.
                MocaCommandBuilder mocaCommandBuilder = webFactory.get(MocaCommandBuilder.class, "mocaCommandBuilder");
                mocaCommandBuilder.setCommand(command);
                // Primary key properties become the command's arguments, keyed by column name.
                mocaCommandBuilder.addArguments(webResourceUtil.mapPropertiesToColumns(webResourcePK));
                res = mocaCommandBuilder.execute();
                returnResources = webResourceUtil.mapMocaResultsToWebResource(res, klass);
            }
            catch(NotFoundException e) {
                // A MOCA "not found" result is turned into the web layer's not-found exception.
                throw new ResourceNotFoundException();
            } 
            finally {
                // Results are closed even when mapping fails; a null check covers a failed
                // execute.
                if(res != null) {
                    res.close();
                }
            }
            
            // Exactly one row is required: zero rows means not found and more than one means the
            // key is not unique.
            if(returnResources.isEmpty()) {
                throw new ResourceNotFoundException();
            } else if(returnResources.size() > 1) {
                throw new MultipleResourcesReadException();
            }
            return returnResources.get(0);
        }
        //Else if no command has been set, throw an exception
        else {
            throw new UnsupportedHttpRequestMethodException(RequestMethod.GET.toString());
        }
    }
    
    /**
     * Calls the delete command for a resource by type passing the property 
     * value passed in via the web resource primary key to the delete command.
     * Does nothing if the resource is not found.
     * @param webResourcePK primary key of the resource to delete
     * @param klass class of the resource to delete
     * @throws UnsupportedHttpRequestMethodException 
     *          if no delete command has been set.
     * @throws MocaException if the delete command fails
     */
    @Override
    public void deleteResource(
            ResourcePKType webResourcePK, Class<ResourceType> klass,
            RequestContext requestContext) throws Exception {
        // The delete command is checked first, so a missing delete command is reported even when
        // the resource does not exist.
        String command = getDeleteCommand(webResourcePK);
        if(command != null && !command.equals("")) {
            try {
                //Read the resource to delete
                readResource(webResourcePK, klass);
            }
            catch(ResourceNotFoundException e) {
                //Resource is already deleted...
                return;
            }
            // Reaching here means exactly one matching resource exists; a duplicate key stops the
            // delete with MultipleResourcesReadException from the read.
            logger.trace("Deleting: " + klass.getName() + "  Key: " + webResourcePK.toString());
            MocaResults res = null;
            try {
                // Runs in the current MOCA context instead of through the factory-supplied builder
                // used for reads.
                res = MocaUtils.currentContext().executeCommand(command,
                    webResourceUtil.mapPropertiesToColumns(webResourcePK));
            } finally {
                if (res != null) {
                    res.close();
                }
            }
        }
        else {
            throw new UnsupportedHttpRequestMethodException(RequestMethod.DELETE.toString());
        }
    }
    
    /**
     * The resource argument is unused here, so subclasses can override and pick a command per
     * resource; the same holds for the other command getters.
     */
    public String getCreateCommand(ResourceType resource) {
        return createResourceCommand;
    }
    
    /**
     * Sets the create command string for the MOCA command that creates a
     * specific resource type.
     */
    public void setCreateCommand(String command) {
        createResourceCommand = command;
    }
    
    /**
     * Returns null when no read command has been set, which readResource treats as unsupported.
     */
    public String getReadCommand(ResourcePKType resourcePK) {
        return readResourceCommand;
    }
    
    public void setReadCommand(String command) {
        readResourceCommand = command;
    }
    
    public String getUpdateCommand(ResourceType resource) {
        return updateResourceCommand;
    }
    
    public void setUpdateCommand(String command) {
        updateResourceCommand = command;
    }
    
    public String getDeleteCommand(ResourcePKType resourcePK) {
        return deleteResourceCommand;
    }
    
    public void setDeleteCommand(String command) {
        deleteResourceCommand = command;
    }
    
    /**
     * The spring auto-wired member function to set the current 
     * {@link MocaWebFactory} instance.
     */
    @Autowired
    public void setMocaWebFactory(MocaWebFactory mocaWebFactory) {
        webFactory = mocaWebFactory;
    }
    
    private String createResourceCommand = null;
    private String readResourceCommand = null;
    private String updateResourceCommand = null;
    private String deleteResourceCommand = null;
    private static final Log logger = Log.getLogger();
    protected MocaWebFactory webFactory;
}
