// Stand-in for opencsv 2.x's au.com.bytecode.opencsv.CSVReader: hands the work on to
// com.opencsv.CSVReader (opencsv 5), keeping the old readAll() that throws only IOException.
package au.com.bytecode.opencsv;

import com.opencsv.exceptions.CsvException;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

public class CSVReader extends com.opencsv.CSVReader {
	public CSVReader(Reader reader) {
		super(reader);
	}

	@Override
	public List<String[]> readAll() throws IOException {
		try {
			return super.readAll();
		} catch (CsvException e) {
			throw new IOException(e);
		}
	}
}
