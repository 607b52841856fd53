/*
 * Joins rows from parts fetched one at a time into a single forward-only cursor, whose position
 * lives in four fields: the current part, a global row count, and before-first and after-last
 * flags. next() is the only method that changes the flags and the count. It advances the current
 * part, and when that part runs dry it closes it and asks the subclass for the next one, passing
 * the global number the new part's first row will carry. The first null or empty part ends the
 * sequence for good. getPartRS() is the single gate through which forwarded calls reach a part: it
 * loads the first part early when needed and refuses calls after the end or on an empty sequence.
 */
package com.dornemex.cosmic.ctrl.data.framework.bos;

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
 * Presents a sequence of part result sets as one forward-only result set. Rows are numbered
 * globally from 1, and next() moves across part boundaries. Every other method delegates to the
 * part that holds the current row. Subclasses supply the parts through nextResultSet.
 */
public abstract class AUnitedResultSet implements ResultSet {
    
    /**
     * Global number of the first row; it is the starting index passed when the first part is
     * requested.
     */
    private static final int FIRST_ROW_INDEX = 1;
    
    /**
     * The part holding the current row. It is null before any part has been requested and null
     * again once the end has been reached.
     */
    private ResultSet partRS;
    
    /**
     * Global, 1-based number of the current row across all parts. It is 0 before the first next()
     * and is reset to 0 when the end is reached; getRow() reports this value.
     */
    private int rowIndex = 0;
    
    /**
     * Cleared only by next(), and never set again, so the position cannot be rewound to before the
     * first row.
     */
    private boolean beforeFirst = true;
    
    /**
     * Set only when next() finds no further row and never cleared afterwards, so the end state is
     * final.
     */
    private boolean afterLast = false;

    
    /**
     * 返回索引从1开始的部分结果集，如果没有更多的，返回空
     */
    protected abstract ResultSet nextResultSet(int startingRowIndex) throws SQLException ;

    
    /**
     * Returns the current part. When no row has been read yet, it loads the first part on demand
     * so that calls such as getMetaData() work before next(). The loaded part is stored in partRS,
     * and the first next() reuses it instead of requesting it again.
     */
    private ResultSet getPartRS() throws SQLException {
        // Only a null partRS needs work here. A loaded part is returned unchanged, whichever
        // position it has in the sequence.
        if (null == partRS) {
            // The part reference is dropped at the end, so after that every delegating method
            // fails here instead of reaching a part.
            if (afterLast) {
                throw new SQLException("Already after last");
            }
            // The first part is requested here only while next() has not yet run. FIRST_ROW_INDEX
            // is 1, the same value next() would pass on its first call, so an early load and a
            // load from next() ask the subclass for the same thing.
            if (beforeFirst) {
                partRS = nextResultSet(FIRST_ROW_INDEX);
            }
            // Reached when the request for the first part returned null, meaning there are no rows
            // at all.
            if (null == partRS) {
                throw new SQLException("ResultSet is empty");
            }
        }
        // Callers get the part object itself. Any cursor move or close done through it acts on the
        // part that next() will later advance.
        return partRS;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        // Reports the local flag rather than asking a part, so it answers without loading anything
        // and still answers after the last part has been dropped.
        return beforeFirst;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        // Turns true only after a next() that returned false. Moving the part's cursor with
        // afterLast() leaves this flag false.
        return afterLast;
    }
    
    @Override
    public int getRow() throws SQLException {
        // Counts across parts, so it differs from the part's own row number once the first part is
        // exhausted. With parts of 3 and 2 rows, the first row of the second part reports 4 here.
        // Cursor moves forwarded to the part, such as absolute, previous or relative, do not
        // change this count.
        return rowIndex;
    }
    
