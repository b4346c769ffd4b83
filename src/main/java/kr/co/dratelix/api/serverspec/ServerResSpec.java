/*
 * Decodes a response message into the caller's string map: a common header is read at fixed byte
 * offsets, then a body whose field set depends on the message kind the caller passes. parse stores
 * the request code in specCode, runs parseHeader and then picks one of three body readers.
 * parseSignedResponse reads specCode, so it depends on parse having set it first. Each body reader
 * fetches fields by index through Util.nextField, passing 106 (the header end that parseHeader
 * returns), and stores each value decoded as EUC-KR.
 */
package kr.co.dratelix.api.serverspec;

import field.FieldExtractor;
import field.FieldPutter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import kr.co.dratelix.api.common.Util;

/*
 * POS 단말 응답 전문 분석 클래스  
 * 
 */

public class ServerResSpec {
	/**
	 * Shared helper that every body reader uses to locate numbered fields after the header.
	 */
	public Util util = new Util();
	/**
	 * Code text from the latest parse call; parseSignedResponse branches on its first three
	 * characters, so it is null until parse has run once.
	 */
	public String specCode;
	
	
	/**
	 * Returns false only when a decoding step throws UnsupportedEncodingException. A specType
	 * other than 1, 2 or 3 still returns true, with only the header keys added to the map. The
	 * specCode bytes are decoded with the platform default charset, not EUC-KR.
	 */
	public boolean parse(  byte[] MSG, HashMap<String, String> MSG_FIELD_MAP, int specType, byte[] specCode)
	{
		// This must be set before dispatch, because parseSignedResponse reads it during the call
		// below.
		this.specCode = new String(specCode);
		
		try
		{
			// The header is always read first. Its returned offset is ignored here, since each
			// body reader passes the same 106 as a literal.
			parseHeader(MSG, MSG_FIELD_MAP);
			
			// Any other specType value falls through with no body fields read.
			if(specType == 1)
				parseBasicResponse(MSG, MSG_FIELD_MAP);
			else if(specType == 2)
				parseSignedResponse(MSG, MSG_FIELD_MAP);
			else if(specType == 3)
				parseApprovalResponse(MSG, MSG_FIELD_MAP);
			
		}
		catch (UnsupportedEncodingException e)
		{
			// Header keys already put into the map stay there when this returns false.
			return false;
		}

		return true;
	}
	
