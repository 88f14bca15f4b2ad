/*
 * Starts the whole server process in a fixed order and keeps it running. main calls start, which
 * builds a fresh instance and calls run. run sets up logging, then the registry-backed system
 * context and the server context factory, then transactions, clustering, caches, sessions, the
 * executor, monitoring and the managers, sharing them as attributes of the one system context. It
 * then assembles Jetty: each web module from addWebModule and the remote-command handler go into
 * _modules, which is the server's handler. The Java web-service actions are set up only after
 * server.start, and a failure there stops the server again.
 */
package com.belberen.moca.server;

import com.belberen.moca.AsynchronousExecutor;
import com.belberen.moca.async.MocaAsynchronousExecutor;
import com.belberen.moca.cache.infinispan.InfinispanCacheProvider;
import com.belberen.moca.client.HttpMocaConnection;
import com.belberen.moca.cluster.ClusterStarter;
import com.belberen.moca.cluster.ClusterUtils;
import com.belberen.moca.common.config.bootstrap.RootBootstrapper;
import com.belberen.moca.common.config.bootstrap.WebserviceBootstrapper;
import com.belberen.moca.common.config.bootstrap.WebserviceDispatcherServlet;
import com.belberen.moca.mad.MonitoringUtils;
import com.belberen.moca.server.db.JDBCAdapter;
import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.repository.file.Mbuild;
import com.belberen.moca.server.session.MocaSessionManager;
import com.belberen.moca.server.session.MocaSessionManagerFactory;
import com.belberen.moca.server.webservices.custom.CustomWebserviceRepository;
import com.belberen.moca.server.webservices.custom.JavaWebserviceRepository;
import com.belberen.moca.servlet.ConfigurableWebserviceBootstrapper;
import com.belberen.moca.servlet.JettyLogger;
import com.belberen.moca.servlet.MocaServerAdministration;
import com.belberen.moca.servlet.RemoteCommandServlet;
import com.belberen.moca.servlet.ServerContextFilter;
import com.belberen.moca.servlet.spring.MocaSwaggerConfigurations;
import com.belberen.moca.web.extensibility.spring.ExtensibilityWebserviceBootstrapper;

import java.net.URI;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.BasicConfigurator;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.security.Constraint;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the server on the registry (MOCA_REGISTRY) and runs it until the
 * process is stopped: the command engine, the transaction manager, the node
 * (when clustered), the cache and session managers, the job and task
 * managers, then Jetty with one Spring web application per
 * web-service module, each behind the container's BASIC sign-in (against the
 * users file the registry names) and the per-request {@link ServerContextFilter},
 * and the path of remote execution ({@link RemoteCommandServlet}).
 */
public class MocaServerMain {

    /**
     * A startup failure is logged as fatal and ends the process with status 1. The return after
     * System.exit lets the compiler see that server is assigned, and join blocks this thread until
     * Jetty stops.
     */
    public static void main(String[] args) throws Exception {
        Server server;
        try {
            server = start();
        }
        catch (Exception e) {
            LogManager.getLogger(MocaServerMain.class).fatal("The server did not start", e);
            System.exit(1);
            return;
        }
        server.join();
    }

    /**
     * @return the started web server
     */
    public static Server start() throws Exception {
        return new MocaServerMain().run();
    }

    private Server run() throws Exception {
        // Both logging stacks are set to INFO: log4j 2 through Configurator, and log4j 1 through
        // BasicConfigurator's console appender and its root level. Jetty's own log goes to
        // JettyLogger.
        Configurator.setRootLevel(Level.INFO);
        BasicConfigurator.configure();
        org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.INFO);
        Log.setLog(new JettyLogger());

        // The registry named by MOCA_REGISTRY is read once, and later calls get the same object. A
        // missing or unreadable registry throws here, which main turns into exit status 1.
        _sys = ServerUtils.globalContext();
        _factory = new DefaultServerContextFactory(_sys, new JDBCAdapter(_sys), Mbuild.getCommandRepository());
        // The factory is stored under the ServerContextFactory name, where
        // ServerUtils.globalAttribute looks. setupDaemonContext in this process therefore reuses
        // it rather than building its own.
        _sys.putAttribute(ServerContextFactory.class.getName(), _factory);
        _factory.initialize();

        TransactionManagerUtils.getManager();
        if (ClusterUtils.isClusteringEnabled()) {
            ClusterStarter.setupNode(_sys);
        }
        InfinispanCacheProvider.getInfinispanCacheManager(_sys);
        _sessions = MocaSessionManagerFactory.getMocaSessionManager(_sys);
        _sys.putAttribute(MocaSessionManager.class.getName(), _sessions);

        // Jobs run on the asynchronous executor; the reporters run on daemon threads.
        _sys.putAttribute(AsynchronousExecutor.class.getName(), new MocaAsynchronousExecutor(_factory));
        MonitoringUtils.startMonitoring(_sys);
        ClusterStarter.startManagers(_sys);

        CustomWebserviceRepository cwsRepo = new CustomWebserviceRepository(_sys,
            _factory.getCommandRepository(), ConfigurableWebserviceBootstrapper.getContextPath());
        _sys.putAttribute(CustomWebserviceRepository.class.getName(), cwsRepo);
        MocaSwaggerConfigurations swaggerConfigs = new MocaSwaggerConfigurations();
        _sys.putAttribute(MocaSwaggerConfigurations.class.getName(), swaggerConfigs);
        _sys.putAttribute(MocaServerAdministration.ATTRIBUTE_NAME, new MocaServerAdministration(_factory));