    @Override
    public boolean next() throws SQLException {
        // Once the end is reached, further calls return false at once and never ask the subclass
        // for another part.
        if (afterLast) return false;
        // First call: rowIndex goes from 0 to 1 and the first part is used, either the one
        // getPartRS() already loaded or one requested now.
        if (beforeFirst) {
            beforeFirst = false;
            ++rowIndex;
            // A part may already be loaded by getPartRS() when a column or metadata call came
            // before the first next(). Requesting again would replace that part, so it is kept.
            if (null == partRS) {
                // rowIndex is 1 here, so this request matches the one getPartRS() makes with
                // FIRST_ROW_INDEX.
                partRS = nextResultSet(rowIndex);
            }
        } else {
            // Incremented before the part is asked. When the part is exhausted, rowIndex already
            // holds the global number of the row the next part must start with.
            ++rowIndex;
            // While the current part still has a row, only the count advances. Example with parts
            // of 2 and 3 rows: the third call raises rowIndex to 3, and the first part's next()
            // returns false. That part is then closed and nextResultSet(3) is asked for the second
            // part, whose first row then reports getRow() as 3.
            if (getPartRS().next()) return true;
            // The exhausted part is closed before the next one is requested, so this object never
            // holds more than one part at a time.
            partRS.close();
            // The new part must be positioned before its first row, because next() is called on it
            // immediately. A part that is already advanced would skip rows.
            partRS = nextResultSet(rowIndex);
        }
        // A null part or a part with no rows ends the iteration; no further part is requested
        // after it.
        if ((null != partRS) && (partRS.next())) return true;
        // End state: afterLast stays true, the last part is closed and its reference dropped and
        // the row number goes back to 0, so later delegating calls other than close() throw from
        // getPartRS().
        if (null != partRS) partRS.close();
        afterLast = true;
        partRS = null;
        rowIndex = 0;
        return false;
    }
    
    @Override
    public boolean absolute(int row) throws SQLException {
        // The row number goes straight to the current part and is read as a position within that
        // part, not as the global number from getRow(). rowIndex and both flags keep their values.
        return getPartRS().absolute(row);
    }

    @Override
    public void afterLast() throws SQLException {
        // Moves only the current part's cursor. The afterLast flag stays false, so isAfterLast()
        // still reports false, and the following next() finds that part exhausted and requests the
        // next part.
        getPartRS().afterLast();
    }

    @Override
    public void beforeFirst() throws SQLException {
        // Acts only on the current part's cursor. beforeFirst and rowIndex keep their values.
        getPartRS().beforeFirst();
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        // Pending column updates are held by the current part. After next() closes that part and
        // replaces it, they can no longer be reached through this object.
        getPartRS().cancelRowUpdates();
    }
    
    @Override
    public void clearWarnings() throws SQLException {
        // Clears only the current part's warnings. Parts already closed by next() are no longer
        // reachable, so their warnings are gone.
        getPartRS().clearWarnings();
    }

    @Override
    public void close() throws SQLException {
        // After the end next() has closed every part; none is left to close.
        if (!afterLast) getPartRS().close();
    }

    @Override
    public void deleteRow() throws SQLException {
        getPartRS().deleteRow();
    }

    @Override
    public int findColumn(String columnName) throws SQLException {
        // Column labels and indexes are resolved by the part that holds the current row. A column
        // therefore maps to the same data across parts only if each part the subclass returns has
        // the same column layout. The same holds for every getter and updater below.
        return getPartRS().findColumn(columnName);
    }

    @Override
    public boolean first() throws SQLException {
    	return false;
     }

    @Override
    public Array getArray(int i) throws SQLException {
        return getPartRS().getArray(i);
    }

