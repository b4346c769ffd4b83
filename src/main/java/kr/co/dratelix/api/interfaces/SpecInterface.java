package kr.co.dratelix.api.interfaces;

import java.util.HashMap;

/**
 * One request/response exchange: init with the caller's values, build the request bytes, then
 * parse the reply back into the same map.
 */
public interface SpecInterface {

    boolean init(HashMap<String, String> keyData);

    byte[] buildRequest();

    boolean parseResponse(byte[] data, HashMap<String, String> keyData);

    int getProcessType();

    byte[] getProcCode();

    byte[] getTrCode();

    byte[] processSequencedData(byte[] data, byte[] seqNo);

    byte[] processData(byte[] data);
}
