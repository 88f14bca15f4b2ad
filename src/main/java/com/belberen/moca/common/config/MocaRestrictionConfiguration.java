/*
 * Wires the search restriction builders for three query targets: Hibernate Search restrictions
 * producing Lucene Query objects, and local-syntax and HQL restrictions producing strings. Each
 * target gets a singleton restriction factory and group factory. A builder method combines each
 * pair into a new Builder. The BuilderFactory bean exposes the three builder methods as one bean,
 * so each request yields a fresh Builder that shares the singleton factories.
 */
package com.belberen.moca.common.config;

import com.belberen.moca.common.description.DescriptionService;
import com.belberen.moca.common.search.query.restriction.Restriction;
import com.belberen.moca.common.search.query.restriction.builder.Builder;
import com.belberen.moca.common.search.query.restriction.builder.BuilderFactory;
import com.belberen.moca.common.search.query.restriction.builder.hibernatesearch.HsBooleanRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hibernatesearch.HsCodeRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hibernatesearch.HsDateRangeRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hibernatesearch.HsGroupFactory;
import com.belberen.moca.common.search.query.restriction.builder.hibernatesearch.HsRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hibernatesearch.HsRestrictionFactory;
import com.belberen.moca.common.search.query.restriction.builder.hql.HqlBooleanRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hql.HqlCodeRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hql.HqlDateRangeRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hql.HqlGroupFactory;
import com.belberen.moca.common.search.query.restriction.builder.hql.HqlRestriction;
import com.belberen.moca.common.search.query.restriction.builder.hql.HqlRestrictionFactory;
import com.belberen.moca.common.search.query.restriction.builder.localsyntax.LsBooleanRestriction;
import com.belberen.moca.common.search.query.restriction.builder.localsyntax.LsCodeRestriction;
import com.belberen.moca.common.search.query.restriction.builder.localsyntax.LsDateRangeRestriction;
import com.belberen.moca.common.search.query.restriction.builder.localsyntax.LsGroupFactory;
import com.belberen.moca.common.search.query.restriction.builder.localsyntax.LsRestriction;
import com.belberen.moca.common.search.query.restriction.builder.localsyntax.LsRestrictionFactory;

import java.util.Map;

import org.apache.lucene.search.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * This configuration bootstraps moca search restrictions.
 * 
 */
@Configuration
public class MocaRestrictionConfiguration {

    /**
     * Field-injected service that each code-restriction factory method reads when it runs, not
     * when the factory is created, so every code restriction gets the service current at that
     * moment.
     */
    @Autowired
    DescriptionService descriptionService;

    /**
     * Anonymous factory whose methods ignore the config map and return a new restriction on each
     * call; the code restriction is the only kind given extra setup.
     */
    @Bean
    public HsRestrictionFactory hsRestrictionFactory() {
        return new HsRestrictionFactory() {

            @Override
            public Restriction<Query> newBaseRestriction(
                    Map<String, Object> config) {
                // A new instance is built on every call, so restrictions are never shared between
                // builders.
                return new HsRestriction();
            }

            @Override
            public Restriction<Query> newCodeRestriction(
                    Map<String, Object> config) {
                HsCodeRestriction r = new HsCodeRestriction();
                r.setDescriptionService(descriptionService);
                return r;
            }

            @Override
            public Restriction<Query> newDateRangeRestriction(
                    Map<String, Object> config) {
                return new HsDateRangeRestriction();
            }

            @Override
            public Restriction<Query> newBooleanRestriction(
                    Map<String, Object> config) {
                return new HsBooleanRestriction();
            }
        };
    }

    @Bean
    public HsGroupFactory hsGroupFactory() {
        return new HsGroupFactory();
    }

    /**
     * Has the same shape as the Hibernate Search factory but produces String restrictions; the
     * config map is likewise unused.
     */
    @Bean
    public LsRestrictionFactory lsRestrictionFactory() {
        return new LsRestrictionFactory() {

            @Override
            public Restriction<String> newBaseRestriction(
                    Map<String, Object> config) {
                return new LsRestriction();
            }

            @Override
            public Restriction<String> newCodeRestriction(
                    Map<String, Object> config) {
                LsCodeRestriction r = new LsCodeRestriction();
                r.setDescriptionService(descriptionService);
                return r;
            }

            @Override
            public Restriction<String> newDateRangeRestriction(
                    Map<String, Object> config) {
                return new LsDateRangeRestriction();
            }

            @Override
            public Restriction<String> newBooleanRestriction(
                    Map<String, Object> config) {
                return new LsBooleanRestriction();
            }
        };
    }

    @Bean
    public LsGroupFactory lsGroupFactory() {
        return new LsGroupFactory();
    }

    /**
     * The HQL factory also yields String restrictions, so the local-syntax and HQL families share
     * a type and differ only in which factory built them.
     */
    @Bean
    public HqlRestrictionFactory hqlRestrictionFactory() {
        return new HqlRestrictionFactory() {

            @Override
            public Restriction<String> newBaseRestriction(
                    Map<String, Object> config) {
                return new HqlRestriction();
            }

            @Override
            public Restriction<String> newCodeRestriction(
                    Map<String, Object> config) {
                HqlCodeRestriction r = new HqlCodeRestriction();
                r.setDescriptionService(descriptionService);
                return r;
            }

            @Override
            public Restriction<String> newDateRangeRestriction(
                    Map<String, Object> config) {
                return new HqlDateRangeRestriction();
            }

            @Override
            public Restriction<String> newBooleanRestriction(
                    Map<String, Object> config) {
                return new HqlBooleanRestriction();
            }
        };
    }

    @Bean
    public HqlGroupFactory hqlGroupFactory() {
        return new HqlGroupFactory();
    }

    /**
     * This is not a bean method, so each call builds a new Builder. The group and restriction
     * factory calls inside go through Spring's configuration proxy and return the singleton beans,
     * so all Hibernate Search builders share one pair.
     */
    public Builder<?> hsBuilder() {
        Builder<Query> b = new Builder<>();
        b.setGroupFactory(hsGroupFactory());
        b.setRestrictionFactory(hsRestrictionFactory());
        return b;
    }

    /**
     * Builds a new String Builder from the local-syntax singletons. A caller holding Builder<?>
     * must know which target it asked for, since the wildcard hides the type argument.
     */
    public Builder<?> lsBuilder() {
        Builder<String> b = new Builder<>();
        b.setGroupFactory(lsGroupFactory());
        b.setRestrictionFactory(lsRestrictionFactory());
        return b;
    }

    /**
     * HQL counterpart of lsBuilder; both return a Builder<String> under the wildcard, so the two
     * builders differ only in their factories.
     */
    public Builder<?> hqlBuilder() {
        Builder<String> b = new Builder<>();
        b.setGroupFactory(hqlGroupFactory());
        b.setRestrictionFactory(hqlRestrictionFactory());
        return b;
    }

    /**
     * Spring still registers this package-private bean method. The anonymous class calls back
     * through MocaRestrictionConfiguration.this, which is the proxied configuration instance, so
     * factory lookups inside the builders still resolve to the container's beans.
     */
    @Bean
    BuilderFactory builderFactory() {
        return new BuilderFactory() {
            @Override
            public Builder<?> lsBuilder() {
                return MocaRestrictionConfiguration.this.lsBuilder();
            }

            @Override
            public Builder<?> hsBuilder() {
                return MocaRestrictionConfiguration.this.hsBuilder();
            }

            @Override
            public Builder<?> hqlBuilder() {
                return MocaRestrictionConfiguration.this.hqlBuilder();
            }
        };
    }
}
