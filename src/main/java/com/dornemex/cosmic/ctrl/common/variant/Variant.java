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
 * Tagged value used by expression evaluation. The low byte of _vt is the scalar type (0 to 18).
 * Bit VT_VALUE (256) marks an array of primitives, and bit VT_ARRAY (512) marks any array.
 * VT_EMPTY and VT_INVALID stand alone. For example, int[] is tagged 512|256|3 = 771 and Integer[]
 * is tagged 512|3 = 515. Operations taking a result argument write into it; the one-argument forms
 * pass this as the result.
 */
public class Variant implements Comparable, Serializable {
   private static final long serialVersionUID = 8408012622915876887L;
   private static final WeakHashSet _variantBuffer = new WeakHashSet();
   private static final WeakHashMap _decimalBuffer = new WeakHashMap();
   private static final WeakHashMap _calendarBuffer = new WeakHashMap();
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
   public static final short VT_VALUE = 256;
   public static final short VT_ARRAY = 512;
   public static final short VT_EMPTY = 8192;
   public static final short VT_INVALID = 16384;
   public static final BigDecimal zeroBigDecimal = new BigDecimal("0");
   public static final BigDecimal oneBigDecimal = new BigDecimal("1");
   public static final BigDecimal twoBigDecimal = new BigDecimal("2");
   public static final BigDecimal oneHundredBigDecimal = new BigDecimal("100");
   public static final BigDecimal oneThousandBigDecimal = new BigDecimal("1000");
   public static final Variant zeroVariant = new Variant(zeroBigDecimal, 10);
   public static final Variant oneVariant = new Variant(oneBigDecimal, 10);
   public static final Variant twoVariant = new Variant(twoBigDecimal, 10);
   public static final Variant nullVariant = new Variant((Object)null, 0);
   public static final Variant emptyVariant = new Variant((Object)null, 8192);
   public static final Variant emptyStringVariant = new Variant("", 11);
   public static final Variant badValueVariant;
   public static final Variant badReference;
   public static final Variant calcLast;
   public static final Variant pendResult;
   public static final Variant falseVariant;
   public static final Variant trueVariant;
   public static final Variant intMinValue;
   private static final String[] vtString;
   private static final VarBase[] vars;
   private static final Class[] dataType;
   private static final int[] vt4DataType;
   private static final Class[] arrayType;
   private static final int[] vt4ArrayType;
   private int _vt;
   private Object _value;
   /**
    * Cached hash, where 0 means not computed yet. setObject(Object, int), and through it every
    * typed setter and setVariant, resets it to 0. A value whose real hash is 0 is recomputed on
    * each call.
    */
   private int _hashCode;
   private boolean isCompareError = false;
   private static final long ZONE_OFFSET;

   /**
    * Calendar is lenient, so day 0 of January rolls back one day, and the result reads as the last
    * day of the prior December at 00:00:00.000 GMT. Field 14 is MILLISECOND.
    */
   public static Calendar getGMTCalender() {
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      cal.set(14, 0);
      cal.set(1900, 0, 0, 0, 0, 0);
      return cal;
   }

   /**
    * Subtracts only the raw zone offset captured at class load; no daylight-saving offset is
    * applied here.
    */
   public static Date calendarToGMTDate(Calendar cal) {
      return new Date(cal.getTimeInMillis() - ZONE_OFFSET);
   }

   /**
    * Interns variants. The first instance seen for a value is stored, and later equal ones are
    * replaced by it. Callers get a shared object and must not mutate it. It is synchronized
    * because the buffer is static.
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
    * Caches parsed decimals by their source string. The returned Variant is shared by all callers,
    * so it must be treated as read-only; negate(), abs() and the other one-argument forms would
    * rewrite the cached value. The WeakHashMap drops an entry once nothing else holds the key
    * string.
    */
   public static synchronized Variant getBufferedDecimal(String value) throws SyntaxErrorException {
      Variant var = (Variant)_decimalBuffer.get(value);
      if (var == null) {
         // An empty string yields a fresh zero and is never cached, so callers may get a different
         // instance each time.
         if (StringUtil.isEmptyString(value)) {
            return new Variant(BigDecimal.ZERO, 10);
         }

         // Strings that StringUtil.isExcelNumber rejects raise error 64 and are not cached.
         if (!StringUtil.isExcelNumber(value)) {
            throw new SyntaxErrorException(64L);
         }

         BigDecimal bd = (BigDecimal)Util.stringToNumber(value);
         var = new Variant(bd, 10);
         _decimalBuffer.put(value, var);
      }

      return var;
   }

