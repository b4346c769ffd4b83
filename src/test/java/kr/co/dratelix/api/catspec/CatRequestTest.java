package kr.co.dratelix.api.catspec;

import static kr.co.dratelix.api.TestSupport.map;
import static kr.co.dratelix.api.TestSupport.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Card-terminal requests of type 3 and 5, through CatSpecProcess. */
class CatRequestTest {

    static final String BLANK_HEADER_TAIL = " ".repeat(32);

    static byte[] request(String... keysAndValues) {
        CatSpecProcess process = new CatSpecProcess();
        assertTrue(process.init(map(keysAndValues)));
        return process.buildRequest();
    }

    static String withoutChecksum(byte[] request) {
        return text(request).substring(0, request.length - 1);
    }

    /** An approval request with the amount-detail block turned on, plus the given values. */
    static String detailRequest(String code, String... more) {
        String[] values = { "proc_code", code, "tr_code", "0001", "detail_flag", "Y", "detail_count", "1" };
        String[] all = new String[values.length + more.length];
        System.arraycopy(values, 0, all, 0, values.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        return text(request(all));
    }

    @Test
    void initRejectsMissingKeysAndPicksTheTypeFromTheCode() {
        CatSpecProcess process = new CatSpecProcess();
        assertFalse(process.init(map("tr_code", "0001")));
        assertEquals(0, process.getProcessType());
        assertFalse(process.init(map("proc_code", "E00002")));
        assertEquals(0, process.getProcessType());

        String[][] codes = { { "E00002", "3" }, { "E00025", "3" }, { "P00000", "6" }, { "P00008", "6" },
                { "E00011", "5" }, { "E00023", "5" } };
        for (String[] code : codes) {
            assertTrue(process.init(map("proc_code", code[0], "tr_code", "0001")));
            assertEquals(Integer.parseInt(code[1]), process.getProcessType(), code[0]);
        }
    }

    @Test
    void approvalRequestIsFramedWithLengthHeaderBodyAndChecksum() {
        byte[] request = request("proc_code", "E00002", "tr_code", "0001", "acquirer_code", "01",
                "total_amount", "1000", "sale_amount", "909");
        // 101 bytes: length 97; empty amounts are a lone separator; checksum worked out as 0xF4.
        String header = "<\u0000\u0061\u00D00001E00002" + BLANK_HEADER_TAIL;
        String body = "|01|||1000||000000909|" + "|".repeat(31);
        assertEquals(header + body + ">\u00F4", text(request));
    }

    @Test
    void lengthBytesAreBigEndian() {
        byte[] request = request("proc_code", "E00002", "tr_code", "0001", "total_amount", "1000",
                "sale_amount", "909", "acquirer_code", "01", "reserved1", "x".repeat(300));
        assertEquals(401, request.length);
        assertEquals(0x01, request[1]);
        assertEquals((byte) 0x8D, request[2]);
    }

    @Test
    void altCodeFlagSendsTheCodeWithTwoInFourthPlaceAndKeepsTheStoredCode() {
        CatSpecProcess process = new CatSpecProcess();
        process.init(map("proc_code", "E00017", "tr_code", "0001", "alt_code_flag", "Y"));
        byte[] first = process.buildRequest();
        assertTrue(text(first).startsWith("\u00D00001E00217", 3));
        // The short amount-detail block still follows for E00017.
        assertTrue(text(first).contains("|0001~~~~|"));
        assertArrayEquals(first, process.buildRequest());
    }

    @Test
    void amountDetailSplitsVatInWholeNumbers() {
        assertTrue(detailRequest("E00017", "vat_included_flag", "Y", "detail_total", "1001")
                .contains("|0002~~~~~1        ~1001     ~910      ~91       ~         ~         |"));
    }

    @Test
    void amountDetailForASpecialCodeTakesTheServiceFeeOutBeforeTheSplit() {
        assertTrue(detailRequest("E00018", "vat_included_flag", "Y", "detail_total", "12100",
                "detail_service_fee", "1100")
                .contains("|0002~~~~~1        ~12100    ~10000    ~1000     ~         ~1100     |"));
    }

    @Test
    void amountDetailRefusals() {
        // A service fee with VAT is refused for a non-special code.
        assertEquals("", detailRequest("E00017", "vat_included_flag", "Y", "detail_total", "1000",
                "detail_service_fee", "100"));
        // A tax-free amount without VAT is refused for a special code.
        assertEquals("", detailRequest("E00018", "vat_included_flag", "N", "detail_total", "1000",
                "detail_tax_free", "100"));
        // A blank count gives an empty request.
        assertEquals("", detailRequest("E00017", "detail_count", " ", "detail_total", "1000"));
    }

    @Test
    void e00025IsSpecialOnlyForAMerchantNumberStartingC01() {
        String[] values = { "vat_included_flag", "N", "detail_total", "1000", "detail_service_fee", "100",
                "merchant_number", "" };
        values[7] = "C01234";
        assertTrue(detailRequest("E00025", values).contains("~100      |"));
        values[7] = "M01234";
        assertEquals("", detailRequest("E00025", values));
    }

    @Test
    void otherTerminalRequestsAddTheirBlockAfterTheHeader() {
        String exchange = withoutChecksum(request("proc_code", "E00011", "tr_code", "0002",
                "original_card_company_number", "01", "exchange_institution_number", "02",
                "exchange_card_company_code", "03", "exchange_card_number", "1234",
                "exchange_goods_amount", "500", "exchange_dcc_flag", "N"));
        assertEquals("\u00D00002E00011" + BLANK_HEADER_TAIL + "|01|02|03|1234|500|N>", exchange.substring(3));

        String daily = withoutChecksum(request("proc_code", "E00009", "tr_code", "0002",
                "daily_start_date", "20260101",
                "daily_start_time", "0900", "daily_end_date", "20260131", "daily_end_time", "1800",
                "merchant_number", "M1"));
        assertTrue(daily.endsWith(BLANK_HEADER_TAIL + "|20260101|0900|20260131|1800|M1>"));

        String total = withoutChecksum(request("proc_code", "E00013", "tr_code", "0002",
                "total_approved_amount", "5000"));
        assertTrue(total.endsWith(BLANK_HEADER_TAIL + "|5000|>"));
    }
}
