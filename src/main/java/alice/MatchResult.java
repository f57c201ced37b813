/*
 * Holds one outcome of RuleEngine.match. It carries the message identifiers and a status code: 0
 * when a template rule matched, 1 for the single fallback entry. It also carries the extracted
 * field map, the sender keyword index, the company string and the time the result was built.
 * RuleEngine fills it through the setters, and no value is checked or copied on the way in.
 */
package alice;

import java.util.Map;

public class MatchResult {
    private String guid;
    private String id;
    private long time;
    private int type;
    private int ret;
    private int ruleId;
    /**
     * Field name to extracted value; RuleEngine passes in the map a rule match built, and
     * setFields stores that reference as given.
     */
    private Map<String, Object> fields;
    private int keywordIndex;
    private String company;


    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }


    public Map<String, Object> getFields() {
        return fields;
    }

    public void setFields(Map<String, Object> fields) {
        this.fields = fields;
    }

    public int getKeywordIndex() {
        return keywordIndex;
    }

    public void setKeywordIndex(int keywordIndex) {
        this.keywordIndex = keywordIndex;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setRuleId(int id) {
        this.ruleId = id;
    }
}
