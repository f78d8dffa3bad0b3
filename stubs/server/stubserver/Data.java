// Stand-in for the app's backend, used by tests and the start: reader of the reference data file (data.txt).
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file is a set of tables. A line "@name col1|col2|..." starts table "name"; each following
 * line is one row with its cells separated by "|" (the last cell takes the rest of the line).
 * Lists inside a cell are separated by ",". Blank lines and lines starting with "#" are ignored.
 */
final class Data {
    static final String DEFAULT_PATH = "stubs/server/stubserver/data.txt";

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();

    static Data load() {
        Path path = Path.of(System.getProperty("stubserver.data", DEFAULT_PATH));
        try {
            return new Data(Files.readAllLines(path, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server data file not readable: " + path.toAbsolutePath(), e);
        }
    }

    Data(List<String> lines) {
        List<Map<String, String>> table = null;
        String[] cols = null;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.startsWith("@")) {
                String[] head = line.substring(1).trim().split("\\s+", 2);
                cols = head.length > 1 ? head[1].split("\\|") : new String[0];
                table = tables.computeIfAbsent(head[0], k -> new ArrayList<>());
                continue;
            }
            if (table == null) throw new IllegalArgumentException("data row before any @table line: " + line);
            String[] cells = line.split("\\|", cols.length);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) {
                row.put(cols[i].trim(), i < cells.length ? cells[i].trim() : "");
            }
            table.add(row);
        }
    }

    List<Map<String, String>> rows(String table) {
        return tables.getOrDefault(table, List.of());
    }

    /** The row of a table whose column "id" equals id, or null. */
    Map<String, String> byId(String table, long id) {
        String key = Long.toString(id);
        for (Map<String, String> row : rows(table)) {
            if (key.equals(row.get("id"))) return row;
        }
        return null;
    }

    String cfg(String key) {
        for (Map<String, String> row : rows("config")) {
            if (key.equals(row.get("key"))) return row.get("value");
        }
        throw new IllegalArgumentException("missing config key in data file: " + key);
    }

    int cfgInt(String key) {
        return Integer.parseInt(cfg(key));
    }

    static List<String> list(String cell) {
        List<String> out = new ArrayList<>();
        if (cell == null) return out;
        for (String s : cell.split(",")) {
            if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }
}
