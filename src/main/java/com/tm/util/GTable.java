/*
 * Collects columns as four parallel lists of caption, unit, type and data strings. writeTo
 * serializes them into nested brace-delimited text. numberOfColumns always equals the size of each
 * list, because addColumn is the only method that appends. With name t, dim 2, aux rows 0 and 1,
 * and one column, the output starts
 * gtable{v{1}name{t}dim{2,1}nRowsAuxStart{0}nRowsAuxEnd{1}col0{caption{...}... and ends with three
 * closing braces.
 */
package com.tm.util;

import java.util.ArrayList;
import java.util.List;

public class GTable {
	private final int dimension;
	private final int auxStartRows;
	private final int auxEndRows;
	private final List<String> captions = new ArrayList<>();
	private final List<String> units = new ArrayList<>();
	private final List<String>  types = new ArrayList<>();
	private final List<String>  data = new ArrayList<>();
	private int numberOfColumns;
	private final String tableName;

	public GTable(final String tableName, final int dim, final int auxNumRowsStart, final int auxNumRowsEnd) {
		this.tableName=tableName;
		this.dimension=dim;
		this.auxStartRows=auxNumRowsStart;
		this.auxEndRows=auxNumRowsEnd;
		this.numberOfColumns =0;
	}

	public void addColumn(final String caption, final String unit, final String type, final String data) {
		numberOfColumns++;
		captions.add(caption);
		units.add(unit);
		types.add(type);
		this.data.add(data);
	}

	public void writeTo(StringBuilder buffer) {
		buffer.append("gtable{");
		buffer.append("v{1}");
		buffer.append("name{");
		buffer.append(tableName);
		buffer.append("}");
		buffer.append("dim{");
		buffer.append(dimension);
		buffer.append(",");
		buffer.append(numberOfColumns);
		buffer.append("}");
		buffer.append("nRowsAuxStart{");
		buffer.append(auxStartRows);
		buffer.append("}");
		buffer.append("nRowsAuxEnd{");
		buffer.append(auxEndRows);
		buffer.append("}");
		// Column blocks are numbered from col0 in the order the columns were added. Values are
		// appended as given.
		for(int i=0;i<numberOfColumns;i++) {
			buffer.append("col");
			buffer.append(i);
			buffer.append("{");
			buffer.append("caption{");
			buffer.append(captions.get(i));
			buffer.append("}");
			buffer.append("unit{");
			buffer.append(units.get(i));
			buffer.append("}");
			buffer.append("type{");
			buffer.append(types.get(i));
			buffer.append("}");
			buffer.append("data{");
			buffer.append(data.get(i));
			buffer.append("}");
			buffer.append("}");
		}
		buffer.append("}");
	}
}
