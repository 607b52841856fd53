/*
 * Holds one cell reference found in a formula: its position and length in the formula text, the
 * reference string, and the zero-based row and column worked out from that string when the object
 * is built. init strips '$', upper-cases the text and splits the letters from the digits, and
 * calColNum turns the letters into a base-26 column index. setToken, setTokenPos and
 * setTokenLength do not recompute rowNum or colNum.
 */
package com.dornemex.cosmic.ctrl.kdf.read;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 封装了公式中的每个单元格引用变量
 * 
 */
class Parameter {
    /** 标记变量坐标位置 */
    private int tokenPos;

    /** 变量token值的length */
    private int tokenLength;

    /** 与变量token字符串相同的变量值 */
    private String token;

    /** 变量所在的单元格的行号，从0开始 */
    private int rowNum;

    /** 变量所在的单元格的列号，从0开始 */
    private int colNum;
    
    public int getRowNum() {
        return rowNum;
    }


    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public int getColNum() {
        return colNum;
    }


    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public Parameter(int tokenPos, int tokenLength, String token) {
        this.tokenPos = tokenPos;
        this.tokenLength = tokenLength;
        this.token = token;
        // init runs in the constructor, so the token must be letters followed by digits, such as
        // $D$1; with no digits after the letters, the letter scan reads past the end and throws
        // StringIndexOutOfBoundsException.
        init();
    }

    private void init() {
        // 去掉绝对引用的'$'，列名统一为大写，再拆分列名和行号
        String ref = token.replace("$", "").toUpperCase(Locale.ROOT);
        char ch = ref.charAt(0);
        int pos = 0;
        while(ch>='A' && ch<='Z'){
            ch = ref.charAt(++pos);
        }
        
        String col = ref.substring(0,pos);
        calColNum(col);
        
        // The one-based row in the text becomes zero-based, so D12 gives rowNum 11.
        rowNum = Integer.parseInt(ref.substring(pos, ref.length()))-1;
        
    }
    
    private void calColNum(String col){
        byte[] colLetters = col.getBytes(StandardCharsets.UTF_8);
        int len = colLetters.length;
        for(int i=0;i<len;i++){
            // Each letter counts 1 to 26 at its base-26 place, so AB gives 1*26 + 2 = 28 and then
            // 27 after the decrement; colNum starts at 0, so this relies on being run once per
            // object.
            colNum += (colLetters[i]-65+1)*Math.pow(26, len-i-1);
        }
        --colNum;
    }

    /**
     * 返回tokenPos属性.
     * 
     * @return tokenPos属性返回
     */

    public int getTokenPos() {
        return tokenPos;
    }

    /**
     * 设置tokenPos属性.
     * 
     * @param pos
     *            tokenPos属性
     */

    public void setTokenPos(int pos) {
        this.tokenPos = pos;
    }

    /**
     * 返回tokenLength属性.
     *
     * @return tokenLength属性返回
     */

    public int getTokenLength() {
        return this.tokenLength;
    }

    /**
     * 设置tokenLength属性.
     *
     * @param length
     *            tokenLength属性
     */

    public void setTokenLength(int length) {
        this.tokenLength = length;
    }
    
    /**
     * 返回token属性.
     *
     * @return token属性返回
     */

    public String getToken() {
        return this.token;
    }

    /**
     * 设置token属性.
     *
     * @param token
     *            token属性
     */

    public void setToken(String token) {
        this.token = token;
    }

}
