/*
 * Decides whether a text message fits one message type and extracts named field values from it.
 * match applies the sender and keyword filters first. It then replaces each number in the message
 * with a numbered placeholder and tries each Rule in insertion order until one fits. A Rule splits
 * its pattern at [*n*N] wildcards into Segments, locates the literal segments in the normalized
 * message and captures the text between them. Its FieldSpecs, steered by the per-field flag
 * strings in fieldFeatures, then pick numbers by 1-based position, build dates, sum amounts or
 * copy captures.
 */
package alice;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Template {
    /**
     * Matches the " {n} " form that normalizeNumbers writes, with the trailing space optional;
     * group 1 is n.
     */
    public static Pattern placeholderPattern = Pattern.compile(" \\{([0-9]*)\\} ?");
    /**
     * Digit runs that may contain commas and dots inside but not at either end, so "1,234.50元"
     * yields "1,234.50"; a lone digit matches through the second alternative.
     */
    public static Pattern numberPattern = Pattern.compile("[0-9][0-9,.]*[0-9]|[0-9]+");
    /**
     * Group 1 is the maximum capture length for the wildcard; an empty group parses to 0, which
     * Segment turns into 200.
     */
    public static Pattern wildcardPattern = Pattern.compile("\\[\\*n\\*([0-9]*)]"); // [*n*\d+] 例如: [*n*5]
    /**
     * Units for which formatNumber multiplies the value by 10000.
     */
    public static Set<String> tenThousandUnits = new HashSet<>();
    public static Set<String> dollarUnits;

    static {
        tenThousandUnits.add("万");
        tenThousandUnits.add("万元");

        // Units for which formatNumber multiplies the value by 6.
        dollarUnits = new HashSet<>();
        dollarUnits.add("美元");
        dollarUnits.add("美");
        dollarUnits.add("u");

    }

    // 模板
    public final List<Rule> rules;
    /**
     * When non-empty, the message must contain at least one of these as a substring.
     */
    private final Set<String> keywords;
    // 模板类型
    private final String type;
    private final String name;
    /**
     * keywordTypes, typeIndex and companyIds come from loadRules and are shared by all templates
     * built there.
     */
    private final Map<String, Integer> keywordTypes;
    /**
     * Sender name to index; when non-empty it also acts as the list of allowed senders.
     */
    private final Map<String, Integer> senderTypes;
    /**
     * Field name to flag string read by position (2, 3, 4, 5). Rule.match reads position 3 or 4 of
     * every entry and position 5 of any non-blank one, so each flag string needs at least six
     * characters.
     */
    private final Map<String, String> fieldFeatures;
    private final Map<String, Integer> typeIndex;
    private final Map<Integer, String> companyIds;
    private final String label = "";
    /**
     * The same rules keyed by id; a repeated id keeps the later rule here while rules keeps both.
     */
    public Map<Integer, Rule> rulesById = new HashMap<>();


    /**
     * With everything empty, match passes both filters but has no rules, so it returns null.
     */
    public Template() {
        rules = new ArrayList<Rule>();
        type = "";
        name = "";
        keywords = new HashSet<>();
        keywordTypes = new HashMap<>();
        senderTypes = new HashMap<>();
        fieldFeatures = new HashMap<>();
        typeIndex = new HashMap<>();
        companyIds = new HashMap<>();
    }

    /**
     * All collections are kept by reference; loadRules depends on this for the shared maps and
     * hands in new per-template collections for each template.
     */
    public Template(final String type, final String name,
                    final Set<String> keywords,
                    final Map<String, Integer> keywordTypes,
                    final Map<String, Integer> typeIndex,
                    final Map<Integer, String> companyIds,
                    final Map<String, Integer> senderTypes,
                    final Map<String, String> fieldFeatures) {
        this.type = type;
        this.name = name;
        this.typeIndex = typeIndex;
        this.companyIds = companyIds;
        this.keywords = keywords;
        this.keywordTypes = keywordTypes;
        this.senderTypes = senderTypes;
        this.fieldFeatures = fieldFeatures;
        this.rules = new ArrayList<>();
    }

    public void addRule(final int ruleId, final String template, final Map<String, String> fieldSpecs) {
        // Rule reads this template's fieldFeatures while it is constructed, so features must be
        // complete before rules are added; loadRules ensures this by reading the config asset
        // first.
        Rule newRule = new Rule(ruleId, template, fieldSpecs);
        rules.add(newRule);
        rulesById.put(newRule.id, newRule);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy shares every collection with this template but starts with no rules.
        return new Template(type, name, keywords, keywordTypes, typeIndex, companyIds, senderTypes, fieldFeatures);
    }

    // 匹配发送人，关键字，规则集合
    public RuleMatch match(final String sender, String message, final long time) {
        // Returns null when sender filtering is set and the sender is not listed. Also returns
        // null when keywords are set and none occurs as a substring. Otherwise returns the first
        // matching rule; time is the message time.
        if (senderTypes != null && senderTypes.size() > 0) {
            if (!senderTypes.containsKey(sender)) {
                return null;
            }
        }

        if (keywords != null && keywords.size() > 0) {
            boolean pass = false;
            for (String keyword : keywords) {
                if (message.indexOf(keyword) != -1) {
                    pass = true;
                    break;
                }
            }
            if (!pass) {
                return null;
            }
        }

        // Numbers are replaced before the rules run, so rule patterns are written against the
        // placeholder form. The trim removes the space that a leading or trailing number leaves.
        final List<String> nums = new ArrayList<>();
        String body = normalizeNumbers(message, nums);
        body = body.trim();

        return matchRules(sender, body, nums, time);
    }

    // 所有数字替换成 " {n} ", 数字(去掉逗号)依次存入 nums, 返回body
    public String normalizeNumbers(String body, List<String> nums) {
        // Example "消费1,234.5元 余额20": nums becomes ["1234.5","20"] and the body "消费 {1} 元 余额 {2} ".
        StringBuilder sb = new StringBuilder();

        final Matcher matcher = numberPattern.matcher(body);
        int lastIdx = 0;
        int numIndex = 1;
        while (matcher.find()) {
            nums.add(matcher.group().replaceAll(",", ""));

            // A number at index 0 has no text before it; otherwise the text since the previous
            // number is copied.
            if (matcher.start() != 0) sb.append(body.substring(lastIdx, matcher.start()));
            sb.append(" ");
            sb.append("{");
            sb.append(numIndex);
            sb.append("} ");

            lastIdx = matcher.end();
            numIndex++;
        }

        // When the last number ends the body, nothing remains to copy; when lastIdx is 0 no number
        // was found.
        if (lastIdx != 0 && lastIdx != body.length()) {
            sb.append(body.substring(lastIdx));
        } else if (lastIdx == 0) {
            // 没有数字
            sb.append(body);
        }

        return sb.toString();
    }

    private RuleMatch matchRules(final String sender, final String message, final List<String> nums, final long time) {
        // First fit wins, so rule order is the line order in the template asset.
        for (final Rule rule : rules) {
            final RuleMatch result = rule.match(sender, message, nums, time);
            if (result != null) return result;
        }
        return null;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the live map; RuleEngine reads it to pick the company and keyword index.
     */
    public Map<String, Integer> getSenderTypes() {
        return senderTypes;
    }

    public Map<Integer, String> getCompanyIds() {
        return companyIds;
    }

    class Rule {
        /**
         * Matches optional year, month and day placeholders followed by either "{h} : {m}" (ASCII
         * or full-width colon) or "{h} 时 {m} 分". parseDate only checks whether it occurs anywhere
         * in the text.
         */
        Pattern datePattern = Pattern.compile("(?: \\{([0-9]+)\\} 年)?(?: \\{([0-9]+)\\} 月)?(?: \\{([0-9]+)\\} 日)?(?:(?: \\{([0-9]+)\\} [:：] \\{([0-9]+)\\} )|(?: \\{([0-9]+)\\} 时)(?: \\{([0-9]+)\\} 分))");

        final int id;
        final String template;
        final Map<String, FieldSpec> fields;
        /**
         * Default-locale format with grouping off, so 1505000 prints as "1505000" and not with
         * separators.
         */
        NumberFormat numberFormat;
        List<Segment> segments;

        Rule(final int id, String template, final Map<String, String> fieldSpecs) {
            // 去掉前后空格
            template = template.trim();
            this.id = id;
            this.template = template;
            this.fields = new HashMap<>();
            this.numberFormat = NumberFormat.getInstance();
            this.numberFormat.setGroupingUsed(false);   // 不分组
            // A spec reads "i,j,...:unit". Example "2,3:万" gives indexes {2,3} and unit "万". "$1"
            // marks a reference to capture 1. A non-numeric entry such as "abc" keeps index -1 and
            // value "abc".
            for (final Map.Entry<String, String> entry : fieldSpecs.entrySet()) {
                // A field with a blank spec gets no FieldSpec and so never appears in the results.
                if (Strings.isBlank(entry.getValue())) continue;

                String feature = fieldFeatures.get(entry.getKey());

                if (!TextUtils.isEmpty(feature) && feature.length() >= 6) {

                    // A field flagged at position 5 keeps its whole spec text as the value for a
                    // TransactionTag lookup, with no indexes.
                    if (feature.charAt(5) == '1') {

                        this.fields.put(entry.getKey(), new FieldSpec(new int[]{}, "", false, entry.getValue()));
                        continue;
                    }
                }

                String[] specParts = entry.getValue().split(":");
                String index = specParts[0];
                String unit = null;
                if (specParts.length == 2) {
                    unit = specParts[1];
                }

                String[] fieldIndex = index.split(",");
                boolean refersBack = false;
                int[] fieldIndexInt = new int[fieldIndex.length];
                String value = "";
                for (int j = 0; j < fieldIndex.length; j++) {
                    String idx = fieldIndex[j];
                    // An empty entry, as in "1,,3", leaves 0 in that slot. refersBack is set if
                    // any entry starts with '$'.
                    if (!TextUtils.isEmpty(idx)) {
                        if (idx.length() > 0 && idx.charAt(0) == '$') {
                            refersBack = true;
                            idx = idx.substring(1);
                        }
                        fieldIndexInt[j] = Strings.parseInt(idx.trim(), -1);


                        // If several entries are non-numeric, the last one's text is kept.
                        if (fieldIndexInt[j] == -1) {
                            value = idx;
                        }
                    }

                }
                this.fields.put(entry.getKey(),
                        new FieldSpec(fieldIndexInt, unit, refersBack, value));


            }
            this.segments = new ArrayList<>();

            // 将 模板中 的 [*n*\d+]  作为占位符[*]
            Matcher matcher = wildcardPattern.matcher(template);
            int lastStart = 0;
            // 查找所有关键参数的位置

            while (matcher.find()) {
                int matchBegin = matcher.start();
                if (matchBegin != 0) {
                    Segment segment = new Segment(template.substring(lastStart, matchBegin));

                    segments.add(segment);
                }
                int count = Strings.parseInt(matcher.group(1), 0);
                Segment segment = new Segment(count);
                segments.add(segment);
                lastStart = matcher.end();
            }
            // Same tail handling as normalizeNumbers: copy any text after the last wildcard, or
            // the whole pattern when none was found.
            if (lastStart != 0 && lastStart != template.length()) {
                Segment segment = new Segment(template.substring(lastStart));
                segments.add(segment);
            } else if (lastStart == 0) {
                // 没有匹配到 [*n*\d+]
                segments.add(new Segment(template));
            }
        }

        /**
         * Feature flags by position: 5 is a tag lookup, 2 is date parts,
         * 4 is a full date, 3 is required.
         */
        RuleMatch match(final String sender, final String body, final List<String> nums, final long time) {
            final List<String> captures = new ArrayList<>();
            if (extractValues(body, captures)) {
                final RuleMatch result = new RuleMatch();
                result.id = id;

                final Map<String, Object> allFields = new HashMap<>();
                // The checks run in a fixed order: tag lookup, capture copy, date parts, full
                // date, then number. A tag flag therefore wins over a '$' spec, and a '$' spec
                // wins over the date flags.
                for (Map.Entry<String, FieldSpec> entry : this.fields.entrySet()) {
                    int[] index = entry.getValue().indexes;
                    String unit = entry.getValue().unit;

                    String value;

                    String feature = fieldFeatures.get(entry.getKey());
                    if (Strings.notBlank(feature) && feature.charAt(5) == '1') {

                        value = String.valueOf(TransactionTag.getTypeByValue(entry.getValue().value));
                    } else if (entry.getValue().refersBack) {
                        // Only the first index is used for a capture. Example: capture " {2} 元"
                        // with nums ["1234.5","20"] becomes "20元".
                        int idx = index[0] - 1;
                        if (idx < captures.size()) {
                            value = fillPlaceholders(captures.get(idx), nums);
                        } else {
                            value = "";
                        }
                    } else if (Strings.notBlank(feature) && feature.charAt(2) == '1') {
                        value = formatDateParts(index, nums);
                    } else if (Strings.notBlank(feature) && feature.charAt(4) == '1') {
                        value = parseDate(index, body, nums, time);
                    } else {
                        value = formatNumber(index, unit, nums);
                    }

                    allFields.put(entry.getKey(), value);
                }

                result.fields = allFields;


                // This pass covers every feature entry, including fields with no spec. A blank
                // value on a required field (position 3) rejects the rule, so matchRules goes on
                // to the next rule. A blank full-date field (position 4) gets the message time in
                // millis. allFields is already attached to the result, so that default appears in
                // it.
                for (Map.Entry<String, String> entry : fieldFeatures.entrySet()) {
                    String feature = entry.getValue();
                    // A field missing from allFields reads as null, which isBlank counts as blank.
                    String value = (String) allFields.get(entry.getKey());

                    if (feature.charAt(3) == '1') {
                        if (Strings.isBlank(value)) {
                            return null;
                        }
                    } else if (feature.charAt(4) == '1') {
                        if (Strings.isBlank(value)) {
                            allFields.put(entry.getKey(), String.valueOf(time));
                        }
                    }
                }

                return result;
            }
            return null;
        }

        /**
         * Every part defaults from the receiver time in the default time zone. Example for the
         * first branch: index {3,4,5} is right-aligned, so day, hour and minute come from nums 3,
         * 4 and 5, and year and month from time.
         */
        private String parseDate(final int[] index, final String text, final List<String> nums, long time) {
            final Matcher matcher = datePattern.matcher(text);

            // Slots are year, month, day, hour and minute; -1 means the value comes from time.
            // Index entries are 1-based positions in nums and are stored here 0-based.
            int[] numIndexes = new int[]{-1, -1, -1, -1, -1};

            DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
            String[] timeParts = format.format(new Date(time)).split("-");

            // 5 个分组的
            if (index.length < 6 && matcher.find()) {
                for (int i = 1; i <= index.length; i++) {
                    numIndexes[numIndexes.length - i] = (index[index.length - i] - 1);
                }
            } else {
                // A two-part result replaces month and day. An empty result leaves the message time's
                // date.
                String date = formatDateParts(index, nums);
                String[] dateParts = date.split("-");

                if (dateParts.length == 2) {
                    timeParts[2] = dateParts[1];
                    timeParts[1] = dateParts[0];
                } else if (dateParts.length == 3) {
                    timeParts[2] = dateParts[2];
                    timeParts[1] = dateParts[1];
                    timeParts[0] = dateParts[0];
                }
            }


            String year = numIndexes[0] == -1 ? timeParts[0] : (nums.get(numIndexes[0]));
            String month = numIndexes[1] == -1 ? timeParts[1] : (nums.get(numIndexes[1]));
            String day = numIndexes[2] == -1 ? timeParts[2] : (nums.get(numIndexes[2]));
            String hour = numIndexes[3] == -1 ? timeParts[3] : (nums.get(numIndexes[3]));
            String minute = numIndexes[4] == -1 ? timeParts[4] : (nums.get(numIndexes[4]));
            // A two-digit year gets "20" prepended, so "23" becomes "2023".
            if (year.length() != 4 && year.length() == 2) {
                year = "20" + year;
            }

            // Parsed with the same pattern; SimpleDateFormat is lenient by default, so
            // "2023-13-01-00-00" rolls over into January 2024.
            String date = year + "-" +
                    month + "-" +
                    day + "-" +
                    hour + "-" +
                    minute;

            String millis = null;
            try {
                millis = String.valueOf(format.parse(date).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                // Text that cannot be parsed falls back to the current clock time, not the message
                // time.
                millis = String.valueOf(System.currentTimeMillis());
            }
            return millis;
        }

        private String fillPlaceholders(final String s, final List<String> values) {
            // Each " {n} " is replaced by nums[n-1] without surrounding spaces; an n beyond the
            // list drops the placeholder. Example " {2} 元" with ["1234.5","20"] gives "20元".
            final Matcher matcher = placeholderPattern.matcher(s);

            StringBuilder builder = new StringBuilder();
            int lastFindEnd = 0;
            while (matcher.find()) {
                final int groupValue = Integer.parseInt(matcher.group(1)) - 1;
                builder.append(s.substring(lastFindEnd, matcher.start()));
                if (groupValue < values.size()) {
                    builder.append(values.get(groupValue));
                }
                lastFindEnd = matcher.end();
            }

            if (lastFindEnd < s.length()) {
                builder.append(s.substring(lastFindEnd));
            }

            return builder.toString();
        }

        private String formatDateParts(final int[] field, final List<String> values) {
            String formatted;
            // With several indexes, only the last two are used, joined as month-day: {1,3,4} gives
            // nums[2] + "-" + nums[3].
            if (field.length > 1) {
                final StringBuilder builder = new StringBuilder();
                int i = field.length - 1;
                int j = 1;
                while (i >= 0 && j >= 0) {
                    // field.index是从1开始的
                    String part = values.get(field[i] - 1);
                    if (builder.length() > 0) builder.insert(0, '-');
                    builder.insert(0, part);
                    --i;
                    --j;
                }

                formatted = builder.toString();
            } else {
                // field.index是从1开始的
                final String part = values.get(field[0] - 1);

                // Cut by length: "20230915", "230915" and "0915" all give "09-15". Any length
                // other than 8, 6, 4 or 2 gives "", which parseDate treats as keeping the message
                // date.
                switch (part.length()) {
                    case 8:
                        formatted = part.substring(4, 6) + "-" + part.substring(6);
                        break;
                    case 6:
                        formatted = part.substring(2, 4) + "-" + part.substring(4);
                        break;
                    case 4:
                        formatted = part.substring(0, 2) + "-" + part.substring(2);
                        break;
                    case 2:
                        // 动态
                        final Calendar cal = Calendar.getInstance();
                        // Uses the current month, or the next one when today's day is past the
                        // given day: on the 20th, "05" gives next month's 05.
                        int month = cal.get(Calendar.MONTH) + 1;
                        if ((cal.get(Calendar.DATE) > Strings.parseInt(part, 0)))
                            ++month;
                        formatted = month < 10 ? "0" + month + "-" + part : month + "-" + part;
                        break;
                    default:
                        formatted = "";
                }
            }

            return formatted;
        }

        // 按字段的索引累加数值, 再按单位 unit 换算
        String formatNumber(int[] index, String unit, List<String> values) {
            // Several indexes are summed, skipping positions outside nums and counting non-numeric
            // values as 0. Example {1,2} with nums ["100","50.5"] and unit "万" gives 150.5 × 10000
            // = "1505000".
            double val = 0;
            String result;

            if (index.length > 1) {
                for (int i = 0; i < index.length; i++) {
                    // field.index是从1开始的
                    int k = index[i] - 1;
                    if (k >= values.size() || k < 0) continue;
                    val += Strings.parseDoubleOrZero(values.get(k));
                }

            } else {
                // field.index是从1开始的
                int k = index[0] - 1;
                if (k < values.size() && k >= 0) {
                    result = values.get(k);
                    // A value starting with "0", such as "0.5" or "0123", is returned as written
                    // with no unit conversion; an out-of-range single index leaves 0 and gives
                    // "0".
                    if (result.startsWith("0")) {
                        return result;
                    }

                    val = Strings.parseDoubleOrZero(values.get(k));
                }
            }


            if (Strings.notBlank(unit)) {
                if (tenThousandUnits.contains(unit)) {
                    val *= 10000;
                } else if (dollarUnits.contains(unit)) {
                    val *= 6;
                }
            }

            result = numberFormat.format(val);
            return result;
        }

        boolean extractValues(final String text, final List<String> result) {
            // A single segment is a plain substring test and captures nothing.
            if (segments.size() == 1) {
                return -1 != text.indexOf(segments.get(0).text);
            } else {
                Segment waitForSegment = null;
                int lastIndex = 0;
                int subEnd;
                // Each literal is found by its last occurrence, which must start at or after the
                // end of the previous literal. A wildcard before a literal captures the gap and
                // fails if the gap is longer than its count. Example: "消费 {1} 元 余额 {2}" against
                // the segments above captures " ".
                for (final Segment segment : segments) {
                    if (segment.wildcard) {
                        waitForSegment = segment;
                        continue;
                    }

                    if ((subEnd = text.lastIndexOf(segment.text)) == -1 || subEnd < lastIndex)
                        return false;

                    if (waitForSegment != null) {
                        if (subEnd - lastIndex > waitForSegment.count) return false;
                        result.add(text.substring(lastIndex, subEnd));
                        waitForSegment = null;
                    }
                    lastIndex = subEnd + segment.text.length();
                }
                // A trailing wildcard captures the rest of the text with no length limit.
                if (waitForSegment != null) {
                    result.add(text.substring(lastIndex));
                }
            }

            return true;
        }
    }

    /**
     * A segment is either literal text or a wildcard with a maximum capture length.
     */
    class Segment {
        int count;
        boolean wildcard;
        String text;

        Segment(final String text) {
            this.text = text;
        }

        Segment(final int count) {
            // A count of 0, from "[*n*]", becomes a limit of 200 characters.
            this.count = count == 0 ? 200 : count;
            wildcard = true;
        }
    }

    /**
     * indexes are 1-based positions in nums, or in the captures when refersBack is set. value
     * holds the tag text, or the last non-numeric spec entry.
     */
    class FieldSpec {
        boolean refersBack;
        int[] indexes;
        String unit;
        String value = "";

        public FieldSpec(int[] index, String unit, boolean refersBack, String value) {
            this.indexes = index;
            this.unit = unit;
            this.refersBack = refersBack;
            this.value = value;
        }
    }

}
