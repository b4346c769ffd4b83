/*
 * Turns a response into string entries in keyData, and the processType chooses the layout. Type 6
 * reads no data and writes a fixed result. Every other type first reads the fixed-offset header.
 * Type 3, or the proc code E00006, then reads the full '.'-separated body. Type 5 reads a short
 * common block plus fields chosen by proc code. parseResponse sets the procCode field from the
 * request's code before it calls parseBody or parseSpecificFields, and both of those read that
 * field. An UnsupportedEncodingException makes parseResponse return false; other exceptions
 * propagate.
 */
package kr.co.dratelix.api.catspec;

import field.FieldPutter;
import field.FieldExtractor;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import kr.co.dratelix.api.common.Util;

public class CatSpecRes 
{
	public String procCode = null;
	public Util util = new Util();

	public boolean parseResponse(byte data[], HashMap<String, String> keyData, int procType, byte[] arProcCode)
	{
		procCode = new String(arProcCode);
		
		// Returns before data is touched, so data may be null or empty on this path.
		if(procType == 6)
		{
			/** 기본값 셋팅 */
			setDefaultResult(keyData);                           
			return true;
		}
		
		try
		{
			/***********************************************************
			 * Response Header Parsing
			 ***********************************************************/
			parseHeader(data, keyData);			 
			
			/***********************************************************
			 * Response Body Parsing (본문영역)
			 ***********************************************************/
			if(procType == 3 || procCode.equals("E00006"))
				parseBody(data, keyData);
			else
			{
				// Reached when procType is not 3 and the request code is not E00006. Type 5 reads
				// the specific fields. Any other type, such as 0, stores the header alone and
				// still returns true. The branch tests the request's code, not the proc_code just
				// read from the header.
				if(procType == 5)
					parseSpecificFields(data, keyData);
			}				

			return true;
		}
		catch(UnsupportedEncodingException uec)
		{
			return false;
		}
	}
	
	
	/**
	 * Copies fixed byte ranges: trans_cd 4–7, proc_code 8–13, term_id 14–23, reader_cert 24–33,
	 * reader_ver 34–39 and trace_no 40–45. Bytes 0–3 are not read. The proc_code read here
	 * overwrites any proc_code already in keyData.
	 */
	public boolean parseHeader(byte data[], HashMap<String, String> keyData) throws UnsupportedEncodingException
	{
		byte[] work = new byte[4];
		
		FieldExtractor.extract(data, 4, work, 0, 4, work, "EUC-KR", keyData, "trans_cd" );   // 거래구별코드

		work = new byte[6];
		FieldExtractor.extract(data, 8, work, 0, 6, work, "EUC-KR", keyData, "proc_code" ); // 처리구분코드

		work = new byte[10];
		FieldExtractor.extract(data, 14, work, 0, 10, work, "EUC-KR", keyData, "term_id");  // 단말기번호
		
		work = new byte[10];
		FieldExtractor.extract(data, 24, work, 0, 10, work, "EUC-KR", keyData, "reader_cert"); // 리더인증번호 ( CAT_KEY + LRC )
		
		work = new byte[6];
		FieldExtractor.extract(data, 34, work, 0, 6, work, "EUC-KR", keyData, "reader_ver"); // 리더라이브러리 버젼
		
		work = new byte[6];
		FieldExtractor.extract(data, 40, work, 0, 6, work, "EUC-KR", keyData, "trace_no"); // 단말 추적번호
		
		return true;
	}
	
