package com.belberen.moca.applications.wsdeploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * This class responsible for loading the contents of the properties file
 * into a Properties container.
 */
class WebServiceBuilderProperties
{
    private static final String PROPERTY_FILE_NAME = "wsdeploy.properties";
    private static final String PROPERTY_SEPARATOR = ",";

    static final String PROPERTY_REMOVE_WARS = "wsdeploy.remove-wars";

    private final Properties properties = new Properties();
    private final PrintWriter _writer;
    /**
     * SimpleDateFormat is not thread safe; this instance is safe only while each builder is used
     * by one thread.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSSS");

    /**
     * This will create an instance that uses a given directory to load service
     * properties from and writes log info only to standard output
     * @param directory location of properties file
     */
    public WebServiceBuilderProperties(String directory)
    {
       this(directory, null);
    }

    /**
     * This will create an instance that uses a given directory to load service
     * properties from and writes log info to the given PrintWriter
     * @param directory location of properties file
     * @param writer optional writer to append log info to, can be null
     */
    public WebServiceBuilderProperties(String directory, PrintWriter writer)
    {
        this._writer = writer;
        loadPropertiesFile(directory);
    }

    public String getProperty(String propertyName)
    {
        return this.properties.getProperty(propertyName);
    }

    public List<String> getWarsToRemove()
    {
        List<String> wars = new ArrayList<String>();
        // The value is a comma-separated list. Parts are not trimmed, so "a.war, b.war" gives "
        // b.war" with a leading space. A missing or empty value gives an empty list.
        String warString = this.properties.getProperty(PROPERTY_REMOVE_WARS);
        if (warString != null && !warString.isEmpty())
        {
            String[] warArray = warString.split(PROPERTY_SEPARATOR);
            wars.addAll(Arrays.asList(warArray));
        }
        return wars;
    }

    private void loadPropertiesFile(String directory)
    {
        // The directory is joined as plain text, so it must end with a path separator. For
        // example, "conf/" gives "conf/wsdeploy.properties".
        String filename = directory + PROPERTY_FILE_NAME;
        File propFile = new File(filename);
        // A missing file is not an error: the properties stay empty and getProperty returns null
        // for every key.
        if (!propFile.exists())
        {
            this.log("Unable to find properties file: " + filename + ". Skipping...");
        }
        else
        {
            InputStream in = null;
            try
            {
                this.log("Loading properties file: " + filename);
                in = new FileInputStream(propFile);
                // If loading fails partway, keys read before the failure may stay set.
                this.properties.load(in);
            }
            catch (IOException e)
            {
                this.log("Unable to load porperties file: " + filename);
                this.log(e.getMessage());
            }
            finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException e)
                {
                    // eating this one
                }
            }
        }
    }

    /**
     * Messages always go to standard output, and to the writer as well when one was given. Null
     * messages are dropped.
     */
    private void log(Object message)
    {
        if (message != null)
        {
            String text = df.format(new Date()) + " - " + message;
            System.out.println(text);
            if (this._writer != null)
            {
                this._writer.println(text);
            }
        }
    }
}
