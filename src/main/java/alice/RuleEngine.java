/*
 * Builds message templates from two hex-encoded, TccCryptor-encrypted text assets and runs each
 * incoming message against every template. The constructor calls loadRules once. loadRules first
 * reads the config asset, whose key=value lines define templates one after another. It then reads
 * the template asset, whose lines attach numbered rules to those templates by type. match asks
 * each template in turn, turns every non-null RuleMatch into a MatchResult, and adds one fallback
 * result with ret 1 when nothing matched.
 */
package alice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import meri.pluginsdk.PluginContext;
import tmsdk.common.tcc.TccCryptor;

public class RuleEngine {
    /**
     * Templates keyed by their type string; left null when the constructor's load throws
     * IOException.
     */
    Map<String, Template> templates;

    public RuleEngine(PluginContext context) {
        try {
            // The asset names are fixed here; an IOException from opening or reading either asset
            // is only printed.
            templates = loadRules(context, "c_config", "c_template");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<MatchResult> match(final String guid, String id, String sender, String text, long time) {
        // company and index carry over between loop iterations. Each result gets the values from
        // the most recent template so far, in map iteration order, whose sender map lists the
        // sender, or "" and 0 if none has yet. The fallback gets the final values.
        List<MatchResult> results = new ArrayList<>();

        String company = "";
        int index = 0;

        for (final Template template : this.templates.values()) {
            if (template.getSenderTypes().containsKey(sender)) {
                index = template.getSenderTypes().get(sender);
                company = template.getCompanyIds().get(index);
            }

            // null when the template's sender or keyword filter rejects the message or none of its
            // rules fits.
            RuleMatch result = template.match(sender, text, time);
            if (result != null) {
                final MatchResult matchResult = new MatchResult();
                matchResult.setGuid(guid);
                matchResult.setId(id);
                matchResult.setRet(0);
                matchResult.setTime(System.currentTimeMillis());
                matchResult.setRuleId(result.id);
                matchResult.setFields(result.fields);
                // The template type string is parsed as an int (0 if not numeric) and mapped
                // through BillType; only the resulting id is stored.
                matchResult.setType(BillType.fromId(Strings.parseInt(template.getType(), 0)).getId());
                matchResult.setKeywordIndex(index);
                matchResult.setCompany(company);
                results.add(matchResult);
            }
        }

        // With no match, exactly one result with ret 1 and no fields or type is added, so the
        // returned list is never empty.
        if (results.size() == 0) {
            MatchResult defaultResult = new MatchResult();
            defaultResult.setGuid(guid);
            defaultResult.setId(id);
            defaultResult.setRet(1);
            defaultResult.setKeywordIndex(index);
            defaultResult.setCompany(company);
            defaultResult.setTime(System.currentTimeMillis());
            results.add(defaultResult);
        }

        return results;
    }

    // 读取加密的配置文件和模板文件, 按类型建立 Template
    public Map<String, Template> loadRules(PluginContext context, String configAsset, String templateAsset) throws IOException {
        // keywordTypes, typeIndex and companyIds are shared by every Template built here, so
        // config lines read after a template is built still reach it; typeIndex is passed on
        // empty. keywords, senderTypes and fieldFeatures belong to the template being read and are
        // replaced when the next type line begins one.
        Map<String, Template> templates = new HashMap<>();
        Map<String, Integer> keywordTypes = new HashMap<>();
        HashMap<String, Integer> typeIndex = new HashMap<>();
        Map<Integer, String> companyIds = new HashMap<>();
        String type = null;
        String name = null;
        Set<String> keywords = new HashSet<>();
        Map<String, Integer> senderTypes = new HashMap<>();
        Map<String, String> fieldFeatures = new HashMap<>();


        InputStream is = context.getPluginContext().getAssets().open(configAsset);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = reader.readLine();
        while (line != null) {
            try {
                // Each line is hex text turned into bytes, decrypted and read as UTF-8; any
                // exception on a line is printed and only that line is lost.
                byte[] b = hexToBytes(line);

                String l = new String(TccCryptor.decrypt(b, null), "UTF-8");
                // Lines that do not split into exactly two parts on '=' are skipped, so "a=b=c"
                // (three parts) is ignored entirely.
                String[] cs = l.split("=");
                if (cs.length != 2) {
                    line = reader.readLine();
                    continue;
                }
                String k = cs[0];
                String v = cs[1];

                if (Strings.equals("keyword_names", k)) {
                    // Format "id:kw1,kw2;id2:kw3" maps each keyword to its numeric id (0 if not
                    // numeric); a keyword repeated later keeps the later id. An entry without ':'
                    // throws, and the rest of that line is lost.
                    String[] typeKeywords = v.split(";");
                    for (String typeKey : typeKeywords) {
                        String[] ustr = typeKey.split(":");
                        int typeId = Strings.parseInt(ustr[0], 0);
                        String[] keywordsStr = ustr[1].split(",");
                        for (String key : keywordsStr) {
                            keywordTypes.put(key, typeId);
                        }
                    }
                } else if (Strings.equals("company_ids", k)) {
                    // Every uid is put under the same integer key, so for "3:a,b" only "b" remains
                    // under 3.
                    String[] typeUids = v.split(";");
                    for (String typeUid : typeUids) {
                        String[] ustr = typeUid.split(":");
                        String[] uidsStr = ustr[1].split(",");
                        for (String uid : uidsStr) {
                            companyIds.put(Strings.parseInt(ustr[0], 0), uid);
                        }
                    }
                } else if (Strings.equals("type", k)) {
                    // 读到一个规则
                    if (!Strings.notBlank(type)) {
                        // The first type line only records the type; its Template is built when
                        // the next type line or end of file arrives, from everything read in
                        // between.
                        type = v;
                        line = reader.readLine();
                        continue;
                    } else {
                        // 添加上一个，重置变量
                        templates.put(type, new Template(type, name, keywords, keywordTypes, typeIndex, companyIds, senderTypes, fieldFeatures));
                        // Fresh collections are needed because the Template just built keeps
                        // references to the old ones; reusing them would pour this template's
                        // keywords, senders and features into the next one.
                        keywords = new HashSet<>();
                        senderTypes = new HashMap<>();
                        fieldFeatures = new HashMap<>();
                        name = null;


                        // A type value seen again replaces the earlier Template under that key.
                        type = v;
                    }
                } else if (Strings.equals("name", k)) {
                    name = v;
                } else if (Strings.equals("keywords", k)) {
                    // Keywords accumulate across several keywords lines of the same template.
                    String[] kws = v.split(",");
                    for (String kw : kws) {
                        keywords.add(kw);
                    }
                } else if (Strings.equals("sender_names", k)) {
                    // Same "id:a,b;id2:c" format as keyword_names; match uses this map both as a
                    // sender filter and to pick the company and keyword index.
                    String[] typeSenders = v.split(";");
                    for (String typeSender : typeSenders) {
                        String[] ustr = typeSender.split(":");
                        int typeId = Strings.parseInt(ustr[0], 0);
                        String[] senderStr = ustr[1].split(",");
                        for (String sn : senderStr) {
                            senderTypes.put(sn, typeId);
                        }
                    }
                } else if (Strings.equals("field_features", k)) {

                    // "field:flags" pairs; the flag string is read by character position in
                    // Template.Rule.
                    String[] fields = v.split(";");
                    for (String field : fields) {
                        String[] ustr = field.split(":");
                        fieldFeatures.put(ustr[0], ustr[1]);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            line = reader.readLine();
        }

        // The last template is stored only here; with no type line at all it is stored under a
        // null key.
        templates.put(type, new Template(type, name, keywords, keywordTypes, typeIndex, companyIds, senderTypes, fieldFeatures));
        reader.close();


        is = context.getPluginContext().getAssets().open(templateAsset);
        // Template lines are "type|ruleId|specs|pattern", split with limit 4 so the pattern itself
        // may contain '|'.
        reader = new BufferedReader(new InputStreamReader(is));
        line = reader.readLine();
        while (line != null) {
            try {
                byte[] b = hexToBytes(line);
                String l = new String(TccCryptor.decrypt(b, null), "UTF-8");
                String[] s = l.split("\\|", 4);
                if (s.length == 4) {
                    String k = s[0];
                    // A non-numeric rule id becomes 0.
                    int ruleId = Strings.parseInt(s[1], 0);
                    Map<String, String> fieldSpecs = parseKeyValues(s[2]);
                    String template = s[3];

                    // Rules whose type was not defined in the config asset are dropped.
                    Template t = templates.get(k);
                    if (t != null) {
                        t.addRule(ruleId, template, fieldSpecs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            line = reader.readLine();
        }
        reader.close();

        return templates;
    }

    /**
     * Converts hex two characters per byte after lowercasing; an odd trailing character is
     * ignored. Example "1f": '1' gives 1, 'f' gives 15, so (1<<4)+15 = 31.
     */
    public static byte[] hexToBytes(String s) {
        s = s.toLowerCase();
        byte[] buffer = new byte[s.length() / 2];
        byte[] sc = s.getBytes();
        for (int i = 0; i < buffer.length; i++) {
            byte l, h = sc[2 * i];
            // Digits subtract 48 ('0'); letters subtract 'a'-10, so 'a' becomes 10.
            h -= h < 'a' ? 48 : 'a' - 10;
            l = sc[2 * i + 1];
            l -= l < 'a' ? 48 : 'a' - 10;
            buffer[i] = (byte) ((h << 4) + l);
        }
        return buffer;
    }

    /**
     * Parses "k1:v1;k2:v2" into a map; pieces that do not split into exactly two parts on ':' are
     * dropped, and a repeated key keeps its last value. Example "a:1,2;b" gives {a=1,2}.
     */
    private static Map<String, String> parseKeyValues(String s) {
        Map<String, String> ruleMap = new HashMap<>();

        String[] kvs = s.split(";");

        for (String kv : kvs) {
            String[] kvWithV = kv.split(":");

            if (kvWithV.length == 2) {
                ruleMap.put(kvWithV[0], kvWithV[1]);
            }
        }

        return ruleMap;
    }

}