	/**
	 * 전문 헤더부 분석(공통헤더)
	 * @param MSG
	 * @param MSG_FIELD_MAP
	 * @throws UnsupportedEncodingException 
	 */
	public final int parseHeader(byte[] MSG, HashMap<String, String> MSG_FIELD_MAP) throws UnsupportedEncodingException
	{	
		// Each extract call takes a source offset, a width and a map key. Data is given a fresh
		// array of that width before each field.
		byte[] Data = new byte[4];
		
		// 업무구분자	
			FieldExtractor.extract(MSG, 1, Data, 0, 4, Data, "EUC-KR", MSG_FIELD_MAP, "busi_cd");

		// 결과구분자
			Data = new byte[1];
			FieldExtractor.extract(MSG, 5, Data, 0, 1, Data, "EUC-KR", MSG_FIELD_MAP, "cpx_flag");

		// 응답코드
			Data = new byte[4];
			// Offset 0 is never read. Offsets 11 to 14 are skipped between pos_mode and ipek_yn,
			// the same four positions where ServerReqSpec writes the body length after STX at 0.
			// For example, msg_cd spans 6..9, pos_mode is 10 and ipek_yn is 15.
			FieldExtractor.extract(MSG, 6, Data, 0, 4, Data, "EUC-KR", MSG_FIELD_MAP, "msg_cd");

		// POS Mode
			Data = new byte[1];
			FieldExtractor.extract(MSG, 10, Data, 0, 1, Data, "EUC-KR", MSG_FIELD_MAP, "pos_mode");

		// IPEK 발급 여부
			Data = new byte[1];
			FieldExtractor.extract(MSG, 15, Data, 0, 1, Data, "EUC-KR", MSG_FIELD_MAP, "ipek_yn");

		// My Cert. No
			Data = new byte[12];
			FieldExtractor.extract(MSG, 16, Data, 0, 12, Data, "EUC-KR", MSG_FIELD_MAP, "reader_cert");

		// Own POS Version
			Data = new byte[4];
			FieldExtractor.extract(MSG, 28, Data, 0, 4, Data, "EUC-KR", MSG_FIELD_MAP, "reader_ver");

		// SW cert. no
			Data = new byte[12];
			FieldExtractor.extract(MSG, 32, Data, 0, 12, Data, "EUC-KR", MSG_FIELD_MAP, "sw_cert");

		// SW ver
			Data = new byte[4];
  			FieldExtractor.extract(MSG, 44, Data, 0, 4, Data, "EUC-KR", MSG_FIELD_MAP, "sw_ver");

		// 접수번호
			Data = new byte[4];
			FieldExtractor.extract(MSG, 48, Data, 0, 4, Data, "EUC-KR", MSG_FIELD_MAP, "trans_cd");

		// 업체코드
			Data = new byte[6];
			// Six bytes at 52..57, the same width ServerReqSpec writes for its process-code field
			// at this position.
			FieldExtractor.extract(MSG, 52, Data, 0, 6, Data, "EUC-KR", MSG_FIELD_MAP, "proc_code");

		// 단말기 고유 번호(TID)
			Data = new byte[10];
			FieldExtractor.extract(MSG, 58, Data, 0, 10, Data, "EUC-KR", MSG_FIELD_MAP, "term_id");

		// pos 접수번호
				Data = new byte[16];
				FieldExtractor.extract(MSG, 68, Data, 0, 16, Data, "EUC-KR", MSG_FIELD_MAP, "pos_sn");

		// 단말 SN
			Data = new byte[16];
			FieldExtractor.extract(MSG, 84, Data, 0, 16, Data, "EUC-KR", MSG_FIELD_MAP, "reader_sn");

		// 단말기 중복 방지 번호 여부
			Data = new byte[1];
			// Only one byte, at offset 100, is stored, although the header runs through 105. 106
			// equals 100 plus a six-byte field, the width the request side writes here.
			FieldExtractor.extract(MSG, 100, Data, 0, 1, Data, "EUC-KR", MSG_FIELD_MAP, "utrans_no_yn");
		
		// Fixed end of the header, whatever the message length. The body readers rely on this same
		// value.
		return 106; 

	}
	
