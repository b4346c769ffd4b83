package kr.co.dratelix.api.catspec;

import static kr.co.dratelix.api.TestSupport.bytes;
import static kr.co.dratelix.api.TestSupport.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Terminal replies, through CatSpecProcess.parseResponse. */
class CatReplyTest {

    /** A reply: 46-byte header, then the body fields each after a '.', then ETX. */
    static byte[] reply(String transCd, String code, String... fields) {
        return bytes("<000" + transCd + code + "TERM000001" + "CERT000001" + "V10000" + "000777" + "."
                + String.join(".", fields) + ">");
    }

    static HashMap<String, String> parse(String code, byte[] reply) {
        HashMap<String, String> keyData = map("proc_code", code, "tr_code", "0001");
        CatSpecProcess process = new CatSpecProcess();
        assertTrue(process.init(keyData));
        assertTrue(process.parseResponse(reply, keyData));
        return keyData;
    }

    /** Body fields 1 to 36, field n holding "fn", with the given user_data as field 33. */
    static String[] body(String userData) {
        String[] fields = new String[36];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = "f" + (i + 1);
        }
        fields[0] = "0000";
        fields[1] = "정상승인";
        fields[32] = userData;
        return fields;
    }

    @Test
    void replyFillsTheMapForEachType() {
        HashMap<String, String> approval = parse("E00002", reply("0210", "E00002", body("")));
        assertEquals("0210", approval.get("trans_cd"));
        assertEquals("TERM000001", approval.get("term_id"));
        assertEquals("000777", approval.get("trace_no"));
        assertEquals("0000", approval.get("res_cd"));
        assertEquals("정상승인", approval.get("resmsg1"));
        assertEquals("f14", approval.get("tx_no"));
        assertEquals("f35", approval.get("trans_org_cd"));
        assertEquals("f36", approval.get("trans_no"));

        HashMap<String, String> reader = parse("E00023", reply("0810", "E00023", "0000", "m1", "m2", "m3", "m4",
                "READER", "R"));
        assertEquals("READER", reader.get("ms_data"));
        assertEquals("R", reader.get("reserved"));
        assertFalse(reader.containsKey("tx_no"));

        HashMap<String, String> printer = parse("P00001", null);
        assertEquals("0000", printer.get("res_cd"));
        assertEquals("정상요청", printer.get("resmsg1"));
    }

    @Test
    void cancelAmountsAreSplitOnlyFor0430WithA36CharacterUserData() {
        String userData = "000001000" + "000000200" + "000000300" + "000000500";
        HashMap<String, String> cancel = parse("E00017", reply("0430", "E00017", body(userData)));
        assertEquals("000001000", cancel.get("pg_org_amt"));
        assertEquals("000000200", cancel.get("pg_pre_amt"));
        assertEquals("000000300", cancel.get("pg_can_amt"));
        assertEquals("000000500", cancel.get("pg_bal_amt"));

        assertFalse(parse("E00017", reply("0210", "E00017", body(userData))).containsKey("pg_org_amt"));
        assertFalse(parse("E00017", reply("0430", "E00017", body(userData + "0"))).containsKey("pg_org_amt"));
    }

    @Test
    void e00006IsReadAsAFullBody() {
        assertEquals("f14", parse("E00006", reply("0210", "E00006", body(""))).get("tx_no"));
    }
}