        int urlPort = URI.create(_sys.getConfigurationElement("server.url", "http://localhost:4500/")).getPort();
        Server server = new Server(Integer.parseInt(_sys.getConfigurationElement("server.port",
            String.valueOf(urlPort < 0 ? 4500 : urlPort))));
        // One login service (realm MOCA) reads the users file named by server.users-file. As a
        // server bean it starts and stops with Jetty, and every web module checks sign-ins against
        // it.
        _login = new HashLoginService("MOCA", _sys.getConfigurationElement("server.users-file"));
        server.addBean(_login);
        server.setHandler(_modules);
        server.setStopAtShutdown(true);

        addWebModule(new ConfigurableWebserviceBootstrapper(), ConfigurableWebserviceBootstrapper.getContextPath());
        addWebModule(new ExtensibilityWebserviceBootstrapper(), ExtensibilityWebserviceBootstrapper.CONTEXT_PATH);
        // This handler gets neither the SESSIONS nor the SECURITY option. Requests on
        // HttpMocaConnection.PATH therefore reach RemoteCommandServlet without BASIC sign-in or
        // ServerContextFilter, and the servlet is given the factory and the session manager
        // directly.
        ServletContextHandler remote = new ServletContextHandler();
        remote.addServlet(new ServletHolder(new RemoteCommandServlet(_factory, _sessions)), HttpMocaConnection.PATH);
        _modules.addHandler(remote);

        // Starting Jetty runs each module's listeners and initializes its servlet, so the Spring
        // contexts exist before the actions below.
        server.start();
        try {
            // A missing server.disable-swagger parses as false, so Swagger stays on unless the key
            // is true.
            if (Boolean.parseBoolean(_sys.getConfigurationElement("server.disable-swagger"))) {
                JavaWebserviceRepository.INSTANCE.disableSwagger();
            }
            else {
                JavaWebserviceRepository.INSTANCE.initJavaActions(swaggerConfigs, cwsRepo);
            }
        }
        catch (RuntimeException e) {
            // The already started server is stopped before rethrowing, so a failed setup does not
            // leave the port open; main then exits with status 1.
            server.stop();
            throw e;
        }
        return server;
    }

    /**
     * Adds a web-service module at the context path: its Spring context (child
     * of the root context of {@link RootBootstrapper}) is configured by the
     * bootstrapper when the module starts and served by a
     * {@link WebserviceDispatcherServlet}.
     */
    private void addWebModule(final WebserviceBootstrapper bootstrapper, String contextPath) {
        ServletContextHandler module = new ServletContextHandler(
            ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
        module.setContextPath(contextPath);

        // The servlet is created first so that the listener below can hand it its Spring context
        // before Jetty initializes it.
        final WebserviceDispatcherServlet servlet = new WebserviceDispatcherServlet();
        // Listeners run in the order they are added. RootBootstrapper therefore sets up the root
        // context before the next listener looks it up as the parent, which is null when there is
        // none.
        module.addEventListener(new RootBootstrapper());
        module.addEventListener(new ServletContextListener() {
            @Override
            public void contextInitialized(ServletContextEvent event) {
                AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
                context.setServletContext(event.getServletContext());
                context.setParent(WebApplicationContextUtils.getWebApplicationContext(event.getServletContext()));
                bootstrapper.setApplicationContext(context);
                servlet.setApplicationContext(context);
            }

            @Override
            public void contextDestroyed(ServletContextEvent event) {
            }
        });
        ServletHolder holder = new ServletHolder(servlet);
        // Init order 1 loads the servlet when the module starts, after its listeners have run,
        // rather than on the first request.
        holder.setInitOrder(1);
        module.addServlet(holder, "/*");

        // Each module gets its own filter. It runs on REQUEST dispatches only, not on forwards or
        // includes, and it is also registered with the session handler so it receives this
        // module's session events.
        ServerContextFilter filter = new ServerContextFilter(_factory, _sessions);
        module.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
        module.getSessionHandler().addEventListener(filter);
        module.getSessionHandler().setMaxInactiveInterval(SESSION_TIMEOUT_SECS);

        Constraint signedIn = new Constraint(Constraint.__BASIC_AUTH, Constraint.ANY_AUTH);
        signedIn.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/*");
        mapping.setConstraint(signedIn);
        ConstraintSecurityHandler security = (ConstraintSecurityHandler) module.getSecurityHandler();
        security.addConstraintMapping(mapping);
        security.setAuthenticator(new BasicAuthenticator());
        security.setLoginService(_login);

        _modules.addHandler(module);
    }

    /** An idle HTTP session, and the tracked session it holds, ends after 30 minutes. */
    private static final int SESSION_TIMEOUT_SECS = 30 * 60;

    /**
     * run assigns these fields before addWebModule reads them, so modules can only be added after
     * _factory, _sessions and _login are set.
     */
    private SystemContext _sys;
    private DefaultServerContextFactory _factory;
    private MocaSessionManager _sessions;
    private HashLoginService _login;
    private final ContextHandlerCollection _modules = new ContextHandlerCollection();
}
