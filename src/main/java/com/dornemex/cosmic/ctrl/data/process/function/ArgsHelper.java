/*
 * Helpers that number-valued functions use to check their argument arrays and convert values
 * between the boxed numeric types. Two static tables, filled once at class load, back the code:
 * one ranks the six wrapper classes by width for picking a wider or narrower result type, and the
 * other gives the lowercase type names used in error messages. The check methods treat a null
 * argument array as nothing to check, and the value helpers cast without checking, so callers run
 * a check before extracting values.
 */
package com.dornemex.cosmic.ctrl.data.process.function;

import java.util.HashMap;

/**
 * 用于函数参数检查和类型转换的工具方法
 *
 */
public class ArgsHelper {
   
    /**
     * Ranks from 1 (Byte) to 6 (Double); the boxed types differ, but callers compare them only
     * through byteValue().
     */
    static final HashMap numberTypeSizes = new HashMap();
    /**
     * Names for error messages; a class missing here shows up as "null" in the text.
     */
    static final HashMap classToSimpleNames = new HashMap();
    static {
        numberTypeSizes.put(Byte.class, (byte) 1);
        numberTypeSizes.put(Short.class, (short) 2);
        numberTypeSizes.put(Integer.class, 3);
        numberTypeSizes.put(Long.class, (long) 4);
        numberTypeSizes.put(Float.class, (float) 5);
        numberTypeSizes.put(Double.class, 6.0);
        
        classToSimpleNames.put(Byte.class,"byte");        
        classToSimpleNames.put(Short.class,"short");
        classToSimpleNames.put(Integer.class,"integer");
        classToSimpleNames.put(Long.class,"long");
        classToSimpleNames.put(Float.class,"float");        
        classToSimpleNames.put(Double.class,"double");
        classToSimpleNames.put(Number.class,"number");
    }
    
    /**
     * Narrowing casts truncate toward zero, so 3.7 with Integer.class gives 3; Double, null or any
     * other class returns the value boxed as Double.
     */
    public static Number getNumber(double val, Class numberClass ) {
        if (numberClass == Byte.class) {
            return Byte.valueOf((byte)val);
        } else if (numberClass == Short.class) {
            return Short.valueOf((short)val);
        } else if (numberClass == Integer.class) {
            return Integer.valueOf((int)val);
        } else if (numberClass == Long.class) {
            return Long.valueOf((long)val);
        } else if (numberClass == Float.class) {
            return Float.valueOf((float)val);
        } else {
            return val;
        }
    }
    
    /**
     * Matches only these four wrapper classes, not primitive classes such as int.class.
     */
    public static final boolean isIntegerLikedType(Class type) {
        return type == Byte.class || type == Integer.class
                || type == Short.class || type == Long.class;
    }

    /**
     * A class missing from the rank table gives a null rank, and the byteValue() call then throws
     * NullPointerException.
     */
    public static final Class getBiggerType(Class firstClass,
            Class secondClass) {
        Number firstSize = (Number) numberTypeSizes.get(firstClass);
        Number secondSize = (Number) numberTypeSizes.get(secondClass);

        // On equal ranks the second class is returned, e.g. Integer and Integer gives the second
        // argument.
        return firstSize.byteValue() > secondSize.byteValue() ? firstClass
                : secondClass;
    }

    public static final Class getSmallerType(Class firstClass,
            Class secondClass) {
        Number firstSize = (Number) numberTypeSizes.get(firstClass);
        Number secondSize = (Number) numberTypeSizes.get(secondClass);

        // Compares ranks as in getBiggerType; Byte (1) against Long (4) returns Byte.
        return firstSize.byteValue() < secondSize.byteValue() ? firstClass
                : secondClass;
    }

    /**
     * 检查函数的参数是否都为数值类型
     * 
     * @param funcName
     *            函数名称
     * @param args
     *            参数列表
     * @param argCountDef
     *            参数个数
     * @throws IllegalArgumentException
     *             当参数列表不是由argCountDef个数值类型组成时抛出异常
     */
    public static final void checkNumericArgs(String funcName, Object[] args,
            int argCountDef) throws IllegalArgumentException {
        // A null array skips both the count check and the type check.
        if (args == null) {
            return;
        }
        if (args.length != argCountDef) {
            throw new IllegalArgumentException("'" + funcName + "'"
                    + " + need " + argCountDef + " " + "argument.");
        }
        for (int i = 0; i < argCountDef; i++) {
            // As in checkArgsType, a null argument is not type-checked; the ones after it are.
            if (args[i] == null) {
                continue;
            }
            // isAssignableFrom accepts any Number subclass, such as BigDecimal, not only the six
            // ranked wrappers.
            if (!Number.class.isAssignableFrom(args[i].getClass())) {
                throw new IllegalArgumentException("Type of " + funcName
                        + " 's argment " + (i + 1) + " must be " + classToSimpleNames.get(Number.class) );
            }
        }
    }

    /**
     * 检查程序传入的函数参数是否是指定类型
     * 
     * @param funcName
     *            函数名
     * @param args
     *            参数列表
     * @param argsDefClasses
     *            参数类型定义
     * @throws IllegalArgumentException
     *             当参数数量或者类型不正确时抛出异常
     */
    public static final void checkArgsType(String funcName, Object[] args,
            Class[] argsDefClasses) throws IllegalArgumentException {
        // Read before the null check on args, so a null argsDefClasses throws NullPointerException
        // even when args is null.
        int argCountDef = argsDefClasses.length;
        if (args == null) {
            return;
        }
        if (args.length != argCountDef) {
            throw new IllegalArgumentException("'" + funcName + "'"
                    + " + need " + argCountDef + " " + "argument.");
        }
        for (int i = 0; i < argCountDef; i++) {
            // A null argument is not type-checked; the arguments after it still are.
            if (args[i] == null) {
                continue;
            }
            if (!argsDefClasses[i].isAssignableFrom(args[i].getClass())) {
                throw new IllegalArgumentException("Type of " + funcName
                        + " 's argment " + (i + 1) + " must be " + classToSimpleNames.get(argsDefClasses[i]) );
            }
        }
    }

    public static final void checkArgsCount(String name, Object[] args, int count)
            throws IllegalArgumentException {
        // A null array counts as zero arguments, so it passes only when count is 0; a mismatch
        // throws UnsupportedOperationException with no message.
        if (args != null) {
            if (args.length != count) {
                throw new UnsupportedOperationException();
            }
        } else {
            if (count != 0) {
                throw new UnsupportedOperationException();
            }
        }
    }

    public static final int intVal(Object numberObj) {
        // A non-Number throws ClassCastException, and fractions truncate, so 2.9 gives 2.
        return ((Number) numberObj).intValue();
    }

    public static final double doubleVal(Object numberObj) {
        return ((Number) numberObj).doubleValue();
    }

    public static final char charVal(Object charObj) {
        return ((Character) charObj).charValue();
    }

    public static final String stringVal(Object strObj) {
        // A null argument throws NullPointerException here rather than returning text.
        return strObj.toString();
    }

}
