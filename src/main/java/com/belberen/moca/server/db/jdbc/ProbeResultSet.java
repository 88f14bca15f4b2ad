/*
 * Wraps a driver's ResultSet so that one timing runs from the moment the wrapper is built until
 * its first close, in a timer that every instance shares, tagged with the statement's SQL. The
 * constructor starts that timing and close stops it. Every other method forwards its arguments to
 * the one wrapped result set and returns the result unchanged, so the cursor, column values,
 * warnings and pending updates all live in the driver's object. Reading rows, scrolling, updating
 * rows and any pause between calls all fall inside the timing, because only close ends it.
 */
package com.belberen.moca.server.db.jdbc;

import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadTimerContext;
import com.belberen.mad.client.MadTimerWithContext;
import com.belberen.moca.mad.MonitoringUtils;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A result set of a pooled connection's statement that measures how long it is open (its rows
 * fetched and read, until close) in the timer
 * com.belberen.moca:type=SQL-Executions,name=all-fetches-timer, with the statement's SQL (when
 * known) as context. Every other call goes to the driver's result set.
 */
public class ProbeResultSet implements ResultSet {

    /**
     * The timing starts here, not at the first next call, so the span also covers any work the
     * caller does before reading. The SQL string is only handed to the timer as context and is not
     * stored in this object.
     */
    public ProbeResultSet(String sql, ResultSet rs) {
        _rs = rs;
        _timing = _fetchTimer.time(sql);
    }

    /**
     * If close is never called on this wrapper, nothing in this class stops the timing, even when
     * the driver's result set gets closed another way.
     */
    @Override
    public void close() throws SQLException {
        // The flag lets only the first close stop the timing. For example, if a caller builds the
        // wrapper, calls next three times and then calls close twice, one timing is stopped and
        // the driver's close runs twice.
        if (!_closed) {
            _closed = true;
            // The timing is stopped before the driver's close runs, so it is recorded even when
            // _rs.close throws. The flag is already set by then, so a repeated close will not stop
            // it a second time.
            _timing.stop();
        }
        // The driver's close is reached on every call, not just the first, so the driver's own
        // rules for repeated closes apply.
        _rs.close();
    }

    @Override
    public boolean next() throws SQLException {
        // Rows are fetched only by the driver. No row count is kept here, so the timer sees the
        // whole open span but not how many rows were read.
        return _rs.next();
    }

    @Override
    public boolean absolute(int rows) throws SQLException {
        // Scrolling moves only the driver's cursor. Neither this call nor relative, first, last or
        // previous resets or splits the running timing.
        return _rs.absolute(rows);
    }

    @Override
    public void afterLast() throws SQLException {
        _rs.afterLast();
    }

    @Override
    public void beforeFirst() throws SQLException {
        _rs.beforeFirst();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        _rs.cancelRowUpdates();
    }

    @Override
    public void clearWarnings() throws SQLException {
        // This clears the same warning chain that getWarnings returns, because both calls reach
        // the one wrapped result set.
        _rs.clearWarnings();
    }

    @Override
    public void deleteRow() throws SQLException {
        // Writes made through the result set, such as this delete, fall inside the fetch timing,
        // because the timing only ends at close.
        _rs.deleteRow();
    }

    @Override
    public int findColumn(String columnLabel) throws SQLException {
        // Label lookup is done by the driver. Every label-based getter and update method here also
        // passes its label straight through, so the label-matching rules are the driver's.
        return _rs.findColumn(columnLabel);
    }

