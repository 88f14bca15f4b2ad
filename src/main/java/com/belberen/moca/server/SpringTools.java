package com.belberen.moca.server;

import java.io.File;
import java.io.FilenameFilter;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

/**
 * Builds Spring application contexts for the server.
 */
public class SpringTools {

    /**
     * @return a context of the XML bean definitions named <code>fileName</code> in
     *         the <code>data</code> directory of the product directories, or, when
     *         none has it, of the classpath resource of that name
     */
    public static ApplicationContext getContextUsingDataDirectories(final String fileName) {
        // Only files of exactly this name match. Every product directory that holds one adds a
        // resource.
        File[] files = ServerUtils.globalContext().getDataFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.equals(fileName);
            }
        }, "data");
        Resource[] resources;
        // The classpath is used only when no data directory has the file.
        if (files.length == 0) {
            resources = new Resource[] {new ClassPathResource(fileName)};
        }
        else {
            resources = new Resource[files.length];
            for (int i = 0; i < files.length; i++) {
                resources[i] = new FileSystemResource(files[i]);
            }
        }
        // The resources are loaded in array order, and the context is refreshed before it is
        // returned.
        return new GenericXmlApplicationContext(resources);
    }

    /**
     * @return a started context of the configuration classes whose parent is the
     *         given context (which may be null)
     */
    public static ApplicationContext getContextWithParent(ApplicationContext parent,
            Class<?>... configClasses) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // The parent must be set before refresh so its beans can be resolved while this context
        // starts. A null parent makes this a root context.
        context.setParent(parent);
        context.register(configClasses);
        // A context of this type can be refreshed only once, so no classes can be registered after
        // this.
        context.refresh();
        return context;
    }
}
