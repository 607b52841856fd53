package com.dornemex.cosmic.ctrl.kdf.read;

import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;

/**
 * 分析公式，找出其中的单元格引用变量，比如=A1+B1/$D$1+C1*$D1+D$1 中的
 * A1,B1,$D$1,C1,$D1,D$1，并记录变量的坐标信息,包括起始位置和长度.
 * 
 *
 */
public class Parser {
    /** 原始公式 */
    private String formula;

    /** 变量的位置以及token值 */
    private ObjectArray parameters = null;

    /** 公式当前分析到的位置 */
    private int pos;

    /** 当前处理的token起始位置 */
    private int _currentTokenPos;

    /** 当前处理的token的长度 */
    private int _currentTokenLength;

    /** formula字符串的长度 */
    private int _formulaLength;

    /** 当前单元格引用的行号 */
    private int _row;

    /** 当前单元格引用的列号 */
    private int _col;

    /**
     * 返回formula属性.
     * 
     * @return formula属性返回
     */

    public String getFormula() {
        return this.formula;
    }

    /**
     * 设置formula属性.
     * 
     * @param formula
     *            formula属性
     */

    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * 返回parameters属性.
     * 
     * @return parameters属性返回
     */

    public ObjectArray getParameters() {
        return this.parameters;
    }

    /**
     * 设置parameters属性.
     * 
     * @param parameters
     *            parameters属性
     */

    public void setParameters(ObjectArray parameters) {
        this.parameters = parameters;
    }

    /**
     * Each call resets the state and rebuilds parameters. A match moves pos to the end of the
     * reference, and the pos++ below skips the character after it. For =A1+B1 this records A1 at 1
     * and B1 at 4, both of length 2. Quoted text is skipped, and a reference only starts where no
     * name or number runs on from the left, so the E10 of 1.5E10 is no reference.
     */
    public void parse(String formula) {
        this.init(formula);
        while (this.pos < this._formulaLength) {
            _currentTokenPos = this.pos;
            _currentTokenLength = 1;
            char ch = this.getChar(this.pos);
            if (ch == '"' || ch == '\'') {
                // 字符串和带引号的sheet名中没有单元格引用，跳到配对的引号
                int end = formula.indexOf(ch, this.pos + 1);
                this.pos = end < 0 ? _formulaLength : end;
            // 名字或数字的中间不是引用的开始；遇到Sheet名字则跳过，否则判断是否为单元格引用
            } else if (!this.isInWord(this.pos) && !this.isSheet(this.pos) && this.isCell(this.pos)) {
                this.parameters.append(new Parameter(_currentTokenPos,
                        _currentTokenLength, formula.substring(_currentTokenPos,
                                _currentTokenPos + _currentTokenLength)));

            }
            pos++;
        }
    }

    /**
     * 解析的准备过程，初始化解析状态.
     *
     * @param formula
     */

    private void init(String formula) {
        this.formula = formula;
        _formulaLength = formula.length();
        parameters = new ObjectArray();
        pos = 0;
    }

    /**
     * 判断当前位置是否为后面跟着'!'的sheet名.
     * 
     * @param pos
     * @return
     */
    private boolean isSheet(int pos) {
        char ch = this.getChar(pos);
        if (Character.isJavaIdentifierStart(ch)) {
            pos++;
            _currentTokenLength = pos - _currentTokenPos;
            while (Character.isWhitespace(ch = this.getChar(pos))) {
                // 处理空白.pos++是继续判断后面的空白
                pos++;
            }
            if (ch == '!') {
                this.pos = pos;
                return true;
            }
        }
        return false;
    }

    /**
     * 判断pos处是否在名字或数字的中间，即前一个字符是字母、数字、'_'或'.'.
     *
     * @param pos
     * @return
     */
    private boolean isInWord(int pos) {
        char ch = pos > 0 ? this.getChar(pos - 1) : 0;
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.';
    }

    /**
     * 目前不处理，这个引用涉及到函数名.
     * 
     * @param ch
     * @return
     */
    private boolean isFunctionChar(char ch) {
        return false;

    }

    /**
     * 判断是否是一个单元格引用,包括A1,$A$1,$A1,A$1.
     * 
     * @param pos
     * @return
     */
    private final boolean isCell(int pos) {
        // 首先判断列名
        pos = this.judgeA1Column(pos);
        if (pos < 0) {
            return false;
        }
        // 再判断行号
        pos = this.judgeA1Row(pos);
        if (pos < 0) {
            return false;
        }
        char ch = this.getChar(pos);
        // A reference must end the formula or be followed by a character that is neither an
        // identifier part, '!' nor '(', so A1B and the function name LOG10( are rejected. The
        // explicit 0 test is needed because Character.isJavaIdentifierPart('\0') is true. Without
        // it, a reference at the end of the formula would be dropped.
        if ((ch == 0) || !Character.isJavaIdentifierPart(ch) && (ch != '!') && (ch != '(')) {
            // 后面跟着'!'的是sheet名，不算单元格引用
            _currentTokenLength = pos - _currentTokenPos;
            // pos移到单元格引用之后
            this.pos = pos;
            // Makes _row and _col zero-based, matching Parameter.
            _row--;
            _col--;
            return true;
        }
        return false;
    }

    /**
     * 判断行号（例如：A1、A$1、$A$1）.
     * 
     * @param pos
     * @return
     */
    private int judgeA1Row(int pos) {
        char ch = this.getChar(pos);
        if (ch == '$') {
            pos++;
            ch = this.getChar(pos);
        }
        _row = 0;
        while (Character.isDigit(ch)) {
            _row = _row * 10 + (ch - '0');
            pos++;
            ch = this.getChar(pos);
        }
        // The row must be 1 to 1048576, the .xlsx row limit; A0 or a missing row is rejected.
        if (_row != 0 && _row <= 1048576) {
            return pos;
        } else {
            return -1;
        }
    }

    private int judgeA1Column(int pos) {
        char ch = this.getChar(pos);
        if (ch == '$') {
            pos++;
            ch = this.getChar(pos);
        }
        _col = 0;
        while (Character.isLetter(ch)) {
            // Letters count in base 26 with A=1, case-insensitive: ab gives 28.
            _col = _col * 26 + (Character.toUpperCase(ch) - 'A' + 1);
            pos++;
            ch = this.getChar(pos);
        }
        // The column must be 1 to 16384, i.e. A to XFD, the .xlsx column limit.
        if (_col != 0 && _col <= 16384) {
            return pos;
        } else {
            return -1;
        }
    }

    private char getChar(int pos) {
        // The 0 returned past the end is neither digit, letter nor whitespace, so every scan loop
        // stops on it.
        return pos < _formulaLength ? formula.charAt(pos) : 0;
    }
}