	public boolean parseBody(byte data[], HashMap<String, String> keyData) throws UnsupportedEncodingException
	{
		// 0x2E is the ASCII '.' separator. Each getField call gets the whole array length and a
		// field ordinal, numbered from 1 in these calls, so the reads are independent of each
		// other and need not stay in order.
		int contentSize = data.length;	
		byte[] work = null;		
		int seperate = 0x2E;
			
		work = util.getField(data, work, contentSize, 1, seperate); FieldPutter.put(work, "EUC-KR", keyData, "res_cd"); 	//응답코드코드
		work = util.getField(data, work, contentSize, 2, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg1"); 	//응답메시지1
		work = util.getField(data, work, contentSize, 3, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg2"); 	//응답메시지2
		work = util.getField(data, work, contentSize, 4, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg3"); 	//응답메시지3
		work = util.getField(data, work, contentSize, 5, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg4"); 	//응답메시지4
		work = util.getField(data, work, contentSize, 6, seperate); FieldPutter.put(work, "EUC-KR", keyData, "tx_type"); 	//실행타입(보안카드, ISP.액티브엑스)
		work = util.getField(data, work, contentSize, 7, seperate); FieldPutter.put(work, "EUC-KR", keyData, "ms_data");		//스트립 정보
		work = util.getField(data, work, contentSize, 8, seperate); FieldPutter.put(work, "EUC-KR", keyData, "ac_code");		//카드사 코드
		work = util.getField(data, work, contentSize, 9, seperate);  FieldPutter.put(work, "EUC-KR", keyData, "ac_name"); 	//카드사명
		work = util.getField(data, work, contentSize, 10, seperate); FieldPutter.put(work, "EUC-KR", keyData, "cc_cd"); 		//결제자카드사코드
		work = util.getField(data, work, contentSize, 11, seperate); FieldPutter.put(work, "EUC-KR", keyData, "cc_name"); 	//결제자카드사명
		work = util.getField(data, work, contentSize, 12, seperate); FieldPutter.put(work, "EUC-KR", keyData, "mcht_no");	//가맹점번호
		work = util.getField(data, work, contentSize, 13, seperate); FieldPutter.put(work, "EUC-KR", keyData, "tx_dt");		//거래일시
		work = util.getField(data, work, contentSize, 14, seperate); FieldPutter.put(work, "EUC-KR", keyData, "tx_no");		//거래번호
		work = util.getField(data, work, contentSize, 15, seperate); FieldPutter.put(work, "EUC-KR", keyData, "ins_mon");	//할부개월
		work = util.getField(data, work, contentSize, 16, seperate); FieldPutter.put(work, "EUC-KR", keyData, "tot_amt");	//총 결제금액
		work = util.getField(data, work, contentSize, 17, seperate); FieldPutter.put(work, "EUC-KR", keyData, "org_amt");	//원 결제금액
		work = util.getField(data, work, contentSize, 18, seperate); FieldPutter.put(work, "EUC-KR", keyData, "duty_amt");	//부가세 결제금액
		work = util.getField(data, work, contentSize, 19, seperate); FieldPutter.put(work, "EUC-KR", keyData, "svc_amt");	//봉사료 결제금액
		work = util.getField(data, work, contentSize, 20, seperate); FieldPutter.put(work, "EUC-KR", keyData, "tax_amt");	//비과세 금액
		work = util.getField(data, work, contentSize, 21, seperate); FieldPutter.put(work, "EUC-KR", keyData, "point_info");  //포인트 정보
		work = util.getField(data, work, contentSize, 22, seperate); FieldPutter.put(work, "EUC-KR", keyData, "app_no");		//거래번호
		work = util.getField(data, work, contentSize, 23, seperate); FieldPutter.put(work, "EUC-KR", keyData, "app_no_point");//포인트 거래번호
		work = util.getField(data, work, contentSize, 24, seperate); FieldPutter.put(work, "EUC-KR", keyData, "prt_cd");		//결과전문 프린트구분
		work = util.getField(data, work, contentSize, 25, seperate); FieldPutter.put(work, "EUC-KR", keyData, "at_type");	//지불구분
		work = util.getField(data, work, contentSize, 26, seperate); FieldPutter.put(work, "EUC-KR", keyData, "card_gbn");	//카드구분(신용,체크)
		work = util.getField(data, work, contentSize, 27, seperate); FieldPutter.put(work, "EUC-KR", keyData, "prtmsg1");	//결과전문 프린트메세지1
		work = util.getField(data, work, contentSize, 28, seperate); FieldPutter.put(work, "EUC-KR", keyData, "prtmsg2");	//결과전문 프린트메세지2
		work = util.getField(data, work, contentSize, 29, seperate); FieldPutter.put(work, "EUC-KR", keyData, "prtmsg3");	//결과전문 프린트메세지3
		work = util.getField(data, work, contentSize, 30, seperate); FieldPutter.put(work, "EUC-KR", keyData, "prtmsg4");	//결과전문 프린트메세지4
		work = util.getField(data, work, contentSize, 31, seperate); FieldPutter.put(work, "EUC-KR", keyData, "sign_img");	//전자서명 이미지
		work = util.getField(data, work, contentSize, 32, seperate); FieldPutter.put(work, "EUC-KR", keyData, "reserved");	//예비2
		// Decoded by hand instead of through FieldPutter so the string stays at hand for the
		// cancel split below. The check below measures length in characters after EUC-KR decoding,
		// not in bytes.
		work = util.getField(data, work, contentSize, 33, seperate); String user_data = new String(work, "EUC-KR"); keyData.put("user_data", user_data);	//예비3

		// E00017, E00025 는 user_data 에서 취소정보 파싱
		if( procCode.equals("E00017") || procCode.equals("E00025") )
		{
			// Reads bytes 4–7, the same range parseHeader stores as trans_cd. It is decoded with
			// the platform default charset and compared with "0430".
			byte[] charHeader= new byte[4];
			System.arraycopy(data, 4, charHeader, 0, 4);
			String respMode = new String(charHeader);

			// Splits 36 characters into four 9-character amounts: characters 0–8 go to pg_org_amt,
			// 9–17 to pg_pre_amt, 18–26 to pg_can_amt and 27–35 to pg_bal_amt. With any other
			// length or mode, no pg_ keys are written, and values from an earlier parse stay in
			// the map.
			if( respMode.equals("0430") && user_data.length()==36 )
			{
				keyData.put("pg_org_amt", user_data.substring(0, 9));	// 금액: 원거래금액 (기부/환불액을 차감하지 않은 금액)
				keyData.put("pg_pre_amt", user_data.substring(9, 18));	// 금액: 기부/선불금액
				keyData.put("pg_can_amt", user_data.substring(18, 27));	// 금액: 기부/환불금액
				keyData.put("pg_bal_amt", user_data.substring(27, 36));	// 금액: 기부/ 취소금액 (기부/환불결과값 - 기부/환불 금액)
			}
		}

		work = util.getField(data, work, contentSize, 34, seperate);	// 34번째 필드는 저장하지 않고 건너뜀
		// Fields 35 and 36 come after the skipped 34, so the body reads 36 ordinals in all.
		work = util.getField(data, work, contentSize, 35, seperate); FieldPutter.put(work, "EUC-KR", keyData, "trans_org_cd");//거래원거래구분값
		work = util.getField(data, work, contentSize, 36, seperate); FieldPutter.put(work, "EUC-KR", keyData, "trans_no");	//거래원거래번호
		
		return true;
	}

	
	/**
	 * Fields 1–5 are read for every code. Extra fields follow only for the codes tested below. Any
	 * other code, or the E00001 name and address block, produces no further reads. Keys from
	 * earlier parses are not cleared.
	 */
	public boolean parseSpecificFields(byte data[], HashMap<String, String> keyData) throws UnsupportedEncodingException
	{
		int contentSize = data.length;
		byte[] work = null;			
		int seperate = 0x2E;
		
		work = util.getField(data, work, contentSize, 1, seperate); FieldPutter.put(work, "EUC-KR", keyData, "res_cd"); 	//응답코드코드
		work = util.getField(data, work, contentSize, 2, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg1"); 	//응답메시지1
		work = util.getField(data, work, contentSize, 3, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg2"); 	//응답메시지2
		work = util.getField(data, work, contentSize, 4, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg3"); 	//응답메시지3
		work = util.getField(data, work, contentSize, 5, seperate); FieldPutter.put(work, "EUC-KR", keyData, "resmsg4"); 	//응답메시지4
		
		if(procCode.equals("E00023"))
		{
			work = util.getField(data, work, contentSize, 6, seperate); FieldPutter.put(work, "EUC-KR", keyData, "ms_data");		//리더정보
			work = util.getField(data, work, contentSize, 7, seperate); FieldPutter.put(work, "EUC-KR", keyData, "reserved");		//예비
		}
		else if(procCode.equals("E00001"))
		{
			work = util.getField(data, work, contentSize, 6, seperate); FieldPutter.put(work, "EUC-KR", keyData, "tx_dt");		//거래일자
			work = util.getField(data, work, contentSize, 7, seperate); FieldPutter.put(work, "EUC-KR", keyData, "m_name");		//이름(마스킹①)
			work = util.getField(data, work, contentSize, 8, seperate); FieldPutter.put(work, "EUC-KR", keyData, "o_name");		//이름(원본①)
			work = util.getField(data, work, contentSize, 9, seperate); FieldPutter.put(work, "EUC-KR", keyData, "m_addr");		//주소(원본①)
			work = util.getField(data, work, contentSize, 10, seperate); FieldPutter.put(work, "EUC-KR", keyData, "mtelno");		//핸드폰번호(마스킹)
		}
		else if(procCode.equals("E00008") || procCode.equals("E00009") || procCode.equals("E00010") || procCode.equals("E00007"))
		{
			// Field 6 is not read for these codes; field 7 is fetched directly by its ordinal.
			work = util.getField(data, work, contentSize, 7, seperate); FieldPutter.put(work, "EUC-KR", keyData, "sign_img");	//전자서명 이미지
		}
		else if(procCode.equals("E00013"))
		{
			work = util.getField(data, work, contentSize, 6, seperate); FieldPutter.put(work, "EUC-KR", keyData, "cc_cd");		//카드사코드
			work = util.getField(data, work, contentSize, 7, seperate); FieldPutter.put(work, "EUC-KR", keyData, "crypt_info");	//암호화 정보
			work = util.getField(data, work, contentSize, 8, seperate); FieldPutter.put(work, "EUC-KR", keyData, "ms_data");		//리더정보
			// icsn comes from field 9, right after ms_data in field 8.
			work = util.getField(data, work, contentSize, 9, seperate); FieldPutter.put(work, "EUC-KR", keyData, "icsn");		//리더정보
		}
		else if(procCode.equals("E00016"))
		{
			work = util.getField(data, work, contentSize, 6, seperate); FieldPutter.put(work, "EUC-KR", keyData, "ic_chk");	//IN 리더기 체크 유무(Y/N)
		}

		return true; 
	}
	
	
	/**
	 * Used by type 6, where no reply is parsed. It writes res_cd "0000", resmsg1 and an empty
	 * resmsg2, and leaves every other entry as it was.
	 */
	public boolean setDefaultResult(HashMap<String, String> keyData)
	{
		keyData.put("res_cd", "0000");
		keyData.put("resmsg1", "정상요청");
		keyData.put("resmsg2", "");
		
		return true;
	}	
}
