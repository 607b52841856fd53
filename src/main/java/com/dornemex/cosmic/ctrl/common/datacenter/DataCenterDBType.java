/*
 * Represents each supported database kind as one shared constant that pairs a display name with an
 * integer code. Lookups go two ways: getDBType turns a code, or its decimal text, back into the
 * shared constant, and dataBaseConnecttoDBType finds a code from a free-form name. getName and
 * toString give the label, and only SUPER_QUERY's label is looked up through CtrlCommonMessages.
 */
package com.dornemex.cosmic.ctrl.common.datacenter;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;

public class DataCenterDBType {
	/**
	 * Stays null for SUPER_QUERY, since that constant is built with the one-argument constructor;
	 * getName never returns this field for that code.
	 */
	private String name;
	private int intValue;
	
	/**
	 * The codes are not contiguous and SUPER_QUERY's is negative, so lookups use switch statements
	 * rather than array indexing.
	 */
	public static final int INT_SUPER_QUERY = -10;
	public static final int INT_DB2 = 1;
	public static final int INT_ORACLE = 2;
	public static final int INT_SQLSERVER = 3;
	public static final int INT_POSTGRESQL = 5;
	public static final int INT_MYSQL = 6;
	public static final int INT_DM = 11;
	public static final int INT_GREENPLUM = 104;
	public static final int INT_VASTBASE = 16;
	public static final int INT_KINGBASE = 15;
	public static final int INT_CLICKHOUSE = 105;
	public static final int INT_GAUSSDB = 14;
	public static final int INT_OSCAR = 27;
	/**
	 * Each type has exactly one instance here and getDBType hands back these same objects, so
	 * values it returns can be compared with ==.
	 */
	public static final DataCenterDBType DB2 = new DataCenterDBType("DB2",INT_DB2);
	public static final DataCenterDBType ORACLE = new DataCenterDBType("ORACLE",INT_ORACLE);
	public static final DataCenterDBType SQLSERVER = new DataCenterDBType("SQLSERVER",INT_SQLSERVER);
	public static final DataCenterDBType MYSQL = new DataCenterDBType("MYSQL",INT_MYSQL);
	public static final DataCenterDBType POSTGRESQL = new DataCenterDBType("POSTGRESQL",INT_POSTGRESQL);
	public static final DataCenterDBType DM = new DataCenterDBType("DM",INT_DM);
	public static final DataCenterDBType SUPER_QUERY = new DataCenterDBType(INT_SUPER_QUERY);
	public static final DataCenterDBType GREENPLUM = new DataCenterDBType("Greenplum",INT_GREENPLUM);
	public static final DataCenterDBType VASTBASE = new DataCenterDBType("VastBase",INT_VASTBASE);
	public static final DataCenterDBType KINGBASE = new DataCenterDBType("KingBase",INT_KINGBASE);
	public static final DataCenterDBType CLICKHOUSE = new DataCenterDBType("ClickHouse",INT_CLICKHOUSE);
	public static final DataCenterDBType GAUSSDB = new DataCenterDBType("GaussDB",INT_GAUSSDB);
	public static final DataCenterDBType OSCAR = new DataCenterDBType("Oscar",INT_OSCAR);
	
	private DataCenterDBType(String name,int value){
		this.name = name;
		this.intValue = value;
	}
	
    private DataCenterDBType(int value){
        this.intValue = value;
    }
	
    public int intValue() {
        return intValue;
    }
    public String toString(){
        return getName();
    }
    
    /**
     * SUPER_QUERY gets a message looked up by the "superQueryName" key, with the fallback text as
     * the second argument; every other code returns the stored name.
     */
    public String getName(){
    	switch(intValue){
		case INT_SUPER_QUERY:
			return CtrlCommonMessages.getMLS("superQueryName","超级查询");
		default:
			return name;
		}
    }
	
    // Returns -1 when no known database type matches the given name
    public static final int dataBaseConnecttoDBType(String dbName){
		// A null dbName throws NullPointerException here. Lowercasing makes the match
		// case-insensitive, so "MySQL_prod" matches "mysql" and returns 6.
		String name = dbName.toLowerCase();
		// Tests are substring checks tried in this order, and the first hit wins. For example,
		// "admin" contains "dm" and returns INT_DM.
		if(name.contains("db2"))
			return INT_DB2;
		else if(name.contains("oracle"))
			return INT_ORACLE;
		else if(name.contains("sqlserver"))
			return INT_SQLSERVER;
		else if(name.contains("postgresql"))
			return INT_POSTGRESQL;
		else if(name.contains("mysql"))
			return INT_MYSQL;
		else if(name.contains("dm"))
			return INT_DM;
		else if(name.contains("superquery"))
			return INT_SUPER_QUERY;
		else if(name.contains("greenplum"))
			return INT_GREENPLUM;		
		else if(name.contains("vastbase"))
			return INT_VASTBASE;
		else if(name.contains("kingbase"))
			return INT_KINGBASE;
		else if(name.contains("clickhouse"))
			return INT_CLICKHOUSE;
		else if(name.contains("gaussdb"))
			return INT_GAUSSDB;
		else if(name.contains("oscar"))
			return INT_OSCAR;
		else
			return -1;
	}
	
    /**
     * Returns null for any unlisted code, such as -1 from dataBaseConnecttoDBType, so callers must
     * check before use.
     */
    public static final DataCenterDBType getDBType(int intValue){
    	
        switch(intValue){
		case INT_DB2:
			return DataCenterDBType.DB2;
		case INT_ORACLE:
			return DataCenterDBType.ORACLE;
		case INT_SQLSERVER:
			return DataCenterDBType.SQLSERVER;
		case INT_POSTGRESQL:
			return DataCenterDBType.POSTGRESQL;
		case INT_MYSQL:
			return DataCenterDBType.MYSQL;
		case INT_DM:
			return DataCenterDBType.DM;
		case INT_SUPER_QUERY:
			return DataCenterDBType.SUPER_QUERY;
		case INT_GREENPLUM:
			return DataCenterDBType.GREENPLUM;
		case INT_VASTBASE:
			return DataCenterDBType.VASTBASE;
		case INT_KINGBASE:
			return DataCenterDBType.KINGBASE;
		case INT_CLICKHOUSE:
			return DataCenterDBType.CLICKHOUSE;
		case INT_GAUSSDB:
			return DataCenterDBType.GAUSSDB;
		case INT_OSCAR:
			return DataCenterDBType.OSCAR;
		default:
			return null;
		}
    }
    
    public static final DataCenterDBType getDBType(String strValue){
    	// Non-numeric or null text throws NumberFormatException; "105" parses to 105 and yields
    	// CLICKHOUSE.
    	int intValue =Integer.parseInt(strValue);
        return getDBType(intValue);
    }
}
