/*
 * Holds one dynamically typed value for expression evaluation as a value object plus an int type
 * code, where the low byte names a base kind and the VT_VALUE and VT_ARRAY bits mark primitive and
 * boxed arrays. Constructors and setType derive the code from the value's class, and every
 * converter and operator switches on that code. Numbers mostly pass through BigDecimal, and
 * strings pass through the shared parsed-decimal and calendar caches. Most binary operators first
 * pass any error operand to result through isErrorType, unwrap a reference with getVariant,
 * compute two primitive-number operands inline at the wider type, and hand other kinds to the
 * VarBase handler indexed by type code. The overloads without a result argument write back into
 * the receiver, and the static block builds the lookup tables that setType and the operators
 * index.
 */
package com.dornemex.cosmic.ctrl.common.variant;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;
import com.dornemex.cosmic.ctrl.common.util.ArrayUtil;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Comparable is implemented raw, so compareTo(Object) accepts any argument and wraps a non-Variant
 * before comparing. Instances are mutable: the setters and the operator overloads without a result
 * argument replace the receiver's value and code.
 */
public class Variant implements Comparable, Serializable {
   private static final long serialVersionUID = 8408012622915876887L;
   /**
    * Interning set, read with get and filled with add only by getBufferedVariant.
    */
   private static final WeakHashSet _variantBuffer = new WeakHashSet();
   /**
    * Maps a numeric string to its parsed VT_BIGDECIMAL Variant. As a WeakHashMap it drops an entry
    * once the key string is no longer strongly reachable, so the cache grows only with live
    * strings. It is touched only inside static synchronized methods, which share the class lock.
    */
   private static final WeakHashMap _decimalBuffer = new WeakHashMap();
   /**
    * Maps a date or number string to the Calendar built by getBufferedCalendar; every caller
    * passing an equal string receives that same Calendar instance.
    */
   private static final WeakHashMap _calendarBuffer = new WeakHashMap();
   /**
    * Base type codes. Each code from VT_NULL to VT_REFERENCES is also an index into vars and
    * vtString, so their order must match the tables built in the static block.
    */
   public static final short VT_NULL = 0;
   public static final short VT_BYTE = 1;
   public static final short VT_SHORT = 2;
   public static final short VT_INTEGER = 3;
   public static final short VT_LONG = 4;
   public static final short VT_FLOAT = 5;
   public static final short VT_DOUBLE = 6;
   public static final short VT_CHARACTER = 7;
   public static final short VT_BOOLEAN = 8;
   public static final short VT_BIGINTEGER = 9;
   public static final short VT_BIGDECIMAL = 10;
   public static final short VT_STRING = 11;
   public static final short VT_DATE = 12;
   public static final short VT_CALENDAR = 13;
   public static final short VT_CURRENCY = 14;
   public static final short VT_VARIANT = 15;
   public static final short VT_ERROR = 16;
   public static final short VT_OBJECT = 17;
   public static final short VT_REFERENCES = 18;
   /**
    * Flag bits ORed onto a base code for arrays: VT_ARRAY marks any array and VT_VALUE a primitive
    * one. An int[] gets 512 | 256 | 3 = 771 and an Integer[] gets 512 | 3 = 515. Codes at or above
    * VT_ARRAY skip the scalar switches in the converters and operators.
    */
   public static final short VT_VALUE = 256;
   public static final short VT_ARRAY = 512;
   /**
    * Stand-alone codes that are never combined with a base code: VT_EMPTY is the
    * default-constructed state, and VT_INVALID is what setType leaves when no class matched.
    */
   public static final short VT_EMPTY = 8192;
   public static final short VT_INVALID = 16384;
   /**
    * new BigDecimal("1") and the others have scale 0, so these constants print without a fraction
    * part.
    */
   public static final BigDecimal zeroBigDecimal = new BigDecimal("0");
   public static final BigDecimal oneBigDecimal = new BigDecimal("1");
   public static final BigDecimal twoBigDecimal = new BigDecimal("2");
   public static final BigDecimal oneHundredBigDecimal = new BigDecimal("100");
   public static final BigDecimal oneThousandBigDecimal = new BigDecimal("1000");
   /**
    * Shared instances. The operator overloads without a result argument write into their receiver,
    * so calling one on these constants would change the value seen by every other user of the
    * constant.
    */
   public static final Variant zeroVariant = new Variant(zeroBigDecimal, VT_BIGDECIMAL);
   public static final Variant oneVariant = new Variant(oneBigDecimal, VT_BIGDECIMAL);
   public static final Variant twoVariant = new Variant(twoBigDecimal, VT_BIGDECIMAL);
   public static final Variant nullVariant = new Variant(null, VT_NULL);
   public static final Variant emptyVariant = new Variant(null, VT_EMPTY);
   public static final Variant emptyStringVariant = new Variant("", VT_STRING);
   /**
    * Declared blank and assigned in the static block. The four error constants wrap
    * SyntaxErrorException instances as VT_ERROR values; isPending and isCalcLast test for the
    * codes that pendResult and calcLast carry.
    */
   public static final Variant badValueVariant;
   public static final Variant badReference;
   public static final Variant calcLast;
   public static final Variant pendResult;
   public static final Variant falseVariant;
   public static final Variant trueVariant;
   public static final Variant intMinValue;
   /**
    * Lookup tables filled in the static block. vars holds one operator handler per base code and
    * is indexed by _vt. dataType with vt4DataType, and arrayType with vt4ArrayType, are parallel
    * arrays that setType scans to turn a value's class into a code.
    */
   private static final String[] vtString;
   private static final VarBase[] vars;
   private static final Class[] dataType;
   private static final int[] vt4DataType;
   private static final Class[] arrayType;
   private static final int[] vt4ArrayType;
   /**
    * A base code, possibly ORed with VT_ARRAY and VT_VALUE, or one of VT_EMPTY and VT_INVALID. The
    * switches throughout the class test _vt < VT_ARRAY to separate scalar codes from arrays and
    * the two stand-alone codes.
    */
   private int _vt;
   private Object _value;
   /**
    * Cached result of hashCode, where 0 means not yet computed; setObject(Object, int) and every
    * setter routed through it reset it.
    */
   private int _hashCode;
   /**
    * Set on the result Variant of a comparison by setCompareFlag when exactly one operand counts
    * as empty under isEqualsEmpty.
    */
   private boolean isCompareError = false;
   /**
    * Raw offset of the JVM default time zone in milliseconds, without daylight saving, read once
    * when the class initializes; a later change of the default zone is not reflected here.
    */
   private static final long ZONE_OFFSET;

   /**
    * Calendar is lenient, so day 0 of January rolls back one day, and the result reads as the last
    * day of the prior December at 00:00:00.000 GMT.
    */
   public static Calendar getGMTCalender() {
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      cal.set(Calendar.MILLISECOND, 0);
      cal.set(1900, 0, 0, 0, 0, 0);
      return cal;
   }

   /**
    * Shifts the calendar's instant back by the raw zone offset. With a default zone eight hours
    * ahead of GMT, ZONE_OFFSET is 28,800,000 ms, so a calendar at 08:00 GMT becomes a Date whose
    * instant is 00:00 GMT on the same day.
    */
   public static Date calendarToGMTDate(Calendar cal) {
      return new Date(cal.getTimeInMillis() - ZONE_OFFSET);
   }

   /**
    * Interns a Variant: if get finds a buffered instance for var, that instance is returned;
    * otherwise var is added and returned. Null passes through unchanged. Being static
    * synchronized, this method shares one lock with the decimal and calendar caches.
    */
   public static synchronized Variant getBufferedVariant(Variant var) {
      if (var != null) {
         Object obj = _variantBuffer.get(var);
         if (obj == null) {
            _variantBuffer.add(var);
         } else {
            var = (Variant)obj;
         }
      }

      return var;
   }

   /**
    * Parses a numeric string once and caches the VT_BIGDECIMAL result under that string, so later
    * calls with an equal string get the same Variant instance. toBigDecimal, both isNumeric forms,
    * negate, abs, round, not and getBufferedCalendar read strings through here.
    */
   public static synchronized Variant getBufferedDecimal(String value) throws SyntaxErrorException {
      Variant var = (Variant)_decimalBuffer.get(value);
      if (var == null) {
         // An empty string maps to zero; this Variant is created anew on each call and never
         // enters the cache.
         if (StringUtil.isEmptyString(value)) {
            return new Variant(BigDecimal.ZERO, VT_BIGDECIMAL);
         }

         // Strings that StringUtil.isExcelNumber rejects raise a #VALUE! error and are not cached.
         if (!StringUtil.isExcelNumber(value)) {
            throw new SyntaxErrorException(ExprErr.VALUE);
         }

         // The cast requires Util.stringToNumber to return a BigDecimal for any string that passed
         // isExcelNumber.
         BigDecimal bd = (BigDecimal)Util.stringToNumber(value);
         var = new Variant(bd, VT_BIGDECIMAL);
         _decimalBuffer.put(value, var);
      }

      return var;
   }

   /**
    * Turns a string into a Calendar and caches it under the string. A string that
    * Util.stringToDate parses becomes a default-zone Calendar at that instant; any other string is
    * read as a number through getBufferedDecimal and passed to Util.addCalendar. A string that is
    * neither fails inside getBufferedDecimal, and nothing is cached. The nested call is allowed
    * because both methods hold the same reentrant class lock.
    */
   public static synchronized Calendar getBufferedCalendar(String date) throws SyntaxErrorException {
      Calendar ret = (Calendar)_calendarBuffer.get(date);
      if (ret == null) {
         Date dt = Util.stringToDate(date);
         if (dt == null) {
            ret = Util.addCalendar((BigDecimal)getBufferedDecimal(date).getValue());
         } else {
            ret = Calendar.getInstance();
            ret.setTimeInMillis(dt.getTime());
         }

         _calendarBuffer.put(date, ret);
      }

      return ret;
   }

   /**
    * Builds a GMT calendar whose fields read as the local wall-clock time of date, by moving the
    * instant forward by the raw offset plus the DST offset in force at that instant. In a zone one
    * hour ahead of GMT during daylight saving, 10:00 local (08:00 GMT) becomes 08:00 + 1h + 1h =
    * 10:00 on the GMT calendar.
    */
   public static Calendar localDateToCalendar(Date date) {
      Calendar cal = getGMTCalender();
      long t = date.getTime();
      t += ZONE_OFFSET + dstOffset(t);
      cal.setTimeInMillis(t);
      return cal;
   }