    @Override
    public Array getArray(String colName) throws SQLException {
        return getPartRS().getArray(colName);
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        // The stream belongs to the current row of the current part. next() either moves that
        // part's cursor or closes the part, so the stream has to be read before advancing.
        return getPartRS().getAsciiStream(columnIndex);
    }

    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getPartRS().getAsciiStream(columnName);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // This scale overload is deprecated in JDBC and is forwarded unchanged, like the other
        // BigDecimal getters.
        return getPartRS().getBigDecimal(columnIndex,scale);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return getPartRS().getBigDecimal(columnIndex);
    }

    @Override
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        return getPartRS().getBigDecimal(columnName, scale);
    }

    @Override
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getPartRS().getBigDecimal(columnName);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return getPartRS().getBinaryStream(columnIndex);
    }

    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getPartRS().getBinaryStream(columnName);
    }

    @Override
    public Blob getBlob(int i) throws SQLException {
        return getPartRS().getBlob(i);
    }

    @Override
    public Blob getBlob(String colName) throws SQLException {
        return getPartRS().getBlob(colName);
    }
    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        // Primitive getters return the part's value directly. A SQL NULL comes back as false or 0,
        // and only wasNull(), asked before next(), tells it apart.
        return getPartRS().getBoolean(columnIndex);
    }

    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        return getPartRS().getBoolean(columnName);
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        return getPartRS().getByte(columnIndex);
    }

    @Override
    public byte getByte(String columnName) throws SQLException {
        return getPartRS().getByte(columnName);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        // The array comes from the current part's driver. This class adds no copy or conversion of
        // its own.
        return getPartRS().getBytes(columnIndex);
    }

    @Override
    public byte[] getBytes(String columnName) throws SQLException {
        return getPartRS().getBytes(columnName);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return getPartRS().getCharacterStream(columnIndex);
    }

    @Override
    public Reader getCharacterStream(String columnName) throws SQLException {
        return getPartRS().getCharacterStream(columnName);
    }

    @Override
    public Clob getClob(int i) throws SQLException {
        return getPartRS().getClob(i);
    }

    @Override
    public Clob getClob(String colName) throws SQLException {
        return getPartRS().getClob(colName);
    }

    @Override
    public int getConcurrency() throws SQLException {
        // Reports the current part's setting. Nothing here makes the parts agree, so the value can
        // change once next() moves into another part.
        return getPartRS().getConcurrency();
    }

    @Override
    public String getCursorName() throws SQLException {
        // The cursor name is the one of the current part. This object has no name of its own.
        return getPartRS().getCursorName();
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // The Calendar is passed to the part, which uses it to build the date. This class does no
        // time-zone work.
        return getPartRS().getDate(columnIndex, cal);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        return getPartRS().getDate(columnIndex);
    }

    @Override
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getPartRS().getDate(columnName, cal);
    }

    @Override
    public Date getDate(String columnName) throws SQLException {
        return getPartRS().getDate(columnName);
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        return getPartRS().getDouble(columnIndex);
    }

    @Override
    public double getDouble(String columnName) throws SQLException {
        return getPartRS().getDouble(columnName);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        // Read from the current part. A direction set earlier on a part that next() has since
        // closed does not carry over.
        return getPartRS().getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        // Reports the current part's fetch size only. A later part starts with whatever size the
        // subclass gave it.
        return getPartRS().getFetchSize();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        return getPartRS().getFloat(columnIndex);
    }

    @Override
    public float getFloat(String columnName) throws SQLException {
        return getPartRS().getFloat(columnName);
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        return getPartRS().getInt(columnIndex);
    }

    @Override
    public int getInt(String columnName) throws SQLException {
        return getPartRS().getInt(columnName);
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        return getPartRS().getLong(columnIndex);
    }

    @Override
    public long getLong(String columnName) throws SQLException {
        return getPartRS().getLong(columnName);
    }
    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Describes the current part. Before any next() this loads the first part through
        // getPartRS(), so column information is available early. With no parts at all it throws
        // instead.
        return getPartRS().getMetaData();
    }

    @Override
    public Object getObject(int i, Map map) throws SQLException {
        // The raw Map is forwarded as is. The part applies its own SQL-to-Java type mapping.
        return getPartRS().getObject(i, map);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {
        return getPartRS().getObject(columnIndex);
    }

    @Override
    public Object getObject(String colName, Map map) throws SQLException {
        return getPartRS().getObject(colName, map);
    }

    @Override
    public Object getObject(String columnName) throws SQLException {
        return getPartRS().getObject(columnName);
    }

    @Override
    public Ref getRef(int i) throws SQLException {
        return getPartRS().getRef(i);
    }

    @Override
    public Ref getRef(String colName) throws SQLException {
        return getPartRS().getRef(colName);
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        return getPartRS().getShort(columnIndex);
    }

    @Override
    public short getShort(String columnName) throws SQLException {
        return getPartRS().getShort(columnName);
    }
    @Override
    public Statement getStatement() throws SQLException {
        // Returns the statement behind the current part, which may be a different statement for
        // each part. This object has no statement of its own.
        return getPartRS().getStatement();
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        return getPartRS().getString(columnIndex);
    }

    @Override
    public String getString(String columnName) throws SQLException {
        return getPartRS().getString(columnName);
    }

    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getPartRS().getTime(columnIndex, cal);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        return getPartRS().getTime(columnIndex);
    }

    @Override
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getPartRS().getTime(columnName, cal);
    }

    @Override
    public Time getTime(String columnName) throws SQLException {
        return getPartRS().getTime(columnName);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getPartRS().getTimestamp(columnIndex, cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return getPartRS().getTimestamp(columnIndex);
    }

    @Override
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getPartRS().getTimestamp(columnName, cal);
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getPartRS().getTimestamp(columnName);
    }

    @Override
    public int getType() throws SQLException {
        // Reports the part's type. This object itself moves across parts only forward through
        // next(), whatever type a part declares.
        return getPartRS().getType();
    }
    
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // Deprecated in JDBC, and forwarded unchanged like the other stream getters.
        return getPartRS().getUnicodeStream(columnIndex);
    }

    @Override
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getPartRS().getUnicodeStream(columnName);
    }
    
    @Override
    public URL getURL(int columnIndex) throws SQLException {
        return getPartRS().getURL(columnIndex);
    }

    @Override
    public URL getURL(String columnName) throws SQLException {
        return getPartRS().getURL(columnName);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        // Only warnings of the current part are returned. Those raised on parts already closed by
        // next() are not collected.
        return getPartRS().getWarnings();
    }

    @Override
    public void insertRow() throws SQLException {
        getPartRS().insertRow();
    }

    @Override
    public boolean isFirst() throws SQLException {
        // Answers for the current part, so it can be true at the first row of each part, not only
        // at global row 1.
        return getPartRS().isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        // Answers for the current part, so it can be true at a part's last row even when later
        // parts still have rows.
        return getPartRS().isLast();
    }

    @Override
    public boolean last() throws SQLException {
        // Moves to the last row of the current part only. Later parts are not consulted and
        // rowIndex is not changed.
        return getPartRS().last();
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        getPartRS().moveToCurrentRow();
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        // An inserted row goes into the current part's source. Calling insertRow() before next()
        // moves to another part keeps it in that part.
        getPartRS().moveToInsertRow();
    }

    @Override
    public boolean previous() throws SQLException {
        // Moves back only within the current part. It cannot reach rows of parts already closed,
        // and rowIndex is not decreased.
        return getPartRS().previous();
    }

    @Override
    public void refreshRow() throws SQLException {
        getPartRS().refreshRow();
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        // The offset is counted in rows of the current part and never crosses into another part.
        return getPartRS().relative(rows);
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        // Row status comes from the current part, for the row that part is on.
        return getPartRS().rowDeleted();
    }

    @Override
    public boolean rowInserted() throws SQLException {
        return getPartRS().rowInserted();
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        return getPartRS().rowUpdated();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // Applies only to the current part. Parts loaded later by next() keep whatever setting the
        // subclass gave them.
        getPartRS().setFetchDirection(direction);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        // Like the direction, the size reaches only the part in use now.
        getPartRS().setFetchSize(rows);
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        getPartRS().updateArray(columnIndex, x);
    }

    @Override
    public void updateArray(String columnName, Array x) throws SQLException {
        getPartRS().updateArray(columnName, x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        // The int-length stream updaters hand the stream and its length to the current part
        // without reading it here.
        getPartRS().updateAsciiStream(columnIndex, x, length);
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        getPartRS().updateAsciiStream(columnName, x, length);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        // Each updater writes into the current part's row. It only reaches the data source once
        // updateRow() is called on the same part.
        getPartRS().updateBigDecimal(columnIndex, x);
    }

    @Override
    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        getPartRS().updateBigDecimal(columnName, x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        getPartRS().updateBinaryStream(columnIndex, x, length);
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        getPartRS().updateBinaryStream(columnName, x, length);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        getPartRS().updateBlob(columnIndex, x);
    }

    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {
        getPartRS().updateBlob(columnName, x);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        getPartRS().updateBoolean(columnIndex, x);
    }

    @Override
    public void updateBoolean(String columnName, boolean x) throws SQLException {
        getPartRS().updateBoolean(columnName, x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        getPartRS().updateByte(columnIndex, x);
    }

    @Override
    public void updateByte(String columnName, byte x) throws SQLException {
        getPartRS().updateByte(columnName, x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        getPartRS().updateBytes(columnIndex, x);
    }

    @Override
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        getPartRS().updateBytes(columnName, x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        getPartRS().updateCharacterStream(columnIndex, x, length);
    }

    @Override
    public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
        getPartRS().updateCharacterStream(columnName, reader, length);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        getPartRS().updateClob(columnIndex, x);
    }

    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {
        getPartRS().updateClob(columnName, x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        getPartRS().updateDate(columnIndex, x);
    }

    @Override
    public void updateDate(String columnName, Date x) throws SQLException {
        getPartRS().updateDate(columnName, x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        getPartRS().updateDouble(columnIndex, x);
    }

    @Override
    public void updateDouble(String columnName, double x) throws SQLException {
        getPartRS().updateDouble(columnName, x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        getPartRS().updateFloat(columnIndex, x);
    }

    @Override
    public void updateFloat(String columnName, float x) throws SQLException {
        getPartRS().updateFloat(columnName, x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        getPartRS().updateInt(columnIndex, x);
    }

    @Override
    public void updateInt(String columnName, int x) throws SQLException {
        getPartRS().updateInt(columnName, x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        getPartRS().updateLong(columnIndex, x);
    }

    @Override
    public void updateLong(String columnName, long x) throws SQLException {
        getPartRS().updateLong(columnName, x);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        // Marks the column as SQL NULL in the current part's row, with the same column-layout rule
        // as the other updaters.
        getPartRS().updateNull(columnIndex);
    }

    @Override
    public void updateNull(String columnName) throws SQLException {
        getPartRS().updateNull(columnName);
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        // The scale is passed on unchanged. How it is applied to the value is decided by the part.
        getPartRS().updateObject(columnIndex, x, scale);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        getPartRS().updateObject(columnIndex, x);
    }

    @Override
    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        getPartRS().updateObject(columnName, x, scale);
    }

    @Override
    public void updateObject(String columnName, Object x) throws SQLException {
        getPartRS().updateObject(columnName, x);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        getPartRS().updateRef(columnIndex, x);
    }

    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {
        getPartRS().updateRef(columnName, x);
    }

    @Override
    public void updateRow() throws SQLException {
        // Writes the pending changes of the current row back through the current part. This has to
        // happen before next() closes that part.
        getPartRS().updateRow();
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        getPartRS().updateShort(columnIndex, x);
    }

    @Override
    public void updateShort(String columnName, short x) throws SQLException {
        getPartRS().updateShort(columnName, x);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        getPartRS().updateString(columnIndex, x);
    }

    @Override
    public void updateString(String columnName, String x) throws SQLException {
        getPartRS().updateString(columnName, x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        getPartRS().updateTime(columnIndex, x);
    }

    @Override
    public void updateTime(String columnName, Time x) throws SQLException {
        getPartRS().updateTime(columnName, x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        getPartRS().updateTimestamp(columnIndex, x);
    }

    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        getPartRS().updateTimestamp(columnName, x);
    }

    @Override
    public boolean wasNull() throws SQLException {
        // Refers to the last column read from the current part. After next() moves to a new part,
        // that part answers for its own reads only.
        return getPartRS().wasNull();
    }
    
	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		// The RowId comes from the part and bears no relation to the global count kept in
		// rowIndex.
		return getPartRS().getRowId(columnIndex);
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return getPartRS().getRowId(columnLabel);
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		getPartRS().updateRowId(columnIndex, x);
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		getPartRS().updateRowId(columnLabel, x);
	}

	@Override
	public int getHoldability() throws SQLException {
		// Reports the current part's holdability. Parts may differ, since each is produced by the
		// subclass.
		return getPartRS().getHoldability();
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Answers for the current part only. Before any next() this loads the first part.
		return getPartRS().isClosed();
	}

	@Override
	public void updateNString(int columnIndex, String nString)
			throws SQLException {
		// National-character updaters follow the same rule as the others and write into the
		// current part's row.
		getPartRS().updateNString(columnIndex, nString);
	}

	@Override
	public void updateNString(String columnLabel, String nString)
			throws SQLException {
		getPartRS().updateNString(columnLabel, nString);
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		getPartRS().updateNClob(columnIndex, nClob);
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob)
			throws SQLException {
		getPartRS().updateNClob(columnLabel, nClob);
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		return getPartRS().getNClob(columnIndex);
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return getPartRS().getNClob(columnLabel);
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return getPartRS().getSQLXML(columnIndex);
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getPartRS().getSQLXML(columnLabel);
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject)
			throws SQLException {
		getPartRS().updateSQLXML(columnIndex, xmlObject);
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject)
			throws SQLException {
		getPartRS().updateSQLXML(columnLabel, xmlObject);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		return getPartRS().getNString(columnIndex);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return getPartRS().getNString(columnLabel);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getPartRS().getNCharacterStream(columnIndex);
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getPartRS().getNCharacterStream(columnLabel);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		// The long-length forms differ from the int-length ones only in the type of the length
		// passed through.
		getPartRS().updateNCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException {
		getPartRS().updateNCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		getPartRS().updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		getPartRS().updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		getPartRS().updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length)
			throws SQLException {
		getPartRS().updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x,
			long length) throws SQLException {
		getPartRS().updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader,
			long length) throws SQLException {
		getPartRS().updateCharacterStream(columnLabel, reader, length);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		getPartRS().updateBlob(columnIndex, inputStream, length);
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream,
			long length) throws SQLException {
		getPartRS().updateBlob(columnLabel, inputStream, length);
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		getPartRS().updateClob(columnIndex, reader, length);
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		getPartRS().updateClob(columnLabel, reader, length);
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		getPartRS().updateNClob(columnIndex, reader, length);
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		getPartRS().updateNClob(columnLabel, reader, length);
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		// Without a length, the part reads the stream until its end. This class passes it through
		// unchanged.
		getPartRS().updateNCharacterStream(columnIndex, x);
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		getPartRS().updateNCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		getPartRS().updateAsciiStream(columnIndex, x);
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		getPartRS().updateBinaryStream(columnIndex, x);
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		getPartRS().updateCharacterStream(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x)
			throws SQLException {
		getPartRS().updateAsciiStream(columnLabel, x);
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x)
			throws SQLException {
		getPartRS().updateBinaryStream(columnLabel, x);
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		getPartRS().updateCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream)
			throws SQLException {
		getPartRS().updateBlob(columnIndex, inputStream);
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream)
			throws SQLException {
		getPartRS().updateBlob(columnLabel, inputStream);
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		getPartRS().updateClob(columnIndex, reader);
	}

	@Override
	public void updateClob(String columnLabel, Reader reader)
			throws SQLException {
		getPartRS().updateClob(columnLabel, reader);
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		getPartRS().updateNClob(columnIndex, reader);
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader)
			throws SQLException {
		getPartRS().updateNClob(columnLabel, reader);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// Type conversion is done by the part's driver. This class adds no mapping of its own.
		return getPartRS().getObject(columnIndex, type);
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getPartRS().getObject(columnLabel, type);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwraps the current part, not this object. The result depends on the part's class, and
		// this class is never returned itself.
		return getPartRS().unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Answers for the current part's class. Interfaces that only this class implements are not
		// counted.
		return getPartRS().isWrapperFor(iface);
	}

    
}
