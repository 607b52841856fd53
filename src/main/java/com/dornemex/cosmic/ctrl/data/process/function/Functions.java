/*
 * Provides a table of named scalar functions over numbers, strings and dates, which callers run by
 * name with an array of argument values. A static block registers one instance of each nested
 * IFunction class in funcMaps under an upper-case key. getFuncObject upper-cases the requested
 * name, so lookup ignores case, and callFunc invokes the instance it finds or throws
 * IllegalArgumentException for an unknown name. Each invoke first validates its arguments through
 * ArgsHelper, usually returns null when a required argument is null, and otherwise computes with
 * StrictMath, String or Calendar. CALENDAR_FIELDS is shared by DATEADD and DATEDIFF to turn a
 * date-part name into a Calendar field.
 */
package com.dornemex.cosmic.ctrl.data.process.function;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Built-in SQL-like functions, looked up by their upper-case name.
 */
public class Functions {

	
    /**
     * Only main uses it, to log a failed date parse.
     */
    private final static Logger logger = LogUtil.getPackageLogger(Functions.class);

	/**
	 * Name-to-instance registry, filled once in the static initializer and only read afterwards.
	 * Keys must be upper-case because getFuncObject upper-cases every lookup name. The instances
	 * are shared across all calls; none of the shown function classes keeps fields.
	 */
	private static final HashMap funcMaps = new HashMap();

	static {
		// Order does not matter here, but a later put with the same key would replace the earlier
		// instance. The toUpperCase calls on some literals leave them unchanged, since the
		// literals are already upper-case.
		funcMaps.put("ABS", new ABS());
		funcMaps.put("ACOS",new ACOS());
		funcMaps.put("ADD_DAYS",new ADD_DAYS());
		funcMaps.put("ADD_HOURS".toUpperCase(),new ADD_HOURS());
		funcMaps.put("ADD_MINUTES".toUpperCase(),new ADD_MINUTES());
		funcMaps.put("ADD_MONTHS".toUpperCase(),new ADD_MONTHS());		
		funcMaps.put("ADD_SECONDS",new ADD_SECONDS());
		funcMaps.put("ADD_YEARS".toUpperCase(),new ADD_YEARS());
		funcMaps.put("ASCII",new ASCII());
		funcMaps.put("ASIN",new ASIN());
		funcMaps.put("ATAN",new ATAN());
		funcMaps.put("ATN2",new ATN2());
		funcMaps.put("CEILING",new CEILING());
		funcMaps.put("CHAR",new CHAR());
		funcMaps.put("CHARINDEX",new CHARINDEX());
		funcMaps.put("CONTACT",new CONTACT());
		funcMaps.put("COS",new COS());
		funcMaps.put("CURDATE".toUpperCase(),new CURDATE());
		funcMaps.put("CURTIME".toUpperCase(),new CURTIME());
		funcMaps.put("DATEADD",new DATEADD());
		funcMaps.put("DATEDIFF",new DATEDIFF());
		funcMaps.put("DAYNAME",new DAYNAME());
		funcMaps.put("DAYOFMONTH",new DAYOFMONTH());
		funcMaps.put("DAYOFWEEK",new DAYOFWEEK());
		funcMaps.put("DAYOFYEAR",new DAYOFYEAR());
		funcMaps.put("EXP",new EXP());
		funcMaps.put("FLOOR",new FLOOR());
		funcMaps.put("GETDATE".toUpperCase(),new GETDATE());
		funcMaps.put("HOUR",new HOUR());
		funcMaps.put("ISNULL",new ISNULL());
		funcMaps.put("LEFT",new LEFT());
		funcMaps.put("LEN",new LEN());
		funcMaps.put("LOG",new LOG());
		funcMaps.put("LOWER",new LOWER());
		funcMaps.put("LTRIM",new LTRIM());
		funcMaps.put("MINUTE",new MINUTE());		
		funcMaps.put("MOD",new MOD());		
		funcMaps.put("MONTH",new MONTH());	
		funcMaps.put("MONTHNAME",new MONTHNAME());
		funcMaps.put("MONTHS_BETWEEN",new MONTHS_BETWEEN());		
		funcMaps.put("NOW",new NOW());
		funcMaps.put("NULLIF",new NULLIF()); 
		funcMaps.put("POWER",new POWER());		
		funcMaps.put("QUARTER",new QUARTER());
		funcMaps.put("REPLACE",new REPLACE());
		funcMaps.put("RIGHT",new RIGHT());		
		funcMaps.put("ROUND",new ROUND());
		funcMaps.put("RTRIM",new RTRIM());
		funcMaps.put("SECOND",new SECOND());
		funcMaps.put("SIGN",new SIGN());		
		funcMaps.put("SIN",new SIN());
		funcMaps.put("SOUNDEX",new SOUNDEX());
		funcMaps.put("SQRT",new SQRT());
		funcMaps.put("SUBSTRING",new SUBSTRING());
		funcMaps.put("TAN",new TAN());
		funcMaps.put("TO_DATE",new TO_DATE());		
		funcMaps.put("TO_INTEGER",new TO_INTEGER());
		funcMaps.put("TO_NUMBER",new TO_NUMBER());
		funcMaps.put("TOCHAR",new TOCHAR());
		funcMaps.put("TRIM",new TRIM());
		funcMaps.put("UPPER",new UPPER());
		funcMaps.put("WEEK",new WEEK());			
		// Writes the registry's toString to standard output when the class is initialized.
		System.out.println(funcMaps);
	}
	// date part names accepted by DATEADD and DATEDIFF, mapped to Calendar fields
    static final HashMap CALENDAR_FIELDS;
	
