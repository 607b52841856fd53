/*
 * Reads the data-validation records of an HSSF sheet and turns each into a Validation that holds
 * its cell blocks and a MessagedValidate with type, operator, flags, prompt and error texts and
 * min/max strings. getValidationData drives the work: getValidationList reaches the sheet's
 * internal DVRecord list by reflection, then for each record getMessagedValidate fills the
 * settings and getDataValidation collects the ranges. The switch methods map POI constants to
 * model strings and fall back to a default for unknown values. formatText and isRef tidy the text
 * and formula values.
 */
package com.dornemex.cosmic.ctrl.kdf.read;

import com.dornemex.cosmic.ctrl.common.util.ReflectUtil;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.Validation;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.ValidationList;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.util.MessagedValidate;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.util.Validate;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kdf.kds.KDSSheet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.hssf.model.HSSFFormulaParser;
import org.apache.poi.hssf.model.InternalSheet;
import org.apache.poi.hssf.record.DVRecord;
import org.apache.poi.hssf.record.aggregates.DataValidityTable;
import org.apache.poi.hssf.record.common.UnicodeString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.formula.Formula;
import org.apache.poi.ss.usermodel.DataValidation.ErrorStyle;
import org.apache.poi.ss.usermodel.DataValidationConstraint.OperatorType;
import org.apache.poi.ss.usermodel.DataValidationConstraint.ValidationType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressList;

/**
 * 数据有效性读取操作.
 * 
 */
public class DataValidationReader {

