/*
 * Keeps results in memory: column names and types in two parallel lists, and each row as an Object
 * array as long as the column list. Two indexes share these lists: _row is the read cursor used by
 * the getters, and _editRow is the row that setValue and removeRow act on. next moves both
 * together, while addRow moves only _editRow, so a row can be appended and filled without moving
 * the read cursor. Rows cursors read the same lists, so they see later edits.
 */
package com.belberen.moca;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Results held in memory as a list of rows. The read cursor (next, reset, the getters) and the
 * current row for writing (addRow, next) are described in {@link EditableResults}.
 */
public class SimpleResults extends RowReader implements EditableResults {
    private static final long serialVersionUID = -3204871256350998714L;

    public int getColumnCount() {
        return _names.size();
    }

    public int getRowCount() {
        return _rows.size();
    }

    public String getColumnName(int column) {
        return _names.get(column);
    }

    public MocaType getColumnType(int column) {
        return _types.get(column);
    }

    public boolean containsColumn(String name) {
        return column(name) >= 0;
    }

    public boolean hasNext() {
        return _row + 1 < _rows.size();
    }

    public boolean next() {
        if (!hasNext()) {
            // Parking the cursor at the row count keeps hasNext false, and rows appended later are
            // not reached until reset; e.g. size 2 and _row 2, then addRow gives size 3, and 2+1<3
            // is false.
            _row = _rows.size();
            // With no edit row, setValue and removeRow throw past the end.
            _editRow = -1;
            return false;
        }
        _editRow = ++_row;
        return true;
    }

    public void reset() {
        _row = -1;
        _editRow = -1;
    }

    public RowIterator getRows() {
        return new Rows();
    }

    public void close() {
    }

    public void addColumn(String name, MocaType type) {
        _names.add(name);
        _types.add(type);
        // Each existing row is replaced by a copy one element longer, padded with null; e.g. a row
        // of two values becomes three with null last.
        for (int i = 0; i < _rows.size(); i++) {
            _rows.set(i, Arrays.copyOf(_rows.get(i), _names.size()));
        }
    }

    public void addRow() {
        _rows.add(new Object[_names.size()]);
        _editRow = _rows.size() - 1;
    }

    public void addRow(Map<String, Object> row) {
        addRow();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            setValue(entry.getKey(), entry.getValue());
        }
    }

    public void removeRow() {
        checkRow(_editRow);
        _rows.remove(_editRow);
        // Keeps the read cursor on the same logical position: removing row 2 while reading row 2
        // leaves _row at 1, so next reaches the former row 3.
        if (_row >= _editRow) {
            _row--;
        }
        // A second removeRow or setValue throws until next or addRow sets an edit row again.
        _editRow = -1;
    }

    public void setValue(int column, Object value) {
        checkRow(_editRow);
        _rows.get(_editRow)[column] = value;
    }

    public void setValue(String name, Object value) {
        int column = column(name);
        if (column < 0) {
            throw new IllegalArgumentException("No such column: " + name);
        }
        setValue(column, value);
    }

    public void setStringValue(String name, String value) {
        setValue(name, value);
    }

    public void setDateValue(String name, Date value) {
        setValue(name, value);
    }

    Object value(int column) {
        checkRow(_row);
        return _rows.get(_row)[column];
    }

    int column(String name) {
        // The first case-insensitive match wins when names repeat; a null name matches nothing and
        // gives -1.
        for (int i = 0; i < _names.size(); i++) {
            if (_names.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private void checkRow(int row) {
        if (row < 0 || row >= _rows.size()) {
            throw new IllegalStateException("No current row");
        }
    }

    /**
     * An independent cursor over the rows.
     */
    private class Rows extends RowReader {
        private static final long serialVersionUID = 1L;

        public boolean hasNext() {
            return _at + 1 < _rows.size();
        }

        public boolean next() {
            if (!hasNext()) {
                _at = _rows.size();
                return false;
            }
            _at++;
            return true;
        }

        Object value(int column) {
            if (_at < 0 || _at >= _rows.size()) {
                throw new IllegalStateException("No current row");
            }
            return _rows.get(_at)[column];
        }

        int column(String name) {
            return SimpleResults.this.column(name);
        }

        private int _at = -1;
    }

    private final List<String> _names = new ArrayList<String>();
    private final List<MocaType> _types = new ArrayList<MocaType>();
    private final List<Object[]> _rows = new ArrayList<Object[]>();
    private int _row = -1;
    private int _editRow = -1;
}
