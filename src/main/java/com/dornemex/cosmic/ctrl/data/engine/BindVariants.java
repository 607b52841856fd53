/*
 * Replaces "@name" variable tokens in a text with values looked up by name, either from a map or
 * from an IEnvProvider. Both public overloads scan the text with one of two patterns: the dotted
 * form "@a.b" or, in simple style, "@" followed by word characters. Text between matches is copied
 * unchanged, and each match is replaced by getVar's result. They differ only when a value is
 * missing: replaceVariants throws NotFoundVarException, and replaceVariants2 substitutes an empty
 * string.
 */
package com.dornemex.cosmic.ctrl.data.engine;

import com.dornemex.cosmic.ctrl.data.invoke.IEnvProvider;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindVariants {
	private static final String PATTERN_PARAM_STR = "@[a-z|A-Z|_][\\w|_]*\\.[a-z|A-Z|_][\\w|_]*";
	private static final String PATTERN_ENV_STR = "@@[a-z|A-Z|_][\\w|_]*\\.[a-z|A-Z|_][\\w|_]*";
	public static final Pattern PARAM = Pattern.compile(PATTERN_PARAM_STR,Pattern.DOTALL);
	public static final Pattern ENV = Pattern.compile(PATTERN_ENV_STR,Pattern.DOTALL);

	private static final String PATTERN_SIMPLE_PARAM_STR = "@\\w+";
	private static final String PATTERN_SIMPLE_ENV_STR = "@@\\w+";

	public static final Pattern SIMPLE_PARAM = Pattern.compile(PATTERN_SIMPLE_PARAM_STR,Pattern.DOTALL);
	public static final Pattern SIMPLE_ENV = Pattern.compile(PATTERN_SIMPLE_ENV_STR,Pattern.DOTALL);

	/**
	 * Map-only form: it reads values from params, and a missing name throws.
	 */
	public static final String replaceVariants(String expr,Map params,boolean simpleStyle)
    throws NotFoundVarException
    {
		return replaceVariants(expr, params, null, simpleStyle, true);
    }

    public static final String replaceVariants(String expr,Map params,IEnvProvider envProvider, boolean simpleStyle,boolean param)
    throws NotFoundVarException
    {
    	Matcher mch = null;
    	if(simpleStyle){
    		mch = SIMPLE_PARAM.matcher(expr);
    	} else {
    		mch = PARAM.matcher(expr);
    	}

		StringBuilder sb = new StringBuilder();
		int j = 0;
		while(mch.find()){
			int i = mch.start();
			// j is the end of the previous match, so this copies the literal text between two
			// tokens.
			sb.append(expr.substring(j, i));
			j=mch.end();
			String token = expr.substring(i,j);
			int index = token.lastIndexOf('@');
			// The name is everything after the last '@'. In simple style, "@@x" matches only "@x",
			// so the first '@' is kept and the result is "@" followed by the value.
			String realName = token.substring(index+1);
			String solveResult = getVar(params, envProvider, realName, param);
			if(solveResult==null){
				throw new NotFoundVarException(realName, param);
			}
			sb.append(solveResult);
		}
		// Copies the tail after the last match, or the whole input if nothing matched.
		sb.append(expr.substring(j));
		return sb.toString();
    }


    /**
     * Lenient map-only form: unknown names become empty text, so it never throws
     * NotFoundVarException.
     */
    public static final String replaceVariants2(String expr,Map params,boolean simpleStyle)
    {
		return replaceVariants2(expr, params, null, simpleStyle, true);
    }

    public static final String replaceVariants2(String expr,Map params,IEnvProvider envProvider, boolean simpleStyle,boolean param)
    {
    	Matcher mch = null;
    	if(simpleStyle){
    		mch = SIMPLE_PARAM.matcher(expr);
    	} else {
    		mch = PARAM.matcher(expr);
    	}

		StringBuilder sb = new StringBuilder();
		int j = 0;
		while(mch.find()){
			int i = mch.start();
			sb.append(expr.substring(j, i));
			j=mch.end();
			String token = expr.substring(i,j);

			int index = token.lastIndexOf('@');
			String realName = token.substring(index+1);
			String solveResult = getVar(params, envProvider, realName, param);
			if(solveResult==null){
				solveResult = "";
			}
			sb.append(solveResult);
		}
		sb.append(expr.substring(j));
		return sb.toString();
    }

	/**
	 * Returns null when the chosen source is null or has no value for the name. Otherwise it
	 * returns the value's toString(), so numbers such as 2007 become "2007".
	 */
	private static final String getVar(Map params,IEnvProvider envProvider, String name, boolean param){
		Object objVal = null;
		if(param) {
			if(params==null) {
				return null;
			}
			objVal = params.get(name);
		}
		else {
			if(envProvider==null) {
				return null;
			}
			objVal = envProvider.get(name);
		}
		return objVal==null?null:objVal.toString();
	}
}
