/*
 * Runs the data storage commands through one daemon context, opened once for the class and closed
 * after all tests, and compares result columns as list strings. One test covers query, navigation
 * by a link taken from a result's NavigationSet, schema lookup and the error for an unknown entity
 * set. The others check how where-clause arguments become filters: comparisons, like, null tests
 * and date strings. They also check that an argument naming no property filters nothing, and that
 * a value that can't be converted fails.
 */
package com.belberen.bpp.components.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belberen.moca.MocaContext;
import com.belberen.moca.MocaException;
import com.belberen.moca.MocaResults;
import com.belberen.moca.NotFoundException;
import com.belberen.moca.db.hibernate.DaemonDatabase;
import com.belberen.moca.exceptions.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The storage service commands of the shipped bppcore level, through a daemon context, on the
 * shipped registry's [bpp] section (the global registry: example/registry under the build) and the
 * stand-in's sample data in stubs/bppdata; and the argument-to-filter rules of queryData.
 */
public class DataStorageCrudServiceTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // The static context is shared by every test in the class; tearDown closes it once after
        // the last one.
        _moca = DaemonDatabase.open("STORAGE", "");
    }

    @AfterClass
    public static void tearDown() {
        DaemonDatabase.close();
    }

    @Test
    public void queryNavigateSchemaAndUnknownEntitySet() throws MocaException {
        MocaResults res = _moca.executeCommand(
            "query data storage where entity_set = 'Orders' and CustomerId = 1 and Shipped = 1");
        // Only order 101 has both CustomerId 1 and Shipped 1, and its NavigationSet holds the link
        // to its Customer.
        assertEquals("[101]", column(res, "OrderId").toString());
        assertEquals("{ { Customer : Orders(101)/Customer } }", column(res, "NavigationSet").get(0).toString());

        // Three piped steps: find customer 2, take the link named Orders from its NavigationSet as
        // @result, then navigate that link, which yields that customer's orders (only 103).
        res = _moca.executeCommand("query data storage where entity_set = 'Customers' and CustomerId = 2 "
            + "| [[ NavigationSet.getNavigationLink('Orders') ]] "
            + "| navigate data storage where navigation_key = 'Orders' and navigation_link = @result");
        assertEquals("[103]", column(res, "OrderId").toString());

        res = _moca.executeCommand("get data storage schema where entity_set = 'Orders'");
        // Schema rows come back in property order, with each property's MOCA type in the parallel
        // PropertyType column.
        assertEquals("[OrderId, CustomerId, Amount, Shipped]", column(res, "PropertyName").toString());
        assertEquals("[INTEGER, INTEGER, DOUBLE, BOOLEAN]", column(res, "PropertyType").toString());

        // A misspelled entity set must fail with error code 903, and the exception carries the
        // unknown name as its entity_set argument.
        try {
            _moca.executeCommand("query data storage where entity_set = 'Custmers'");
            fail("unknown entity set");
        }
        catch (MocaException e) {
            assertEquals(903, e.getErrorCode());
            assertEquals("Custmers", e.getArgValue("entity_set"));
        }
    }

    @Test
    public void argumentsBecomeFiltersWithTheirOperators() throws MocaException {
        // The operator written in the where clause, not only equality, becomes the filter's
        // operator; numeric comparisons apply to the DOUBLE Amount.
        assertEquals("[101, 103]", ids("Orders", "OrderId", "Amount > 100"));
        assertEquals("[102]", ids("Orders", "OrderId", "Amount <= 75.5"));
        assertEquals("[2]", ids("Customers", "CustomerId", "Name like 'B%'"));
        assertEquals("[1, 3]", ids("Customers", "CustomerId", "Name not like 'B%'"));
        assertEquals("[3]", ids("Customers", "CustomerId", "City is null"));
        assertEquals("[2]", ids("Customers", "CustomerId", "City is not null and CustomerId <> 1"));
        // A quoted ISO date-time string is converted so it can be compared with the Since
        // property.
        assertEquals("[2, 3]", ids("Customers", "CustomerId", "Since >= '2020-01-01T00:00:00'"));
        // A filter matching nothing throws NotFoundException, whose results still carry five
        // columns: the four Orders properties plus NavigationSet.
        try {
            ids("Orders", "OrderId", "CustomerId = 3");
            fail("no rows");
        }
        catch (NotFoundException e) {
            assertEquals(5, e.getResults().getColumnCount());
        }
    }

    @Test
    public void argumentsThatAreNoPropertyFilterNothingAndOnesThatDoNotConvertFail() throws MocaException {
        // Colour is no property of Customers, so the argument is ignored and all three customers
        // come back.
        assertEquals("[1, 2, 3]", ids("Customers", "CustomerId", "Colour = 'red'"));
        try {
            // A string that can't convert to the INTEGER CustomerId fails with
            // InvalidArgumentException, which names the property in its argid argument.
            ids("Customers", "CustomerId", "CustomerId = 'abc'");
            fail("not converted");
        }
        catch (InvalidArgumentException e) {
            assertEquals("CustomerId", e.getArgValue("argid"));
        }
    }

    /**
     * The command text is built by concatenation, so entitySet and where must already be valid
     * command syntax; the result is the id column as a list string such as [1, 3].
     */
    private static String ids(String entitySet, String idColumn, String where) throws MocaException {
        return column(_moca.executeCommand("query data storage where entity_set = '" + entitySet
            + "' and " + where), idColumn).toString();
    }

    /**
     * reset comes first so that results already read are read again from the first row; values are
     * collected in row order.
     */
    private static List<Object> column(MocaResults res, String name) {
        List<Object> values = new ArrayList<Object>();
        res.reset();
        while (res.next()) {
            values.add(res.getValue(name));
        }
        return values;
    }

    private static MocaContext _moca;
}