   /**
    * The daylight-saving offset of the default time zone at the given instant. It is 0 outside
    * daylight saving.
    */
   private static int dstOffset(long time) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(time);
      return cal.get(Calendar.DST_OFFSET);
   }

   /**
    * A default-constructed Variant is VT_EMPTY, not VT_NULL: isEmpty is true and isNull is false.
    */
   public Variant() {
      this(null, VT_EMPTY);
   }

   public boolean isCompareError() {
      return this.isCompareError;
   }

   public void setCompareError(boolean isCompareError) {
      this.isCompareError = isCompareError;
   }

   /**
    * Derives the code from the runtime class through setType, and null gives VT_NULL. When setType
    * ends at VT_INVALID the value is not stored, so getValue returns null.
    */
   public Variant(Object src) {
      if (src == null) {
         this._value = null;
         this._vt = VT_NULL;
      } else {
         this.setType(src);
         if (this._vt != VT_INVALID) {
            this._value = src;
         }
      }

   }

   /**
    * Precondition: src must be of the class the code implies, such as a BigDecimal for
    * VT_BIGDECIMAL, because the converters and operators cast _value according to the code without
    * checking it.
    */
   public Variant(Object src, int vt) {
      this._value = src;
      this._vt = vt;
   }

   /**
    * Shallow copy: the new Variant shares the source's value object, and a null source gives
    * VT_NULL.
    */
   public Variant(Variant src) {
      this.setVariant(src);
   }

   public Variant(byte src) {
      this._value = src;
      this._vt = VT_BYTE;
   }

   public Variant(short src) {
      this._value = src;
      this._vt = VT_SHORT;
   }

   public Variant(int src) {
      this._value = src;
      this._vt = VT_INTEGER;
   }

   public Variant(long src) {
      this._value = src;
      this._vt = VT_LONG;
   }

   public Variant(float src) {
      this._value = src;
      this._vt = VT_FLOAT;
   }

   public Variant(double src) {
      this._value = src;
      this._vt = VT_DOUBLE;
   }

   public Variant(char src) {
      this._value = src;
      this._vt = VT_CHARACTER;
   }

   public Variant(boolean src) {
      this._value = src;
      this._vt = VT_BOOLEAN;
   }

   public void setObject(Object src) {
      if (src == null) {
         this._value = null;
         this._vt = VT_NULL;
      } else {
         this.setType(src);
         if (this._vt != VT_INVALID) {
            this._value = src;
         }
      }

   }

   public void setEmpty() {
      this._value = null;
      this._vt = VT_EMPTY;
   }

   public static Variant getNewEmptyVariant() {
      return new Variant();
   }

   /**
    * Static null test that treats a missing Variant like a VT_NULL one; a VT_EMPTY Variant does
    * not count as null here.
    */
   public static boolean isNull(Variant var) {
      return var == null || var.isNull();
   }

   /**
    * Every typed setter and setVariant route through here, and resetting _hashCode makes the next
    * hashCode call recompute from the new value.
    */
   public void setObject(Object src, int vt) {
      this._value = src;
      this._vt = vt;
      this._hashCode = 0;
   }

   /**
    * Copies the other Variant's value reference and code, so both share the value object; a null
    * argument makes the receiver VT_NULL.
    */
   public void setVariant(Variant src) {
      if (src == null) {
         this.setObject(null, VT_NULL);
      } else {
         this.setObject(src._value, src._vt);
      }

   }

   /**
    * The primitive setters box the argument and tag it with the matching code directly, without
    * going through setType.
    */
   public void setByte(byte src) {
      this.setObject(src, VT_BYTE);
   }

   public void setShort(short src) {
      this.setObject(src, VT_SHORT);
   }

   public void setInt(int src) {
      this.setObject(src, VT_INTEGER);
   }

   public void setInteger(Integer src) {
      this.setObject(src, VT_INTEGER);
   }

   public void setLong(long src) {
      this.setObject(src, VT_LONG);
   }

   public void setFloat(float src) {
      this.setObject(src, VT_FLOAT);
   }

   public void setDouble(double src) {
      this.setObject(src, VT_DOUBLE);
   }

   public void setBigDecimal(BigDecimal src) {
      this.setObject(src, VT_BIGDECIMAL);
   }

   public void setChar(char src) {
      this.setObject(src, VT_CHARACTER);
   }

   public void setBoolean(boolean src) {
      this.setObject(src, VT_BOOLEAN);
   }

   public Object getValue() {
      return this._value;
   }

   /**
    * Resolves a VT_REFERENCES value one level through IVarReferences.getValue and returns the
    * receiver itself for any other code. When the referenced value is again a reference, that
    * reference's value is wrapped as VT_OBJECT, so the result is never a VT_REFERENCES Variant and
    * callers need not loop.
    */
   public Variant getVariant() {
      if (this._vt == VT_REFERENCES) {
         Variant var = ((IVarReferences)this._value).getValue();
         return !var.isReferences() ? var : new Variant(var.getValue(), VT_OBJECT);
      } else {
         return this;
      }
   }

   /**
    * Class of the stored value, or null for any Variant holding no value, such as VT_NULL and
    * VT_EMPTY.
    */
   public Class getType() {
      return this._value == null ? null : this._value.getClass();
   }

   public int getVt() {
      return this._vt;
   }

   /**
    * Spells out the flags first and takes the base name from the low byte. For 769, which is
    * VT_ARRAY | VT_VALUE | VT_BYTE, (byte)769 is 1, and the result is "VT_ARRAY | VT_VALUE |
    * VT_BYTE".
    */
   public String getVtAsString() {
      if (this._vt == VT_INVALID) {
         return "VT_INVALID";
      } else if (this._vt == VT_EMPTY) {
         return "VT_EMPTY";
      } else {
         StringBuilder sb = new StringBuilder(20);
         if (this.isArray()) {
            sb.append("VT_ARRAY | ");
         }

         if (this.isValueType()) {
            sb.append("VT_VALUE | ");
         }

         sb.append(vtString[(byte)this._vt]);
         return sb.toString();
      }
   }

   public boolean isNull() {
      return this._vt == VT_NULL;
   }

   public boolean isEmpty() {
      return this._vt == VT_EMPTY;
   }

   /**
    * Empty-like test used by setCompareFlag: VT_EMPTY, VT_NULL and the empty string all qualify. A
    * reference is looked through one level by reading the referenced Variant directly.
    */
   public boolean isEqualsEmpty() {
      if (this._value instanceof IVarReferences) {
         Variant v = ((IVarReferences)this._value).getValue();
         return v.getVt() == VT_EMPTY || v.getVt() == VT_NULL || "".equals(v.getValue());
      } else {
         return this._vt == VT_EMPTY || this._vt == VT_NULL || "".equals(this._value);
      }
   }

   public boolean isInvalid() {
      return this._vt == VT_INVALID;
   }

   public boolean isError() {
      return this._vt == VT_ERROR;
   }

   /**
    * True for a VT_ERROR whose SyntaxErrorException carries the same code as pendResult, or for an
    * array holding such an element after references are unwrapped. Elements that are not Variants
    * are ignored, and nested array elements are searched by the recursive call.
    */
   public boolean isPending() {
      if (this._vt == VT_ERROR) {
         if (this._value instanceof SyntaxErrorException) {
            SyntaxErrorException e = (SyntaxErrorException)this._value;
            return e.getErrorCode() == 1048576L;
         }
      } else if ((this._vt & VT_ARRAY) != 0) {
         Object[] objs = (Object[])this._value;

         for(int i = 0; i < objs.length; ++i) {
            Object obj = objs[i];
            if (obj instanceof Variant && ((Variant)obj).getVariant().isPending()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Same search as isPending, but for the code carried by calcLast. The converters call this
    * first so that a calc-last value is reported under that code instead of the generic
    * ExprErr.VALUE.
    */
   public boolean isCalcLast() {
      if (this._vt == VT_ERROR) {
         if (this._value instanceof SyntaxErrorException) {
            SyntaxErrorException e = (SyntaxErrorException)this._value;
            return e.getErrorCode() == 2097152L;
         }
      } else if ((this._vt & VT_ARRAY) != 0) {
         Object[] objs = (Object[])this._value;

         for(int i = 0; i < objs.length; ++i) {
            Object obj = objs[i];
            if (obj instanceof Variant && ((Variant)obj).getVariant().isCalcLast()) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Only a direct VT_ERROR value is checked for code 32768; arrays and references are not
    * searched.
    */
   public boolean isCircleError() {
      if (this._vt == VT_ERROR) {
         return ((SyntaxErrorException)this._value).getErrorCode() == 32768L;
      } else {
         return false;
      }
   }

   /**
    * Codes 0 through 6 (VT_NULL to VT_DOUBLE) plus VT_BIGINTEGER and VT_BIGDECIMAL. VT_NULL counts
    * as a number, and toBigDecimal turns it into zero.
    */
   public boolean isNumber() {
      return this._vt < VT_CHARACTER && this._vt >= VT_NULL || this._vt == VT_BIGINTEGER || this._vt == VT_BIGDECIMAL;
   }

   public boolean isReferences() {
      return this._vt == VT_REFERENCES;
   }

   public boolean isDate() {
      return this._vt == VT_DATE || this._vt == VT_CALENDAR;
   }

   public boolean isString() {
      return this._vt == VT_STRING;
   }

   /**
    * True only for a VT_STRING whose text StringUtil.isEmptyString accepts; VT_EMPTY and VT_NULL
    * give false.
    */
   public boolean isEmptyString() {
      if (this._vt == VT_STRING && StringUtil.isEmptyString(this.toString())) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Broader than isNumber: it also accepts a reference to a numeric value, a string that
    * getBufferedDecimal can parse, a VT_CALENDAR, and a wrapped Variant that is itself numeric.
    */
   public boolean isNumeric() {
      if (this.isNumber()) {
         return true;
      } else if (this.isReferences()) {
         return this.getVariant().isNumeric();
      } else if (this._vt == VT_STRING) {
         Variant v = null;

         try {
            // A successful test leaves the parsed value in the decimal cache; any exception,
            // including the ExprErr.VALUE one for a non-number, reads as not numeric.
            v = getBufferedDecimal((String)this._value);
            return null != v;
         } catch (Exception e) {
            return false;
         }
      } else {
         return this._vt == VT_CALENDAR ? true : (this._vt == VT_VARIANT ? ((Variant)this._value).isNumeric() : false);
      }
   }

   /**
    * Like isNumeric, but on success also writes the numeric form into result. Numbers are copied
    * as they are, strings become their parsed BigDecimal, and dates and calendars become the
    * BigDecimal from the matching Util conversion. result is left untouched whenever false is
    * returned.
    */
   public boolean isNumeric(Variant result) {
      if (this.isNumber()) {
         if (this._vt == VT_NULL) {
            // setObject(Object) types this BigDecimal by its class, so result becomes
            // VT_BIGDECIMAL holding 0.0 with scale 1.
            result.setObject(BigDecimal.valueOf(0.0D));
         } else {
            result.setVariant(this);
         }

         return true;
      } else if (this.isReferences()) {
         Variant var = this.getVariant();
         return var.isReferences() ? false : var.isNumeric(result);
      } else {
         Number number;
         switch(this._vt) {
         case VT_STRING:
            try {
               number = (BigDecimal)getBufferedDecimal((String)this._value).getValue();
               result.setObject(number);
               return true;
            } catch (Exception e) {
               return false;
            }
         case VT_DATE:
            result.setObject(Util.dateToBigDecimal((Date)this._value));
            return true;
         case VT_CALENDAR:
            result.setObject(Util.calendarToBigDecimal((Calendar)this._value));
            return true;
         case VT_VARIANT:
            return ((Variant)this._value).isNumeric(result);
         default:
            return false;
         }
      }
   }

   public boolean isArray() {
      return (this._vt & VT_ARRAY) != 0;
   }

   /**
    * Detects a two-dimensional array from element 0 alone: the value must be a Variant[] whose
    * first element is itself an array Variant. An empty array gives false.
    */
   public boolean isD2Array() {
      if ((this._vt & VT_ARRAY) != 0) {
         Variant[] array = (Variant[])this._value;
         return array.length != 0 && (array[0]._vt & VT_ARRAY) != 0;
      } else {
         return false;
      }
   }

   public boolean isObject() {
      return this._vt == VT_OBJECT;
   }

   /**
    * True for arrays of primitives, whose values are held unboxed, such as byte[] with code 769.
    */
   protected boolean isValueType() {
      return (this._vt & VT_VALUE) != 0;
   }

   /**
    * An array gets a fresh array of the same component type with its elements copied, so element
    * objects are shared, but replacing a slot in the copy leaves the original alone. Any other
    * value is shallow-copied through the copy constructor.
    */
   public Variant getCopy() {
      if (this.isArray()) {
         Class type = this._value.getClass();
         int len = Array.getLength(this._value);
         Object obj = Array.newInstance(type.getComponentType(), len);
         System.arraycopy(this._value, 0, obj, 0, len);
         return new Variant(obj, this._vt);
      } else {
         return new Variant(this);
      }
   }

   /**
    * Narrowing follows BigDecimal: the fraction is dropped and only the low-order bits are kept,
    * so 300 gives (byte)44 and 2.9 gives 2. Every failure case of toBigDecimal applies to these
    * six getters.
    */
   public byte byteValue() throws SyntaxErrorException {
      return this.toBigDecimal().byteValue();
   }

   public short shortValue() throws SyntaxErrorException {
      return this.toBigDecimal().shortValue();
   }

   public int intValue() throws SyntaxErrorException {
      return this.toBigDecimal().intValue();
   }

   public long longValue() throws SyntaxErrorException {
      return this.toBigDecimal().longValue();
   }

   public float floatValue() throws SyntaxErrorException {
      return this.toBigDecimal().floatValue();
   }

   public double doubleValue() throws SyntaxErrorException {
      return this.toBigDecimal().doubleValue();
   }

   /**
    * Numbers map to the char with that code after truncation, so Integer 65 gives 'A'; a boolean
    * goes through Util.booleanToChar; a string qualifies only when it has exactly one character.
    * Wrapped and referenced values are converted recursively, and VT_NULL falls to the default and
    * gives char 0. Other kinds are reported as ExprErr.VALUE with a message naming the kind.
    */
   public char charValue() throws SyntaxErrorException {
      if (this._vt < VT_ARRAY) {
         switch(this._vt) {
         case VT_BYTE:
            return (char)((Byte)this._value).byteValue();
         case VT_SHORT:
            return (char)((Short)this._value).shortValue();
         case VT_INTEGER:
            return (char)((Integer)this._value).intValue();
         case VT_LONG:
            return (char)(int)((Long)this._value).longValue();
         case VT_FLOAT:
            return (char)(int)((Float)this._value).floatValue();
         case VT_DOUBLE:
            return (char)(int)((Double)this._value).doubleValue();
         case VT_CHARACTER:
            return (Character)this._value;
         case VT_BOOLEAN:
            boolean bl = (Boolean)this._value;
            return Util.booleanToChar(bl);
         case VT_BIGINTEGER:
            return (char)((BigInteger)this._value).intValue();
         case VT_BIGDECIMAL:
            return (char)((BigDecimal)this._value).intValue();
         case VT_STRING:
            if (((String)this._value).length() == 1) {
               return ((String)this._value).charAt(0);
            }

            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("stringCannotConvertToChar", "String\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case VT_DATE:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("dateCannotConvertToChar", "Date\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case VT_CALENDAR:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("calendarCannotConvertToChar", "Calendar\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case VT_CURRENCY:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("currencyCannotConvertToChar", "Currency\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case VT_VARIANT:
            return ((Variant)this._value).charValue();
         case VT_ERROR:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotConvertToChar", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case VT_OBJECT:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToChar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case VT_REFERENCES:
            return this.getVariant().charValue();
         default:
            return 0;
         }
      } else {
         // Arrays, VT_EMPTY and VT_INVALID never convert; the message differs by case, but the
         // code passed to goError is always ExprErr.VALUE.
         if (this.isArray()) {
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("arrayCannotConvertToChar", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
         } else {
            switch(this._vt) {
            case VT_EMPTY:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToChar", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
               break;
            case VT_INVALID:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToChar", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
               break;
            default:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToChar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            }
         }

         return 0;
      }
   }

   public boolean booleanValue() throws SyntaxErrorException {
      return this.toBoolean();
   }

   public BigInteger toBigInteger() throws SyntaxErrorException {
      return this.toBigDecimal().toBigInteger();
   }

   /**
    * Only VT_BOOLEAN, VT_BIGDECIMAL, VT_STRING and wrapped or referenced Variants can yield true;
    * every other scalar code returns false or reports an error. VT_OBJECT and the stand-alone
    * codes are reported as ExprErr.VALUE.
    */
   public Boolean toBoolean() throws SyntaxErrorException {
      if (this._vt < VT_ARRAY) {
         switch(this._vt) {
         case VT_NULL:
            return Boolean.FALSE;
         case VT_BYTE:
         case VT_SHORT:
         case VT_INTEGER:
         case VT_LONG:
         case VT_FLOAT:
         case VT_DOUBLE:
         case VT_BIGINTEGER:
         default:
            return Boolean.FALSE;
         case VT_CHARACTER:
         case VT_DATE:
         case VT_CALENDAR:
            return Boolean.FALSE;
         case VT_BOOLEAN:
            return (Boolean)this._value;
         case VT_BIGDECIMAL:
            // The zero test compares the double value through ArrayUtil.isEqual rather than using
            // BigDecimal.signum.
            return !ArrayUtil.isEqual(((BigDecimal)this._value).doubleValue(), 0.0D) ? Boolean.TRUE : Boolean.FALSE;
         case VT_STRING:
            return Util.stringToBoolean((String)this._value);
         case VT_VARIANT:
            return ((Variant)this._value).toBoolean();
         case VT_ERROR:
            // A calc-last error is reported under its own code through ExprErr.goError; any other
            // error value reads as false.
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            return Boolean.FALSE;
         case VT_OBJECT:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("characterCannotConvertToBoolean", "Character\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aBoolean\u7c7b\u578b"));
            return Boolean.FALSE;
         case VT_REFERENCES:
            return this.getVariant().toBoolean();
         }
      } else {
         // For arrays only the calc-last check applies; apart from that an array reads as false
         // without any error.
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            return Boolean.FALSE;
         }

         switch(this._vt) {
         case VT_EMPTY:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToCalendar", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return Boolean.FALSE;
         case VT_INVALID:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToCalendar", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return Boolean.FALSE;
         }
      }

      ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToCalendar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
      return Boolean.FALSE;
   }

   /**
    * Main numeric conversion, behind byteValue through doubleValue, toBigInteger, division and the
    * default date paths. Each scalar code has its own rule. Strings parse through the shared
    * decimal cache, so a string that isExcelNumber rejects fails with ExprErr.VALUE, and the empty
    * string gives 0.
    */
   public BigDecimal toBigDecimal() throws SyntaxErrorException {
      BigDecimal ret;
      if (this._vt < VT_ARRAY) {
         switch(this._vt) {
         case VT_NULL:
            // VT_NULL converts to 0, which is how a null operand acts as zero in division and in
            // the date conversions.
            return BigDecimal.valueOf(0L);
         case VT_BYTE:
            return BigDecimal.valueOf((long)(byte)((Byte)this._value));
         case VT_SHORT:
            return BigDecimal.valueOf((long)(short)((Short)this._value));
         case VT_INTEGER:
            return BigDecimal.valueOf((long)(Integer)this._value);
         case VT_LONG:
            return BigDecimal.valueOf((Long)this._value);
         // Float and double go through their decimal string, which keeps the short printed form:
         // 0.1f becomes BigDecimal 0.1 instead of the long binary expansion that new
         // BigDecimal(0.1f) would give.
         case VT_FLOAT:
            return new BigDecimal(((Float)this._value).toString());
         case VT_DOUBLE:
            return new BigDecimal(((Double)this._value).toString());
         case VT_CHARACTER:
            return BigDecimal.valueOf((long)(Character)this._value);
         case VT_BOOLEAN:
            boolean boo = (Boolean)this._value;
            return BigDecimal.valueOf(Util.booleanToInt(boo));
         case VT_BIGINTEGER:
            return new BigDecimal((BigInteger)this._value);
         case VT_BIGDECIMAL:
            return (BigDecimal)this._value;
         case VT_STRING:
            ret = (BigDecimal)getBufferedDecimal((String)this._value).getValue();
            return ret;
         case VT_DATE:
            return Util.dateToBigDecimal((Date)this._value);
         case VT_CALENDAR:
            return Util.calendarToBigDecimal((Calendar)this._value);
         // A currency converts to its default number of fraction digits, for example 2 for the US
         // dollar, and not to an amount.
         case VT_CURRENCY:
            return BigDecimal.valueOf((long)((Currency)this._value).getDefaultFractionDigits());
         case VT_VARIANT:
            return ((Variant)this._value).toBigDecimal();
         case VT_ERROR:
            // A calc-last error is raised as 2097152 before the generic #VALUE! error.
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotConvertToBigDecimal", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b"));
            return null;
         case VT_OBJECT:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToBigDecimal", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b"));
            return null;
         case VT_REFERENCES:
            return this.getVariant().toBigDecimal();
         default:
            return null;
         }
      } else {
         // Arrays and the stand-alone codes pick a message by case and report ExprErr.VALUE once
         // at the end; an array gets the calc-last check before that.
         String msg = "";
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            msg = CtrlCommonMessages.getMLS("arrayCannotConvertToBigDecimal", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
         } else {
            switch(this._vt) {
            case VT_EMPTY:
               msg = CtrlCommonMessages.getMLS("emptyVariantCannotConvertToBigDecimal", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
               break;
            case VT_INVALID:
               msg = CtrlCommonMessages.getMLS("invalidVariantCannotConvertToBigDecimal", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
               break;
            default:
               msg = CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToBigDecimal", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
            }
         }

         ExprErr.goError(ExprErr.VALUE, msg);
         return null;
      }
   }

   /**
    * Display form. Scalars without a value print as the empty string, BigDecimals print in plain
    * notation, and calendars print as Util.calendarToBigDecimal's number. Byte and character
    * arrays decode to text, a Variant[] joins its elements with commas, and VT_EMPTY and
    * VT_INVALID print as empty.
    */
   public String toString() {
      if (this._vt < VT_ARRAY) {
         if (this._value == null) {
            return "";
         } else if (this._vt == VT_BIGDECIMAL) {
            return Util.bigDecimalToPlainString((BigDecimal)this._value);
         } else if (this._vt == VT_CALENDAR && this._value instanceof Calendar) {
            return String.valueOf(Util.calendarToBigDecimal((Calendar)this._value));
         } else if (this.isReferences()) {
            Variant variant = this.getVariant();
            if (variant.isReferences()) {
               return this._value.toString();
            } else {
               return variant.toString();
            }
         } else {
            return this._value.toString();
         }
      } else {
         int len = 0;
         byte[] ret;
         int i;
         // Array cases match on the full code including flags, so a boxed Byte[] (513) and a
         // primitive byte[] (769) take different branches, though both decode as UTF-8.
         switch(this._vt) {
         case VT_ARRAY | VT_BYTE:
            len = Array.getLength(this._value);
            ret = new byte[len];

            for(i = 0; i < len; ++i) {
               ret[i] = ((Byte[])this._value)[i];
            }

            return new String(ret, StandardCharsets.UTF_8);
         case VT_ARRAY | VT_CHARACTER:
            len = Array.getLength(this._value);
            char[] ca = new char[len];

            for(i = 0; i < len; ++i) {
               ca[i] = ((Character[])this._value)[i];
            }

            return new String(ca);
         // Each element is appended through its own toString, so nested arrays flatten into the
         // same comma list: a Variant[] of Integer 1 and string "a" prints as "1,a".
         case VT_ARRAY | VT_VARIANT:
            len = Array.getLength(this._value);
            StringBuilder sb = new StringBuilder(len * 10);

            for(i = 0; i < len; ++i) {
               if (i != 0) {
                  sb.append(',');
               }

               sb.append(((Variant[])this._value)[i]);
            }

            return sb.toString();
         case VT_ARRAY | VT_VALUE | VT_BYTE:
            return new String((byte[])this._value, StandardCharsets.UTF_8);
         case VT_ARRAY | VT_VALUE | VT_CHARACTER:
            return new String((char[])this._value);
         case VT_EMPTY:
            return "";
         case VT_INVALID:
            return "";
         default:
            return this._value.toString();
         }
      }
   }

   /**
    * VT_NULL gives null; strings try Util.stringToDate first and otherwise are read as a number; a
    * calendar gives its instant; the remaining scalar codes pass through toBigDecimal and
    * Util.addCalendar. Characters, booleans, errors, objects, arrays and the stand-alone codes are
    * reported as ExprErr.VALUE, with calc-last values reported under their own code first.
    */
   public Date toDate() throws SyntaxErrorException {
      if (this._vt < VT_ARRAY) {
         switch(this._vt) {
         case VT_NULL:
            return null;
         case VT_CHARACTER:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("characterCannotConvertToDate", "Character\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case VT_BOOLEAN:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("booleanCannotConvertToDate", "Boolean\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case VT_STRING:
            // A string that is not a recognised date goes through toBigDecimal, so a string that
            // is neither a date nor a number ends in that conversion's ExprErr.VALUE failure.
            Date dt = Util.stringToDate((String)this._value);
            if (dt == null) {
               dt = Util.addCalendar(this.toBigDecimal()).getTime();
            }

            return dt;
         case VT_DATE:
            return (Date)this._value;
         case VT_CALENDAR:
            return ((Calendar)this._value).getTime();
         case VT_VARIANT:
            return ((Variant)this._value).toDate();
         case VT_ERROR:
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotConvertToDate", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case VT_OBJECT:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToDate", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case VT_REFERENCES:
            return this.getVariant().toDate();
         default:
            return Util.addCalendar(this.toBigDecimal()).getTime();
         }
      } else {
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("arrayCannotConvertToDate", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
         } else {
            switch(this._vt) {
            case VT_EMPTY:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToDate", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
               break;
            case VT_INVALID:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToDate", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
               break;
            default:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToDate", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            }
         }

         return null;
      }
   }

   /**
    * Calendar counterpart of toDate with the same error cases. VT_NULL gives the shared
    * Util.BASE_DATE, strings use the getBufferedCalendar cache, and a stored calendar is returned
    * as the instance itself. A Date is copied into a new Calendar in the default zone.
    */
   public Calendar toCalendar() throws SyntaxErrorException {
      if (this._vt < VT_ARRAY) {
         switch(this._vt) {
         case VT_NULL:
            return Util.BASE_DATE;
         case VT_CHARACTER:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("characterCannotConvertToCalendar", "Character\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case VT_BOOLEAN:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("booleanCannotConvertToCalendar", "Boolean\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case VT_STRING:
            return getBufferedCalendar((String)this._value);
         case VT_DATE:
            Calendar ret = Calendar.getInstance();
            ret.setTime((Date)this._value);
            return ret;
         case VT_CALENDAR:
            return (Calendar)this._value;
         case VT_VARIANT:
            return ((Variant)this._value).toCalendar();
         case VT_ERROR:
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotConvertToCalendar", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case VT_OBJECT:
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToCalendar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case VT_REFERENCES:
            return this.getVariant().toCalendar();
         default:
            return Util.addCalendar(this.toBigDecimal());
         }
      } else {
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("arrayCannotConvertToCalendar", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
         } else {
            switch(this._vt) {
            case VT_EMPTY:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToCalendar", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
               break;
            case VT_INVALID:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToCalendar", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
               break;
            default:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToCalendar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            }
         }

         return null;
      }
   }

   /**
    * No conversion takes place: only a VT_CURRENCY returns a value, and every other code gives
    * null.
    */
   public Currency toCurrency() {
      return this._vt == VT_CURRENCY ? (Currency)this._value : null;
   }

   /**
    * A calc-last value is reported first. BigIntegers give their two's-complement bytes, and
    * BigDecimals give the bytes of their unscaled value, so 1.23 (unscaled 123) gives the single
    * byte 123. Other numbers give the bytes of their truncated BigInteger, so 3.7 gives 3. Strings
    * give their UTF-8 bytes.
    */
   public byte[] toByteArray() throws SyntaxErrorException {
      if (this.isCalcLast()) {
         ExprErr.goError(2097152L, (String)null);
      }

      if (this.isNumber()) {
         if (this._vt == VT_BIGINTEGER) {
            return ((BigInteger)this._value).toByteArray();
         } else {
            return this._vt == VT_BIGDECIMAL ? ((BigDecimal)this._value).unscaledValue().toByteArray() : this.toBigInteger().toByteArray();
         }
      } else if (this._vt == (VT_ARRAY | VT_VALUE | VT_BYTE)) {
         // The stored primitive array itself is returned, so writing into it changes this
         // Variant's value.
         return (byte[])this._value;
      } else if (this._vt == (VT_ARRAY | VT_BYTE)) {
         int len = Array.getLength(this._value);
         byte[] ret = new byte[len];

         for(int i = 0; i < len; ++i) {
            ret[i] = ((Byte[])this._value)[i];
         }

         return ret;
      } else if (this._vt == VT_STRING) {
         return ((String)this._value).getBytes(StandardCharsets.UTF_8);
      } else {
         return this._vt == VT_NULL ? null : this.toString().getBytes(StandardCharsets.UTF_8);
      }
   }

   /**
    * A primitive char array comes back as the stored array, and a Character[] is unboxed into a
    * new array. VT_NULL gives null, and anything else gives the characters of toString.
    */
   public char[] toCharArray() {
      if (this._vt == (VT_ARRAY | VT_VALUE | VT_CHARACTER)) {
         return (char[])this._value;
      } else if (this._vt == VT_NULL) {
         return null;
      } else {
         if (this._vt == (VT_ARRAY | VT_CHARACTER)) {
            int len = Array.getLength(this._value);
            char[] ret = new char[len];

            for(int i = 0; i < len; ++i) {
               ret[i] = (char)(Character)((Character[])this._value)[i];
            }

            return ret;
         } else {
            return this.toString().toCharArray();
         }
      }
   }

   /**
    * Addition into result. After the error check, a right-hand reference is unwrapped. When both
    * sides hold primitive numbers (codes 1 to 6), Util.add works at the wider of the two codes;
    * otherwise the VarBase handler for one side's code does the work. Array and stand-alone left
    * codes go to the last branch.
    */
   public Variant add(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            right = right.getVariant();
            if (this._vt > VT_NULL && this._vt < VT_CHARACTER && right._vt > VT_NULL && right._vt < VT_CHARACTER) {
               // The larger code wins because codes 1 to 6 run from byte to double: an Integer (3)
               // plus a Double (6) gives type 6, so both values are read with doubleValue and
               // added as doubles.
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case VT_BYTE:
                  Util.add(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case VT_SHORT:
                  Util.add(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case VT_INTEGER:
                  Util.add(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case VT_LONG:
                  Util.add(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case VT_FLOAT:
                  Util.add(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case VT_DOUBLE:
                  Util.add(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else if (this._vt < right._vt && this._vt != VT_BIGDECIMAL) {
               // A right operand holding no value is retagged VT_NULL on that Variant itself,
               // which sends the call to the VT_NULL handler.
               if (right._vt > this._vt && right.getValue() == null) {
                  right._vt = VT_NULL;
               }

               vars[right._vt].add(right, this, result);
            } else {
               // Otherwise the left code's handler runs with the operands in their original order;
               // this also covers a BigDecimal left side, whatever the right code is.
               vars[this._vt].add(this, right, result);
            }
         } else if (this.getValue() == null && this._vt > right._vt) {
            this._vt = VT_NULL;
            vars[this._vt].add(this, right, result);
         }

         return result;
      }
   }

   /**
    * Writes the sum into the receiver, replacing its value and code; the other overloads without a
    * result argument work the same way.
    */
   public Variant add(Variant right) throws SyntaxErrorException {
      return this.add(right, this);
   }

   /**
    * Same shape as add, but for mixed kinds the left code's handler always runs with the operands
    * in order, since subtraction cannot swap them. Array and stand-alone left codes leave result
    * as passed.
    */
   public Variant subtract(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            right = right.getVariant();
            if (this._vt > VT_NULL && this._vt < VT_CHARACTER && right._vt > VT_NULL && right._vt < VT_CHARACTER) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case VT_BYTE:
                  Util.subtract(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case VT_SHORT:
                  Util.subtract(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case VT_INTEGER:
                  Util.subtract(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case VT_LONG:
                  Util.subtract(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case VT_FLOAT:
                  Util.subtract(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case VT_DOUBLE:
                  Util.subtract(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else {
               vars[this._vt].subtract(this, right, result);
            }
         }

         return result;
      }
   }

   public Variant subtract(Variant right) throws SyntaxErrorException {
      return this.subtract(right, this);
   }

   /**
    * Same shape as add. For mixed kinds the handler of the higher code runs, with the operands
    * swapped when right's code is higher, so Integer times BigDecimal runs VarBigDecimal's
    * multiply with the decimal first.
    */
   public Variant multiply(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            right = right.getVariant();
            if (this._vt > VT_NULL && this._vt < VT_CHARACTER && right._vt > VT_NULL && right._vt < VT_CHARACTER) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case VT_BYTE:
                  Util.multiply(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case VT_SHORT:
                  Util.multiply(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case VT_INTEGER:
                  Util.multiply(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case VT_LONG:
                  Util.multiply(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case VT_FLOAT:
                  Util.multiply(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case VT_DOUBLE:
                  Util.multiply(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else if (this._vt >= right._vt) {
               vars[this._vt].multiply(this, right, result);
            } else {
               vars[right._vt].multiply(right, this, result);
            }
         }

         return result;
      }
   }

   public Variant multiply(Variant right) throws SyntaxErrorException {
      return this.multiply(right, this);
   }

   /**
    * Left codes VT_NULL through VT_BIGINTEGER, and VT_STRING, are divided here as BigDecimals. The
    * other scalar codes, VT_BIGDECIMAL and above except VT_STRING, go to their own handler.
    */
   public Variant divide(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            right = right.getVariant();
            if (this._vt < VT_NULL || this._vt >= VT_BIGDECIMAL && this._vt != VT_STRING) {
               vars[(byte)this._vt].divide(this, right, result);
            } else {
               // A zero divisor is reported as error code 2, and result is left unchanged.
               // Otherwise the quotient keeps 16 fractional digits rounded half-up: 1 / 3 gives
               // 0.3333333333333333, 2 / 3 gives 0.6666666666666667, and 4 / 2 gives
               // 2.0000000000000000.
               BigDecimal bd = right.toBigDecimal();
               if (bd.signum() == 0) {
                  ExprErr.goError(2L, (String)null);
               } else {
                  result.setObject(this.toBigDecimal().divide(bd, 16, BigDecimal.ROUND_HALF_UP), VT_BIGDECIMAL);
               }
            }
         }

         return result;
      }
   }

   public Variant divide(Variant right) throws SyntaxErrorException {
      return this.divide(right, this);
   }

   /**
    * Negation into result, kind by kind. The narrowing casts make fixed-width integers wrap, so
    * byte -128 negates to -128. A character becomes a negative int, a boolean is inverted, a
    * calendar becomes its negated Util.calendarToBigDecimal value, and dates and currencies pass
    * through unchanged.
    */
   public Variant negate(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            switch(this._vt) {
            case VT_BYTE:
               result.setByte((byte)(-(Byte)this._value));
               break;
            case VT_SHORT:
               result.setShort((short)(-(Short)this._value));
               break;
            case VT_INTEGER:
               result.setInt(-(Integer)this._value);
               break;
            case VT_LONG:
               result.setLong(-(Long)this._value);
               break;
            case VT_FLOAT:
               result.setFloat(-(Float)this._value);
               break;
            case VT_DOUBLE:
               result.setDouble(-(Double)this._value);
               break;
            case VT_CHARACTER:
               result.setInt(-(Character)this._value);
               break;
            case VT_BOOLEAN:
               result.setBoolean(!(Boolean)this._value);
               break;
            case VT_BIGINTEGER:
               result.setObject(((BigInteger)this._value).negate(), VT_BIGINTEGER);
               break;
            case VT_BIGDECIMAL:
               result.setObject(((BigDecimal)this._value).negate(), VT_BIGDECIMAL);
               break;
            case VT_STRING:
               // The cached Variant is only read here: negate(result) writes into result, so the
               // buffered value stays as parsed. abs, round and not rely on the same pattern.
               Variant var = getBufferedDecimal((String)this._value);
               var.negate(result);
               break;
            case VT_DATE:
               result.setVariant(this);
               break;
            case VT_CALENDAR:
               BigDecimal bd = Util.calendarToBigDecimal((Calendar)this._value);
               result.setObject(bd.negate(), VT_BIGDECIMAL);
               break;
            case VT_CURRENCY:
               result.setVariant(this);
               break;
            case VT_VARIANT:
               ((Variant)this._value).negate(result);
               break;
            case VT_ERROR:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_OBJECT:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_REFERENCES:
               // The referenced value is copied first because negate() writes into its receiver;
               // calling it directly on the Variant returned by getVariant would overwrite that
               // Variant.
               result.setVariant((new Variant(this.getVariant())).negate());
               break;
            default:
               result.setVariant(nullVariant);
               break;
            }
         }

         return result;
      }
   }

   public Variant negate() throws SyntaxErrorException {
      return this.negate(this);
   }

   /**
    * Remainder, dispatched like subtract. A VT_NULL right operand is first reported as error code
    * 2, the same code divide uses for a zero divisor.
    */
   public Variant mod(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (right._vt == VT_NULL) {
            ExprErr.goError(2L, (String)null);
         }

         if (this._vt < VT_ARRAY) {
            right = right.getVariant();
            if (this._vt > VT_NULL && this._vt < VT_CHARACTER && right._vt > VT_NULL && right._vt < VT_CHARACTER) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case VT_BYTE:
                  Util.mod(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case VT_SHORT:
                  Util.mod(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case VT_INTEGER:
                  Util.mod(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case VT_LONG:
                  Util.mod(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case VT_FLOAT:
                  Util.mod(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case VT_DOUBLE:
                  Util.mod(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else {
               vars[this._vt].mod(this, right, result);
            }
         }

         return result;
      }
   }

   public Variant mod(Variant right) throws SyntaxErrorException {
      return this.mod(right, this);
   }

   /**
    * Computed in double precision and stored as VT_DOUBLE whatever the operand kinds, so 2 to the
    * power 10 gives 1024.0. Both operands convert through doubleValue, so strings must be numeric
    * and VT_NULL counts as 0.
    */
   public Variant pow(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         right = right.getVariant();
         result.setDouble(Math.pow(this.doubleValue(), right.doubleValue()));
         return result;
      }
   }

   public Variant pow(Variant right) throws SyntaxErrorException {
      return this.pow(right, this);
   }

   /**
    * Absolute value into result, with an error operand copied to result directly. Byte and short
    * results widen to int, so byte -128 gives int 128; int and long keep their width, and Math.abs
    * of Integer.MIN_VALUE stays negative. Characters, booleans, dates, calendars and currencies
    * pass through unchanged.
    */
   public Variant abs(Variant result) throws SyntaxErrorException {
      if (this._vt == VT_ERROR) {
         result.setVariant(this);
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            switch(this._vt) {
            case VT_BYTE:
               result.setInt(Math.abs((Byte)this._value));
               break;
            case VT_SHORT:
               result.setInt(Math.abs((Short)this._value));
               break;
            case VT_INTEGER:
               result.setInt(Math.abs((Integer)this._value));
               break;
            case VT_LONG:
               result.setLong(Math.abs((Long)this._value));
               break;
            case VT_FLOAT:
               result.setFloat(Math.abs((Float)this._value));
               break;
            case VT_DOUBLE:
               result.setDouble(Math.abs((Double)this._value));
               break;
            case VT_CHARACTER:
               result.setVariant(this);
               break;
            case VT_BOOLEAN:
               result.setVariant(this);
               break;
            case VT_BIGINTEGER:
               result.setObject(((BigInteger)this._value).abs(), VT_BIGINTEGER);
               break;
            case VT_BIGDECIMAL:
               result.setObject(((BigDecimal)this._value).abs(), VT_BIGDECIMAL);
               break;
            case VT_STRING:
               Variant var = getBufferedDecimal((String)this._value);
               var.abs(result);
               break;
            case VT_DATE:
               result.setVariant(this);
               break;
            case VT_CALENDAR:
               result.setVariant(this);
               break;
            case VT_CURRENCY:
               result.setVariant(this);
               break;
            case VT_VARIANT:
               ((Variant)this._value).abs(result);
               break;
            case VT_ERROR:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_OBJECT:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_REFERENCES:
               result.setVariant(this.getVariant().abs());
               break;
            default:
               result.setVariant(nullVariant);
               break;
            }
         }

         return result;
      }
   }

   public Variant abs() throws SyntaxErrorException {
      return this.abs(this);
   }

   /**
    * Truncation toward zero. Float and double results are doubles: 2.7 gives 2.0 and -2.7 gives
    * -2.0, because negatives take ceil first and floor then changes nothing. A BigDecimal
    * truncates to a VT_BIGINTEGER, so -2.7 gives -2. Strings are parsed with new BigDecimal
    * directly, not through the cache, and also end as code 9, VT_BIGINTEGER.
    */
   public Variant fix(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            switch(this._vt) {
            case VT_BYTE:
               result.setByte((Byte)this._value);
               break;
            case VT_SHORT:
               result.setShort((Short)this._value);
               break;
            case VT_INTEGER:
               result.setInt((Integer)this._value);
               break;
            case VT_LONG:
               result.setLong((Long)this._value);
               break;
            case VT_FLOAT:
               float f = (Float)this._value;
               if (f < 0.0F) {
                  f = (float)Math.ceil(f);
               }

               result.setDouble(Math.floor(f));
               break;
            case VT_DOUBLE:
               double d = (Double)this._value;
               if (d < 0.0D) {
                  d = Math.ceil(d);
               }

               result.setDouble(Math.floor(d));
               break;
            case VT_CHARACTER:
               result.setVariant(this);
               break;
            case VT_BOOLEAN:
               result.setVariant(this);
               break;
            case VT_BIGINTEGER:
               result.setObject(this._value, VT_BIGINTEGER);
               break;
            case VT_BIGDECIMAL:
               result.setObject(((BigDecimal)this._value).toBigInteger(), VT_BIGINTEGER);
               break;
            case VT_STRING:
               result.setObject((new BigDecimal((String)this._value)).toBigInteger(), 9);
               break;
            case VT_DATE:
               result.setVariant(this);
               break;
            case VT_CALENDAR:
               result.setVariant(this);
               break;
            case VT_CURRENCY:
               result.setVariant(this);
               break;
            case VT_VARIANT:
               ((Variant)this._value).fix(result);
               break;
            case VT_ERROR:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_OBJECT:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_REFERENCES:
               result.setVariant(this.getVariant().fix());
               break;
            default:
               result.setVariant(nullVariant);
               break;
            }
         }

         return result;
      }
   }

   public Variant fix() throws SyntaxErrorException {
      return this.fix(this);
   }

   /**
    * Floor rather than truncation, which differs from fix on negatives: -2.7 gives -3.0 for
    * doubles and -3 for BigDecimal or string input, which stays VT_BIGDECIMAL with scale 0.
    * Integer kinds are copied unchanged.
    */
   public Variant intpart(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            switch(this._vt) {
            case VT_BYTE:
               result.setByte((Byte)this._value);
               break;
            case VT_SHORT:
               result.setShort((Short)this._value);
               break;
            case VT_INTEGER:
               result.setInt((Integer)this._value);
               break;
            case VT_LONG:
               result.setLong((Long)this._value);
               break;
            case VT_FLOAT:
               float f = (Float)this._value;
               result.setDouble(Math.floor(f));
               break;
            case VT_DOUBLE:
               double d = (Double)this._value;
               result.setDouble(Math.floor(d));
               break;
            case VT_CHARACTER:
               result.setVariant(this);
               break;
            case VT_BOOLEAN:
               result.setVariant(this);
               break;
            case VT_BIGINTEGER:
               result.setObject(this._value, VT_BIGINTEGER);
               break;
            case VT_BIGDECIMAL: {
               BigDecimal bi = (BigDecimal)this._value;
               result.setObject(bi.setScale(0, BigDecimal.ROUND_FLOOR), VT_BIGDECIMAL);
               break;
            }
            case VT_STRING: {
               BigDecimal bi = new BigDecimal((String)this._value);
               result.setObject(bi.setScale(0, BigDecimal.ROUND_FLOOR), VT_BIGDECIMAL);
               break;
            }
            case VT_DATE:
               result.setVariant(this);
               break;
            case VT_CALENDAR:
               result.setVariant(this);
               break;
            case VT_CURRENCY:
               result.setVariant(this);
               break;
            case VT_VARIANT:
               ((Variant)this._value).intpart(result);
               break;
            case VT_ERROR:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_OBJECT:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_REFERENCES:
               result.setVariant(this.getVariant().intpart());
               break;
            default:
               result.setVariant(nullVariant);
               break;
            }
         }

         return result;
      }
   }

   public Variant intpart() throws SyntaxErrorException {
      return this.intpart(this);
   }

   /**
    * A negative place count is reported as ExprErr.VALUE. Doubles and floats scale by 10^decimals
    * and use Math.round, which rounds halves toward positive infinity: 1.25 to one place gives 1.3
    * but -1.25 gives -1.2. A BigDecimal uses HALF_UP, so -1.25 gives -1.3. Integer, date and
    * currency kinds are returned unchanged.
    */
   public Variant round(int decimals, Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (decimals < 0) {
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("roundParameterNegative", "\u56db\u820d\u4e94\u5165\u7684\u53c2\u6570(\u5c0f\u6570\u4f4d\u6570)\u4e3a\u8d1f\u503c!"));
         }

         if (this._vt < VT_ARRAY) {
            switch(this._vt) {
            case VT_BYTE:
            case VT_SHORT:
            case VT_INTEGER:
            case VT_LONG:
            case VT_CHARACTER:
            case VT_BOOLEAN:
            case VT_BIGINTEGER:
            case VT_DATE:
            case VT_CALENDAR:
            case VT_CURRENCY:
               result.setVariant(this);
               break;
            case VT_FLOAT: {
               double d = Math.pow(10.0D, decimals);
               result.setDouble(Math.round((Float)this._value * d) / d);
               break;
            }
            case VT_DOUBLE: {
               double d = Math.pow(10.0D, decimals);
               result.setDouble(Math.round((Double)this._value * d) / d);
               break;
            }
            case VT_BIGDECIMAL:
               BigDecimal bdec = (BigDecimal)this._value;
               bdec = bdec.setScale(decimals, BigDecimal.ROUND_HALF_UP);
               result.setObject(bdec, VT_BIGDECIMAL);
               break;
            case VT_STRING:
               Variant var = getBufferedDecimal((String)this._value);
               var.round(decimals, result);
               break;
            case VT_VARIANT:
               ((Variant)this._value).round(decimals, result);
               break;
            case VT_ERROR:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_OBJECT:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_REFERENCES:
               result.setVariant(this.getVariant().round(decimals));
               break;
            default:
               result.setVariant(nullVariant);
               break;
            }
         }

         return result;
      }
   }

   public Variant round(int decimals) throws SyntaxErrorException {
      return this.round(decimals, this);
   }

   /**
    * Logical or bitwise and. A VT_NULL right operand makes result VT_NULL and returns the shared
    * nullVariant rather than result. When the left side is a primitive number and the right side's
    * code is below VT_CHARACTER, Util.and works at the wider code; anything else goes to the left
    * code's handler.
    */
   public Variant and(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else if (right._vt == VT_NULL) {
         result.setVariant(nullVariant);
         return nullVariant;
      } else {
         right = right.getVariant();
         if (this._vt < VT_ARRAY) {
            if (this._vt > VT_NULL && this._vt < VT_CHARACTER && right._vt < VT_CHARACTER) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case VT_BYTE:
                  Util.and(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case VT_SHORT:
                  Util.and(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case VT_INTEGER:
                  Util.and(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case VT_LONG:
                  Util.and(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case VT_FLOAT:
                  Util.and(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case VT_DOUBLE:
                  Util.and(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else {
               vars[this._vt].and(this, right, result);
            }
         }

         return result;
      }
   }

   public Variant and(Variant right) throws SyntaxErrorException {
      return this.and(right, this);
   }

   /**
    * Dispatched like and, but a VT_NULL right operand leaves the left value as the answer, copied
    * into result.
    */
   public Variant or(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else if (right._vt == VT_NULL) {
         result.setVariant(this);
         return result;
      } else {
         right = right.getVariant();
         if (this._vt < VT_ARRAY) {
            if (this._vt > VT_NULL && this._vt < VT_CHARACTER && right._vt < VT_CHARACTER) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case VT_BYTE:
                  Util.or(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case VT_SHORT:
                  Util.or(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case VT_INTEGER:
                  Util.or(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case VT_LONG:
                  Util.or(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case VT_FLOAT:
                  Util.or(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case VT_DOUBLE:
                  Util.or(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else {
               vars[this._vt].or(this, right, result);
            }
         }

         return result;
      }
   }

   public Variant or(Variant right) throws SyntaxErrorException {
      return this.or(right, this);
   }

   /**
    * Bitwise complement for integer kinds, so 5 gives -6. Floats and doubles are truncated to
    * long, complemented and converted back, so 2.7 gives -3.0. A BigDecimal is truncated to a
    * BigInteger first. Booleans are inverted, and dates, calendars and currencies pass through.
    */
   public Variant not(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            switch(this._vt) {
            case VT_BYTE:
               result.setByte((byte)(~(Byte)this._value));
               break;
            case VT_SHORT:
               result.setShort((short)(~(Short)this._value));
               break;
            case VT_INTEGER:
               result.setInt(~(Integer)this._value);
               break;
            case VT_LONG:
               result.setLong(~(Long)this._value);
               break;
            case VT_FLOAT:
               result.setFloat((float)(~((Float)this._value).longValue()));
               break;
            case VT_DOUBLE:
               result.setDouble((double)(~((Double)this._value).longValue()));
               break;
            case VT_CHARACTER:
               result.setInt(~(Character)this._value);
               break;
            case VT_BOOLEAN:
               result.setBoolean(!(Boolean)this._value);
               break;
            case VT_BIGINTEGER:
               result.setObject(((BigInteger)this._value).not(), VT_BIGINTEGER);
               break;
            case VT_BIGDECIMAL:
               result.setObject(((BigDecimal)this._value).toBigInteger().not(), VT_BIGINTEGER);
               break;
            case VT_STRING:
               Variant var = getBufferedDecimal((String)this._value);
               var.not(result);
               break;
            case VT_DATE:
            case VT_CALENDAR:
            case VT_CURRENCY:
               result.setVariant(this);
               break;
            case VT_VARIANT:
               ((Variant)this._value).not(result);
               break;
            case VT_ERROR:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_OBJECT:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case VT_REFERENCES:
               result.setVariant(this.getVariant().not());
               break;
            default:
               result.setVariant(nullVariant);
               break;
            }
         }

         return result;
      }
   }

   public Variant not() throws SyntaxErrorException {
      return this.not(this);
   }

   /**
    * Exclusive or. With a VT_NULL right operand the answer is false when the left side is also
    * VT_NULL and true otherwise; other cases dispatch like and.
    */
   public Variant xor(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else if (right._vt == VT_NULL) {
         if (this._vt == VT_NULL) {
            result.setBoolean(false);
         } else {
            result.setBoolean(true);
         }

         return result;
      } else {
         right = right.getVariant();
         if (this._vt < VT_ARRAY) {
            if (this._vt > VT_NULL && this._vt < VT_CHARACTER && right._vt < VT_CHARACTER) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case VT_BYTE:
                  Util.xor(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case VT_SHORT:
                  Util.xor(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case VT_INTEGER:
                  Util.xor(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case VT_LONG:
                  Util.xor(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case VT_FLOAT:
                  Util.xor(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case VT_DOUBLE:
                  Util.xor(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else {
               vars[this._vt].xor(this, right, result);
            }
         }

         return result;
      }
   }

   public Variant xor(Variant right) throws SyntaxErrorException {
      return this.xor(right, this);
   }

   /**
    * Only a VT_NULL left operand paired with a right side that converts to false yields VT_NULL;
    * every other combination yields true. The right side is converted only when the left side is
    * VT_NULL.
    */
   public Variant implicate(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this.isNull()) {
            if (!right.getVariant().booleanValue()) {
               result.setObject(null, VT_NULL);
               return result;
            }
         }

         result.setBoolean(true);
         return result;
      }
   }

   public Variant implicate(Variant right) throws SyntaxErrorException {
      return this.implicate(right, this);
   }

   /**
    * Checks run in a fixed precedence: a VT_NULL left side returns right; a boolean on the left,
    * then on the right, gives its integer from Util.booleanToInt; a date on either side returns
    * that date. Otherwise the two sides' text is joined, so Integer 12 and "ab" give "12ab". Array
    * and stand-alone left codes leave result as passed.
    */
   public Variant concat(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < VT_ARRAY) {
            right = right.getVariant();
            if (this.isNull()) {
               result.setVariant(right);
            } else if (this._vt == VT_BOOLEAN) {
               result.setInt(Util.booleanToInt((Boolean)this._value));
            } else if (right._vt == VT_BOOLEAN) {
               result.setInt(Util.booleanToInt((Boolean)right._value));
            } else if (this._vt == VT_DATE) {
               result.setVariant(this);
            } else if (right._vt == VT_DATE) {
               result.setVariant(right);
            } else if (this._vt != VT_ERROR && right._vt != VT_ERROR) {
               if (this._vt == VT_EMPTY && right._vt == VT_EMPTY) {
                  result.setObject(null, VT_EMPTY);
               } else if (this._vt == VT_STRING) {
                  if (right._vt == VT_STRING) {
                     result.setObject(((String)this._value).concat((String)right._value), VT_STRING);
                  } else {
                     result.setObject(((String)this._value).concat(right.toString()), VT_STRING);
                  }
               } else if (right._vt == VT_STRING) {
                  result.setObject(this.toString().concat((String)right._value), VT_STRING);
               } else {
                  result.setObject(this.toString().concat(right.toString()), VT_STRING);
               }
            } else {
               result.setObject(null, VT_NULL);
            }
         }

         return result;
      }
   }

   public Variant concat(Variant right) throws SyntaxErrorException {
      return this.concat(right, this);
   }

   /**
    * Ordering used by compareTo(Object) and compareToIgnoreCase; a wrapped right operand is
    * unwrapped first. Left codes below VT_CHARACTER, including VT_NULL as 0, compare as doubles,
    * and a right side that cannot become a number gives -1. Other left codes follow their own rule
    * below.
    */
   private int compareTo(Variant right, boolean ignoreCase) throws SyntaxErrorException {
      if (right == this) {
         return 0;
      } else if (right._vt == VT_VARIANT) {
         return this.compareTo((Variant)right._value, ignoreCase);
      } else {
         if (this._vt < VT_ARRAY) {
            right = right.getVariant();
            if (this._vt < VT_CHARACTER) {
               double dfThis = this.doubleValue();

               try {
                  double dfCmp = right.doubleValue();
                  return dfThis > dfCmp ? 1 : (dfThis < dfCmp ? -1 : 0);
               } catch (SyntaxErrorException e) {
                  return -1;
               }
            }

            String strright;
            switch(this._vt) {
            // A character compares with another character or a one-character string, upper-casing
            // both when ignoreCase is set; any other right value is cast to Character.
            case VT_CHARACTER:
               if (ignoreCase) {
                  if (right._vt == VT_CHARACTER) {
                     char cleft = Character.toUpperCase((Character)this._value);
                     char cright = Character.toUpperCase((Character)right._value);
                     return Character.compare(cleft, cright);
                  } else {
                     if (right._vt == VT_STRING) {
                        strright = right.toString();
                        if (strright.length() == 1) {
                           char cleft = Character.toUpperCase((Character)this._value);
                           char cright = Character.toUpperCase(((String)right._value).charAt(0));
                           return Character.compare(cleft, cright);
                        }
                     }

                     return ((Character)this._value).compareTo((Character)right._value);
                  }
               } else if (right._vt == VT_CHARACTER) {
                  return ((Character)this._value).compareTo((Character)right._value);
               } else {
                  if (right._vt == VT_STRING) {
                     strright = right.toString();
                     if (strright.length() == 1) {
                        return ((Character)this._value).compareTo(((String)right._value).charAt(0));
                     }
                  }

                  return ((Character)this._value).compareTo((Character)right._value);
               }
            case VT_BOOLEAN:
               // A boolean sorts below any non-boolean right operand; between booleans, true is
               // greater than false.
               if (right.getVt() != VT_BOOLEAN) {
                  return -1;
               } else {
                  boolean bright;
                  boolean bleft = (Boolean)this._value;

                  try {
                     bright = right.booleanValue();
                  } catch (Exception e) {
                     bright = false;
                  }

                  return bleft == bright ? 0 : (bleft ? 1 : -1);
               }
            case VT_BIGINTEGER:
               return ((BigInteger)this._value).compareTo(right.toBigInteger());
            case VT_BIGDECIMAL:
               return ((BigDecimal)this._value).compareTo(right.toBigDecimal());
            case VT_STRING:
               // A string against a non-string reverses the call and negates the answer, so "10"
               // against Integer 9 runs the numeric comparison 9 against 10, which gives -1, and
               // returns 1. If the reversed comparison fails, the string counts as greater.
               if (right._vt != VT_STRING) {
                  int rev = 0;

                  try {
                     rev = -right.compareTo(this, ignoreCase);
                  } catch (SyntaxErrorException e) {
                     rev = 1;
                  }

                  return rev;
               }

               strright = (String)right._value;
               // Two strings compare with a comparator borrowed from ChinaComparator, which is
               // handed back through addComparator once the comparison is done.
               Comparator comparator = ChinaComparator.getComparator();
               int result = comparator.compare(this._value, strright);
               ChinaComparator.addComparator(comparator);
               return result;
            case VT_DATE:
               Date dt = right.toDate();
               if (((Date)this._value).before(dt)) {
                  return -1;
               } else {
                  return ((Date)this._value).after(dt) ? 1 : 0;
               }
            case VT_CALENDAR:
               Calendar cldr = right.toCalendar();
               if (((Calendar)this._value).before(cldr)) {
                  return -1;
               } else {
                  return ((Calendar)this._value).after(cldr) ? 1 : 0;
               }
            case VT_CURRENCY:
               // Currencies are ordered only by their default fraction digits, so two different
               // currencies with the same digit count compare as equal.
               int temp = ((Currency)this._value).getDefaultFractionDigits() - right.toCurrency().getDefaultFractionDigits();
               if (temp > 0) {
                  return 1;
               } else {
                  return temp < 0 ? -1 : 0;
               }
            case VT_VARIANT:
               return ((Variant)this._value).compareTo(right, ignoreCase);
            // Error values compare through SyntaxErrorException.compareTo when the stored value is
            // one, and otherwise by their toString text.
            case VT_ERROR:
               int cmp = 0;
               if (this._value instanceof SyntaxErrorException) {
                  cmp = ((SyntaxErrorException)this._value).compareTo(right._value);
               } else {
                  cmp = ((Exception)this._value).toString().compareTo(right._value.toString());
               }

               return cmp;
            case VT_OBJECT:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotCompare", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u6bd4\u8f83"));
               return 0;
            case VT_REFERENCES:
               return this.getVariant().compareTo(right, ignoreCase);
            default:
               ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unknownDataTypeCannotCompare", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u6bd4\u8f83"));
               return 0;
            }
         } else if (this._vt == VT_INVALID && right._vt == VT_INVALID) {
            return 0;
         } else if (this._vt == VT_EMPTY && right._vt == VT_EMPTY) {
            return 0;
         } else {
            ExprErr.goError(ExprErr.VALUE, CtrlCommonMessages.getMLS("unsupportedDataTypeCompare", "\u8be5\u6570\u636e\u7c7b\u578b\u4e0d\u652f\u6301\u6bd4\u8f83"));
            return 0;
         }
      }
   }

   /**
    * Public Comparable entry. A non-Variant argument is wrapped through Variant(Object), and any
    * SyntaxErrorException from the typed comparison becomes -1, so this overload never propagates
    * that exception.
    */
   public int compareTo(Object right) {
      if (right == this) {
         return 0;
      } else {
         Variant vright;
         if (!(right instanceof Variant)) {
            vright = new Variant(right);
         } else {
            vright = (Variant)right;
         }

         int ret;
         try {
            ret = this.compareTo(vright, false);
         } catch (SyntaxErrorException e) {
            ret = -1;
         }

         return ret;
      }
   }

   /**
    * Case-insensitive ordering; unlike compareTo(Object), it lets SyntaxErrorException escape to
    * the caller.
    */
   public int compareToIgnoreCase(Variant right) throws SyntaxErrorException {
      return this.compareTo(right, true);
   }

   /**
    * Equality with cross-type coercion, behind equals(Variant), equalsIgnoreCase and
    * equals(Object). A wrapped right operand is unwrapped, then references are resolved. Left
    * codes below VT_CHARACTER compare numerically, other scalar codes follow their own rule, and
    * arrays compare element by element.
    */
   private boolean equals(Variant right, boolean ignoreCase) throws SyntaxErrorException {
      if (right == this) {
         return true;
      } else if (right._vt == VT_VARIANT) {
         return this.equals((Variant)right._value, ignoreCase);
      } else if (this._vt < VT_ARRAY) {
         right = right.getVariant();
         if (this._vt >= VT_CHARACTER) {
            switch(this._vt) {
            case VT_CHARACTER:
               if (right._vt == VT_CHARACTER) {
                  char cleft = ignoreCase ? Character.toUpperCase((Character)this._value) : ((Character)this._value).charValue();
                  char cright = ignoreCase ? Character.toUpperCase((Character)right._value) : ((Character)right._value).charValue();
                  return cleft == cright;
               } else {
                  if (right._vt == VT_STRING) {
                     String strRight = right.toString();
                     if (strRight.length() == 1) {
                        char cleft = ignoreCase ? Character.toUpperCase((Character)this._value) : ((Character)this._value).charValue();
                        char cright = ignoreCase ? Character.toUpperCase(((String)right._value).charAt(0)) : ((String)right._value).charAt(0);
                        return cleft == cright;
                     }
                  }

                  return ((Character)this._value).equals(right._value);
               }
            case VT_BOOLEAN:
               return (Boolean)this._value == right.booleanValue();
            case VT_BIGINTEGER:
               return ((BigInteger)this._value).equals(right.toBigInteger());
            case VT_BIGDECIMAL:
               // compareTo is used instead of BigDecimal.equals, so 1.0 and 1.00 are equal
               // although their scales differ; the right side may be any kind that toBigDecimal
               // accepts.
               return ((BigDecimal)this._value).compareTo(right.toBigDecimal()) == 0;
            case VT_STRING:
               String strright;
               // Strings compare exactly, or ignoring case, against strings. Against another kind
               // a VT_NULL right side is unequal. If both sides read as numbers they compare by
               // value, so "1.0" equals Integer 1 through the BigDecimal rule above. Otherwise the
               // right side's text is compared.
               if (right._vt == VT_STRING) {
                  strright = (String)right._value;
                  return ignoreCase ? ((String)this._value).equalsIgnoreCase(strright) : ((String)this._value).equals(strright);
               } else {
                  Variant vleft = new Variant();
                  Variant vright = new Variant();
                  if (right.isNull()) {
                     return false;
                  }

                  if (this.isNumeric(vleft) && right.isNumeric(vright)) {
                     return vleft.equals(vright);
                  } else {
                     strright = right.toString();
                     return ignoreCase ? ((String)this._value).equalsIgnoreCase(strright) : ((String)this._value).equals(strright);
                  }
               }
            case VT_DATE:
               return ((Date)this._value).equals(right._value);
            case VT_CALENDAR:
               return ((Calendar)this._value).equals(right._value);
            case VT_CURRENCY:
               return ((Currency)this._value).equals(right._value);
            case VT_VARIANT:
               return ((Variant)this._value).equals(right);
            case VT_ERROR:
               return ((SyntaxErrorException)this._value).equals(right._value);
            case VT_OBJECT:
               return this._value.equals(right._value);
            case VT_REFERENCES:
               Variant variant = this.getVariant();
               if (variant.isReferences()) {
                  return this._value.equals(right._value);
               }

               return variant.equals(right);
            default:
               return false;
            }
         } else {
            // two empty numeric-range values count as equal
            if (this._value == null || "".equals(this._value)) {
               if (right._value == null || "".equals(right._value)) {
                  return true;
               }
            }

            // The right side is read as a double; a conversion failure means unequal, and two
            // numbers are compared through ArrayUtil.isEqual.
            double dbRight = -1.0D;

            try {
               dbRight = right.doubleValue();
            } catch (SyntaxErrorException e) {
               return false;
            }

            return ArrayUtil.isEqual(this.doubleValue(), dbRight);
         }
      } else if (this._vt == VT_INVALID && right._vt == VT_INVALID) {
         return true;
      } else {
         if (this._vt == VT_EMPTY) {
            return right._vt == VT_EMPTY;
         }

         // Variant arrays must have the same length and compare in order. A reference element
         // matches when its reference object equals the other element's value, without resolving
         // what it points to; every other element uses equals.
         if (this._value instanceof Variant[] && right._value instanceof Variant[]) {
            Variant[] array = (Variant[])this._value;
            Variant[] array2 = (Variant[])right._value;
            if (array.length != array2.length) {
               return false;
            }

            for(int i = 0; i < array.length; ++i) {
               Variant var = array[i];
               Variant var2 = array2[i];
               if (var.isReferences()) {
                  if (!var._value.equals(var2._value)) {
                     return false;
                  }
               } else if (!array[i].equals(array2[i])) {
                  return false;
               }
            }

            return true;
         }

         // Other object arrays compare element by element with each element's own equals;
         // primitive arrays fall through to the final equals on the array objects, which is
         // identity.
         if (this._value instanceof Object[] && right._value instanceof Object[]) {
            Object[] array = (Object[])this._value;
            Object[] array2 = (Object[])right._value;
            if (array.length != array2.length) {
               return false;
            }

            for(int i = 0; i < array.length; ++i) {
               if (!array[i].equals(array2[i])) {
                  return false;
               }
            }

            return true;
         }

         return this._value.equals(right._value);
      }
   }

   /**
    * Non-throwing form: any SyntaxErrorException raised while coercing the operands counts as
    * unequal.
    */
   public boolean equals(Variant right) {
      boolean ret = false;

      try {
         ret = this.equals(right, false);
      } catch (SyntaxErrorException e) {
         ret = false;
      }

      return ret;
   }

   /**
    * The comparison operators with a result argument all follow this pattern: error check, then
    * setCompareFlag on result, then the boolean answer written into result.
    */
   public Variant equals(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         this.setCompareFlag(this, right, result);
         result.setBoolean(this.equals(right));
         return result;
      }
   }

   /**
    * Marks result when one operand is empty-like and the other is not, for example VT_EMPTY
    * against Integer 0; two empty-like operands, such as VT_NULL and "", leave the flag alone.
    * This method only ever sets the flag.
    */
   private void setCompareFlag(Variant left, Variant right, Variant result) {
      if (left.isEqualsEmpty() && !right.isEqualsEmpty() || !left.isEqualsEmpty() && right.isEqualsEmpty()) {
         result.setCompareError(true);
      }

   }

   /**
    * Object override: a non-Variant is wrapped through Variant(Object) first, so a Variant holding
    * "a" equals the plain string "a". Any exception during the comparison counts as unequal.
    */
   public boolean equals(Object right) {
      if (right == this) {
         return true;
      } else {
         boolean ret = true;
         Variant vright = null;
         if (right instanceof Variant) {
            vright = (Variant)right;
         } else {
            vright = new Variant(right);
         }

         try {
            ret = this.equals((Variant)vright);
         } catch (Exception e) {
            ret = false;
         }

         return ret;
      }
   }

   public boolean equalsIgnoreCase(Variant right) throws SyntaxErrorException {
      return this.equals(right, true);
   }

   /**
    * These helpers rest on compareTo(Object), which turns a failed comparison into -1, so such a
    * pair gives lessThan true and notLessThan false.
    */
   public boolean lessThan(Variant right) throws SyntaxErrorException {
      return this.compareTo(right) < 0;
   }

   public Variant lessThan(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         this.setCompareFlag(this, right, result);
         result.setBoolean(this.lessThan(right));
         return result;
      }
   }

   public boolean greaterThan(Variant right) throws SyntaxErrorException {
      return this.compareTo(right) > 0;
   }

   public Variant greaterThan(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         this.setCompareFlag(this, right, result);
         result.setBoolean(this.greaterThan(right));
         return result;
      }
   }

   public boolean notLessThan(Variant right) throws SyntaxErrorException {
      return !this.lessThan(right);
   }

   public Variant notLessThan(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         this.setCompareFlag(this, right, result);
         result.setBoolean(this.notLessThan(right));
         return result;
      }
   }

   public boolean notGreaterThan(Variant right) throws SyntaxErrorException {
      return !this.greaterThan(right);
   }

   public Variant notGreaterThan(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         this.setCompareFlag(this, right, result);
         result.setBoolean(this.notGreaterThan(right));
         return result;
      }
   }

   /**
    * Fallback typing by instanceof, reached when the exact-class tables in setType find no match;
    * a null type is replaced by the value's class. Arrays take the first arrayType entry the value
    * is an instance of, so an Integer[][] lands on Object[] and gets 529 (VT_ARRAY | VT_OBJECT). A
    * GregorianCalendar gets VT_CALENDAR, a RuntimeException gets VT_ERROR, and an unmatched scalar
    * gets VT_OBJECT.
    */
   private int setTypeAdvanced(Object obj, Class type) {
      this._vt = VT_INVALID;
      if (type == null) {
         type = obj.getClass();
      }

      int i;
      if (type.isArray()) {
         for(i = 0; i < arrayType.length; ++i) {
            if (arrayType[i].isInstance(obj)) {
               this._vt = vt4ArrayType[i];
               break;
            }
         }
      } else if (obj instanceof Exception) {
         this._vt = VT_ERROR;
      } else if (obj instanceof Date) {
         this._vt = VT_DATE;
      } else if (obj instanceof Calendar) {
         this._vt = VT_CALENDAR;
      } else if (obj instanceof BigInteger) {
         this._vt = VT_BIGINTEGER;
      } else if (obj instanceof BigDecimal) {
         this._vt = VT_BIGDECIMAL;
      } else if (obj instanceof Variant) {
         this._vt = VT_VARIANT;
      } else {
         this._vt = VT_OBJECT;
      }

      return this._vt;
   }

   /**
    * Types a non-null value in three passes: exact class match against dataType, exact match
    * against arrayType, then setTypeAdvanced's instanceof checks. Exact matching means subclasses
    * skip the first tables: a String gets VT_STRING (11) at once, while a java.sql.Timestamp, a
    * Date subclass, reaches the fallback and gets VT_DATE.
    */
   private int setType(Object obj) {
      this._vt = VT_INVALID;
      Class type = obj.getClass();

      int i;
      for(i = 0; i < dataType.length; ++i) {
         if (dataType[i] == type) {
            this._vt = vt4DataType[i];
            break;
         }
      }

      if (this._vt == VT_INVALID) {
         for(i = 0; i < arrayType.length; ++i) {
            if (arrayType[i] == type) {
               this._vt = vt4ArrayType[i];
               break;
            }
         }
      }

      if (this._vt == VT_INVALID) {
         this.setTypeAdvanced(obj, type);
      }

      return this._vt;
   }

   /**
    * The left operand is checked before the right, so when both are errors the left one ends up in
    * result. Every binary operator runs this check before any conversion.
    */
   private boolean isErrorType(Variant left, Variant right, Variant result) throws SyntaxErrorException {
      return left.isErrorType(result) || right.isErrorType(result);
   }

   /**
    * Reports true and copies the error into result for a direct VT_ERROR, or for a reference whose
    * current value is an error; in the second case result receives the referenced error, not the
    * reference.
    */
   private boolean isErrorType(Variant result) {
      if (this._vt == VT_ERROR) {
         result.setVariant(this);
         return true;
      } else if (this._vt == VT_REFERENCES) {
         Variant value = ((IVarReferences)this._value).getValue();
         if (value._vt == VT_ERROR) {
            result.setVariant(value);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Computed lazily and cached until setObject(Object, int) resets it. A Variant without a value
    * hashes to its code, so VT_NULL hashes to 0 and is recomputed on every call. Arrays combine
    * element hashes with the multiplier 31 and ignore the code; other values XOR their own hash
    * with the code, so Integer 5 as VT_INTEGER gives 5 ^ 3 = 6.
    */
   public int hashCode() {
      if (this._hashCode == 0) {
         if (this._value == null) {
            this._hashCode = this._vt;
         } else {
            int h;
            int i;
            if (this._value instanceof Variant[]) {
               Variant[] array = (Variant[])this._value;
               h = 0;

               for(i = 0; i < array.length; ++i) {
                  h = 31 * h + array[i].hashCode();
               }

               this._hashCode = h;
            } else if (this._value instanceof Object[]) {
               Object[] array = (Object[])this._value;
               h = 0;

               for(i = 0; i < array.length; ++i) {
                  h = 31 * h + array[i].hashCode();
               }

               this._hashCode = h;
            } else {
               this._hashCode = this._value.hashCode() ^ this._vt;
            }
         }
      }

      return this._hashCode;
   }

   static {
      // Static initializers run in textual order, so the field initializers above, such as
      // zeroVariant and emptyVariant, have already run when this block assigns the remaining
      // constants and tables.
      ZONE_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
      badValueVariant = new Variant(new SyntaxErrorException(ExprErr.VALUE), VT_ERROR);
      badReference = new Variant(new SyntaxErrorException(262144L), VT_ERROR);
      calcLast = new Variant(new SyntaxErrorException(2097152L, "Calc Last"), VT_ERROR);
      pendResult = new Variant(new SyntaxErrorException(1048576L), VT_ERROR);
      falseVariant = new Variant(false);
      trueVariant = new Variant(true);
      intMinValue = new Variant(Integer.MIN_VALUE);
      // Indexed by the low byte of _vt, so entry n names code n for 0 through 18; getVtAsString
      // handles VT_EMPTY and VT_INVALID before indexing.
      vtString = new String[]{"VT_NULL", "VT_BYTE", "VT_SHORT", "VT_INTEGER", "VT_LONG", "VT_FLOAT", "VT_DOUBLE", "VT_CHARACTER", "VT_BOOLEAN", "VT_BIGINTEGER", "VT_BIGDECIMAL", "VT_STRING", "VT_DATE", "VT_CALENDAR", "VT_CURRENCY", "VT_VARIANT", "VT_ERROR", "VT_OBJECT", "VT_REFERENCES", "VT_EMPTY", "VT_INVALD"};
      // One handler per base code in code order, from VarNull at 0 to VarReferences at 18. The
      // operators index this array with _vt, so a new base code needs its handler at the position
      // equal to its code.
      vars = new VarBase[]{new VarNull(), new VarByte(), new VarShort(), new VarInteger(), new VarLong(), new VarFloat(), new VarDouble(), new VarCharacter(), new VarBoolean(), new VarBigInteger(), new VarBigDecimal(), new VarString(), new VarDate(), new VarCalendar(), new VarCurrency(), new VarVariant(), new VarError(), new VarObject(), new VarReferences()};
      // Position i here pairs with position i of vt4DataType. Both SyntaxErrorException and
      // Exception map to 16 (VT_ERROR), and Object.class matches only a plain Object instance,
      // because setType compares classes exactly.
      dataType = new Class[]{Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Character.class, Boolean.class, BigInteger.class, BigDecimal.class, String.class, Date.class, Calendar.class, Currency.class, Variant.class, SyntaxErrorException.class, Exception.class, Object.class};
      vt4DataType = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 16, 17};
      // Parallel to vt4ArrayType. The eight primitive arrays map to 769 through 776, VT_ARRAY |
      // VT_VALUE plus the element code, and boxed and reference arrays map to 513 through 529,
      // VT_ARRAY plus the element code. setTypeAdvanced takes the first isInstance match, so
      // Object[] must stay last or it would claim every reference array.
      arrayType = new Class[]{byte[].class, short[].class, int[].class, long[].class, float[].class, double[].class, char[].class, boolean[].class, Byte[].class, Short[].class, Integer[].class, Long[].class, Float[].class, Double[].class, Character[].class, Boolean[].class, BigInteger[].class, BigDecimal[].class, String[].class, Date[].class, Calendar[].class, Currency[].class, Variant[].class, SyntaxErrorException[].class, Exception[].class, Object[].class};
      vt4ArrayType = new int[]{769, 770, 771, 772, 773, 774, 775, 776, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524, 525, 526, 527, 528, 528, 529};
   }
}
