// Stand-in for the utility's server (HTTP + FTP), used for local runs and tests: not the real server.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed data file: sections that start with a "[name]" line, then a tab-separated header line,
 * then tab-separated rows. Lines starting with '#' and blank lines are skipped.
 */
final class Seed {

    private final Map<String, List<Map<String, String>>> sections = new LinkedHashMap<>();

    static Seed read(File file) throws IOException {
        Seed seed = new Seed();
        List<Map<String, String>> rows = null;
        String[] header = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                rows = new ArrayList<>();
                seed.sections.put(line.substring(1, line.length() - 1).trim(), rows);
                header = null;
            } else if (rows == null) {
                throw new IOException(file + ":" + lineNo + ": data before any [section]");
            } else if (header == null) {
                header = line.split("\t", -1);
            } else {
                String[] fields = line.split("\t", -1);
                if (fields.length != header.length) {
                    throw new IOException(file + ":" + lineNo + ": " + fields.length
                            + " fields, the header has " + header.length);
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i].trim(), fields[i].trim());
                }
                rows.add(Collections.unmodifiableMap(row));
            }
        }
        return seed;
    }

    /** The rows of a section, in file order; an absent section is empty. */
    List<Map<String, String>> rows(String section) {
        List<Map<String, String>> rows = sections.get(section);
        return rows == null ? Collections.<Map<String, String>>emptyList() : Collections.unmodifiableList(rows);
    }

    /** The first row of a section whose column equals the value, or null. */
    Map<String, String> find(String section, String column, String value) {
        for (Map<String, String> row : rows(section)) {
            if (row.get(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** One value of a single-row section such as [ftp]. */
    String single(String section, String column) {
        List<Map<String, String>> rows = rows(section);
        if (rows.isEmpty() || !rows.get(0).containsKey(column)) {
            throw new IllegalStateException("seed has no " + column + " in [" + section + "]");
        }
        return rows.get(0).get(column);
    }
}
