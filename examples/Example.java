import java.nio.charset.Charset;
import java.util.HashMap;

import kr.co.dratelix.api.catspec.CatSpecProcess;
import kr.co.dratelix.api.serverspec.ServerReqSpec;

/**
 * Builds a card-terminal approval request, parses a made-up terminal reply and builds a
 * payment-server transaction request. Sending the bytes is the caller's part.
 * Run after the build: java -cp target/api-1.0.0.jar examples/Example.java
 */
public class Example {

    public static void main(String[] args) {
        // Card terminal: approval request
        HashMap<String, String> cat = new HashMap<>();
        cat.put("proc_code", "E00002");
        cat.put("tr_code", "0001");
        cat.put("total_amount", "11000");
        cat.put("installment_months", "00");
        CatSpecProcess process = new CatSpecProcess();
        process.init(cat);
        StringBuilder hex = new StringBuilder();
        for (byte b : process.buildRequest()) {
            hex.append(String.format("%02X", b));
        }
        System.out.println("terminal request: " + hex);

        // Card terminal: a made-up reply (46-byte header, then '.'-separated fields, ETX)
        String reply = "\u0002000" + "0210" + "E00002" + "1234567890" + "CERT000001"
                + "000101" + "000001" + ".0000.정상승인.\u0003";
        process.parseResponse(reply.getBytes(Charset.forName("EUC-KR")), cat);
        System.out.println("terminal reply: res_cd=" + cat.get("res_cd") + " resmsg1=" + cat.get("resmsg1"));

        // Payment server: transaction request
        HashMap<String, String> server = new HashMap<>();
        server.put("term_id", "1234567890");
        server.put("total_amount", "11000");
        server.put("vat_amount", "1000");
        ServerReqSpec spec = new ServerReqSpec();
        spec.configure(3, server);
        byte[] message = spec.buildMessage("A001".getBytes(), "C01000".getBytes());
        System.out.println("server request length: " + message.length);
    }
}