    @Override
    public boolean first() throws SQLException {
        return _rs.first();
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException {
        return _rs.getArray(columnLabel);
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException {
        return _rs.getArray(columnIndex);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return _rs.getAsciiStream(columnLabel);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return _rs.getAsciiStream(columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel, int x) throws SQLException {
        // The second argument, x, reaches the driver unchanged as the scale. This overload exists
        // because the ResultSet interface still declares it, although JDBC deprecates it.
        return _rs.getBigDecimal(columnLabel, x);
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return _rs.getBigDecimal(columnLabel);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int x) throws SQLException {
        return _rs.getBigDecimal(columnIndex, x);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return _rs.getBigDecimal(columnIndex);
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return _rs.getBinaryStream(columnLabel);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return _rs.getBinaryStream(columnIndex);
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException {
        return _rs.getBlob(columnLabel);
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        return _rs.getBlob(columnIndex);
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException {
        return _rs.getBoolean(columnLabel);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        return _rs.getBoolean(columnIndex);
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException {
        return _rs.getByte(columnLabel);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return _rs.getByte(columnIndex);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException {
        return _rs.getBytes(columnLabel);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        return _rs.getBytes(columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return _rs.getCharacterStream(columnLabel);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return _rs.getCharacterStream(columnIndex);
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException {
        return _rs.getClob(columnLabel);
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        return _rs.getClob(columnIndex);
    }

    @Override
    public int getConcurrency() throws SQLException {
        // Whether the update methods below succeed depends on the concurrency the driver's result
        // set was opened with. This class adds no check of its own.
        return _rs.getConcurrency();
    }

    @Override
    public String getCursorName() throws SQLException {
        return _rs.getCursorName();
    }

    @Override
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return _rs.getDate(columnLabel, cal);
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException {
        return _rs.getDate(columnLabel);
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return _rs.getDate(columnIndex, cal);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return _rs.getDate(columnIndex);
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException {
        return _rs.getDouble(columnLabel);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        return _rs.getDouble(columnIndex);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return _rs.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        // The value comes from the driver. The wrapper keeps no copy, so it always reflects the
        // latest setFetchSize call.
        return _rs.getFetchSize();
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException {
        return _rs.getFloat(columnLabel);
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return _rs.getFloat(columnIndex);
    }

    @Override
    public int getHoldability() throws SQLException {
        return _rs.getHoldability();
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return _rs.getInt(columnLabel);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return _rs.getInt(columnIndex);
    }

    @Override
    public long getLong(String columnLabel) throws SQLException {
        return _rs.getLong(columnLabel);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return _rs.getLong(columnIndex);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // The metadata describes the driver's columns. Because this wrapper adds and hides no
        // columns, the 1-based indexes in it match the indexes the getters here accept.
        return _rs.getMetaData();
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return _rs.getNCharacterStream(columnLabel);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return _rs.getNCharacterStream(columnIndex);
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        return _rs.getNClob(columnLabel);
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        return _rs.getNClob(columnIndex);
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        return _rs.getNString(columnLabel);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        return _rs.getNString(columnIndex);
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // This typed getObject, like the other getObject overloads, leaves all type conversion to
        // the driver.
        return _rs.getObject(columnLabel, type);
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return _rs.getObject(columnLabel, map);
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return _rs.getObject(columnLabel);
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return _rs.getObject(columnIndex, type);
    }

    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return _rs.getObject(columnIndex, map);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return _rs.getObject(columnIndex);
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException {
        return _rs.getRef(columnLabel);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        return _rs.getRef(columnIndex);
    }

    @Override
    public int getRow() throws SQLException {
        // The row number is the driver's. Scrolling done through this wrapper moves the same
        // cursor, so the value stays consistent with it.
        return _rs.getRow();
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        return _rs.getRowId(columnLabel);
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        return _rs.getRowId(columnIndex);
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return _rs.getSQLXML(columnLabel);
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return _rs.getSQLXML(columnIndex);
    }

    @Override
    public short getShort(String columnLabel) throws SQLException {
        return _rs.getShort(columnLabel);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        return _rs.getShort(columnIndex);
    }

    @Override
    public Statement getStatement() throws SQLException {
        // This returns the Statement that the driver's result set reports, not an object built by
        // this class.
        return _rs.getStatement();
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        return _rs.getString(columnLabel);
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return _rs.getString(columnIndex);
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return _rs.getTime(columnLabel, cal);
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException {
        return _rs.getTime(columnLabel);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return _rs.getTime(columnIndex, cal);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return _rs.getTime(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return _rs.getTimestamp(columnLabel, cal);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return _rs.getTimestamp(columnLabel);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return _rs.getTimestamp(columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return _rs.getTimestamp(columnIndex);
    }

    @Override
    public int getType() throws SQLException {
        return _rs.getType();
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        return _rs.getURL(columnLabel);
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        return _rs.getURL(columnIndex);
    }

    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        // The stream is the driver's own. Reading it does not affect the timing, which ends only
        // when close is called.
        return _rs.getUnicodeStream(columnLabel);
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return _rs.getUnicodeStream(columnIndex);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // Warnings come straight from the driver's result set. The wrapper adds none, even when
        // the timing is stopped.
        return _rs.getWarnings();
    }

    @Override
    public void insertRow() throws SQLException {
        // The row is inserted by the driver, which expects moveToInsertRow and the column updates
        // to have been made first on the same result set. Those calls also reach it through this
        // wrapper.
        _rs.insertRow();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        return _rs.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return _rs.isBeforeFirst();
    }

    @Override
    public boolean isClosed() throws SQLException {
        // This reports the driver's state, not the _closed flag, so it can differ from whether the
        // timing has been stopped.
        return _rs.isClosed();
    }

    @Override
    public boolean isFirst() throws SQLException {
        return _rs.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        return _rs.isLast();
    }

    @Override
    public boolean isWrapperFor(Class<?> type) throws SQLException {
        // The question is answered by the driver's result set alone, so this wrapper's own class
        // is never reported as wrapped.
        return _rs.isWrapperFor(type);
    }

    @Override
    public boolean last() throws SQLException {
        return _rs.last();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        // This returns the driver's cursor from the insert row to the row it was on before, so
        // later getters read that row again.
        _rs.moveToCurrentRow();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        // Once the cursor is on the insert row, the update methods that follow fill the new row,
        // and insertRow then writes it.
        _rs.moveToInsertRow();
    }

    @Override
    public boolean previous() throws SQLException {
        return _rs.previous();
    }

    @Override
    public void refreshRow() throws SQLException {
        _rs.refreshRow();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        return _rs.relative(rows);
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        return _rs.rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return _rs.rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return _rs.rowUpdated();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // This changes only the driver's fetch direction. The timing and the _closed flag are not
        // touched.
        _rs.setFetchDirection(direction);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        // The fetch-size hint goes to the driver and does not reset or restart the timing.
        _rs.setFetchSize(rows);
    }

    @Override
    public <T> T unwrap(Class<T> type) throws SQLException {
        // Unwrapping is handed to the driver, so asking for ProbeResultSet gets whatever the
        // driver answers, not this object.
        return _rs.unwrap(type);
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException {
        _rs.updateArray(columnLabel, x);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        _rs.updateArray(columnIndex, x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int scaleOrLength) throws SQLException {
        // The value named scaleOrLength is passed through unchanged as the stream length. The int
        // and long overloads each reach the driver overload with the same signature.
        _rs.updateAsciiStream(columnLabel, x, scaleOrLength);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        _rs.updateAsciiStream(columnLabel, x, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        _rs.updateAsciiStream(columnLabel, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int scaleOrLength) throws SQLException {
        _rs.updateAsciiStream(columnIndex, x, scaleOrLength);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        _rs.updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        _rs.updateAsciiStream(columnIndex, x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        _rs.updateBigDecimal(columnLabel, x);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        _rs.updateBigDecimal(columnIndex, x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int scaleOrLength) throws SQLException {
        _rs.updateBinaryStream(columnLabel, x, scaleOrLength);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        _rs.updateBinaryStream(columnLabel, x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        _rs.updateBinaryStream(columnLabel, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int scaleOrLength) throws SQLException {
        _rs.updateBinaryStream(columnIndex, x, scaleOrLength);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        _rs.updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        _rs.updateBinaryStream(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        _rs.updateBlob(columnLabel, x, length);
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        _rs.updateBlob(columnLabel, x);
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        _rs.updateBlob(columnLabel, x);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        _rs.updateBlob(columnIndex, x, length);
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        _rs.updateBlob(columnIndex, x);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        _rs.updateBlob(columnIndex, x);
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        _rs.updateBoolean(columnLabel, x);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        _rs.updateBoolean(columnIndex, x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException {
        _rs.updateByte(columnLabel, x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        _rs.updateByte(columnIndex, x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        _rs.updateBytes(columnLabel, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        _rs.updateBytes(columnIndex, x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int scaleOrLength) throws SQLException {
        _rs.updateCharacterStream(columnLabel, x, scaleOrLength);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        _rs.updateCharacterStream(columnLabel, x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        _rs.updateCharacterStream(columnLabel, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int scaleOrLength) throws SQLException {
        _rs.updateCharacterStream(columnIndex, x, scaleOrLength);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        _rs.updateCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        _rs.updateCharacterStream(columnIndex, x);
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        _rs.updateClob(columnLabel, x, length);
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        _rs.updateClob(columnLabel, x);
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        _rs.updateClob(columnLabel, x);
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        _rs.updateClob(columnIndex, x, length);
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        _rs.updateClob(columnIndex, x);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        _rs.updateClob(columnIndex, x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException {
        _rs.updateDate(columnLabel, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        _rs.updateDate(columnIndex, x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException {
        _rs.updateDouble(columnLabel, x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        _rs.updateDouble(columnIndex, x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException {
        _rs.updateFloat(columnLabel, x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        _rs.updateFloat(columnIndex, x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException {
        _rs.updateInt(columnLabel, x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        _rs.updateInt(columnIndex, x);
    }

    @Override
    public void updateLong(String columnLabel, long length) throws SQLException {
        // The parameter named length is the column's new value and is handed on as given.
        _rs.updateLong(columnLabel, length);
    }

    @Override
    public void updateLong(int columnIndex, long length) throws SQLException {
        _rs.updateLong(columnIndex, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        _rs.updateNCharacterStream(columnLabel, x, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        _rs.updateNCharacterStream(columnLabel, x);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        _rs.updateNCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        _rs.updateNCharacterStream(columnIndex, x);
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        _rs.updateNClob(columnLabel, x, length);
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        _rs.updateNClob(columnLabel, x);
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        _rs.updateNClob(columnLabel, x);
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        _rs.updateNClob(columnIndex, x, length);
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        _rs.updateNClob(columnIndex, x);
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        _rs.updateNClob(columnIndex, x);
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        _rs.updateNString(columnLabel, x);
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        _rs.updateNString(columnIndex, x);
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException {
        // The column is set to SQL NULL in the driver's current or insert row and reaches the
        // database only through updateRow or insertRow.
        _rs.updateNull(columnLabel);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        _rs.updateNull(columnIndex);
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        // The third argument goes to the driver's updateObject unchanged, so its meaning for each
        // type is decided there.
        _rs.updateObject(columnLabel, x, scaleOrLength);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException {
        _rs.updateObject(columnLabel, x);
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        _rs.updateObject(columnIndex, x, scaleOrLength);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        _rs.updateObject(columnIndex, x);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        _rs.updateRef(columnLabel, x);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        _rs.updateRef(columnIndex, x);
    }

    @Override
    public void updateRow() throws SQLException {
        // Column updates made through the methods above take effect in the database only when this
        // call reaches the driver.
        _rs.updateRow();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        _rs.updateRowId(columnLabel, x);
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        _rs.updateRowId(columnIndex, x);
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        _rs.updateSQLXML(columnLabel, x);
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        _rs.updateSQLXML(columnIndex, x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException {
        _rs.updateShort(columnLabel, x);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        _rs.updateShort(columnIndex, x);
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException {
        _rs.updateString(columnLabel, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        _rs.updateString(columnIndex, x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException {
        _rs.updateTime(columnLabel, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        _rs.updateTime(columnIndex, x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        _rs.updateTimestamp(columnLabel, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        _rs.updateTimestamp(columnIndex, x);
    }

    @Override
    public boolean wasNull() throws SQLException {
        // This answers for the last column read, because every getter here reads from the same
        // driver result set and no getter reads a column of its own.
        return _rs.wasNull();
    }

    /**
     * There is one static timer for the class, created when the class loads. Every instance's
     * timing goes into it, so it adds up all result sets of all statements.
     */
    private static final MadTimerWithContext _fetchTimer =
            MadMetrics.getFactory().newTimerWithContext(MonitoringUtils.name("SQL-Executions", "all-fetches-timer"));

    /**
     * The driver's result set is set once in the constructor. Every call except the timing
     * bookkeeping in close goes straight to it.
     */
    private final ResultSet _rs;
    /**
     * This timing is started in the constructor and stopped at most once, in close, as guarded by
     * _closed.
     */
    private final MadTimerContext _timing;
    /**
     * The flag is set only in close. Its only use is to keep the timing from being stopped more
     * than once.
     */
    private boolean _closed;
}