	static {
		// Filled in its own static block. Static initializers run in textual order, so this runs
		// after the registry block, which does not read it.
		CALENDAR_FIELDS = new HashMap();
		CALENDAR_FIELDS.put("year",new Integer(Calendar.YEAR));
		CALENDAR_FIELDS.put("month",new Integer(Calendar.MONTH));
		// "day" maps to DAY_OF_YEAR, which DATEADD adds to like a day of the month. Keys
		// are lower-case because both functions lower-case the part name before lookup.
		CALENDAR_FIELDS.put("day",new Integer(Calendar.DAY_OF_YEAR));
		// DATEDIFF compares the stored field against Calendar.HOUR_OF_DAY to pick its hour unit.
		// Storing Calendar.HOUR here would make DATEDIFF fall through to its one-second unit.
		CALENDAR_FIELDS.put("hour",new Integer(Calendar.HOUR_OF_DAY));
		CALENDAR_FIELDS.put("minute",new Integer(Calendar.MINUTE));
		CALENDAR_FIELDS.put("second",new Integer(Calendar.SECOND));		
	}
	/**
	 * Contract shared by every registered function: params holds the call's arguments by position,
	 * and the result is a boxed number, a Character, a String, a Date or null. main passes a null
	 * array to the zero-argument functions.
	 */
	public static interface IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException;
	}
	
	/**
	 * Collapses the whole argument array to null when the array itself or any element is null;
	 * otherwise it returns the same array unchanged. ABS uses it so that one null argument makes
	 * the result null. An empty array is returned as is.
	 */
	public static Object[] prosessNull(Object[] objs){
		if(objs == null) return null;
		for(int i = 0; i<objs.length;i++){
			if(objs[i] == null) return null;
		}
		return objs;
	}
	/**
	 * Returns null for an unknown name, so "abs", "Abs" and "ABS" all find the same entry or none.
	 * A null funcName throws NullPointerException from toUpperCase.
	 */
	public static IFunction getFuncObject(String funcName){
		return (IFunction)funcMaps.get(funcName.toUpperCase());
	}
    /**
     * Arguments pass through unchanged, so arity and type errors come from each function's own
     * ArgsHelper checks. Those errors and the unknown-name error all reach the caller as
     * exceptions.
     */
    public static Object callFunc(String funcName,Object[] args) throws IllegalArgumentException
    {
		Functions.IFunction funcObj = getFuncObject(funcName);
    	if(funcObj != null)  {
    		return funcObj.invoke(args);
    	}else{
    		throw new IllegalArgumentException("Unkown function name:'"+funcName+"'"); 
    	}
    }
	/**
	 * A BigDecimal keeps its exact value via abs(). Other Number types go through double: a
	 * positive value is returned as the same object, and zero or a negative value is negated and
	 * handed to ArgsHelper.getNumber with the argument's class. For example, Integer -5 becomes
	 * getNumber(5.0, Integer.class).
	 */
	public static class ABS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("ABS",params,1); 	
			params=prosessNull(params);
			if (params==null)
				return null;
			if (params[0] instanceof BigDecimal)
				return ((BigDecimal)params[0]).abs();
			double val = ((Number)params[0]).doubleValue();
			return (val>0?params[0]:ArgsHelper.getNumber(-val,params[0].getClass()));
		}		
	}
	/**
	 * Unlike ABS, nulls are checked per position: a null dividend gives null and a null divisor
	 * returns the dividend. Both operand classes must pass ArgsHelper's integer-like test.
	 */
	public static class MOD implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("MOD",params,2); 	
			if (params[0] ==null) return null;
			if (params[1] ==null) return params[0];
			Class class1 = params[0].getClass();
			Class class2 = params[1].getClass();
			if(!(ArgsHelper.isIntegerLikedType(class1) && ArgsHelper.isIntegerLikedType(class2))){			
				throw new IllegalArgumentException("MOD only accept type of integer-liked argement.");  
			}
			// Java's % on int values gives a remainder whose sign follows the dividend, so MOD(-7,
			// 3) gives -1. A zero divisor throws ArithmeticException, and intValue truncates wider
			// values such as Long.
			int val = ((Number)params[0]).intValue() 
				%((Number)params[1]).intValue();			
			// The remainder is rebuilt in whichever class ArgsHelper.getSmallerType picks from the
			// two operand classes.
			return ArgsHelper.getNumber(val,ArgsHelper.getSmallerType(class1,class2));
		}		
	}
	/**
	 * Gives NaN for inputs outside [-1, 1], as StrictMath.acos does. A non-null result is a
	 * Double.
	 */
	public static class ACOS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("ACOS",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.acos(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}
	public static class ASIN implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("ASIN",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.asin(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}
	public static class ATAN implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("ATAN",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.atan(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}
	/**
	 * The first argument is y and the second is x, in StrictMath.atan2 order, so ATN2(1, 1) gives
	 * about 0.785.
	 */
	public static class ATN2 implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("ATN2",params,2); 	
			if (params[0] ==null||params[1] ==null) return null;
			double d = StrictMath.atan2(
					ArgsHelper.doubleVal(params[0]),
					ArgsHelper.doubleVal(params[1])); 
			return new Double(d);
		}		
	}
	
	/**
	 * The double ceiling is narrowed to int and autoboxed to Integer, so CEILING(2.1) gives 3.
	 * Values beyond int range become Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
	 */
	public static class CEILING implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("CEILING",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.ceil(ArgsHelper.doubleVal(params[0])); 
			return (int)d;
		}		
	}	
	public static class COS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("COS",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.cos(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}
	public static class EXP implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("EXP",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.exp(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}
	
	/**
	 * Same int narrowing as CEILING, so FLOOR(-2.5) gives -3.
	 */
	public static class FLOOR implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("FLOOR",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.floor(ArgsHelper.doubleVal(params[0])); 
			return (int)d;
		}		
	}
	/**
	 * Natural logarithm: zero gives negative infinity and a negative input gives NaN.
	 */
	public static class LOG implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("LOG",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.log(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}
	/**
	 * A null exponent returns the base object itself rather than a Double, like MOD's null
	 * handling. POWER(2, 10) gives 1024.0.
	 */
	public static class POWER implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("POWER",params,2); 	
			if (params[0] ==null) return null;
			if (params[1] ==null) return params[0];
			double d = StrictMath.pow(
					ArgsHelper.doubleVal(params[0]),					
					ArgsHelper.doubleVal(params[1])); 
			return new Double(d);
		}		
	}
	public static class ROUND implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			// The ArgsHelper check still runs first, so a call that fails it fails there before
			// reaching the throw below.
			ArgsHelper.checkNumericArgs("ROUND",params,2);			
			// not supported
			throw new UnsupportedOperationException();
		}		
	}
	/**
	 * Compares through double, so SIGN(-0.5) gives -1 and zero gives 0. NaN fails both comparisons
	 * and also gives 0.
	 */
	public static class SIGN implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("SIGN",params,1); 	
			if (params[0] ==null) return null;
			double v = ArgsHelper.doubleVal(params[0]);
			int d = (v>0?1:(v<0?-1:0)); 
			return new Integer(d);
		}		
	}
	public static class SIN implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("SIN",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.sin(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}	
	public static class SQRT implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("SQRT",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.sqrt(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}
	public static class TAN implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("TAN",params,1); 	
			if (params[0] ==null) return null;
			double d = StrictMath.tan(ArgsHelper.doubleVal(params[0])); 
			return new Double(d);
		}		
	}	
	
	/**
	 * Expects a Character argument, not a String. The result is the int from ArgsHelper.charVal,
	 * boxed as an Integer.
	 */
	public static class ASCII implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("ASCII",params,new Class[]{Character.class}); 	
			if (params[0] ==null) return null;
			int d = ArgsHelper.charVal(params[0]);
			return new Integer(d);
		}		
	}	
	/**
	 * Works as the inverse of ASCII: the number is truncated to int and then narrowed to char,
	 * which keeps only the low 16 bits. CHAR(65.9) gives 'A'.
	 */
	public static class CHAR implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkNumericArgs("CHAR",params,1); 	
			if (params[0] ==null) return null;
			char c = (char)(int)ArgsHelper.doubleVal(params[0]);
			return new Character(c);
		}		
	}	
	/**
	 * Argument order is (needle, haystack): the second string is searched for the first. indexOf's
	 * zero-based result is shifted to one-based, so a match at the start gives 1 and no match (-1)
	 * gives 0. CHARINDEX('b', 'abc') gives 2.
	 */
	public static class CHARINDEX implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("CHARINDEX",params,new Class[]{String.class,String.class}); 	
			if (params[1] ==null) return null;
			if (params[0] ==null) return null;
			int d = ArgsHelper.stringVal(params[1]).indexOf(
					ArgsHelper.stringVal(params[0]));
			return new Integer(d+1);
		}		
	}	
	/**
	 * Concatenates the first and second strings, so CONTACT('ab', 'cd') gives "abcd". Unlike the
	 * other string functions, it does no null check before converting.
	 */
	public static class CONTACT implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("CONTACT",params,new Class[]{String.class,String.class}); 	
			return ArgsHelper.stringVal(params[0])+ArgsHelper.stringVal(params[1]);
		}		
	}	
	/**
	 * The count is truncated to int. A count at or beyond the length returns the original argument
	 * object; otherwise the result is the first count characters, so LEFT('abcde', 2) gives "ab".
	 * A negative count makes substring throw StringIndexOutOfBoundsException.
	 */
	public static class LEFT implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("LEFT",params,new Class[]{String.class,Number.class}); 	
			if (params[0] ==null) return null;
			if (params[1] ==null) return null;
			int index = (int)ArgsHelper.doubleVal(params[1]);			
			int strLength = params[0].toString().length();
			if(index>=strLength) return params[0];
			return ArgsHelper.stringVal(params[0]).
				substring(0,(int)ArgsHelper.doubleVal(params[1]));
		}		
	}
	/**
	 * Counts UTF-16 chars, leading and trailing spaces included.
	 */
	public static class LEN implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("LEN",params,new Class[]{String.class}); 	
			if (params[0] ==null) return null;
			int d = ArgsHelper.stringVal(params[0]).length();
			return new Integer(d);
		}		
	}	
	public static class LOWER implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("LOWER",params,new Class[]{String.class});	
			if (params[0] ==null) return null;
			// Locale.ENGLISH keeps the case mapping independent of the JVM's default locale.
			return ArgsHelper.stringVal(params[0]).toLowerCase(Locale.ENGLISH);
		}
	}
	/**
	 * Strips only the space character, not the tabs or other control chars that TRIM removes. The
	 * first non-space index starts the result, and an empty or all-space string gives "".
	 */
	public static class LTRIM implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("LTRIM",params,new Class[]{String.class});		
			if (params[0] ==null) return null;
			String s = ArgsHelper.stringVal(params[0]);
			for(int i = 0; i<s.length();i++){
				if(s.charAt(i)!= ' ')
					return s.substring(i);
			}
			return "";
		}		
	}
	public static class REPLACE implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("REPLACE",params,new Class[]{String.class,String.class,String.class});
			if (params[0] ==null||params[1] ==null||params[2] ==null) return null;
			// Every occurrence is replaced, scanning left to right without overlap, so
			// REPLACE('aaa', 'aa', 'b') gives "ba".
			String str = ArgsHelper.stringVal(params[0]);
			// Both texts are taken literally: REPLACE('a.b', '.', '-') gives "a-b".
			return str.replace(ArgsHelper.stringVal(params[1]),ArgsHelper.stringVal(params[2]));
		}
	}
	/**
	 * A count at or beyond the length returns the whole string; otherwise the result is the last
	 * count characters, so RIGHT('abc', 2) gives "bc", as main prints. A negative count puts
	 * substring's start past the end, and substring throws.
	 */
	public static class RIGHT implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("RIGHT",params,new Class[]{String.class,Number.class});
			if (params[0] ==null||params[1] ==null) return null;
			String str = ArgsHelper.stringVal(params[0]);
			int count = (int)ArgsHelper.doubleVal((params[1]));
			if (count >= str.length()) return str;
			return str.substring(str.length()-count);
		}
	}
	/**
	 * Mirror of LTRIM: it scans from the end for the last non-space char and keeps everything up
	 * to and including it. "ab  " gives "ab", and only ' ' is stripped.
	 */
	public static class RTRIM implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("RTRIM",params,new Class[]{String.class});
			if (params[0] ==null) return null;
			String str = ArgsHelper.stringVal(params[0]);
			for (int i=str.length()-1;i>=0;i--)
			{
				if (str.charAt(i)!=' ')
					return str.substring(0,i+1);
			}
			return "";
		}		
	}
	/**
	 * Runs the type check and the stringVal conversion, then throws UnsupportedOperationException
	 * for every input that gets past them.
	 */
	public static class SOUNDEX implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("SOUNDEX",params,new Class[]{String.class}); 	
			ArgsHelper.stringVal(params[0]);
			throw new UnsupportedOperationException();
		}		
	}
	/**
	 * The start is one-based and the third argument is a length, so SUBSTRING('abcdef', 2, 3) maps
	 * to substring(1, 4) and gives "bcd". Unlike LEFT and RIGHT there is no clamping: a start
	 * below 1 or a range past the end throws StringIndexOutOfBoundsException.
	 */
	public static class SUBSTRING implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("SUBSTRING",params,new Class[]{String.class,Number.class,Number.class});
			if (params[0] ==null||
					params[1] ==null||
					params[2]==null) return null;
			String str = ArgsHelper.stringVal(params[0]);
			int from = (int)ArgsHelper.doubleVal((params[1]));
			int len = (int)ArgsHelper.doubleVal((params[2]));
			return str.substring(from-1,from-1+len);
		}		
	}
	/**
	 * String.trim removes every leading and trailing char at or below U+0020, so tabs and newlines
	 * are stripped too, unlike in LTRIM and RTRIM.
	 */
	public static class TRIM implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("TRIM",params,new Class[]{String.class});
			if (params[0] ==null) return null;
			String str = ArgsHelper.stringVal(params[0]);
			return str.trim();
		}
	}
	public static class UPPER implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("UPPER",params,new Class[]{String.class});
			if (params[0] ==null) return null;
			String str = ArgsHelper.stringVal(params[0]);
			// Same fixed locale as LOWER.
			return str.toUpperCase(Locale.ENGLISH);
		}		
	}
	/**
	 * Accepts only a Number and returns the text ArgsHelper.stringVal gives for it.
	 */
	public static class TOCHAR implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("TOCHAR",params,new Class[]{Number.class}); 	
			if (params[0] ==null) return null;
			return ArgsHelper.stringVal(params[0]);
		}		
	}
	/**
	 * Returns the first argument when it is non-null, else the second. The explicit both-null
	 * check returns the same null the ternary would.
	 */
	public static class ISNULL implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsCount("ISNULL",params,2);
			if(params[0] ==null &&params[1] ==null) return null;
			return (params[0]==null?params[1]:params[0]);
		}		
	}
	/**
	 * A null first argument is rejected with IllegalArgumentException instead of giving null.
	 * Otherwise the result is null when both arguments are the same reference or equals() holds,
	 * else the first argument. equals is class-sensitive, so Integer 1 and Long 1 do not match.
	 */
	public static class NULLIF implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsCount("NULLIF",params,2);
			if(params[0] ==null ) 
				throw new IllegalArgumentException("CASE 说明中的任一结果表达式均不能是 NULL。");
			return (params[0]==params[1]||params[0]==null||params[0].equals(params[1])?null:params[0]);
		}
	}
	/**
	 * Parses with the default-locale format from DateFormat.getDateInstance(), built fresh on each
	 * call, so the text it accepts depends on the JVM locale. A ParseException is rethrown as
	 * IllegalArgumentException with the ParseException as its cause.
	 */
	public static class TO_DATE implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("TO_DATE",params,new Class[]{String.class}); 	
			if (params[0] ==null) return null;
			try{
				return DateFormat.getDateInstance().parse((String)params[0]);
			}catch(ParseException e){
				throw new IllegalArgumentException("Convert faild from '",e);
			}
		}
	}
	/**
	 * Parses the argument's toString as a decimal int, so "42" gives 42. "4.2", or a Double whose
	 * text is "4.0", throws NumberFormatException, which is an IllegalArgumentException.
	 */
	public static class TO_INTEGER implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("TO_INTEGER",params,new Class[]{Object.class}); 	
			if (params[0] ==null) return null;
			return Integer.valueOf(params[0].toString());
		}
	}
	/**
	 * Accepts any object whose toString parses as a double, so Integer 5 gives 5.0. Text that does
	 * not parse throws NumberFormatException.
	 */
	public static class TO_NUMBER implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("TO_NUMBER",params,new Class[]{Object.class}); 	
			if (params[0] ==null) return null;
			return new Double(params[0].toString());
		}
	}
	/**
	 * Pattern shared by all the ADD_ functions: a null date gives null, a null amount returns the
	 * date unchanged, and otherwise Calendar.add in the default time zone carries into larger
	 * fields. For example, 2005-12-31 plus 1 day gives 2006-01-01. The result is a new
	 * java.util.Date even when the input was a java.sql subclass.
	 */
	public static class ADD_DAYS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("ADD_DAYS",params,new Class[]{Date.class,Integer.class}); 	
			if(params[0] ==null) return null;
			if(params[1] ==null) return params[0];
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
	    	cal.add(Calendar.DAY_OF_YEAR,ArgsHelper.intVal(params[1]));
			return cal.getTime();
		}
	}
	public static class ADD_HOURS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("ADD_HOURS",params,new Class[]{Date.class,Integer.class});
			if(params[0] ==null) return null;
			if(params[1] ==null) return params[0];			
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
	    	// Moves the instant by whole hours and carries into the date, so 23:00 plus 2 gives
	    	// 01:00 on the next day.
	    	cal.add(Calendar.HOUR_OF_DAY,ArgsHelper.intVal(params[1]));
			return cal.getTime();
		}
	}
	public static class ADD_MINUTES implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("ADD_MINUTES",params,new Class[]{Date.class,Integer.class});
			if(params[0] ==null) return null;
			if(params[1] ==null) return params[0];			
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
	    	cal.add(Calendar.MINUTE,ArgsHelper.intVal(params[1]));
			return cal.getTime();
		}
	}	
	public static class ADD_MONTHS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("ADD_MONTHS",params,new Class[]{Date.class,Integer.class});
			if(params[0] ==null) return null;
			if(params[1] ==null) return params[0];			
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
	    	// Calendar.add on MONTH clamps the day to the target month's length, so 2005-01-31
	    	// plus 1 month gives 2005-02-28.
	    	cal.add(Calendar.MONTH,ArgsHelper.intVal(params[1]));
			return cal.getTime();
		}
	}
	public static class ADD_SECONDS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("ADD_SECONDS",params, 
					new Class[]{Date.class, Integer.class});
			if (params[0] ==null) return null;
			if (params[1] ==null) return params[0];			
		    Calendar cal = Calendar.getInstance();
		    cal.setTime((Date)params[0]);
		    cal.add(Calendar.SECOND,ArgsHelper.intVal(params[1]));
			return cal.getTime();
		}
	}
	public static class ADD_YEARS implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("ADD_YEARS",params,new Class[]{Date.class,Integer.class});
			if(params[0] ==null) return null;
			if(params[1] ==null) return params[0];			
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
	    	// Leap days are clamped the same way: 2004-02-29 plus 1 year gives 2005-02-28.
	    	cal.add(Calendar.YEAR, ArgsHelper.intVal(params[1]));
			return cal.getTime();
		}
	}	
	/**
	 * Returns a java.sql.Date holding the current instant with its time of day, though its
	 * toString shows only the date.
	 */
	public static class  CURDATE implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsCount("CURDATE",params,0);
			return new java.sql.Date(System.currentTimeMillis());
		}
	}
	/**
	 * Returns a java.sql.Time of the current instant, whose toString shows hh:mm:ss.
	 */
	public static class CURTIME implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsCount("CURTIME",params,0);
			return new Time(System.currentTimeMillis());
		}
	}
	/**
	 * Returns a plain java.util.Date of the current instant. The three clock functions differ only
	 * in result type.
	 */
	public static class  NOW implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsCount("NOW",params,0);
			return new Date(System.currentTimeMillis());
		}
	}	
	/**
	 * Inherits NOW's invoke unchanged, so its argument-count check is passed the name "NOW".
	 */
	public static class GETDATE extends NOW  implements IFunction{		
	}
	/**
	 * Ceiling division of the one-based month by 3: month 3 gives 1+0=1, month 4 gives 1+1=2, and
	 * month 12 gives 4+0=4.
	 */
	public static class  QUARTER implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("QUARTER",params,new Class[]{Date.class}); 	
			if(params[0] ==null) return null;
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
	    	// Calendar.MONTH is zero-based
	    	int month=cal.get(Calendar.MONTH)+1;
			return month/3 + (month%3 != 0?1:0);
		}		
	}
	/**
	 * Uses the 24-hour clock in the default time zone, so 15:30 gives 15.
	 */
	public static class  HOUR implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("HOUR",params,new Class[]{Date.class}); 	
			if(params[0] ==null) return null;
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
			return cal.get(Calendar.HOUR_OF_DAY);
		}		
	}	
	public static class  MINUTE implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("MINUTE",params,new Class[]{Date.class}); 	
			if(params[0] ==null) return null;
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
			return cal.get(Calendar.MINUTE);
		}		
	}
	public static class  MONTH implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("MONTH",params,new Class[]{Date.class}); 	
			if(params[0] ==null) return null;
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
			// Adds 1 because Calendar.MONTH is zero-based, with January as 0.
			return cal.get(Calendar.MONTH)+1;
		}		
	}
	/**
	 * The week number follows the default locale's first day of week and minimal days, so dates
	 * late in December can give 1.
	 */
	public static class  WEEK implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("WEEK",params,new Class[]{Date.class}); 	
			if(params[0] ==null) return null;
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
			return cal.get(Calendar.WEEK_OF_YEAR);
		}		
	}
	public static class SECOND implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("SECOND",params,new Class[]{Date.class}); 	
			if(params[0] ==null) return null;
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[0]);
			return cal.get(Calendar.SECOND);
		}		
	}
    public static class DAYOFMONTH implements IFunction{
        public Object invoke(Object[] params) throws IllegalArgumentException {
            ArgsHelper.checkArgsType("DAYOFMONTH",params,new Class[]{Date.class});
            if(params[0] ==null) return null;
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)params[0]);
            return cal.get(Calendar.DAY_OF_MONTH);
        }
    }	
    public static class DAYOFYEAR implements IFunction{
        public Object invoke(Object[] params) throws IllegalArgumentException {
            ArgsHelper.checkArgsType("DAYOFYEAR",params,new Class[]{Date.class});
            if(params[0] ==null) return null;
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)params[0]);
            return cal.get(Calendar.DAY_OF_YEAR);
        }
    }	
    /**
     * Uses Calendar's numbering, from Sunday as 1 to Saturday as 7.
     */
    public static class DAYOFWEEK implements IFunction{
        public Object invoke(Object[] params) throws IllegalArgumentException {
            ArgsHelper.checkArgsType("DAYOFWEEK",params,new Class[]{Date.class});
            if(params[0] ==null) return null;
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)params[0]);
            return cal.get(Calendar.DAY_OF_WEEK);
        }
    }
    /**
     * When one date is null the other date is returned, so the result is then a Date, not an
     * Integer; both null gives null. Days within a month are ignored, so 2006-01-31 against
     * 2006-01-01 gives 0.
     */
    public static class MONTHS_BETWEEN implements IFunction{
        public Object invoke(Object[] params) throws IllegalArgumentException {
            ArgsHelper.checkArgsType("MONTHS_BETWEEN",params,new Class[]{Date.class,Date.class});
            if(params[0] ==null) return params[1];
            if(params[1] ==null) return params[0];
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)params[0]);
            int month0 = cal.get(Calendar.YEAR)*12+cal.get(Calendar.MONTH);
            cal.setTime((Date)params[1]);
            int month1 = cal.get(Calendar.YEAR)*12+cal.get(Calendar.MONTH);
            // Months counted with their years, first minus second: 2006-01 against 2005-12 gives 1.
            return month0-month1;
        }
    }
    public static class DAYNAME implements IFunction{
        public Object invoke(Object[] params) throws IllegalArgumentException {
            ArgsHelper.checkArgsType("DAYNAME",params,new Class[]{Date.class});
            if(params[0] ==null) return null;
            // The "E" pattern gives the short day name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("E");
            return sdf.format((Date)params[0]);
        }
    }
    public static class MONTHNAME implements IFunction{
        public Object invoke(Object[] params) throws IllegalArgumentException {
            ArgsHelper.checkArgsType("MONTHNAME",params,new Class[]{Date.class});
            if(params[0] ==null) return null;
            // Four M letters give the full month name in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
            return sdf.format((Date)params[0]);
    
        }
    }
	/**
	 * Arguments are (part, amount, date). A null part is an error, a null date gives null, and a
	 * null amount returns the date. The part is matched case-insensitively against
	 * CALENDAR_FIELDS, so "Day" adds days, and an unknown part throws IllegalArgumentException
	 * naming it.
	 */
	public static class DATEADD implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			ArgsHelper.checkArgsType("DATEADD",params,new Class[]{String.class,Integer.class,Date.class});
			if(params[0] ==null) throw new IllegalArgumentException("Type of DATEADD 's argment  1 must be not null!");
			if(params[2] ==null) return null;
			if(params[1] ==null) return params[2];			
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[2]);
	    	String addType = params[0].toString().toLowerCase(Locale.ENGLISH);
	    	Object fieldObj = CALENDAR_FIELDS.get(addType);
	    	if(fieldObj != null){
		    	// The amount is cast straight to Integer, rather than read through
		    	// ArgsHelper.intVal as in the ADD_ functions.
		    	cal.add(((Integer)fieldObj).intValue(), ((Integer)params[1]).intValue());
				return cal.getTime();
	    	}else{
	    		throw new IllegalArgumentException(addType+" 不是可以识别的 DATEADD 选项。");
	    	}			
		}
	}
	public static class DATEDIFF implements IFunction{
		public Object invoke(Object[] params) throws IllegalArgumentException {
			try{
				ArgsHelper.checkArgsType("DATEDIFF",params,new Class[]{String.class,Date.class,Date.class});
			}catch(IllegalArgumentException iae){
				// After a failed type check, null is still returned for three arguments unless the
				// first date is non-null and the second is null; any other failure is rethrown.
				if(params.length != 3||params[1]!= null && params[2] == null) throw iae;
				else return null;
			}
			if(params[0] ==null) throw new IllegalArgumentException("Type of DATEADD 's argment  1 must be not null!");
			if(params[1] ==null) return null;
			if(params[2] ==null) return null;		
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTime((Date)params[1]);
	    	Calendar cal2 = Calendar.getInstance();
	    	cal2.setTime((Date)params[2]);
	    	String addType = params[0].toString().toLowerCase(Locale.ENGLISH);
	    	Integer fieldObj = (Integer) CALENDAR_FIELDS.get(addType);
	    	if(fieldObj ==null) 
	    		throw new IllegalArgumentException(
	    				addType+" 不是可以识别的 DATEDIFF 选项。");
	    	int field = fieldObj.intValue();
			// The number of field boundaries between the dates, first date minus the second. For
			// "hour", 15:00 and 09:00 give 6; for "day", 2006-01-01 and 2005-12-31 give 1.
			int years = cal.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
			// Year and month differences ignore smaller fields, so 2006-01-31 against 2005-12-01
			// gives 1*12 + 0 - 11 = 1 month.
			if (field == Calendar.YEAR) return years;
			if (field == Calendar.MONTH) return years*12 + cal.get(field) - cal2.get(field);
			// A field other than day, hour or minute falls through to seconds; from
			// CALENDAR_FIELDS, only "second" reaches it.
			long unit = field == Calendar.DAY_OF_YEAR ? 86400000L : field == Calendar.HOUR_OF_DAY ? 3600000L
					: field == Calendar.MINUTE ? 60000L : 1000L;
			// Adding the zone and DST offsets turns each instant into local wall-clock
			// milliseconds, so day boundaries fall at local midnight. For example, 2006-01-01
			// 01:00 and 2005-12-31 23:00 local are two hours apart yet give 1 day.
			long local = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
			long local2 = cal2.getTimeInMillis() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET);
			// floorDiv rounds toward negative infinity, so instants before 1970 still fall into
			// the right bucket. The long difference is narrowed to int, which wraps for second
			// counts beyond about 68 years.
			return (int) (Math.floorDiv(local, unit) - Math.floorDiv(local2, unit));			
		}
	}
	/**
	 * Prints sample results of several functions to standard output, calling invoke directly
	 * rather than through callFunc.
	 */
	public static void main(String[] args) {
		System.out.println(new RIGHT().invoke(new Object[]{"abc",new Integer(2)}));
		System.out.println("current time:"+(new Date(System.currentTimeMillis())));
		System.out.println("ADD_DAYS( 1):"+
				new ADD_DAYS().invoke(new Object[]{new Date(System.currentTimeMillis()),new Integer(1)}));
		System.out.println("ADD_HOUS( 1):"+
				new ADD_HOURS().invoke(new Object[]{new Date(System.currentTimeMillis()),new Integer(1)}));
		System.out.println("ADD_MITS( 1):"+
				new ADD_MINUTES().invoke(new Object[]{new Date(System.currentTimeMillis()),new Integer(1)}));
		System.out.println("ADD_MONS( 1):"+
				new ADD_MONTHS().invoke(new Object[]{new Date(System.currentTimeMillis()),new Integer(1)}));
		System.out.println("ADD_SNDS( 1):"+
				new ADD_SECONDS().invoke(new Object[]{new Date(System.currentTimeMillis()),new Integer(1)}));
		System.out.println("ADD_YARS( 1):"+
				new ADD_YEARS().invoke(new Object[]{new Date(System.currentTimeMillis()),new Integer(1)}));
		System.out.println("DAYNAME(cur):"+
				new DAYNAME().invoke(new Object[]{new Date(System.currentTimeMillis())}));
		System.out.println("CUR_DATE:"+new CURDATE().invoke(null));
		System.out.println("CUR_TIME:"+new CURTIME().invoke(null));
		System.out.println("NOW:"+new NOW().invoke(null));
		System.out.println(9);
		Date curDate = new Date(System.currentTimeMillis());		
		System.out.println(new DATEADD().invoke(new Object[]{"day",new Integer(1),curDate}));
		// Uses the default-locale date format, so whether "2005-09-08" parses depends on the
		// locale; a failure is logged instead of thrown.
		DateFormat sdf =DateFormat.getDateInstance();
		try {
			System.out.println(sdf.parse("2005-09-08"));
		} catch (Exception ex) {
            logger.error("err", ex);
		}
		
	}
}
