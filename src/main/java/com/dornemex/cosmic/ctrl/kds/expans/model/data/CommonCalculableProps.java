/*
 * Holds a formula text for a report element, and two instances are equal exactly when their texts
 * are equal. The static parse checks a text against the Apache POI formula grammar. It uses one
 * shared evaluation workbook, built lazily, so parse is synchronized.
 */
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import java.io.Serializable;

import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaType;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A calculable property of a report element: the formula text that gives its value when the
 * report is calculated.
 */
public class CommonCalculableProps implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Built on the first parse and reused after that; only the synchronized parse reads or sets
	 * it.
	 */
	private static XSSFEvaluationWorkbook parseBook;

	private String formula;

	public CommonCalculableProps(String formula) {
		this.formula = formula;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public boolean equals(Object obj) {
		return obj instanceof CommonCalculableProps
				&& java.util.Objects.equals(formula, ((CommonCalculableProps) obj).formula);
	}

	public int hashCode() {
		return java.util.Objects.hashCode(formula);
	}

	/**
	 * The props of a formula text (with or without its leading "="), or null when the text is
	 * empty or does not parse as a formula (Apache POI's formula grammar).
	 */
	public static synchronized CommonCalculableProps parse(String formula) {
		// Null counts as empty. For example " =SUM(A1:A3) " is trimmed and stripped to
		// "SUM(A1:A3)", while "=" alone ends up empty and gives null.
		String text = formula == null ? "" : formula.trim();
		if (text.startsWith("=")) {
			text = text.substring(1);
		}
		if (text.length() == 0) {
			return null;
		}
		if (parseBook == null) {
			parseBook = XSSFEvaluationWorkbook.create(new XSSFWorkbook());
		}
		try {
			// Parsed as a cell formula with sheet index -1. The parse result is thrown away; only
			// whether FormulaParseException is raised decides the answer.
			FormulaParser.parse(text, parseBook, FormulaType.CELL, -1);
		} catch (FormulaParseException e) {
			return null;
		}
		// Keeps the caller's text as given, with its "=" and spaces, not the stripped copy.
		return new CommonCalculableProps(formula);
	}
}