	public final boolean parseBasicResponse(byte[] MSG, HashMap<String, String> MSG_FIELD_MAP) throws UnsupportedEncodingException
	{
		int remnant_len = 0;
		// Data starts as an empty array, and each nextField result is passed into the next call.
		byte[] Data = new byte[0];	// destMaxCount point. (max_cnt)
		// remnant_len stays at the full message length. It is not reduced as fields are read.
		remnant_len = MSG.length;
		
		// 응답코드[00 : 성공]
		Data = util.nextField(MSG, Data, remnant_len, 1, 106);
		// Field numbers count from the body start at 106, so field 1 is the first body field.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "res_cd");
		
		// 응답메세지1
		Data = util.nextField(MSG, Data, remnant_len, 2, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg1");
		
		// 응답메세지2
		Data = util.nextField(MSG, Data, remnant_len, 3, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg2");
		
		// 응답메세지3
		Data = util.nextField(MSG, Data, remnant_len, 4, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg3");
		
		// 응답메세지4
		Data = util.nextField(MSG, Data, remnant_len, 5, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg4");
		
		// 거래일시
		Data = util.nextField(MSG, Data, remnant_len, 6, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "tx_dt");
		
		// 대표자 성명
		Data = util.nextField(MSG, Data, remnant_len, 7, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "m_name");
		
		// 사업자상호
		Data = util.nextField(MSG, Data, remnant_len, 8, 106);
	
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "o_name");
		
		// 사업자 주소
		Data = util.nextField(MSG, Data, remnant_len, 9, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "m_addr");
		
		// 사업자 업체 전화 번호
		Data = util.nextField(MSG, Data, remnant_len, 11, 106);
		// Field 10 is never read, so the field after m_addr is index 11 and nothing is stored for
		// 10.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "ctelno");
		
		// 사업자 대표자 핸드폰 번호
		Data = util.nextField(MSG, Data, remnant_len, 12, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "mtelno");
		
		// 은행코드
		Data = util.nextField(MSG, Data, remnant_len, 13, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "bank_cd");
		
		// 계좌번호
		Data = util.nextField(MSG, Data, remnant_len, 14, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "bank_no");

		// 그룹관리번호
		Data = util.nextField(MSG, Data, remnant_len, 18, 106);
		// Indices 15 to 17 are skipped as well, so only 18 and 19 follow bank_no.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "wkey_idx");

		// EMV WKEY
		Data = util.nextField(MSG, Data, remnant_len, 19, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "wkey");

		return true;
	}
		
	public final boolean parseSignedResponse(  byte[] MSG, HashMap<String, String> MSG_FIELD_MAP) throws UnsupportedEncodingException
	{
		int remnant_len = 0;

		// Same pattern as parseBasicResponse: an empty starting array and a length that is never
		// reduced.
		byte[] Data = new byte[0];	/** destMaxCount point. */
		remnant_len = MSG.length;
		
		// 응답코드[00 : 성공]
		Data = util.nextField(MSG, Data, remnant_len, 1, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "res_cd");
		
		// 응답메세지1
		Data = util.nextField(MSG, Data, remnant_len, 2, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg1");
		
		// 응답메세지2
		Data = util.nextField(MSG, Data, remnant_len, 3, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg2");
		
		// 응답메세지3
		Data = util.nextField(MSG, Data, remnant_len, 4, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg3");
		
		// 응답메세지4
		Data = util.nextField(MSG, Data, remnant_len, 5, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg4");
		
		// The first three characters of specCode choose the tail. D03 reads fields 6 to 8, D04
		// reads field 6 as enc_key, and any other code stops after the five message fields.
		// specCode needs at least three characters or substring throws, and parse does not catch
		// that exception.
		if(this.specCode.substring(0, 3).equals("D03"))
		{
			// 랜덤값
			Data = util.nextField(MSG, Data, remnant_len, 6, 106);
			FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "random");
			
			// 해시값
			Data = util.nextField(MSG, Data, remnant_len, 7, 106);
			FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "hash");

			// 서명값
			Data = util.nextField(MSG, Data, remnant_len, 8, 106);
			FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "sign_value");
		}
		else if(this.specCode.substring(0, 3).equals("D04"))
		{
			// 암호Key
			Data = util.nextField(MSG, Data, remnant_len, 6, 106);
			FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "enc_key");
		}
		
		// Always true. Failure shows only as an exception thrown through parse.
		return true;
		
	}
		
	/**
	 * Reads fields 1 to 46 in order, one key each, with no index skipped and no branch on
	 * specCode.
	 */
	public final boolean parseApprovalResponse( byte[] MSG, HashMap<String, String> MSG_FIELD_MAP) throws UnsupportedEncodingException
	{
		
		int remnant_len = 0;
		byte[] Data = new byte[0];	/** destMaxCount point. */
		remnant_len = MSG.length;
		
		// 응답코드
		Data = util.nextField(MSG, Data, remnant_len, 1, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "res_cd");
		
		// 응답메세지1
		Data = util.nextField(MSG, Data, remnant_len, 2, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg1");
		
		// 응답메세지2
		Data = util.nextField(MSG, Data, remnant_len, 3, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg2");
		
		// 응답메세지3
		Data = util.nextField(MSG, Data, remnant_len, 4, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg3");
		
		// 응답메세지4
		Data = util.nextField(MSG, Data, remnant_len, 5, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "resmsg4");
		
		// Track2Data
		Data = util.nextField(MSG, Data, remnant_len, 6, 106);
		// Index 6 here is card data. In the other two readers the same index holds different
		// fields, so the key depends on which reader specType selected.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "ms_data");
		
		// 발급사코드
		Data = util.nextField(MSG, Data, remnant_len, 7, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "ac_code");
		
		// 발급사명
		Data = util.nextField(MSG, Data, remnant_len, 8, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "ac_name");
		
		// 매입사코드
		Data = util.nextField(MSG, Data, remnant_len, 9, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "cc_cd");
		
		// 매입사명
		Data = util.nextField(MSG, Data, remnant_len, 10, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "cc_name");
		
		// 가맹점번호
		Data = util.nextField(MSG, Data, remnant_len, 11, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "mcht_no");
		
		// 거래일자
		Data = util.nextField(MSG, Data, remnant_len, 12, 106);
		// The tx_dt key is also written by parseBasicResponse, from field 6 there rather than 12.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "tx_dt");
		
		// 거래번호
		Data = util.nextField(MSG, Data, remnant_len, 13, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "tx_no");
		
		// 할부개월
		Data = util.nextField(MSG, Data, remnant_len, 14, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "ins_mon");
		
		// 결제금액
		Data = util.nextField(MSG, Data, remnant_len, 15, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "tot_amt");
		
		// 원결제금액
		Data = util.nextField(MSG, Data, remnant_len, 16, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "org_amt");
		
		// 비과세금액
		Data = util.nextField(MSG, Data, remnant_len, 17, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "duty_amt");
		
		// 봉사료금액
		Data = util.nextField(MSG, Data, remnant_len, 18, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "svc_amt");
		
		// 부가가치세금액
		Data = util.nextField(MSG, Data, remnant_len, 19, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "tax_amt");
		
		// 포인트 금액
		Data = util.nextField(MSG, Data, remnant_len, 20, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "point_amt");
		
		// 승인번호
		Data = util.nextField(MSG, Data, remnant_len, 21, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "app_no");
		
		// 포인트사 승인번호
		Data = util.nextField(MSG, Data, remnant_len, 22, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "app_no_point");
		
		// Product Code
		Data = util.nextField(MSG, Data, remnant_len, 23, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "prt_cd");
		
		// at_type
		Data = util.nextField(MSG, Data, remnant_len, 24, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "at_type");
		
		// 카드구분
		Data = util.nextField(MSG, Data, remnant_len, 25, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "card_gbn");
		
		// Full EMV DATA
		Data = util.nextField(MSG, Data, remnant_len, 26, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "emv_fullchip");
		
		// EMV 데이터
		Data = util.nextField(MSG, Data, remnant_len, 27, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "emv_data");
		
		// EMV 키 다운로드
		Data = util.nextField(MSG, Data, remnant_len, 28, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "emv_key_dn");
		
		// EMV 데이터 다운로드
		Data = util.nextField(MSG, Data, remnant_len, 29, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "emv_data_dn");
		
		// 사용자 데이터
		Data = util.nextField(MSG, Data, remnant_len, 30, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "user_data");

		// 프린트용 메세지	
		Data = util.nextField(MSG, Data, remnant_len, 31, 106);
		// Fields 31 to 34 go to four separate print-message keys, prtmsg1 to prtmsg4.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "prtmsg1");
		
		// 프린트용 메세지	
		Data = util.nextField(MSG, Data, remnant_len, 32, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "prtmsg2");
		
		// 프린트용 메세지	
		Data = util.nextField(MSG, Data, remnant_len, 33, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "prtmsg3");
		
		// 프린트용 메세지	
		Data = util.nextField(MSG, Data, remnant_len, 34, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "prtmsg4");
		
		// KCP IP
		Data = util.nextField(MSG, Data, remnant_len, 35, 106);
		// Fields 35 and 36 are stored as text, like every other value. Nothing converts them to
		// numbers.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "kcpip");
		
		// KCP PORT
		Data = util.nextField(MSG, Data, remnant_len, 36, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "kcpport");
		
		// 예비항목
		Data = util.nextField(MSG, Data, remnant_len, 37, 106);
		// Index 37 uses the key reserved, while 44 to 46 use reserved_1 to reserved_3, so none of
		// them overwrite each other.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "reserved");
		
		// Media 정보
		Data = util.nextField(MSG, Data, remnant_len, 38, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "media_data");
		
		// ktrsno
		Data = util.nextField(MSG, Data, remnant_len, 39, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "ktrsno");
		
		// Transaction No
		Data = util.nextField(MSG, Data, remnant_len, 40, 106);
		// The trans_no key holds field 40 of the response. The request side writes its own
		// transaction number with a separate getter.
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "trans_no");
		
		// Multi Code
		Data = util.nextField(MSG, Data, remnant_len, 41, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "mc_code");
		
		// Multi Data
		Data = util.nextField(MSG, Data, remnant_len, 42, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "mc_data");
		
		// DCC Data
		Data = util.nextField(MSG, Data, remnant_len, 43, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "dcc_data");
		
		// 예비항목	
		Data = util.nextField(MSG, Data, remnant_len, 44, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "reserved_1");
		
		// 예비항목	
		Data = util.nextField(MSG, Data, remnant_len, 45, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "reserved_2");
		
		// 예비항목	
		Data = util.nextField(MSG, Data, remnant_len, 46, 106);
		FieldPutter.put(Data, "EUC-KR", MSG_FIELD_MAP, "reserved_3");
		
		// Returns true even when the message has fewer than 46 fields. What the map then holds
		// depends on nextField.
		return true;
	}
}
