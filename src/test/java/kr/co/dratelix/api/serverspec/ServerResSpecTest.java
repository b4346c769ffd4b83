/*
 * Checks that ServerResSpec.parse splits a reply into named map entries. The header is read by
 * fixed positions, and each body field is read after an FS in an order that depends on the type
 * and the process code. Each test builds a reply from one shared header plus generated body fields
 * and looks entries up by name.
 */
package kr.co.dratelix.api.serverspec;

import static kr.co.dratelix.api.TestSupport.bytes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Payment-server replies, through ServerResSpec.parse. */
class ServerResSpecTest {

    /**
     * Fixed-width reply header. "N     " comes back trimmed to "N", and its D03000 is reported as
     * proc_code whatever code is passed to parse.
     */
    static final String HEADER = "<A001" + "0" + "0000" + "2" + "0100" + "N" + "CERT00000001" + "R100"
            + "SWCERT000001" + "S100" + "T001" + "D03000" + "1234567890" + "POS0000000000001"
            + "READER0000000001" + "N     ";

    /** A reply of `count` body fields, field n holding "fn" unless given, each after an FS. */
    static HashMap<String, String> parse(int type, String code, int count, String... fields) {
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Any field the caller omits becomes "f" plus its 1-based position, so a test can tell
            // which position fed which key.
            body.append('|').append(i <= fields.length ? fields[i - 1] : "f" + i);
        }
        HashMap<String, String> map = new HashMap<>();
        assertTrue(new ServerResSpec().parse(bytes(HEADER + body + ">"), map, type, code.getBytes()));
        return map;
    }

    @Test
    void replyFillsTheHeaderAndTheBodyOfEachType() {
        HashMap<String, String> version = parse(1, "V01000", 19, "00", "정상");
        assertEquals("A001", version.get("busi_cd"));
        assertEquals("0000", version.get("msg_cd"));
        assertEquals("CERT00000001", version.get("reader_cert"));
        // This is the header's process code, not the V01000 passed in.
        assertEquals("D03000", version.get("proc_code"));
        assertEquals("READER0000000001", version.get("reader_sn"));
        assertEquals("N", version.get("utrans_no_yn"));
        assertEquals("00", version.get("res_cd"));
        assertEquals("정상", version.get("resmsg1"));
        assertEquals("f11", version.get("ctelno"));
        assertEquals("f19", version.get("wkey"));

        // The process code picks the body layout for type 2. D03 has random at 6 and sign_value at
        // 8, while D04 has enc_key at 6 and no random.
        HashMap<String, String> d03 = parse(2, "D03000", 8);
        assertEquals("f6", d03.get("random"));
        assertEquals("f8", d03.get("sign_value"));
        assertFalse(d03.containsKey("enc_key"));
        HashMap<String, String> d04 = parse(2, "D04000", 6);
        assertEquals("f6", d04.get("enc_key"));
        assertFalse(d04.containsKey("random"));

        HashMap<String, String> approval = parse(3, "C01000", 46);
        assertEquals("f21", approval.get("app_no"));
        assertEquals("f30", approval.get("user_data"));
        assertEquals("f46", approval.get("reserved_3"));
    }

    @Test
    void missingFieldsAreEmpty() {
        // Only two body fields are present, and every later key, up to the last reserved_3, comes
        // back as an empty string rather than absent.
        HashMap<String, String> approval = parse(3, "C01000", 2, "00", "");
        assertEquals("", approval.get("resmsg1"));
        assertEquals("", approval.get("reserved_3"));
    }
}