	/**
	 * Process the attribited sheet, build and return the validation
	 * information. The data validation records of the poi sheet are
	 * private, so they are taken out by reflection.
	 * <p>
	 * 获取指定sheet页的cellrange 的验证信息 .
	 * </p>
	 * 
	 * @param sheet
	 *            poi 的sheet模型
	 * @param kdssheet
	 *            桌面自己的sheet
	 * @return ValidationList 数据有效性数据模型
	 */
	public static ValidationList getValidationData(HSSFSheet sheet
			,KDSSheet kdssheet) {
		List _validationList = null;
		ValidationList vList = new ValidationList();
		try {
			// The table is fetched with getOrCreateDataValidityTable, so the sheet gets a table
			// created when it has none, and the loop then has nothing to visit.
			_validationList = DataValidationReader.getValidationList(sheet);
			for (int i = 0; i < _validationList.size(); i++) {
				DVRecord dv = (DVRecord) _validationList.get(i);
				MessagedValidate vMsg = new MessagedValidate();
				// The MessagedValidate passed in is filled in place and returned, so the new
				// instance is the one attached below.
				vMsg = DataValidationReader.getMessagedValidate(dv, vMsg
						, sheet);
				Validation v = DataValidationReader.getDataValidation(dv);
				v.setMessagedValidate(vMsg);
				vList.addValidation(v);
				
			}
		} catch (Exception e) {
			// The exception is only printed, and validations added before the failure stay in the
			// returned list.
			e.printStackTrace();
		}
		return vList;

	}
	/**
	 * get the validation struct.
	 * @param dv
	 * @return Validation
	 */
	private static Validation getDataValidation(DVRecord dv){
		Validation v = new Validation();
		SortedCellBlockArray sb = new SortedCellBlockArray();
		CellRangeAddressList cellList = dv.getCellRangeAddress();
		// Each range of the record becomes one CellBlock with POI's zero-based bounds, so A1:B3
		// gives rows 0 to 2 and columns 0 to 1.
		for(int j = 0; j < cellList.countRanges(); j ++) {
		     CellRangeAddress cellAddr = cellList.getCellRangeAddress(j);
		     sb.insert( CellBlock.getNewCellBlock(cellAddr.getFirstRow()
		    		 , cellAddr.getFirstColumn(), cellAddr.getLastRow()
		    		 , cellAddr.getLastColumn()));
		     
		}
		v.setBlocks(sb);
		return v;
	}
	/**
	 * get a messagevalidate object by a DVRecord.
	 * @param dv
	 * @return MessagedValidate
	 */
	private static MessagedValidate getMessagedValidate(DVRecord dv
			, MessagedValidate vMsg, HSSFSheet sheet)
			throws Exception {
		// The text and formula fields are private in DVRecord and are read by their declared
		// names; a name that does not match throws NoSuchFieldException, which reaches
		// getValidationData.
		Class dr = Class.forName("org.apache.poi.hssf.record.DVRecord");
		Field _promptTitle = dr.getDeclaredField("_promptTitle");
		Field _promptText = dr.getDeclaredField("_promptText");
		Field _errorTitle = dr.getDeclaredField("_errorTitle");
		Field _errorText = dr.getDeclaredField("_errorText");
		Field _formula1 = dr.getDeclaredField("_formula1");
		Field _formula2 = dr.getDeclaredField("_formula2");

		ReflectUtil.makeAccessible(_promptTitle);
		ReflectUtil.makeAccessible(_promptText);
		ReflectUtil.makeAccessible(_errorTitle);
		ReflectUtil.makeAccessible(_errorText);
		ReflectUtil.makeAccessible(_formula2);
		ReflectUtil.makeAccessible(_formula1);

		vMsg.setType(switchTypes(dv.getDataType()));
		vMsg.setQualifier(switchOperator(dv.getConditionOperator()));
		// These flags are stored negated, so a record that allows empty cells gets useBlank false
		// and one that shows its error gets errorHide false.
		vMsg.setUseBlank(!dv.getEmptyCellAllowed());
		vMsg.setErrorHide(!dv.getShowErrorOnInvalidValue());
		vMsg.setErrorStyle(switchErrorStyle(dv.getErrorStyle()));
		vMsg.setInputHide(!dv.getShowPromptOnCellSelected());
		// cellRangeList is true when the dropdown arrow is not suppressed.
		vMsg.setCellRangeList(!dv.getSuppressDropdownArrow());
		
		// formatText turns a text made of a single '\0' character into an empty string.
		String promptTitle = DataValidationReader.formatText(
				(UnicodeString) _promptTitle.get(dv));
		String promptText = DataValidationReader.formatText(
				(UnicodeString) _promptText.get(dv));
		String errorTitle = DataValidationReader.formatText(
				(UnicodeString) _errorTitle.get(dv));
		String errorText = DataValidationReader.formatText(
				(UnicodeString) _errorText.get(dv));
		Formula formula1 = (Formula)_formula1.get(dv);
		Formula formula2 = (Formula)_formula2.get(dv);

		vMsg.setInputTitle(promptTitle);
		vMsg.setInputMessage(promptText);
		vMsg.setErrorTitle(errorTitle);
		vMsg.setErrorMessage(errorText);
		try {
			// Any IllegalArgumentException raised while rendering or converting, including
			// NumberFormatException from parsing a date or time, leaves min as the empty string.
			String min = HSSFFormulaParser.toFormulaString(sheet.getWorkbook()
					, Formula.getTokens(formula1));
			if (min!=null) {
				// Text that is neither a number nor contains a double quote is taken as a
				// reference and gets a leading '=', so Sheet2!A1:A5 becomes =Sheet2!A1:A5.
				if (!min.startsWith("=")&&isRef(min)) {//引用类型
					min="="+min;
				} else {
					if(Validate.Type_List.equals(vMsg.getType())) {
						// An explicit list arrives quoted with '\0' between items; removing the
						// quotes and turning each '\0' into a comma makes "a\0b" into a,b.
						min = min.replaceAll("\"","");
						min=min.replace((char)0, ',');
					} else if(Validate.Type_Date.equals(vMsg.getType())){
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
						// The value is an Excel date serial converted through DateUtil, so 1 is
						// shown as 1900-01-01.
						min=format.format(DateUtil.getJavaDate(Double.parseDouble(min)));
					} else if(Validate.Type_Time.equals(vMsg.getType())){
						SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss");
						// A time is a fraction of a day, so 0.5 is shown as 12:00:00.
						min=format.format(DateUtil.getJavaDate(Double.parseDouble(min)));
					}
				}
			}
		
			vMsg.setMin(min);
		} catch (IllegalArgumentException iae) {
			vMsg.setMin("");
		}
		try {
			String max = HSSFFormulaParser.toFormulaString(sheet.getWorkbook(),
					Formula.getTokens(formula2));
			// The second bound gets the same reference and date/time handling as min, but no list
			// handling.
			if (max != null) {
				if (!max.startsWith("=")&&isRef(max)) {
					max="="+max;
				} else {
					if(Validate.Type_Date.equals(vMsg.getType())) {
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
						max=format.format(DateUtil.getJavaDate(Double.parseDouble(max)));
					} else if(Validate.Type_Time.equals(vMsg.getType())){
						SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss");
						max=format.format(DateUtil.getJavaDate(Double.parseDouble(max)));		
					}
				}
			}
			vMsg.setMax(max);
		} catch (IllegalArgumentException iae) {
			vMsg.setMax("");
		}
		return vMsg;
	}

