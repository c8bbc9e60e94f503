// Stand-in for opencsv 2.x's au.com.bytecode.opencsv.CSVWriter: hands the work on to
// com.opencsv.CSVWriter (opencsv 5), whose writeAll(Iterable, boolean) and close() the app calls.
package au.com.bytecode.opencsv;

import java.io.Writer;

public class CSVWriter extends com.opencsv.CSVWriter {
	public CSVWriter(Writer writer) {
		super(writer);
	}
}
