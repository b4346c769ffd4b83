package kr.co.dratelix.api.serverspec;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/*
 * 서버 요청 전문 필드값
 * POS로부터 받은 값을 EUC-KR 바이트로 보관한다. 값이 없으면 빈 배열을 돌려준다.
 */

public class ServerSpec{
	private static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final byte[] EMPTY = new byte[0];

	private final HashMap<String, byte[]> values = new HashMap<>();

	/**
	 * POS로부터 받은 필드값을 저장한다.
	 * @param param
	 * 			POS로부터 제공받은 데이터
	 * @return boolean
	 * 			- param이 null이면 false
	 */
	public boolean setFields( HashMap<?, ?> param ){
		if(param == null)
			return false;

		for(Map.Entry<?, ?> entry : param.entrySet())
			values.put(entry.getKey().toString(), entry.getValue().toString().getBytes(EUC_KR));
		return true;
	}

	/**
	 * 전문구분값 확인 (1: 버전, 2: 키 교환, 3/4: 거래)
	 */
	public boolean validate( int specType ){
		return specType >= 1 && specType <= 4;
	}

	/**
	 * API번호는 업무구분자, 전문코드는 업체코드가 된다.
	 */
	public void setApiInfo( byte[] api_no, byte[] api_code ){
		values.put("busi_cd", api_no);
		values.put("proc_code", api_code);
	}

	public void setEncryptFlag( byte[] flag ){
		values.put("encrypt_flag", flag);
	}

	private byte[] get( String key ){
		return values.getOrDefault(key, EMPTY);
	}

	public byte[] getApprovalId() { return get("approval_id"); }
	public byte[] getArsData() { return get("ars_data"); }
	public byte[] getAutoKeyExchange() { return get("auto_key_exchange"); }
	public byte[] getBusinessCode() { return get("busi_cd"); }
	public byte[] getBusinessInfo() { return get("business_info"); }
	public byte[] getByteOrder() { return get("byte_order"); }
	public byte[] getCancelType() { return get("cancel_type"); }
	public byte[] getCpxFlag() { return get("cpx_flag"); }
	public byte[] getCryptoStep() { return get("crypto_step"); }
	public byte[] getDeviceData() { return get("device_data"); }
	public byte[] getDeviceMode() { return get("device_mode"); }
	public byte[] getDutyFreeAmount() { return get("duty_free_amount"); }
	public byte[] getEmployeeNo() { return get("employee_no"); }
	public byte[] getEncryptFlag() { return get("encrypt_flag"); }
	public byte[] getEvalFlag() { return get("eval_flag"); }
	public byte[] getExchangeKey() { return get("exchange_key"); }
	public byte[] getExchangeResult() { return get("exchange_result"); }
	public byte[] getGpsControl() { return get("gps_control"); }
	public byte[] getGpsData() { return get("gps_data"); }
	public byte[] getIdNumber() { return get("id_number"); }
	public byte[] getIpekFlag() { return get("ipek_yn"); }
	public byte[] getKcpVersion() { return get("kcp_version"); }
	public byte[] getKeyInData() { return get("key_in_data"); }
	public byte[] getLineType() { return get("line_type"); }
	public byte[] getLiquorCode() { return get("liquor_code"); }
	public byte[] getMediaNumber() { return get("media_number"); }
	public byte[] getMilkCode() { return get("milk_code"); }
	public byte[] getModelInfo() { return get("model_info"); }
	public byte[] getMsgTypeFlag() { return get("msg_type_flag"); }
	public byte[] getOrgApprovalNo() { return get("org_approval_no"); }
	public byte[] getOsType() { return get("os_type"); }
	public byte[] getPointCardType() { return get("point_card_type"); }
	public byte[] getPosMode() { return get("pos_mode"); }
	public byte[] getPosSerial() { return get("pos_sn"); }
	public byte[] getPosVersion() { return get("pos_version"); }
	public byte[] getPrintOption() { return get("print_option"); }
	public byte[] getProcCode() { return get("proc_code"); }
	public byte[] getProtocolVersion() { return get("protocol_version"); }
	public byte[] getReaderCert() { return get("reader_cert"); }
	public byte[] getReaderSerial() { return get("reader_sn"); }
	public byte[] getReaderVersion() { return get("reader_ver"); }
	public byte[] getRequestTime() { return get("request_time"); }
	public byte[] getReserved1() { return get("reserved1"); }
	public byte[] getReserved2() { return get("reserved2"); }
	public byte[] getSecondExchangeKey() { return get("second_exchange_key"); }
	public byte[] getServiceAmount() { return get("service_amount"); }
	public byte[] getSignValue() { return get("sign_value"); }
	public byte[] getSwCert() { return get("sw_cert"); }
	public byte[] getSwVersion() { return get("sw_ver"); }
	public byte[] getTableNo() { return get("table_no"); }
	public byte[] getTermId() { return get("term_id"); }
	public byte[] getTerminalType() { return get("terminal_type"); }
	public byte[] getTotalAmount() { return get("total_amount"); }
	public byte[] getTransCode() { return get("trans_cd"); }
	public byte[] getTransNo() { return get("trans_no"); }
	public byte[] getTransType() { return get("trans_type"); }
	public byte[] getUnmannedInfo() { return get("unmanned_info"); }
	public byte[] getUsageType() { return get("usage_type"); }
	public byte[] getUserType() { return get("user_type"); }
	public byte[] getUtransFlag() { return get("utrans_no_yn"); }
	public byte[] getVatAmount() { return get("vat_amount"); }
	public byte[] getVersionText() { return get("version_text"); }
	public byte[] getWalletSign() { return get("wallet_sign"); }
	public byte[] getWhiteListKey() { return get("white_list_key"); }
	public byte[] getWorkCode() { return get("work_code"); }
}
