/*
 * Checks that Parser.parse finds the cell references in a formula string and returns them from
 * getParameters as Parameter objects. Each Parameter carries its token text, its start position in
 * the formula and its zero-based row and column, while function names, numbers, quoted text and
 * sheet prefixes produce no reference.
 */
package com.dornemex.cosmic.ctrl.kdf.read;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import org.junit.jupiter.api.Test;

class ParserTest {

	@Test
	void listsTheReferencesOfAFormula() {
		Parser parser = new Parser();
		parser.parse("=A1+B12/$D$1+S!C3");
		ObjectArray refs = parser.getParameters();
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < refs.size(); i++) {
			Parameter p = (Parameter) refs.get(i);
			seen.append(p.getToken()).append('@').append(p.getTokenPos()).append(':')
					.append(p.getRowNum()).append(',').append(p.getColNum()).append(' ');
		}
		// In "=A1+B12/$D$1+S!C3", B12 starts at index 4 and gives row 11, column 1, because rows
		// and columns count from zero. $D$1 keeps its dollar signs, and the sheet prefix S! stays
		// out of the token C3, which starts at 15.
		assertEquals("A1@1:0,0 B12@4:11,1 $D$1@8:0,3 C3@15:2,2 ", seen.toString());
	}

	@Test
	void skipsNamesNumbersAndQuotedText() {
		Parser parser = new Parser();
		parser.parse("=SUM(B2,\"A1\")*1.5E10+LOG10(D4)+Total2020+'Q1 2020'!E5");
		StringBuilder seen = new StringBuilder();
		parser.getParameters().newIterator(0, true)
				.forEachRemaining(p -> seen.append(((Parameter) p).getToken()).append(' '));
		// The quoted "A1", the exponent number, LOG10, Total2020 and the quoted sheet name all
		// look like references but yield none, while E5 after the quoted sheet prefix is still
		// found.
		assertEquals("B2 D4 E5 ", seen.toString());
	}
}
