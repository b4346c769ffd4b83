/*
 * Checks the byte layout that ServerReqSpec produces for each request type by configuring it with
 * a key/value map and comparing the text against hand-built strings. Each test first calls
 * configure, then either assemble or buildMessage, so configure must succeed before a message is
 * produced. Expected headers share one fixed width, and a few header characters are derived from
 * the map rather than copied, such as the process-code digit and the message type.
 */
package kr.co.dratelix.api.serverspec;

import static kr.co.dratelix.api.TestSupport.map;
import static kr.co.dratelix.api.TestSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Payment-server requests, through ServerReqSpec. */
class ServerReqSpecTest {

    /**
     * Expected header end when term_id is "1234567890": the ID, 38 spaces of padding, then the FS
     * separator, 49 characters in all.
     */
    static final String HEADER_TAIL = "1234567890" + " ".repeat(38) + "|";

    static String assemble(int type, String... keysAndValues) {
        ServerReqSpec spec = new ServerReqSpec();
        assertTrue(spec.configure(type, map(keysAndValues)));
        return text(spec.assemble());
    }

    /** The body fields of a transaction request, split at FS. */
    static String[] transactionFields(String... keysAndValues) {
        // Total header width is 11 + 4 + 1 + 36 + 6 + 49 = 107, so substring(107) leaves only the
        // body, and the limit of -1 keeps trailing empty fields.
        ServerReqSpec spec = new ServerReqSpec();
        assertTrue(spec.configure(3, map(keysAndValues)));
        return text(spec.buildMessage("A001".getBytes(), "C06000".getBytes())).substring(107).split("\\|", -1);
    }

    @Test
    void transactionRequest() {
        ServerReqSpec spec = new ServerReqSpec();
        assertTrue(spec.configure(3, map("term_id", "1234567890", "total_amount", "11000", "vat_amount", "1000")));
        String message = text(spec.buildMessage("A001".getBytes(), "C01000".getBytes()));
        // Empty POS mode sends '2', empty IPEK flag 'N'; no encrypt flag or key-in data gives '3'.
        String header = "<A001 KP102" + "0246" + "N" + " ".repeat(36) + "C01300" + HEADER_TAIL;
        // Amounts are zero-padded to twelve digits, so "11000" becomes 000000011000 and absent
        // amounts become twelve zeros.
        String body = "  |||||  |000000000000|000000011000|000000001000|000000000000|000000000000|000000000000"
                + "|||||||||||000000000||||||        ||JKCP260127.1.0.0       ||||||||>";
        assertEquals(header + body, message);
    }

    @Test
    void versionRequest() {
        // The cert and version values fill the same 36 characters as the blank area: 12 + 4 + 12 +
        // 4 + 4 = 36. os_type is space-padded to ten characters, "VER" is prefixed to
        // version_text, and V01000 is sent as V01300.
        assertEquals("<B001 KP002" + "0117" + "Y" + "CERT00000001" + "R100" + "SWCERT000001" + "S100" + "T001"
                + "V01300" + HEADER_TAIL + "WIN       |1.0|2.0|VER123>",
                assemble(1, "busi_cd", "B001", "proc_code", "V01000", "term_id", "1234567890", "ipek_yn", "Y",
                        "reader_cert", "CERT00000001", "reader_ver", "R100", "sw_cert", "SWCERT000001",
                        "sw_ver", "S100", "trans_cd", "T001", "os_type", "WIN", "protocol_version", "1.0",
                        "pos_version", "2.0", "version_text", "123"));
    }

    @Test
    void keyExchangeRequestAddsMediaNumberAndSignValueForD04() {
        // For D04, media_number is padded to 512 characters ("M1" plus 510 spaces) and sign_value
        // follows it. For D03, the body stops after byte_order.
        String d04 = assemble(2, "busi_cd", "B001", "proc_code", "D04000", "term_id", "1234567890",
                "os_type", "WIN", "byte_order", "01", "media_number", "M1", "sign_value", "SIG");
        assertEquals("<B001 KP002" + "0623" + "N" + " ".repeat(36) + "D04300" + HEADER_TAIL
                + "WIN       |01|M1" + " ".repeat(510) + "|SIG|>", d04);

        String d03 = assemble(2, "busi_cd", "B001", "proc_code", "D03000", "term_id", "1234567890",
                "os_type", "WIN", "byte_order", "01", "media_number", "M1", "sign_value", "SIG");
        assertTrue(d03.endsWith(HEADER_TAIL + "WIN       |01|>"));
    }

    @Test
    void messageTypeFollowsTheFlagForTypes3And4Only() {
        String[] values = { "busi_cd", "B001", "proc_code", "C01000", "msg_type_flag", "N" };
        // Characters 6 to 10 hold the message type that follows "<B001 ". values[5] is the flag
        // value, which is changed in place between calls.
        assertEquals("KP00", assemble(4, values).substring(6, 10));
        values[5] = "Y";
        assertEquals("KP10", assemble(4, values).substring(6, 10));
        assertEquals("KP00", assemble(1, values).substring(6, 10));
    }

    @Test
    void encryptByteAndKeyInMarker() {
        String keyIn = assemble(4, "busi_cd", "B001", "proc_code", "C01000", "key_in_data", "4111");
        // Characters 52 to 58 are the process code. Key-in data changes its fourth character from
        // 3 to 2 and adds the TN01YYRD marker ahead of the data.
        assertEquals("C01200", keyIn.substring(52, 58));
        assertTrue(keyIn.contains("|TN01YYRD|4111|"));

        // The flag is accepted in lower case as well.
        String flagged = assemble(4, "busi_cd", "B001", "proc_code", "C01000", "encrypt_flag", "y");
        assertEquals("C01200", flagged.substring(52, 58));
        assertTrue(flagged.contains("|        ||"));

        String withDeviceMode = assemble(4, "busi_cd", "B001", "proc_code", "C01000", "device_mode", "K");
        // A device mode replaces the fifth process-code character.
        assertEquals("C013K0", withDeviceMode.substring(52, 58));
    }

    @Test
    void c06UnmannedTerminalBlockIsBase64OfItsSixFields() {
        String[] fields = transactionFields("line_type", "L", "table_no", "T12", "terminal_type", "77",
                "liquor_code", "LQ", "milk_code", "MK", "print_option", "PRINT");
        // Index 16 is the C06 unmanned block. Its fields decode to 1 + 16 + 8 + 6 + 6 + 13 = 50
        // bytes, and Base64 of 50 bytes is ceil(50/3) × 4 = 68 characters.
        String block = fields[16];
        assertEquals(68, block.length());
        assertEquals("L" + "T12" + " ".repeat(13) + "00000077" + "LQ    " + "MK    " + "PRINT        ",
                new String(Base64.getDecoder().decode(block)));
    }

    @Test
    void configureRefusesAnUnknownTypeAndBuildMessageOtherTypes() {
        ServerReqSpec spec = new ServerReqSpec();
        // Only types 1 to 4 and a non-null map are accepted. Type 4 configures successfully, yet
        // buildMessage returns null for it.
        assertFalse(spec.configure(5, map("proc_code", "C01000")));
        assertFalse(spec.configure(0, map("proc_code", "C01000")));
        assertFalse(spec.configure(1, null));
        assertTrue(spec.configure(4, map("proc_code", "C01000")));
        assertNull(spec.buildMessage("A001".getBytes(), "C01000".getBytes()));
    }
}
