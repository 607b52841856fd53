/*
 * Builds one validation record for each DataValidation element while a SAX parse of a sheet runs.
 * When a DataValidation element starts, the outer handler creates a Validation, adds it to the
 * current sheet and makes it the current validation in DataCache. Four flag children set booleans
 * at once, and each other recognized child gets a lazily created, reused handler that is pushed
 * onto the ElementStack. Each child handler collects its text in the inherited buffer and, at its
 * end tag, writes it into the current validation's MessagedValidate, creating one if needed.
 * Value, Min and Max text is rewritten according to the type already stored, so Type must be read
 * before them for those conversions to apply.
 */
package com.dornemex.cosmic.ctrl.excel.io.kml;

import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.excel.io.kml.KmlToBook.DataCache;
import com.dornemex.cosmic.ctrl.excel.io.kml.KmlToBook.ElementStack;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.SheetBaseMath;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.Validation;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.util.MessagedValidate;
import com.dornemex.cosmic.ctrl.excel.model.struct.validate.util.Validate;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles DataValidation itself and the UseBlank, CellRangeList, InputHide and ErrorHide flags in
 * its own startElement, and sends every other recognized child name to a handler chosen by
 * getFitParser.
 */
class DataValidationElement extends BasicElement {
    /**
     * Turns the Range text into the cell blocks of the current validation.
     */
    static class RangeElement extends DefaultElement{

        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "Range".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                // Each handler is created once per DataValidationElement and reused for every
                // DataValidation block, so the buffer must be emptied here or it would still hold
                // the previous element's text.
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            // Appends rather than replaces, because SAX may split one element's text across
            // several characters calls; the joined text is only read at endElement.
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Sheet sheet = dataCache.getCurSheet();
                String str  = bufString.toString();

