package alice;

import java.util.Map;

/**
 * A rule that matched a message: its id and the field values it extracted (all Strings).
 */
public class RuleMatch {
    public int id;
    public Map<String, Object> fields;
}