	/**
	 * get the validation list with specifying a sheet.
	 * @param sheet
	 * @return List
	 */
	private static List getValidationList(HSSFSheet sheet)
			throws Exception {
		Method method = null;
		InternalSheet _sheet = null;
		Field field = null;
		
		Class hfs = Class.forName("org.apache.poi.hssf.usermodel.HSSFSheet");
		// getSheet is looked up and invoked reflectively to obtain the InternalSheet behind the
		// user-model sheet.
		method = hfs.getDeclaredMethod("getSheet", null);
		ReflectUtil.makeAccessible(method);
		_sheet = (InternalSheet)method.invoke(sheet, null);

		DataValidityTable dvt = null;
		dvt = _sheet.getOrCreateDataValidityTable();
		
		Class dvtCls = Class.forName(
				"org.apache.poi.hssf.record.aggregates.DataValidityTable");
		field = dvtCls.getDeclaredField("_validationList");
		ReflectUtil.makeAccessible(field);
		// Field.get hands back POI's own list object, so records are read directly from the
		// sheet's table.
		return (List)field.get(dvt);
	}
	/**
	 * Distinguish a formula is a ref or a normal string.
	 * @param formula
	 * @return boolean
	 */
	private static  boolean isRef(String formula){
		// Returns true only when the text parses as neither an int nor a double and contains no
		// '"' (char 34), so 10, 1.5 and "x" give false while A1:A3 gives true.
		try{
			Integer.parseInt(formula);
		}catch(NumberFormatException nfe){
			try{
				Double.parseDouble(formula);
			}catch( NumberFormatException nfe1){
				if(formula.indexOf(34)<0){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Transform the inner type to string.
	 * @param type(the type number)
	 * @return String(the validate type)
	 */
	private static String switchTypes(int type) {
		// Unknown type codes fall back to Type_ANY.
		switch (type) {
		case ValidationType.ANY:
			return Validate.Type_ANY;
		case ValidationType.INTEGER:
			return Validate.Type_Whole;
		case ValidationType.DECIMAL:
			return Validate.Type_Decimal;
		case ValidationType.LIST:
			return Validate.Type_List;
		case ValidationType.DATE:
			return Validate.Type_Date;
		case ValidationType.TIME:
			return Validate.Type_Time;
		case ValidationType.TEXT_LENGTH:
			return Validate.Type_TextLength;
		default:
			return Validate.Type_ANY;
		}

	}

	/**
	 * Transform the inner type to string.
	 * @param operator(the operator number)
	 * @return String(the operator text)
	 */
	private static String switchOperator(int operator) {
		// Unknown operator codes fall back to Between.
		switch (operator) {
		case OperatorType.BETWEEN:
			return Validate.Between;
		case OperatorType.NOT_BETWEEN:
			return Validate.NotBetween;
		case OperatorType.EQUAL:
			return Validate.Equal;
		case OperatorType.NOT_EQUAL:
			return Validate.NotEqual;
		case OperatorType.GREATER_THAN:
			return Validate.Greater;
		case OperatorType.LESS_THAN:
			return Validate.Less;
		case OperatorType.GREATER_OR_EQUAL:
			return Validate.GreaterOrEqual;
		case OperatorType.LESS_OR_EQUAL:
			return Validate.LessOrEqual;
		default:
			return Validate.Between;
		}
	}

	/**
	 * Transform the inner type to string.
	 * @param errorStyle(the error style number)
	 * @return String(the error style text)
	 */
	private static String switchErrorStyle(int errorStyle) {
		// Unknown error styles fall back to STOP_STYLE.
		switch (errorStyle) {
		case ErrorStyle.STOP:
			return MessagedValidate.STOP_STYLE;
		case ErrorStyle.WARNING:
			return MessagedValidate.WARNING_STYLE;
		case ErrorStyle.INFO:
			return MessagedValidate.INFORMATION_STYLE;
		default:
			return MessagedValidate.STOP_STYLE;
		}
	}

	/**
	 * 将只含一个'\0'字符的文本替换成''.
	 * @param us
	 * @return String
	 */
	private static String formatText(UnicodeString us) {
		// Text of any other length, including longer text that contains '\0', is returned
		// unchanged.
		String str = us.getString();
		if (str.length() == 1 && str.charAt(0) == 0) {
			return "";
		}
		return str;
	}
}