                SortedCellBlockArray sa = null;
                try {
                    // The text is first parsed with false as the third argument.
                    sa = SheetBaseMath.getSortedBlocks(sheet, str,false);
                } catch (Exception e) {
                    // Any exception from the first attempt triggers a second parse with true; an
                    // exception from this second call is not caught here.
                    sa = SheetBaseMath.getSortedBlocks(sheet, str,true);
                }
                // A null result leaves any blocks already set on the validation unchanged.
                if(sa != null){
                    dataCache.getCurValidation().setBlocks(sa);
                }
            }

        }

    }

    /**
     * Stores the raw Type text. Value, Min and Max branch on this stored type, so for a Type
     * element that comes after them, mv.getType() is still null and no list, date or time
     * conversion happens.
     */
    static class TypeElement extends DefaultElement{

        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "Type".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                // A new MessagedValidate is attached only at the setMessagedValidate call below,
                // so the next child handler finds it and reuses it instead of making another.
                if(mv == null){
                    mv = new MessagedValidate();
                }
                mv.setType(bufString.toString());
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Stores the Qualifier text exactly as collected, with no trimming or conversion.
     */
    static class QualifierElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "Qualifier".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                mv.setQualifier(bufString.toString());
                val.setMessagedValidate(mv);
            }

        }

    }

    static class IMEModeElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "IMEMode".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                // Text that is not a plain integer, such as an empty string or a number with
                // surrounding spaces, makes parseInt throw NumberFormatException, which is not
                // caught here.
                mv.setImeMode(Integer.parseInt(bufString.toString()));
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Returns true only when the text parses as neither an int nor a double and has no double
     * quote. For example "12", "1.5" and "1e3" give false, "A1:A5" and "Sheet1!B2" give true, and
     * a quoted literal gives false. An empty string fails both parses and has no quote, so it
     * gives true.
     */
    static private boolean isRef(String formula){
        try{
            Integer.parseInt(formula);
        }catch(NumberFormatException nfe){
            try {
                Double.parseDouble(formula);
            } catch (NumberFormatException e) {
                // A double quote marks the text as a literal, not a reference.
                if(formula.indexOf('"') < 0){
                    return true;
                }
            }
        }
        // For null input, Integer.parseInt throws NumberFormatException and Double.parseDouble
        // then throws NullPointerException, which is not caught.
        return false;
    }

    /**
     * A non-static inner class because endElement calls the outer instance method double2DateTime;
     * MinElement, MaxElement and ErrorStyleElement are non-static for the same kind of reason.
     */
    class ValueElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "Value".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                // Every branch below checks the text returned by toBookString, not the raw buffer.
                String str = KmlUtil.toBookString(bufString.toString());

                // The branches are tested in order and the first match wins, so a bare reference
                // is rewritten here whatever the type is; text that begins with "=" always skips
                // this branch.
                if(!str.startsWith("=") && isRef(str)){//报告中的公式中可能没有"="
                    // Takes everything before the first "!" as the sheet prefix, or the current
                    // sheet's name when there is none. For "Sheet1!A1:A5" this gives "=Sheet1",
                    // and the block name rebuilt from the parsed range is appended after a new "!".
                    String sheetName = "="+(str.indexOf('!') < 0 ? dataCache.getCurSheet().getSheetName()
                            : str.split("!")[0]);
                    // The current sheet is passed in even when the text names another sheet, and
                    // the prefix built above is kept apart from the block name rebuilt from the
                    // result.
                    SortedCellBlockArray sa = SheetBaseMath.getSortedBlocks(dataCache.getCurSheet(), str,false);
                    str = SheetBaseMath.getBlocksName(sa,true,false);
                    str = sheetName+"!"+str;
                } else if(Validate.Type_List.equals(mv.getType())&&str.indexOf('"')>=0){
                    str = str.replaceAll("\"","");
                } else if(Validate.Type_List.equals(mv.getType())){
                    SortedCellBlockArray sa = SheetBaseMath.getSortedBlocks(dataCache.getCurSheet(), str,false);
                    str = SheetBaseMath.getBlocksName(sa,true,false);
                    str = "="+dataCache.getCurSheet().getSheetName()+"!"+str;
                } else if(Validate.Type_Date.equals(mv.getType())||Validate.Type_Time.equals(mv.getType())){
                    try{
                        str = double2DateTime(Double.valueOf(str),mv.getType());
                    }catch(NumberFormatException e){
                        SortedCellBlockArray sa = SheetBaseMath.getSortedBlocks(dataCache.getCurSheet(), str,false);
                        str = SheetBaseMath.getBlocksName(sa,true,false);
                        str = "="+str;
                    }
                }

                // The converted Value text goes into the min field, and the "ValidateMin" cache
                // entry is set to null. For any other type, such as a whole-number type with
                // numeric text, the text from toBookString is stored unchanged.
                mv.setMin(str);
                dataCache.put("ValidateMin",null);
                val.setMessagedValidate(mv);
            }

        }

    }
    /**
     * Turns a serial day number into date or time text. The whole part counts days from the base
     * below, and the fraction is split into hours, minutes, seconds and milliseconds that are
     * added one after another. For example 0.75 with a time type gives 18 hours and "18:00:00".
     */
    private String double2DateTime(Double d,String type){
        Calendar base = Calendar.getInstance();
        // Both branches replace this first pattern. Any type other than Type_Date, including null,
        // gets the time-only format.
        SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(Validate.Type_Date.equals(type)){
            outFormat = new SimpleDateFormat("yyyy-MM-dd");
        }else{
            outFormat = new SimpleDateFormat("HH:mm:ss");
        }
        // intValue and each int cast truncate toward zero rather than round, so any remainder
        // below one millisecond is dropped.
        int dates = d.intValue();
        double dHours = (d - dates)*24;
        int hours = (int) dHours;
        double dMins = (dHours - hours)*60;
        int mins = (int) dMins;
        double dSecs = (dMins - mins)*60;
        int secs = (int) dSecs;
        double dMilis = (dSecs - secs)*1000;
        int milis = (int) dMilis;
        //序列日期的基值为1899年12月30日0点
        base.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);
        // The six-argument set leaves the millisecond field at the current time's value from
        // getInstance, so it is cleared here to keep results repeatable.
        base.set(Calendar.MILLISECOND, 0);
        // Each add carries into higher fields. For example, adding 2 days to the base gives
        // 1900-01-01.
        base.add(Calendar.DATE, dates);
        base.add(Calendar.HOUR_OF_DAY, hours);
        base.add(Calendar.MINUTE, mins);
        base.add(Calendar.SECOND, secs);
        base.add(Calendar.MILLISECOND, milis);

        // Formatting uses the default time zone, the same one Calendar.getInstance used, so the
        // fields added above come out unchanged.
        return outFormat.format(base.getTime());
    }

    /**
     * Reads the Min element and stores the converted text as the minimum and in the "ValidateMin"
     * cache entry.
     */
    class MinElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "Min".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                String str = KmlUtil.toBookString(bufString.toString());

                // Empty text skips every conversion but is still stored and cached below.
                if(!StringUtil.isEmptyString(str)){
                    // Unlike ValueElement, there are no list branches, so a quoted list literal or
                    // a list value starting with "=" is stored as returned by toBookString.
                    if(!str.startsWith("=") && isRef(str)){//报告中的公式中可能没有"="
                        String sheetName = "="+(str.indexOf('!') < 0 ? dataCache.getCurSheet().getSheetName()
                                : str.split("!")[0]);
                        SortedCellBlockArray sa = SheetBaseMath.getSortedBlocks(dataCache.getCurSheet(), str,false);
                        str = SheetBaseMath.getBlocksName(sa,true,false);
                        str = sheetName+"!"+str;
                    }else if(Validate.Type_Date.equals(mv.getType())||Validate.Type_Time.equals(mv.getType())){
                        try{
                            str = double2DateTime(Double.valueOf(str),mv.getType());
                        }catch(NumberFormatException e){
                            SortedCellBlockArray sa = SheetBaseMath.getSortedBlocks(dataCache.getCurSheet(), str,false);
                            str = SheetBaseMath.getBlocksName(sa,true,false);
                            str = "="+str;
                        }
                    }
                }

                mv.setMin(str);
                // The cache holds the same converted text that was just stored as the minimum.
                dataCache.put("ValidateMin",str);
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Mirrors MinElement's conversions, but the result is stored as the maximum.
     */
    class MaxElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "Max".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                String str = KmlUtil.toBookString(bufString.toString());

                if(!StringUtil.isEmptyString(str)){
                    if(!str.startsWith("=") && isRef(str)){//报告中的公式中可能没有"="
                        String sheetName = "="+(str.indexOf('!') < 0 ? dataCache.getCurSheet().getSheetName()
                                : str.split("!")[0]);
                        SortedCellBlockArray sa = SheetBaseMath.getSortedBlocks(dataCache.getCurSheet(), str,false);
                        str = SheetBaseMath.getBlocksName(sa,true,false);
                        str = sheetName+"!"+str;
                    }else if(Validate.Type_Date.equals(mv.getType())||Validate.Type_Time.equals(mv.getType())){
                        try{
                            str = double2DateTime(Double.valueOf(str),mv.getType());
                        }catch(NumberFormatException e){
                            SortedCellBlockArray sa = SheetBaseMath.getSortedBlocks(dataCache.getCurSheet(), str,false);
                            str = SheetBaseMath.getBlocksName(sa,true,false);
                            str = "="+str;
                        }
                    }
                }

                mv.setMax(str);
                // After the maximum is stored, the "ValidateMin" cache entry is set to null.
                dataCache.put("ValidateMin",null);
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Stores the InputTitle text exactly as collected.
     */
    static class InputTitleElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "InputTitle".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                mv.setInputTitle(bufString.toString());
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Stores the InputMessage text exactly as collected.
     */
    static class InputMessageElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "InputMessage".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                mv.setInputMessage(bufString.toString());
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Maps the ErrorStyle text through switchErrorStyle before storing it.
     */
    class ErrorStyleElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "ErrorStyle".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                // switchErrorStyle maps the text to one of the MessagedValidate style constants.
                mv.setErrorStyle(switchErrorStyle(bufString.toString()));
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Matches exact, case-sensitive names: "Stop", "Warn" and "Info" map to the stop, warning and
     * information constants.
     */
    private String switchErrorStyle(String es){//报告中的错误样式和校验中的错误样式对应关系不一样
        if("Stop".equals(es)){
            return MessagedValidate.STOP_STYLE;
        }
        if("Warn".equals(es)){
            return MessagedValidate.WARNING_STYLE;
        }
        if("Info".equals(es)){
            return MessagedValidate.INFORMATION_STYLE;
        }
        // Any other text, including empty, lowercase or space-padded names such as "warn", also
        // maps to the stop style.
        return MessagedValidate.STOP_STYLE;
    }

    /**
     * Stores the ErrorTitle text exactly as collected.
     */
    static class ErrorTitleElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "ErrorTitle".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                mv.setErrorTitle(bufString.toString());
                val.setMessagedValidate(mv);
            }

        }

    }

    /**
     * Stores the ErrorMessage text exactly as collected.
     */
    static class ErrorMessageElement extends DefaultElement{
        @Override
        boolean isCurrentElement(String uri, String localName, String qName) {
            return "ErrorMessage".equals(KmlUtil.getLocalName(qName));
        }

        @Override
        void startElement(String uri, String localName, String qName, Attributes atts,
                ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
                throws SAXException {
            if(isCurrentElement(uri, localName, qName)){
                bufString.delete(0, bufString.length());
            }

        }

        @Override
        void characters(char[] ch, int start, int length, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            bufString.append(ch, start, length);

        }

        @Override
        void endElement(String uri, String localName, String qName, ElementStack parserCache,
                DataCache dataCache, KmlToBook ktb) throws SAXException {
            super.endElement(uri, localName, qName, parserCache, dataCache, ktb);
            if(isCurrentElement(uri, localName, qName)){
                Validation val = dataCache.getCurValidation();
                MessagedValidate mv = val.getMessagedValidate();
                if(mv == null){
                    mv = new MessagedValidate();
                }
                mv.setErrorMessage(bufString.toString());
                val.setMessagedValidate(mv);
            }

        }

    }
    /**
     * Child handlers are created on first use by getFitParser and then shared by every
     * DataValidation element this instance handles.
     */
    private RangeElement rangeElement;
    private TypeElement typeElement;
    private QualifierElement qualifierElement;
    private IMEModeElement imeModeElement;
    private MinElement minElement;
    private ValueElement valueElement;
    private MaxElement maxElement;
    private InputTitleElement inputTitleElement;
    private InputMessageElement inputMessageElement;
    private ErrorStyleElement errorStyleElement;
    private ErrorTitleElement errorTitleElement;
    private ErrorMessageElement errorMessageElement;
    /**
     * Maps the local name of qName to its child handler, creating it on first request; the
     * non-static handlers are created with this instance as their outer instance. A name with no
     * handler gives null.
     */
    private AbsElement getFitParser(String uri, String localName, String qName){
        if("Range".equals(KmlUtil.getLocalName(qName))){
            if(rangeElement == null){
                rangeElement = new RangeElement();
            }
            return rangeElement;
        }
        if("Type".equals(KmlUtil.getLocalName(qName))){
            if(typeElement == null){
                typeElement = new TypeElement();
            }
            return typeElement;
        }
        if("Qualifier".equals(KmlUtil.getLocalName(qName))){
            if(qualifierElement == null){
                qualifierElement = new QualifierElement();
            }
            return qualifierElement;
        }
        if("IMEMode".equals(KmlUtil.getLocalName(qName))){
            if(imeModeElement == null){
                imeModeElement = new IMEModeElement();
            }
            return imeModeElement;
        }
        if("Value".equals(KmlUtil.getLocalName(qName))){
            if(valueElement == null){
                valueElement = new ValueElement();
            }
            return valueElement;
        }
        if("Min".equals(KmlUtil.getLocalName(qName))){
            if(minElement == null){
                minElement = new MinElement();
            }
            return minElement;
        }
        if("Max".equals(KmlUtil.getLocalName(qName))){
            if(maxElement == null){
                maxElement = new MaxElement();
            }
            return maxElement;
        }
        if("InputTitle".equals(KmlUtil.getLocalName(qName))){
            if(inputTitleElement == null){
                inputTitleElement = new InputTitleElement();
            }
            return inputTitleElement;
        }
        if("InputMessage".equals(KmlUtil.getLocalName(qName))){
            if(inputMessageElement == null){
                inputMessageElement = new InputMessageElement();
            }
            return inputMessageElement;
        }
        if("ErrorStyle".equals(KmlUtil.getLocalName(qName))){
            if(errorStyleElement == null){
                errorStyleElement = new ErrorStyleElement();
            }
            return errorStyleElement;
        }
        if("ErrorTitle".equals(KmlUtil.getLocalName(qName))){
            if(errorTitleElement == null){
                errorTitleElement = new ErrorTitleElement();
            }
            return errorTitleElement;
        }
        if("ErrorMessage".equals(KmlUtil.getLocalName(qName))){
            if(errorMessageElement == null){
                errorMessageElement = new ErrorMessageElement();
            }
            return errorMessageElement;
        }
        return null;
    }
    @Override
    boolean isCurrentElement(String uri, String localName, String qName) {
        return "DataValidation".equals(KmlUtil.getLocalName(qName));
    }

    @Override
    void startElement(String uri, String localName, String qName, Attributes atts,
            ElementStack parserCache, DataCache dataCache, KmlToBook ktb)
            throws SAXException {
        String elementName = KmlUtil.getLocalName(qName);
        // Each child handler writes into dataCache.getCurValidation(), so the children of this
        // element are stored into the Validation created here until the next DataValidation start
        // replaces it.
        if(isCurrentElement(uri, localName, qName)){
            Validation val = new Validation();
            dataCache.getCurSheet().getValidations().addValidation(val);
            dataCache.setCurValidation(val);
        }else if("UseBlank".equals(elementName)){
            MessagedValidate mv = dataCache.getCurValidation().getMessagedValidate();
            if(mv == null){
                mv = new MessagedValidate();
                dataCache.getCurValidation().setMessagedValidate(mv);
            }
            mv.setUseBlank(true);
        }else if("CellRangeList".equals(elementName)){
            MessagedValidate mv = dataCache.getCurValidation().getMessagedValidate();
            if(mv == null){
                mv = new MessagedValidate();
                dataCache.getCurValidation().setMessagedValidate(mv);
            }
            mv.setCellRangeList(true);
        }else if("InputHide".equals(elementName)){
            MessagedValidate mv = dataCache.getCurValidation().getMessagedValidate();
            if(mv == null){
                mv = new MessagedValidate();
                dataCache.getCurValidation().setMessagedValidate(mv);
            }
            mv.setInputHide(true);
        }else if("ErrorHide".equals(elementName)){
            MessagedValidate mv = dataCache.getCurValidation().getMessagedValidate();
            if(mv == null){
                mv = new MessagedValidate();
                dataCache.getCurValidation().setMessagedValidate(mv);
            }
            mv.setErrorHide(true);
        }
        else{
            // Unknown names give null and are ignored. A matched handler is pushed first, and its
            // startElement is then called directly, so its buffer is cleared for this element.
            AbsElement parser = getFitParser(uri, localName, qName);
            if(parser!=null){
                parserCache.push(parser);
                parser.startElement(uri, localName, qName, atts, parserCache, dataCache, ktb);
            }
        }

    }
}