   /**
    * The returned Calendar is cached and shared, and Calendar is mutable. Any set or add call on
    * it changes the value seen for every later lookup of the same string.
    */
   public static synchronized Calendar getBufferedCalendar(String date) throws SyntaxErrorException {
      Calendar ret = (Calendar)_calendarBuffer.get(date);
      if (ret == null) {
         Date dt = Util.stringToDate(date);
         // A string that is not a date is read as a number and converted by Util.addCalendar. If
         // it is not a number either, getBufferedDecimal throws and nothing is cached.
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

   public static Calendar localDateToCalendar(Date date) {
      Calendar cal = getGMTCalender();
      long t = date.getTime();
      // Adds the local raw offset plus the daylight-saving offset at that instant. The GMT
      // calendar's fields then show the local wall-clock time. For example, in a zone at UTC+8
      // with no DST, local 09:00 appears as 09:00 in the fields.
      t += ZONE_OFFSET + (long)dstOffset(t);
      cal.setTimeInMillis(t);
      return cal;
   }

   /**
    * Field 16 is DST_OFFSET, read from the default time zone at the given instant. It is 0 outside
    * daylight saving.
    */
   private static int dstOffset(long time) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(time);
      return cal.get(16);
   }

   /**
    * The no-argument form is VT_EMPTY, not VT_NULL. new Variant((Object) null) is VT_NULL.
    */
   public Variant() {
      this((Object)null, (int)8192);
   }

   public boolean isCompareError() {
      return this.isCompareError;
   }

   public void setCompareError(boolean isCompareError) {
      this.isCompareError = isCompareError;
   }

   /**
    * Infers the tag from the runtime class. The value is stored only if a tag other than
    * VT_INVALID was found.
    */
   public Variant(Object src) {
      if (src == null) {
         this._value = null;
         this._vt = 0;
      } else {
         this.setType(src);
         if (this._vt != 16384) {
            this._value = src;
         }
      }

   }

   /**
    * Stores the pair as given, with no check that the value matches the tag.
    */
   public Variant(Object src, int vt) {
      this._value = src;
      this._vt = vt;
   }

   public Variant(Variant src) {
      this.setVariant(src);
   }

   public Variant(byte src) {
      this._value = src;
      this._vt = 1;
   }

   public Variant(short src) {
      this._value = src;
      this._vt = 2;
   }

   public Variant(int src) {
      this._value = src;
      this._vt = 3;
   }

   public Variant(long src) {
      this._value = src;
      this._vt = 4;
   }

   public Variant(float src) {
      this._value = src;
      this._vt = 5;
   }

   public Variant(double src) {
      this._value = src;
      this._vt = 6;
   }

   public Variant(char src) {
      this._value = src;
      this._vt = 7;
   }

   public Variant(boolean src) {
      this._value = src;
      this._vt = 8;
   }

   /**
    * A null value becomes VT_NULL. Otherwise the tag is inferred as in the Object constructor.
    */
   public void setObject(Object src) {
      if (src == null) {
         this._value = null;
         this._vt = 0;
      } else {
         this.setType(src);
         if (this._vt != 16384) {
            this._value = src;
         }
      }

   }

   public void setEmpty() {
      this._value = null;
      this._vt = 8192;
   }

   public static Variant getNewEmptyVariant() {
      return new Variant();
   }

   public static boolean isNull(Variant var) {
      return var == null || var.isNull();
   }

   /**
    * The only setter that resets the cached hash. The typed setters and setVariant all go through
    * it.
    */
   public void setObject(Object src, int vt) {
      this._value = src;
      this._vt = vt;
      this._hashCode = 0;
   }

   /**
    * Shares src's value object, not a copy, so mutable values such as arrays or calendars stay
    * linked to src.
    */
   public void setVariant(Variant src) {
      if (src == null) {
         this.setObject((Object)null, 0);
      } else {
         this.setObject(src._value, src._vt);
      }

   }

   public void setByte(byte src) {
      this.setObject(src, 1);
   }

   public void setShort(short src) {
      this.setObject(src, 2);
   }

   public void setInt(int src) {
      this.setObject(src, 3);
   }

   public void setInteger(Integer src) {
      this.setObject(src, 3);
   }

   public void setLong(long src) {
      this.setObject(src, 4);
   }

   public void setFloat(float src) {
      this.setObject(src, 5);
   }

   public void setDouble(double src) {
      this.setObject(src, 6);
   }

   public void setBigDecimal(BigDecimal src) {
      this.setObject(src, 10);
   }

   public void setChar(char src) {
      this.setObject(src, 7);
   }

   public void setBoolean(boolean src) {
      this.setObject(src, 8);
   }

   public Object getValue() {
      return this._value;
   }

   /**
    * Resolves a reference one level. If the target is itself a reference, its value is rewrapped
    * as VT_OBJECT so callers never get a VT_REFERENCES back. For any other tag it returns this,
    * not a copy.
    */
   public Variant getVariant() {
      if (this._vt == 18) {
         Variant var = ((IVarReferences)this._value).getValue();
         return !var.isReferences() ? var : new Variant(var.getValue(), 17);
      } else {
         return this;
      }
   }

   public Class getType() {
      return this._value == null ? null : this._value.getClass();
   }

   public int getVt() {
      return this._vt;
   }

   public String getVtAsString() {
      if (this._vt == 16384) {
         return "VT_INVALID";
      } else if (this._vt == 8192) {
         return "VT_EMPTY";
      } else {
         StringBuilder sb = new StringBuilder(20);
         if (this.isArray()) {
            sb.append("VT_ARRAY | ");
         }

         if (this.isValueType()) {
            sb.append("VT_VALUE | ");
         }

         // The (byte) cast strips the array and value bits to index vtString. For example, 769
         // becomes 1, giving "VT_ARRAY | VT_VALUE | VT_BYTE".
         sb.append(vtString[(byte)this._vt]);
         return sb.toString();
      }
   }

   public boolean isNull() {
      return this._vt == 0;
   }

   public boolean isEmpty() {
      return this._vt == 8192;
   }

   /**
    * Looks through a reference to its value. Empty, null and the empty string all count as empty.
    */
   public boolean isEqualsEmpty() {
      if (this._value instanceof IVarReferences) {
         Variant v = ((IVarReferences)this._value).getValue();
         return v.getVt() == 8192 || v.getVt() == 0 || "".equals(v.getValue());
      } else {
         return this._vt == 8192 || this._vt == 0 || "".equals(this._value);
      }
   }

   public boolean isInvalid() {
      return this._vt == 16384;
   }

   public boolean isError() {
      return this._vt == 16;
   }

   /**
    * Pending means a VT_ERROR holding error code 1048576, either directly or in any array element.
    */
   public boolean isPending() {
      if (this._vt == 16) {
         if (this._value instanceof SyntaxErrorException) {
            SyntaxErrorException e = (SyntaxErrorException)this._value;
            return e.getErrorCode() == 1048576L;
         }
      } else if ((this._vt & 512) != 0) {
         // The cast needs an Object[] payload. The check recurses into element variants through
         // getVariant, and any pending element makes the whole array pending.
         Object[] objs = (Object[])((Object[])this._value);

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
    * Calc-last means a VT_ERROR holding error code 2097152, either directly or in any array
    * element.
    */
   public boolean isCalcLast() {
      if (this._vt == 16) {
         if (this._value instanceof SyntaxErrorException) {
            SyntaxErrorException e = (SyntaxErrorException)this._value;
            return e.getErrorCode() == 2097152L;
         }
      } else if ((this._vt & 512) != 0) {
         Object[] objs = (Object[])((Object[])this._value);

         for(int i = 0; i < objs.length; ++i) {
            Object obj = objs[i];
            if (obj instanceof Variant && ((Variant)obj).getVariant().isCalcLast()) {
               return true;
            }
         }
      }

      return false;
   }

   public boolean isCircleError() {
      if (this._vt == 16) {
         return ((SyntaxErrorException)this._value).getErrorCode() == 32768L;
      } else {
         return false;
      }
   }

   /**
    * VT_NULL (0) counts as a number, so arithmetic treats null as zero. Tags 1 to 6 and BigInteger
    * and BigDecimal are the rest.
    */
   public boolean isNumber() {
      return this._vt < 7 && this._vt >= 0 || this._vt == 9 || this._vt == 10;
   }

   public boolean isReferences() {
      return this._vt == 18;
   }

   public boolean isDate() {
      return this._vt == 12 || this._vt == 13;
   }

   public boolean isString() {
      return this._vt == 11;
   }

   /**
    * Tests the text from toString, so it is true only for VT_STRING values that
    * StringUtil.isEmptyString accepts.
    */
   public boolean isEmptyString() {
      if (this._vt == 11 && StringUtil.isEmptyString(this.toString())) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Strings count as numeric only if getBufferedDecimal parses them, which also caches the
    * result. Calendars count as numeric, and wrapped or referenced variants are checked
    * recursively.
    */
   public boolean isNumeric() {
      if (this.isNumber()) {
         return true;
      } else if (this.isReferences()) {
         return this.getVariant().isNumeric();
      } else if (this._vt == 11) {
         Variant v = null;

         try {
            v = getBufferedDecimal((String)this._value);
            return null != v;
         } catch (Exception e) {
            return false;
         }
      } else {
         return this._vt == 13 ? true : (this._vt == 15 ? ((Variant)this._value).isNumeric() : false);
      }
   }

   public boolean isNumeric(Variant result) {
      if (this.isNumber()) {
         if (this._vt == 0) {
            // Null converts to BigDecimal.valueOf(0.0), which has scale 1 and prints as 0.0.
            result.setObject(BigDecimal.valueOf(0.0D));
         } else {
            result.setVariant(this);
         }

         return true;
      } else if (this.isReferences()) {
         Variant var = this.getVariant();
         // A reference that still resolves to a reference is not numeric.
         return var.isReferences() ? false : var.isNumeric(result);
      } else {
         Number number;
         switch(this._vt) {
         case 11:
            try {
               number = (Number)((BigDecimal)getBufferedDecimal((String)this._value).getValue());
               result.setObject(number);
               return true;
            } catch (Exception e) {
               return false;
            }
         case 12:
            result.setObject(Util.dateToBigDecimal((Date)this._value));
            return true;
         case 13:
            result.setObject(Util.calendarToBigDecimal((Calendar)this._value));
            return true;
         case 15:
            return ((Variant)this._value).isNumeric(result);
         default:
            return false;
         }
      }
   }

   public boolean isArray() {
      return (this._vt & 512) != 0;
   }

   /**
    * A two-dimensional array is detected by its first element only. An empty array is never
    * two-dimensional. The cast needs a Variant[] payload.
    */
   public boolean isD2Array() {
      if ((this._vt & 512) != 0) {
         Variant[] array = (Variant[])((Variant[])this._value);
         return array.length != 0 && (array[0]._vt & 512) != 0;
      } else {
         return false;
      }
   }

   public boolean isObject() {
      return this._vt == 17;
   }

   protected boolean isValueType() {
      return (this._vt & 256) != 0;
   }

   /**
    * The copy is shallow. The array is new, but its elements are the same objects, so mutating an
    * element Variant affects both copies.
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
    * Numbers narrow to char by a cast, so 65 gives 'A'. A string converts only if it has exactly
    * one character.
    */
   public char charValue() throws SyntaxErrorException {
      if (this._vt < 512) {
         switch(this._vt) {
         case 1:
            return (char)((Byte)this._value).byteValue();
         case 2:
            return (char)((Short)this._value).shortValue();
         case 3:
            return (char)((Integer)this._value).intValue();
         case 4:
            return (char)(int)((Long)this._value).longValue();
         case 5:
            return (char)(int)((Float)this._value).floatValue();
         case 6:
            return (char)(int)((Double)this._value).doubleValue();
         case 7:
            return (Character)this._value;
         case 8:
            boolean bl = (Boolean)this._value;
            return Util.booleanToChar(bl);
         case 9:
            return (char)((BigInteger)this._value).intValue();
         case 10:
            return (char)((BigDecimal)this._value).intValue();
         case 11:
            if (((String)this._value).length() == 1) {
               return ((String)this._value).charAt(0);
            }

            ExprErr.goError(64L, CtrlCommonMessages.getMLS("stringCannotConvertToChar", "String\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case 12:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("dateCannotConvertToChar", "Date\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case 13:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("calendarCannotConvertToChar", "Calendar\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case 14:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("currencyCannotConvertToChar", "Currency\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case 15:
            return ((Variant)this._value).charValue();
         case 16:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotConvertToChar", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case 17:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToChar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
            return 0;
         case 18:
            return this.getVariant().charValue();
         default:
            return 0;
         }
      } else {
         if (this.isArray()) {
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("arrayCannotConvertToChar", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
         } else {
            switch(this._vt) {
            case 8192:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToChar", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
               break;
            case 16384:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToChar", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
               break;
            default:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToChar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3achar\u7c7b\u578b"));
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
    * Only booleans, BigDecimals, strings and wrapped or referenced variants can yield TRUE. Null,
    * the other numbers, char and dates give FALSE.
    */
   public Boolean toBoolean() throws SyntaxErrorException {
      if (this._vt < 512) {
         switch(this._vt) {
         case 0:
            return Boolean.FALSE;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 9:
         default:
            return Boolean.FALSE;
         case 7:
         case 12:
         case 13:
            return Boolean.FALSE;
         case 8:
            return (Boolean)this._value;
         case 10:
            // A BigDecimal is true when its double value is not zero by ArrayUtil.isEqual.
            return !ArrayUtil.isEqual(((BigDecimal)this._value).doubleValue(), 0.0D) ? Boolean.TRUE : Boolean.FALSE;
         case 11:
            return Util.stringToBoolean((String)this._value);
         case 15:
            return ((Variant)this._value).toBoolean();
         case 16:
            // A calc-last error raises error 2097152 first. Other errors give FALSE.
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            return Boolean.FALSE;
         case 17:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("characterCannotConvertToBoolean", "Character\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aBoolean\u7c7b\u578b"));
            return Boolean.FALSE;
         case 18:
            return this.getVariant().toBoolean();
         }
      } else {
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            return Boolean.FALSE;
         }

         switch(this._vt) {
         case 8192:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToCalendar", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return Boolean.FALSE;
         case 16384:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToCalendar", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return Boolean.FALSE;
         }
      }

      ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToCalendar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
      return Boolean.FALSE;
   }

   public BigDecimal toBigDecimal() throws SyntaxErrorException {
      BigDecimal ret;
      if (this._vt < 512) {
         switch(this._vt) {
         case 0:
            return BigDecimal.valueOf(0L);
         case 1:
            return BigDecimal.valueOf((long)(byte)((Byte)this._value));
         case 2:
            return BigDecimal.valueOf((long)(short)((Short)this._value));
         case 3:
            return BigDecimal.valueOf((long)(Integer)((Integer)this._value));
         case 4:
            return BigDecimal.valueOf((Long)this._value);
         case 5:
            // Converting through toString keeps the short decimal form. For example, a double 0.1
            // becomes 0.1, not the exact binary expansion 0.1000000000000000055511151231257827...
            return new BigDecimal(((Float)this._value).toString());
         case 6:
            return new BigDecimal(((Double)this._value).toString());
         case 7:
            // A char converts to its code, so 'A' gives 65.
            return BigDecimal.valueOf((long)(Character)((Character)this._value));
         case 8:
            boolean boo = (Boolean)this._value;
            return BigDecimal.valueOf(Util.booleanToInt(boo));
         case 9:
            return new BigDecimal((BigInteger)this._value);
         case 10:
            return (BigDecimal)this._value;
         case 11:
            // The BigDecimal comes from the shared buffer. BigDecimal is immutable, so returning
            // it shared is harmless.
            ret = (BigDecimal)getBufferedDecimal((String)this._value).getValue();
            return ret;
         case 12:
            return Util.dateToBigDecimal((Date)this._value);
         case 13:
            return Util.calendarToBigDecimal((Calendar)this._value);
         case 14:
            // A currency converts to its default number of fraction digits, not to an amount.
            return BigDecimal.valueOf((long)((Currency)this._value).getDefaultFractionDigits());
         case 15:
            return ((Variant)this._value).toBigDecimal();
         case 16:
            // A calc-last error is raised as 2097152 before the generic error 64.
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotConvertToBigDecimal", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b"));
            return null;
         case 17:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToBigDecimal", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b"));
            return null;
         case 18:
            return this.getVariant().toBigDecimal();
         default:
            return null;
         }
      } else {
         String msg = "";
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            msg = CtrlCommonMessages.getMLS("arrayCannotConvertToBigDecimal", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
         } else {
            switch(this._vt) {
            case 8192:
               msg = CtrlCommonMessages.getMLS("emptyVariantCannotConvertToBigDecimal", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
               break;
            case 16384:
               msg = CtrlCommonMessages.getMLS("invalidVariantCannotConvertToBigDecimal", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
               break;
            default:
               msg = CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToBigDecimal", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aBigDecimal\u7c7b\u578b");
            }
         }

         ExprErr.goError(64L, msg);
         return null;
      }
   }

   public String toString() {
      if (this._vt < 512) {
         if (this._value == null) {
            return "";
         } else if (this._vt == 10) {
            // Plain string, so no exponent form; for example, 1E+3 prints as 1000.
            return Util.bigDecimalToPlainString((BigDecimal)this._value);
         } else if (this._vt == 13 && this._value instanceof Calendar) {
            // A calendar prints as its numeric serial value, not as a date.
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
         switch(this._vt) {
         // Byte[] is unboxed and decoded as UTF-8. Elements must be non-null.
         case 513:
            len = Array.getLength(this._value);
            ret = new byte[len];

            for(i = 0; i < len; ++i) {
               ret[i] = ((Byte[])((Byte[])this._value))[i];
            }

            return new String(ret, StandardCharsets.UTF_8);
         case 519:
            len = Array.getLength(this._value);
            char[] ca = new char[len];

            for(i = 0; i < len; ++i) {
               ca[i] = ((Character[])((Character[])this._value))[i];
            }

            return new String(ca);
         // Variant[] elements are joined with commas, using each element's toString.
         case 527:
            len = Array.getLength(this._value);
            StringBuilder sb = new StringBuilder(len * 10);

            for(i = 0; i < len; ++i) {
               if (i != 0) {
                  sb.append(',');
               }

               sb.append(((Variant[])((Variant[])this._value))[i]);
            }

            return sb.toString();
         case 769:
            return new String((byte[])((byte[])this._value), StandardCharsets.UTF_8);
         case 775:
            return new String((char[])((char[])this._value));
         case 8192:
            return "";
         case 16384:
            return "";
         default:
            return this._value.toString();
         }
      }
   }

   public Date toDate() throws SyntaxErrorException {
      if (this._vt < 512) {
         switch(this._vt) {
         case 0:
            return null;
         case 7:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("characterCannotConvertToDate", "Character\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case 8:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("booleanCannotConvertToDate", "Boolean\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case 11:
            // A string is first parsed as a date. Failing that, it is read as a serial number, and
            // a non-numeric string then raises an error from toBigDecimal.
            Date dt = Util.stringToDate((String)this._value);
            if (dt == null) {
               dt = Util.addCalendar(this.toBigDecimal()).getTime();
            }

            return dt;
         case 12:
            return (Date)this._value;
         case 13:
            return ((Calendar)this._value).getTime();
         case 15:
            return ((Variant)this._value).toDate();
         case 16:
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotConvertToDate", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case 17:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToDate", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            return null;
         case 18:
            return this.getVariant().toDate();
         default:
            // Numbers, null-free currency and other remaining scalar tags are read as serial
            // numbers through Util.addCalendar.
            return Util.addCalendar(this.toBigDecimal()).getTime();
         }
      } else {
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(64L, CtrlCommonMessages.getMLS("arrayCannotConvertToDate", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
         } else {
            switch(this._vt) {
            case 8192:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToDate", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
               break;
            case 16384:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToDate", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
               break;
            default:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToDate", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aDate\u7c7b\u578b"));
            }
         }

         return null;
      }
   }

   public Calendar toCalendar() throws SyntaxErrorException {
      if (this._vt < 512) {
         switch(this._vt) {
         case 0:
            // Null maps to the shared Util.BASE_DATE instance, so callers must not modify it.
            return Util.BASE_DATE;
         case 7:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("characterCannotConvertToCalendar", "Character\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case 8:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("booleanCannotConvertToCalendar", "Boolean\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case 11:
            // Returns the cached, shared Calendar from getBufferedCalendar.
            return getBufferedCalendar((String)this._value);
         case 12:
            // A Date gets a new Calendar in the default time zone.
            Calendar ret = Calendar.getInstance();
            ret.setTime((Date)this._value);
            return ret;
         case 13:
            // Returns the stored Calendar itself, not a copy.
            return (Calendar)this._value;
         case 15:
            return ((Variant)this._value).toCalendar();
         case 16:
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotConvertToCalendar", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case 17:
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToCalendar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            return null;
         case 18:
            return this.getVariant().toCalendar();
         default:
            return Util.addCalendar(this.toBigDecimal());
         }
      } else {
         if (this.isArray()) {
            if (this.isCalcLast()) {
               ExprErr.goError(2097152L, (String)null);
            }

            ExprErr.goError(64L, CtrlCommonMessages.getMLS("arrayCannotConvertToCalendar", "\u6570\u7ec4\u7c7b\u578b\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
         } else {
            switch(this._vt) {
            case 8192:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("emptyVariantCannotConvertToCalendar", "emptyVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
               break;
            case 16384:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("invalidVariantCannotConvertToCalendar", "invalidVariant\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
               break;
            default:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotConvertToCalendar", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u8f6c\u6362\u4e3aCalendar\u7c7b\u578b"));
            }
         }

         return null;
      }
   }

   public Currency toCurrency() {
      return this._vt == 14 ? (Currency)this._value : null;
   }

   public byte[] toByteArray() throws SyntaxErrorException {
      if (this.isCalcLast()) {
         ExprErr.goError(2097152L, (String)null);
      }

      if (this.isNumber()) {
         if (this._vt == 9) {
            return ((BigInteger)this._value).toByteArray();
         } else {
            // A BigDecimal gives the bytes of its unscaled value, so the scale is dropped. For
            // example, 1.5 has unscaled value 15 and gives {15}. Other numbers are truncated
            // through toBigInteger.
            return this._vt == 10 ? ((BigDecimal)this._value).unscaledValue().toByteArray() : this.toBigInteger().toByteArray();
         }
      } else if (this._vt == 769) {
         // Returns the stored byte[] itself, so writes to it change this value.
         return (byte[])((byte[])this._value);
      } else if (this._vt == 513) {
         int len = Array.getLength(this._value);
         byte[] ret = new byte[len];

         for(int i = 0; i < len; ++i) {
            ret[i] = ((Byte[])((Byte[])this._value))[i];
         }

         return ret;
      } else if (this._vt == 11) {
         return ((String)this._value).getBytes(StandardCharsets.UTF_8);
      } else {
         // Null gives null. Anything else is encoded as UTF-8 from toString.
         return this._vt == 0 ? null : this.toString().getBytes(StandardCharsets.UTF_8);
      }
   }

   public char[] toCharArray() {
      if (this._vt == 775) {
         // Returns the stored char[] itself, not a copy.
         return (char[])((char[])this._value);
      } else if (this._vt == 0) {
         return null;
      } else {
         if (this._vt == 519) {
            int len = Array.getLength(this._value);
            char[] ret = new char[len];

            for(int i = 0; i < len; ++i) {
               ret[i] = (char)(Character)((Character[])((Character[])this._value))[i];
            }

            return ret;
         } else {
            return this.toString().toCharArray();
         }
      }
   }

   public Variant add(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < 512) {
            right = right.getVariant();
            // Fast path for two primitive numeric tags (1 to 6). The operation runs in the wider
            // type, taken as the larger tag. For example, Byte + Integer runs as int (tag 3). This
            // relies on the tag order byte < short < int < long < float < double.
            if (this._vt > 0 && this._vt < 7 && right._vt > 0 && right._vt < 7) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case 1:
                  Util.add(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case 2:
                  Util.add(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case 3:
                  Util.add(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case 4:
                  Util.add(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case 5:
                  Util.add(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case 6:
                  Util.add(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else if (this._vt < right._vt && this._vt != 10) {
               // A right operand with a higher tag but no value is retagged VT_NULL so that
               // VarNull handles it. This changes the tag on the object getVariant returned.
               if (right._vt > this._vt && right.getValue() == null) {
                  right._vt = 0;
               }

               vars[right._vt].add(right, this, result);
            } else {
               vars[this._vt].add(this, right, result);
            }
         } else if (this.getValue() == null && this._vt > right._vt) {
            this._vt = 0;
            vars[this._vt].add(this, right, result);
         }

         return result;
      }
   }

   /**
    * Writes the sum into this. Calling it on a shared constant such as zeroVariant or a buffered
    * decimal changes that value for every holder.
    */
   public Variant add(Variant right) throws SyntaxErrorException {
      return this.add(right, this);
   }

   public Variant subtract(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < 512) {
            right = right.getVariant();
            if (this._vt > 0 && this._vt < 7 && right._vt > 0 && right._vt < 7) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case 1:
                  Util.subtract(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case 2:
                  Util.subtract(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case 3:
                  Util.subtract(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case 4:
                  Util.subtract(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case 5:
                  Util.subtract(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case 6:
                  Util.subtract(((Number)this._value).doubleValue(), ((Number)right._value).doubleValue(), result);
                  break;
               default:
                  return nullVariant;
               }
            } else {
               // Subtraction does not commute, so it always dispatches on the left operand's tag,
               // unlike add and multiply.
               vars[this._vt].subtract(this, right, result);
            }
         }

         return result;
      }
   }

   public Variant subtract(Variant right) throws SyntaxErrorException {
      return this.subtract(right, this);
   }

   public Variant multiply(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < 512) {
            right = right.getVariant();
            if (this._vt > 0 && this._vt < 7 && right._vt > 0 && right._vt < 7) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case 1:
                  Util.multiply(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case 2:
                  Util.multiply(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case 3:
                  Util.multiply(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case 4:
                  Util.multiply(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case 5:
                  Util.multiply(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case 6:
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

   public Variant divide(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < 512) {
            right = right.getVariant();
            // Only null, the primitive numbers, char, boolean, BigInteger and strings (tags 0 to 9
            // and 11) take the BigDecimal path below. BigDecimal, dates and the later tags go to
            // their handler.
            if (this._vt < 0 || this._vt >= 10 && this._vt != 11) {
               vars[(byte)this._vt].divide(this, right, result);
            } else {
               BigDecimal bd = right.toBigDecimal();
               // A zero divisor is reported as error 2 before BigDecimal.divide can throw
               // ArithmeticException.
               if (bd.signum() == 0) {
                  ExprErr.goError(2L, (String)null);
               } else {
                  // The quotient has scale 16, rounded half up (mode 4). For example, 1/3 gives
                  // 0.3333333333333333 and 2/3 gives 0.6666666666666667.
                  result.setObject(this.toBigDecimal().divide(bd, 16, 4), 10);
               }
            }
         }

         return result;
      }
   }

   public Variant divide(Variant right) throws SyntaxErrorException {
      return this.divide(right, this);
   }

   public Variant negate(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < 512) {
            switch(this._vt) {
            case 1:
               result.setByte((byte)(-(Byte)this._value));
               break;
            case 2:
               result.setShort((short)(-(Short)this._value));
               break;
            case 3:
               result.setInt(-(Integer)this._value);
               break;
            case 4:
               result.setLong(-(Long)this._value);
               break;
            case 5:
               result.setFloat(-(Float)this._value);
               break;
            case 6:
               result.setDouble(-(Double)this._value);
               break;
            case 7:
               // Negating a char gives an int, so 'A' gives -65.
               result.setInt(-(Character)this._value);
               break;
            case 8:
               result.setBoolean(!(Boolean)this._value);
               break;
            case 9:
               result.setObject(((BigInteger)this._value).negate(), 9);
               break;
            case 10:
               result.setObject(((BigDecimal)this._value).negate(), 10);
               break;
            case 11:
               // The string is parsed through the shared buffer and negated into result, which
               // leaves the cached value unchanged.
               Variant var = getBufferedDecimal((String)this._value);
               var.negate(result);
               break;
            case 12:
               result.setVariant(this);
               break;
            case 13:
               // A calendar negates to a BigDecimal serial value, so the result is no longer a
               // date.
               BigDecimal bd = Util.calendarToBigDecimal((Calendar)this._value);
               result.setObject(bd.negate(), 10);
               break;
            case 14:
               result.setVariant(this);
               break;
            case 15:
               ((Variant)this._value).negate(result);
               break;
            case 16:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 17:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 18:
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

   public Variant mod(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         // A null divisor is reported as error 2. The check runs before the reference is resolved,
         // so a reference to null is not caught here.
         if (right._vt == 0) {
            ExprErr.goError(2L, (String)null);
         }

         if (this._vt < 512) {
            right = right.getVariant();
            if (this._vt > 0 && this._vt < 7 && right._vt > 0 && right._vt < 7) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case 1:
                  Util.mod(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case 2:
                  Util.mod(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case 3:
                  Util.mod(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case 4:
                  Util.mod(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case 5:
                  Util.mod(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case 6:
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

   public Variant pow(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         right = right.getVariant();
         // The result is always VT_DOUBLE, so BigDecimal operands lose precision here. Both
         // operands go through toBigDecimal first, so strings and dates are converted too.
         result.setDouble(Math.pow(this.doubleValue(), right.doubleValue()));
         return result;
      }
   }

   public Variant pow(Variant right) throws SyntaxErrorException {
      return this.pow(right, this);
   }

   public Variant abs(Variant result) throws SyntaxErrorException {
      if (this._vt == 16) {
         result.setVariant(this);
         return result;
      } else {
         if (this._vt < 512) {
            switch(this._vt) {
            case 1:
               // byte and short results widen to int. For example, Byte -5 gives Integer 5.
               result.setInt(Math.abs((Byte)this._value));
               break;
            case 2:
               result.setInt(Math.abs((Short)this._value));
               break;
            case 3:
               // Math.abs(Integer.MIN_VALUE) overflows and stays Integer.MIN_VALUE. The same holds
               // for Long.MIN_VALUE below.
               result.setInt(Math.abs((Integer)this._value));
               break;
            case 4:
               result.setLong(Math.abs((Long)this._value));
               break;
            case 5:
               result.setFloat(Math.abs((Float)this._value));
               break;
            case 6:
               result.setDouble(Math.abs((Double)this._value));
               break;
            case 7:
               result.setVariant(this);
               break;
            case 8:
               result.setVariant(this);
               break;
            case 9:
               result.setObject(((BigInteger)this._value).abs(), 9);
               break;
            case 10:
               result.setObject(((BigDecimal)this._value).abs(), 10);
               break;
            case 11:
               Variant var = getBufferedDecimal((String)this._value);
               var.abs(result);
               break;
            case 12:
               result.setVariant(this);
               break;
            case 13:
               result.setVariant(this);
               break;
            case 14:
               result.setVariant(this);
               break;
            case 15:
               ((Variant)this._value).abs(result);
               break;
            case 16:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 17:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 18:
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

   public Variant fix(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < 512) {
            switch(this._vt) {
            case 1:
               result.setByte((Byte)this._value);
               break;
            case 2:
               result.setShort((Short)this._value);
               break;
            case 3:
               result.setInt((Integer)this._value);
               break;
            case 4:
               result.setLong((Long)this._value);
               break;
            case 5:
               float f = (Float)this._value;
               if (f < 0.0F) {
                  f = (float)Math.ceil((double)f);
               }

               result.setDouble(Math.floor((double)f));
               break;
            case 6:
               double d = (Double)this._value;
               if (d < 0.0D) {
                  d = Math.ceil(d);
               }

               result.setDouble(Math.floor(d));
               break;
            case 7:
               result.setVariant(this);
               break;
            case 8:
               result.setVariant(this);
               break;
            case 9:
               result.setObject(this._value, 9);
               break;
            case 10:
               // toBigInteger truncates toward zero, and the tag becomes VT_BIGINTEGER. For
               // example, -2.7 gives -2 and 2.7 gives 2.
               result.setObject(((BigDecimal)this._value).toBigInteger(), 9);
               break;
            case 11:
               // The string is parsed with the BigDecimal constructor, not the buffer. A string it
               // rejects throws NumberFormatException.
               result.setObject((new BigDecimal((String)this._value)).toBigInteger(), 9);
               break;
            case 12:
               result.setVariant(this);
               break;
            case 13:
               result.setVariant(this);
               break;
            case 14:
               result.setVariant(this);
               break;
            case 15:
               ((Variant)this._value).fix(result);
               break;
            case 16:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 17:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 18:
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

   public Variant intpart(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < 512) {
            switch(this._vt) {
            case 1:
               result.setByte((Byte)this._value);
               break;
            case 2:
               result.setShort((Short)this._value);
               break;
            case 3:
               result.setInt((Integer)this._value);
               break;
            case 4:
               result.setLong((Long)this._value);
               break;
            case 5:
               float f = (Float)this._value;
               result.setDouble(Math.floor((double)f));
               break;
            case 6:
               double d = (Double)this._value;
               result.setDouble(Math.floor(d));
               break;
            case 7:
               result.setVariant(this);
               break;
            case 8:
               result.setVariant(this);
               break;
            case 9:
               result.setObject(this._value, 9);
               break;
            case 10: {
               BigDecimal bi = (BigDecimal)this._value;
               // Mode 3 is ROUND_FLOOR, so -2.7 gives -3 and 2.7 gives 2. The result stays
               // VT_BIGDECIMAL with scale 0.
               result.setObject(bi.setScale(0, 3), 10);
               break;
            }
            case 11: {
               // Parsed with the BigDecimal constructor, not the buffer, so a string it rejects
               // throws NumberFormatException rather than SyntaxErrorException.
               BigDecimal bi = new BigDecimal((String)this._value);
               result.setObject(bi.setScale(0, 3), 10);
               break;
            }
            case 12:
               result.setVariant(this);
               break;
            case 13:
               result.setVariant(this);
               break;
            case 14:
               result.setVariant(this);
               break;
            case 15:
               ((Variant)this._value).intpart(result);
               break;
            case 16:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 17:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 18:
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

   public Variant round(int decimals, Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (decimals < 0) {
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("roundParameterNegative", "\u56db\u820d\u4e94\u5165\u7684\u53c2\u6570(\u5c0f\u6570\u4f4d\u6570)\u4e3a\u8d1f\u503c!"));
         }

         if (this._vt < 512) {
            switch(this._vt) {
            // Integer types, char, boolean, BigInteger, dates and currency pass through unchanged.
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
               result.setVariant(this);
               break;
            case 5: {
               double d = Math.pow(10.0D, (double)decimals);
               result.setDouble((double)Math.round((double)(Float)this._value * d) / d);
               break;
            }
            case 6: {
               double d = Math.pow(10.0D, (double)decimals);
               result.setDouble((double)Math.round((Double)this._value * d) / d);
               break;
            }
            case 10:
               BigDecimal bdec = (BigDecimal)this._value;
               // Mode 4 is ROUND_HALF_UP. For example, 2.345 to 2 places gives 2.35, and -2.345
               // gives -2.35.
               bdec = bdec.setScale(decimals, 4);
               result.setObject(bdec, 10);
               break;
            case 11:
               Variant var = getBufferedDecimal((String)this._value);
               var.round(decimals, result);
               break;
            case 15:
               ((Variant)this._value).round(decimals, result);
               break;
            case 16:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 17:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 18:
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

   public Variant and(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else if (right._vt == 0) {
         result.setVariant(nullVariant);
         return nullVariant;
      } else {
         right = right.getVariant();
         if (this._vt < 512) {
            if (this._vt > 0 && this._vt < 7 && right._vt < 7) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case 1:
                  Util.and(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case 2:
                  Util.and(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case 3:
                  Util.and(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case 4:
                  Util.and(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case 5:
                  Util.and(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case 6:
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

   public Variant or(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else if (right._vt == 0) {
         result.setVariant(this);
         return result;
      } else {
         right = right.getVariant();
         if (this._vt < 512) {
            if (this._vt > 0 && this._vt < 7 && right._vt < 7) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case 1:
                  Util.or(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case 2:
                  Util.or(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case 3:
                  Util.or(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case 4:
                  Util.or(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case 5:
                  Util.or(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case 6:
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

   public Variant not(Variant result) throws SyntaxErrorException {
      if (this.isErrorType(result)) {
         return result;
      } else {
         if (this._vt < 512) {
            switch(this._vt) {
            case 1:
               result.setByte((byte)(~(Byte)this._value));
               break;
            case 2:
               result.setShort((short)(~(Short)this._value));
               break;
            case 3:
               result.setInt(~(Integer)this._value);
               break;
            case 4:
               result.setLong(~(Long)this._value);
               break;
            case 5:
               result.setFloat((float)(~((Float)this._value).longValue()));
               break;
            case 6:
               result.setDouble((double)(~((Double)this._value).longValue()));
               break;
            case 7:
               result.setInt(~(Character)this._value);
               break;
            case 8:
               result.setBoolean(!(Boolean)this._value);
               break;
            case 9:
               result.setObject(((BigInteger)this._value).not(), 9);
               break;
            case 10:
               result.setObject(((BigDecimal)this._value).toBigInteger().not(), 9);
               break;
            case 11:
               Variant var = getBufferedDecimal((String)this._value);
               var.not(result);
               break;
            case 12:
            case 13:
            case 14:
               result.setVariant(this);
               break;
            case 15:
               ((Variant)this._value).not(result);
               break;
            case 16:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("vtErrorCannotPerformOperation", "VT_ERROR\u6570\u636e\u7c7b\u578b\u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 17:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotPerformOperation", "\u672a\u77e5\u6570\u636e\u7c7b\u578b, \u65e0\u6cd5\u6267\u884c\u8fd0\u7b97"));
               break;
            case 18:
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

   public Variant xor(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else if (right._vt == 0) {
         if (this._vt == 0) {
            result.setBoolean(false);
         } else {
            result.setBoolean(true);
         }

         return result;
      } else {
         right = right.getVariant();
         if (this._vt < 512) {
            if (this._vt > 0 && this._vt < 7 && right._vt < 7) {
               int type = right._vt > this._vt ? right._vt : this._vt;
               switch(type) {
               case 1:
                  Util.xor(((Number)this._value).byteValue(), ((Number)right._value).byteValue(), result);
                  break;
               case 2:
                  Util.xor(((Number)this._value).shortValue(), ((Number)right._value).shortValue(), result);
                  break;
               case 3:
                  Util.xor(((Number)this._value).intValue(), ((Number)right._value).intValue(), result);
                  break;
               case 4:
                  Util.xor(((Number)this._value).longValue(), ((Number)right._value).longValue(), result);
                  break;
               case 5:
                  Util.xor(((Number)this._value).floatValue(), ((Number)right._value).floatValue(), result);
                  break;
               case 6:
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

   public Variant implicate(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         // The result is true except when the left operand is null and the right is false. That
         // case gives null.
         if (this.isNull()) {
            if (!right.getVariant().booleanValue()) {
               result.setObject((Object)null, 0);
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

   public Variant concat(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         if (this._vt < 512) {
            right = right.getVariant();
            // Rules apply in order. A null left operand yields right. A boolean on either side
            // yields that boolean as an int 0 or 1. A date on either side yields that date. Only
            // after these does string joining happen.
            if (this.isNull()) {
               result.setVariant(right);
            } else if (this._vt == 8) {
               result.setInt(Util.booleanToInt((Boolean)this._value));
            } else if (right._vt == 8) {
               result.setInt(Util.booleanToInt((Boolean)right._value));
            } else if (this._vt == 12) {
               result.setVariant(this);
            } else if (right._vt == 12) {
               result.setVariant(right);
            } else if (this._vt != 16 && right._vt != 16) {
               // Two empty operands give VT_EMPTY, not an empty string.
               if (this._vt == 8192 && right._vt == 8192) {
                  result.setObject((Object)null, 8192);
               } else if (this._vt == 11) {
                  if (right._vt == 11) {
                     result.setObject(((String)this._value).concat((String)right._value), 11);
                  } else {
                     result.setObject(((String)this._value).concat(right.toString()), 11);
                  }
               } else if (right._vt == 11) {
                  result.setObject(this.toString().concat((String)right._value), 11);
               } else {
                  // Non-string operands are joined by toString, so BigDecimal 1E+3 contributes
                  // "1000".
                  result.setObject(this.toString().concat(right.toString()), 11);
               }
            } else {
               result.setObject((Object)null, 0);
            }
         }

         return result;
      }
   }

   public Variant concat(Variant right) throws SyntaxErrorException {
      return this.concat(right, this);
   }

   private int compareTo(Variant right, boolean ignoreCase) throws SyntaxErrorException {
      // The identity check comes first, so a value always compares equal to itself, even an error.
      if (right == this) {
         return 0;
      } else if (right._vt == 15) {
         return this.compareTo((Variant)right._value, ignoreCase);
      } else {
         if (this._vt < 512) {
            right = right.getVariant();
            // Null and the primitive numbers (tags 0 to 6) compare as doubles. If right cannot
            // convert to a double, left counts as smaller.
            if (this._vt < 7) {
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
            case 7:
               if (ignoreCase) {
                  if (right._vt == 7) {
                     char cleft = Character.toUpperCase((Character)this._value);
                     char cright = Character.toUpperCase((Character)right._value);
                     return Character.compare(cleft, cright);
                  } else {
                     if (right._vt == 11) {
                        strright = right.toString();
                        if (strright.length() == 1) {
                           char cleft = Character.toUpperCase((Character)this._value);
                           char cright = Character.toUpperCase(((String)right._value).charAt(0));
                           return Character.compare(cleft, cright);
                        }
                     }

                     return ((Character)this._value).compareTo((Character)right._value);
                  }
               } else if (right._vt == 7) {
                  return ((Character)this._value).compareTo((Character)right._value);
               } else {
                  if (right._vt == 11) {
                     strright = right.toString();
                     if (strright.length() == 1) {
                        return ((Character)this._value).compareTo(((String)right._value).charAt(0));
                     }
                  }

                  return ((Character)this._value).compareTo((Character)right._value);
               }
            case 8:
               // A boolean compared with a non-boolean is always smaller.
               if (right.getVt() != 8) {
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
            case 9:
               return ((BigInteger)this._value).compareTo(right.toBigInteger());
            case 10:
               return ((BigDecimal)this._value).compareTo(right.toBigDecimal());
            case 11:
               // A string against a non-string compares by reversing the comparison from the right
               // operand. If that fails, the string counts as greater.
               if (right._vt != 11) {
                  int rev = 0;

                  try {
                     rev = -right.compareTo(this, ignoreCase);
                  } catch (SyntaxErrorException e) {
                     rev = 1;
                  }

                  return rev;
               }

               strright = (String)right._value;
               // The comparator from getComparator is handed back with addComparator after use,
               // and the two calls must stay paired.
               Comparator comparator = ChinaComparator.getComparator();
               int result = comparator.compare(this._value, strright);
               ChinaComparator.addComparator(comparator);
               return result;
            case 12:
               Date dt = right.toDate();
               if (((Date)this._value).before(dt)) {
                  return -1;
               } else {
                  return ((Date)this._value).after(dt) ? 1 : 0;
               }
            case 13:
               Calendar cldr = right.toCalendar();
               if (((Calendar)this._value).before(cldr)) {
                  return -1;
               } else {
                  return ((Calendar)this._value).after(cldr) ? 1 : 0;
               }
            case 14:
               // Currencies order by default fraction digits. right.toCurrency() is null unless
               // right is VT_CURRENCY.
               int temp = ((Currency)this._value).getDefaultFractionDigits() - right.toCurrency().getDefaultFractionDigits();
               if (temp > 0) {
                  return 1;
               } else {
                  return temp < 0 ? -1 : 0;
               }
            case 15:
               return ((Variant)this._value).compareTo(right, ignoreCase);
            case 16:
               int cmp = 0;
               if (this._value instanceof SyntaxErrorException) {
                  cmp = ((SyntaxErrorException)this._value).compareTo(right._value);
               } else {
                  cmp = ((Exception)this._value).toString().compareTo(right._value.toString());
               }

               return cmp;
            case 17:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotCompare", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u6bd4\u8f83"));
               return 0;
            case 18:
               return this.getVariant().compareTo(right, ignoreCase);
            default:
               ExprErr.goError(64L, CtrlCommonMessages.getMLS("unknownDataTypeCannotCompare", "\u672a\u77e5\u6570\u636e\u7c7b\u578b\uff0c\u65e0\u6cd5\u6bd4\u8f83"));
               return 0;
            }
         } else if (this._vt == 16384 && right._vt == 16384) {
            return 0;
         } else if (this._vt == 8192 && right._vt == 8192) {
            return 0;
         } else {
            ExprErr.goError(64L, CtrlCommonMessages.getMLS("unsupportedDataTypeCompare", "\u8be5\u6570\u636e\u7c7b\u578b\u4e0d\u652f\u6301\u6bd4\u8f83"));
            return 0;
         }
      }
   }

   public int compareTo(Object right) {
      if (right == this) {
         return 0;
      } else {
         Variant vright;
         if (!(right instanceof Variant)) {
            // A non-Variant argument is wrapped with its tag inferred from its class.
            vright = new Variant(right);
         } else {
            vright = (Variant)right;
         }

         int ret;
         try {
            ret = this.compareTo(vright, false);
         } catch (SyntaxErrorException e) {
            // Any conversion error during comparison is reported as -1. lessThan and greaterThan
            // build on this, so an error reads as less than.
            ret = -1;
         }

         return ret;
      }
   }

   public int compareToIgnoreCase(Variant right) throws SyntaxErrorException {
      return this.compareTo(right, true);
   }

   private boolean equals(Variant right, boolean ignoreCase) throws SyntaxErrorException {
      if (right == this) {
         return true;
      } else if (right._vt == 15) {
         return this.equals((Variant)right._value, ignoreCase);
      } else if (this._vt < 512) {
         right = right.getVariant();
         if (this._vt >= 7) {
            switch(this._vt) {
            case 7:
               if (right._vt == 7) {
                  char cleft = ignoreCase ? Character.toUpperCase((Character)this._value) : ((Character)this._value).charValue();
                  char cright = ignoreCase ? Character.toUpperCase((Character)right._value) : ((Character)right._value).charValue();
                  return cleft == cright;
               } else {
                  if (right._vt == 11) {
                     String strRight = right.toString();
                     if (strRight.length() == 1) {
                        char cleft = ignoreCase ? Character.toUpperCase((Character)this._value) : ((Character)this._value).charValue();
                        char cright = ignoreCase ? Character.toUpperCase(((String)right._value).charAt(0)) : ((String)right._value).charAt(0);
                        return cleft == cright;
                     }
                  }

                  return ((Character)this._value).equals(right._value);
               }
            case 8:
               // The right operand is converted with booleanValue, so a non-boolean right side
               // uses toBoolean's rules.
               return (Boolean)this._value == right.booleanValue();
            case 9:
               return ((BigInteger)this._value).equals(right.toBigInteger());
            case 10:
               // compareTo ignores scale, so 1.0 equals 1.00, unlike BigDecimal.equals.
               return ((BigDecimal)this._value).compareTo(right.toBigDecimal()) == 0;
            case 11:
               String strright;
               if (right._vt == 11) {
                  strright = (String)right._value;
                  return ignoreCase ? ((String)this._value).equalsIgnoreCase(strright) : ((String)this._value).equals(strright);
               } else {
                  Variant vleft = new Variant();
                  Variant vright = new Variant();
                  // A string never equals null.
                  if (right.isNull()) {
                     return false;
                  }

                  // A string equals a non-string when both read as numbers. For example, "1.0"
                  // equals Integer 1, because it becomes BigDecimal 1.0 and is then compared by
                  // value.
                  if (this.isNumeric(vleft) && right.isNumeric(vright)) {
                     return vleft.equals(vright);
                  } else {
                     strright = right.toString();
                     return ignoreCase ? ((String)this._value).equalsIgnoreCase(strright) : ((String)this._value).equals(strright);
                  }
               }
            case 12:
               return ((Date)this._value).equals(right._value);
            case 13:
               return ((Calendar)this._value).equals(right._value);
            case 14:
               return ((Currency)this._value).equals(right._value);
            case 15:
               return ((Variant)this._value).equals(right);
            case 16:
               return ((SyntaxErrorException)this._value).equals(right._value);
            case 17:
               return this._value.equals(right._value);
            case 18:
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

            double dbRight = -1.0D;

            try {
               dbRight = right.doubleValue();
            } catch (SyntaxErrorException e) {
               return false;
            }

            return ArrayUtil.isEqual(this.doubleValue(), dbRight);
         }
      } else if (this._vt == 16384 && right._vt == 16384) {
         return true;
      } else {
         if (this._vt == 8192) {
            return right._vt == 8192;
         }

         // Element variants are compared in order, and arrays of different lengths are unequal.
         // Reference elements compare by their reference objects, not by resolved values.
         if (this._value instanceof Variant[] && right._value instanceof Variant[]) {
            Variant[] array = (Variant[])((Variant[])this._value);
            Variant[] array2 = (Variant[])((Variant[])right._value);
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

         if (this._value instanceof Object[] && right._value instanceof Object[]) {
            Object[] array = (Object[])((Object[])this._value);
            Object[] array2 = (Object[])((Object[])right._value);
            if (array.length != array2.length) {
               return false;
            }

            for(int i = 0; i < array.length; ++i) {
               // Elements must be non-null, or equals throws NullPointerException.
               if (!array[i].equals(array2[i])) {
                  return false;
               }
            }

            return true;
         }

         // Primitive arrays fall through to the array's own equals, which is identity. Two
         // distinct byte[] with the same contents are therefore unequal.
         return this._value.equals(right._value);
      }
   }

   public boolean equals(Variant right) {
      boolean ret = false;

      try {
         ret = this.equals(right, false);
      } catch (SyntaxErrorException e) {
         ret = false;
      }

      return ret;
   }

   public Variant equals(Variant right, Variant result) throws SyntaxErrorException {
      if (isErrorType(this, right, result)) {
         return result;
      } else {
         this.setCompareFlag(this, right, result);
         // Uses the case-sensitive public equals, which reports false for any conversion error.
         result.setBoolean(this.equals(right));
         return result;
      }
   }

   private void setCompareFlag(Variant left, Variant right, Variant result) {
      // Sets the flag when exactly one side is empty-like. It never clears it, so a reused result
      // keeps an earlier true flag until setCompareError(false) is called.
      if (left.isEqualsEmpty() && !right.isEqualsEmpty() || !left.isEqualsEmpty() && right.isEqualsEmpty()) {
         result.setCompareError(true);
      }

   }

   public boolean equals(Object right) {
      if (right == this) {
         return true;
      } else {
         boolean ret = true;
         Variant vright = null;
         if (right instanceof Variant) {
            vright = (Variant)right;
         } else {
            // A non-Variant argument is wrapped with an inferred tag. Any exception during the
            // comparison gives false.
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

   public boolean lessThan(Variant right) throws SyntaxErrorException {
      // Goes through compareTo(Object), which turns conversion errors into -1, so an error counts
      // as less than.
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
      // Defined as the negation of lessThan, so a conversion error gives false here.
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
      // Defined as the negation of greaterThan, so a conversion error gives true here.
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
    * Check order matters. Any Exception becomes VT_ERROR before the Date or Calendar tests, and
    * anything unmatched becomes VT_OBJECT. A non-array value therefore always gets a tag.
    */
   private int setTypeAdvanced(Object obj, Class type) {
      this._vt = 16384;
      if (type == null) {
         type = obj.getClass();
      }

      int i;
      if (type.isArray()) {
         for(i = 0; i < arrayType.length; ++i) {
            // The first isInstance match wins, and Object[] is last, so the specific array types
            // are tried before it.
            if (arrayType[i].isInstance(obj)) {
               this._vt = vt4ArrayType[i];
               break;
            }
         }
      } else if (obj instanceof Exception) {
         this._vt = 16;
      } else if (obj instanceof Date) {
         this._vt = 12;
      } else if (obj instanceof Calendar) {
         this._vt = 13;
      } else if (obj instanceof BigInteger) {
         this._vt = 9;
      } else if (obj instanceof BigDecimal) {
         this._vt = 10;
      } else if (obj instanceof Variant) {
         this._vt = 15;
      } else {
         this._vt = 17;
      }

      return this._vt;
   }

   /**
    * Exact-class match against scalar types first, then against array types. Only if both miss
    * does it fall back to the instanceof checks.
    */
   private int setType(Object obj) {
      this._vt = 16384;
      Class type = obj.getClass();

      int i;
      for(i = 0; i < dataType.length; ++i) {
         if (dataType[i] == type) {
            this._vt = vt4DataType[i];
            break;
         }
      }

      if (this._vt == 16384) {
         for(i = 0; i < arrayType.length; ++i) {
            if (arrayType[i] == type) {
               this._vt = vt4ArrayType[i];
               break;
            }
         }
      }

      if (this._vt == 16384) {
         this.setTypeAdvanced(obj, type);
      }

      return this._vt;
   }

   /**
    * Left is checked first, so when both sides are errors, result carries the left error.
    */
   private boolean isErrorType(Variant left, Variant right, Variant result) throws SyntaxErrorException {
      return left.isErrorType(result) || right.isErrorType(result);
   }

   /**
    * An error reached through a reference is copied into result as the resolved value, not as the
    * reference.
    */
   private boolean isErrorType(Variant result) {
      if (this._vt == 16) {
         result.setVariant(this);
         return true;
      } else if (this._vt == 18) {
         Variant value = ((IVarReferences)this._value).getValue();
         if (value._vt == 16) {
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
    * A null value hashes to its tag, so nullVariant gives 0 and emptyVariant gives 8192. Arrays of
    * objects combine element hashes with the factor 31. Primitive arrays use the array's own
    * hashCode.
    */
   public int hashCode() {
      if (this._hashCode == 0) {
         if (this._value == null) {
            this._hashCode = this._vt;
         } else {
            int h;
            int i;
            if (this._value instanceof Variant[]) {
               Variant[] array = (Variant[])((Variant[])this._value);
               h = 0;

               for(i = 0; i < array.length; ++i) {
                  h = 31 * h + array[i].hashCode();
               }

               this._hashCode = h;
            } else if (this._value instanceof Object[]) {
               Object[] array = (Object[])((Object[])this._value);
               h = 0;

               for(i = 0; i < array.length; ++i) {
                  // Elements must be non-null, or hashCode throws NullPointerException.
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
      // Read once at class load from the default zone. It is the raw offset only, without daylight
      // saving, and later changes to the default TimeZone are not picked up.
      ZONE_OFFSET = Calendar.getInstance().get(15);
      badValueVariant = new Variant(new SyntaxErrorException(64L), 16);
      badReference = new Variant(new SyntaxErrorException(262144L), 16);
      calcLast = new Variant(new SyntaxErrorException(2097152L, "Calc Last"), 16);
      pendResult = new Variant(new SyntaxErrorException(1048576L), 16);
      falseVariant = new Variant(false);
      trueVariant = new Variant(true);
      intMinValue = new Variant(Integer.MIN_VALUE);
      vtString = new String[]{"VT_NULL", "VT_BYTE", "VT_SHORT", "VT_INTEGER", "VT_LONG", "VT_FLOAT", "VT_DOUBLE", "VT_CHARACTER", "VT_BOOLEAN", "VT_BIGINTEGER", "VT_BIGDECIMAL", "VT_STRING", "VT_DATE", "VT_CALENDAR", "VT_CURRENCY", "VT_VARIANT", "VT_ERROR", "VT_OBJECT", "VT_REFERENCES", "VT_EMPTY", "VT_INVALD"};
      // Indexed directly by the scalar tag, so entry n must handle VT type n for 0 through 18.
      // Reordering the VT_ constants or this array sends operations to the wrong handler.
      vars = new VarBase[]{new VarNull(), new VarByte(), new VarShort(), new VarInteger(), new VarLong(), new VarFloat(), new VarDouble(), new VarCharacter(), new VarBoolean(), new VarBigInteger(), new VarBigDecimal(), new VarString(), new VarDate(), new VarCalendar(), new VarCurrency(), new VarVariant(), new VarError(), new VarObject(), new VarReferences()};
      // Matched by exact class in setType, so subclasses such as GregorianCalendar or a custom
      // exception miss this table and are typed by instanceof in setTypeAdvanced. Object.class
      // here matches only a plain Object.
      dataType = new Class[]{Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Character.class, Boolean.class, BigInteger.class, BigDecimal.class, String.class, Date.class, Calendar.class, Currency.class, Variant.class, SyntaxErrorException.class, Exception.class, Object.class};
      // Parallel to dataType. Both SyntaxErrorException and Exception map to VT_ERROR (16).
      vt4DataType = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 16, 17};
      arrayType = new Class[]{byte[].class, short[].class, int[].class, long[].class, float[].class, double[].class, char[].class, boolean[].class, Byte[].class, Short[].class, Integer[].class, Long[].class, Float[].class, Double[].class, Character[].class, Boolean[].class, BigInteger[].class, BigDecimal[].class, String[].class, Date[].class, Calendar[].class, Currency[].class, Variant[].class, SyntaxErrorException[].class, Exception[].class, Object[].class};
      // Parallel to arrayType, index for index, so both arrays must keep 26 entries in the same
      // order. Primitive arrays get VT_ARRAY|VT_VALUE|type, for example double[] = 512+256+6 =
      // 774. Boxed arrays drop VT_VALUE, for example Double[] = 518. SyntaxErrorException[] and
      // Exception[] share 528, and Object[] takes 529.
      vt4ArrayType = new int[]{769, 770, 771, 772, 773, 774, 775, 776, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524, 525, 526, 527, 528, 528, 529};
   }
}
