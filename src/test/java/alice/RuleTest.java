/*
 * Checks the SMS parsing layers from the bottom up: a hand-built Template matched against one
 * body, the RuleEngine over the host's rule assets, and SmsBillParser's mapping of matches to bill
 * type and state. The last two tests start the host first, since both are built from Host.get().
 * The shared SMS bodies come from SmsBillJobsTest.
 */
package alice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.qqpimsecure.plugin.alice.model.BillType;
import com.tencent.qqpimsecure.plugin.alice.model.SmsParseResult;

import host.Host;

/** The rules the SMS jobs rest on: Template matching, RuleEngine over the rule assets, SmsBillParser's type mapping. */
@RunWith(RobolectricTestRunner.class)
public class RuleTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void templateFiltersSenderKeywordAndGapAndFillsNumberFields() {
        Map<String, String> features = new HashMap<>();
        features.put("tail", "000100");
        features.put("amount", "000000");
        features.put("paymentDate", "001000");
        // The template takes only bodies containing a keyword from its set, and senders from its
        // sender map, where "95528" maps to 2713.
        Template template = new Template("0", "bill", new HashSet<>(Collections.singleton("浦发")), new HashMap<>(), new HashMap<>(),
                new HashMap<>(), new HashMap<>(Collections.singletonMap("95528", 2713)), features);
        Map<String, String> spec = new HashMap<>();
        spec.put("tail", "1");
        spec.put("amount", "2");
        // Each field lists its placeholder numbers; "3,4" joins two placeholders with "-", giving
        // "11-30".
        spec.put("paymentDate", "3,4");
        // [*n*5] allows a gap between the fixed texts: the three-character gap passes, and a
        // seven-character gap fails below.
        template.addRule(7, "尾号 {1} 的[*n*5]账单 {2} 元，最后还款日 {3} 月 {4} 日", spec);
        String body = "您尾号0357的浦发卡账单1,234.50元，最后还款日11月30日。";

        RuleMatch match = template.match("95528", body, 0);
        assertEquals(7, match.id);
        assertEquals("0357", match.fields.get("tail"));
        // The number is normalised: "1,234.50" loses its comma and trailing zero and becomes
        // "1234.5".
        assertEquals("1234.5", match.fields.get("amount"));
        assertEquals("11-30", match.fields.get("paymentDate"));

        // An unknown sender, a missing keyword and a gap that is too long each give null.
        assertNull(template.match("10086", body, 0));
        assertNull(template.match("95528", body.replace("浦发卡", "中信卡"), 0));
        assertNull(template.match("95528", body.replace("浦发卡", "浦发银行信用卡"), 0));
    }

    @Test
    public void ruleEngineMatchesTheAssetRulesOrReturnsRet1() throws Exception {
        TestHost.start();
        RuleEngine engine = new RuleEngine(Host.get());

        // The statement against rule "5_0" gives a single match: ret 0, type 0, keyword index
        // 2713, amount and payMonth filled.
        List<MatchResult> found = engine.match("g", "5_0", "95528", SmsBillJobsTest.STATEMENT, 0);
        assertEquals(1, found.size());
        MatchResult bill = found.get(0);
        assertEquals(0, bill.getRet());
        assertEquals(0, bill.getType());
        assertEquals(2713, bill.getKeywordIndex());
        assertEquals("浦发银行", bill.getCompany());
        assertEquals("4801.8", bill.getFields().get("amount"));
        assertEquals("11", bill.getFields().get("payMonth"));

        // A body that no rule takes still yields one result, with ret 1 and the id that was asked
        // for.
        List<MatchResult> none = engine.match("g", "6_0", "95528", "您的验证码是1234", 0);
        assertEquals(1, none.size());
        assertEquals(1, none.get(0).getRet());
        assertEquals("6_0", none.get(0).getId());
    }

    @Test
    public void parserMapsTemplateTypesToBillTypeAndState() throws Exception {
        TestHost.start();
        SmsBillParser parser = new SmsBillParser(Host.get(), new SmsParsePrefs(Host.get()), null);
        // Each row gives sender, body, expected BillType and state: 1 for the bill rows, 2 for the
        // spending rows, 3 for the pay-off and 0 for the NONE row.
        Object[][] cases = {
            {"95528", SmsBillJobsTest.STATEMENT, BillType.CREDITCARD, 1},
            {"10000", "尾号1234房贷3000元", BillType.MORTGAGE, 1},
            {"10000", "尾号1234水费30元", BillType.WATERSERVICE, 1},
            {"10000", "尾号1234电费40元", BillType.ELECTRICITYSERVICE, 1},
            {"10000", "尾号1234燃气费50元", BillType.GASSERVICE, 1},
            {"10000", "尾号1234理财60元", BillType.NONE, 0},
            {"95555", SmsBillJobsTest.SPEND, BillType.CREDITCARD, 2},
            {"10000", "尾号1234卡支出70元", BillType.DEBITCARD, 2},
            {"95528", "您尾号7957的浦发信用卡本期欠款已还清", BillType.CREDITCARD, 3},
        };
        for (Object[] c : cases) {
            // parseEntity returns a pair whose second element holds the results, exactly one per
            // body here.
            List<SmsParseResult> results = parser.parseEntity(SmsBillJobsTest.sms((String) c[0], (String) c[1], System.currentTimeMillis())).second;
            assertEquals((String) c[1], 1, results.size());
            SmsParseResult result = results.get(0);
            assertEquals((String) c[1], c[2], result.accountType);
            assertEquals((String) c[1], c[3], result.state);
            assertTrue((String) c[1], !result.isEmpty);
        }
        // a pay-off of a bank the registry doesn't know is kept empty
        SmsParseResult unknown = parser.parseEntity(SmsBillJobsTest.sms("95500", "您尾号7957的信用卡本期欠款已还清", 0)).second.get(0);
        assertTrue(unknown.isEmpty);
    }
}
