package fenlaRex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;

import javax.swing.JOptionPane;

/**
 * This class does the parsing of DSV.
 * <ul>
 * <li>Each line is split by the given regular expression.
 * <li>The weight column is required and must be a number.
 * <li>Intensity and/or time may be absent.
 * <li>Output lines are tab separated: weight, intensity, time, then the
 * remaining columns.
 * </ul>
 */
public class FenlaRex {
	/**
	 * Entry point of the program.
	 * 
	 * @param args commandline arguments passed to the program
	 */
	public static void main(String[] args) {
		boolean printErrorMessages = args.length == 0 || args[0] == null || !args[0].equals("-q");
		// Offset of arguments, in case "-q" parameter is specified
		int offset = printErrorMessages ? 0 : 1;
		// Check number of arguments
		if (args.length != 5 + offset) {
			if (printErrorMessages)
				// Print error to end user
				JOptionPane.showMessageDialog(null,
						"Incorrect number of arguments, expected [-q] <weight> <intensity> <time> <separator> <filename>",
						"Invalid input", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Header columns indexes
		int[] indexes = new int[3];
		// Maximum number of splits to get TSV according to indexes
		int limit = 0;
		// Parse header columns
		for (int i = 0; i < indexes.length; i++) {
			try {
				// Columns are given 1-based. An empty argument, "0" or a negative number gives a
				// negative index, meaning the column is absent.
				indexes[i] = args[offset + i] != null && !args[offset + i].isEmpty()
						? Integer.parseInt(args[offset + i]) - 1 : -1;
				if (indexes[i] > limit)
					limit = indexes[i];
				// find duplicates
				for (int j = 0; j < i; j++)
					if (indexes[i] == indexes[j] && indexes[i] >= 0) {
						if (printErrorMessages)
							// Print error to end user
							JOptionPane.showMessageDialog(null,
									"Multiple columns have the same index '" + args[offset + i] + "'.", "Invalid input",
									JOptionPane.ERROR_MESSAGE);
						return;
					}
			} catch (Exception ex) {
				if (printErrorMessages)
					// Print error to end user
					JOptionPane.showMessageDialog(null, "'" + args[offset + i] + "' is not an integer.", "Invalid input",
							JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		if (indexes[0] < 0) {
			if (printErrorMessages)
				// Print error to end user
				JOptionPane.showMessageDialog(null, "'" + args[offset] + "' should be a positive integer.",
						"Invalid input", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The highest 0-based index plus one is the number of indexed columns, and one more leaves
		// the rest of the line unsplit in the last part. For example, columns 2, 4 and none give
		// indexes 1, 3 and -1, so limit is 5 and a line needs at least 4 parts.
		limit += 2;
		try {
			// check that argument is regular expression
			"".split(args[offset + 3]);
		} catch (Exception ex) {
			if (printErrorMessages)
				// Print error to end user
				JOptionPane.showMessageDialog(null,
						"'" + args[offset + 3] + "' is not a valid regular expression for splitting lines.",
						"Invalid input", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A read error stops the loop, and lines already printed stay printed.
		try (BufferedReader br = new BufferedReader(new FileReader(args[offset + 4]))) {
			for (String line; (line = br.readLine()) != null;) {
				// find needed columns
				String[] parts = line.split(args[offset + 3], limit);
				// check number of columns
				if (parts.length < limit - 1)// every indexed column must be present
					continue;
				try {
					// Check that weight is a number
					// otherwise an exception is thrown and the line is skipped
					new BigDecimal(parts[indexes[0]]);
					StringBuilder sb = new StringBuilder(parts[indexes[0]]).append('\t');
					if (indexes[1] >= 0) {
						// Check that intensity is a number
						Double.parseDouble(parts[indexes[1]]);
						sb.append(parts[indexes[1]]);
					}
					sb.append('\t');
					if (indexes[2] >= 0) {
						// Keep only if time contains at least one digit
						if (parts[indexes[2]].matches(".*[0-9].*"))
							sb.append(parts[indexes[2]]);
						else
							continue;
					}
					// Add all other columns, that are not explicitly used as a index
					for (int i = 0; i < parts.length; ++i) {
						boolean shouldUse = true;
						for (int j = 0; j < indexes.length; j++)
							// check if shouldUse must be changed
							if (i == indexes[j]) {
								shouldUse = false;
								break;
							}
						if (shouldUse)
							sb.append('\t').append(parts[i]);
					}
					System.out.println(sb.toString());
				} catch (Exception ex) {
					// Line with invalid values, skip it
				}
			}
		} catch (Exception ex) {
			if (printErrorMessages)
				// Print error to end user
				JOptionPane.showMessageDialog(null,
						"It is not possible to read a file '" + args[offset + 4] + "'." + System.lineSeparator()
								+ ex.getMessage(),
						"Invalid input", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
}
