package kr.co.dratelix.api.serverspec;

import java.util.HashMap;

import kr.co.dratelix.api.common.Util;
import kr.co.dratelix.api.security.Base64;

/*
 * KCP 단말 REQ인터페이스 클래스  
 * POS로부터 설정필드를 입력받아 통신전문을 구성한다.
 */

public class ServerReqSpec extends ServerSpec{
	/**
	 * Shared helper that does all padding and copying into the message buffers; every write step
	 * below goes through it.
	 */
	public Util util = new Util();
	/**
	 * Message type set by configure; 0 until then. Header, body choice and buildMessage all branch
	 * on it.
	 */
	public int specType = 0;
	
	/**
	 * 통신규격을 초기화하고 필드값을 처리한다.
	 * @param specType
	 * 			전문구분값
	 * @param param
	 * 			POS로부터 제공받은 데이터
	 * @return boolean
	 * 			- true / false
	 */
	public boolean configure( int specType, HashMap<?, ?> param){
		// Stored before validation so the header and body writers see the same type that validate
		// checked.
		this.specType = specType;

		// Any field-setting failure stops here, so validate never runs on a partly filled field
		// set.
		if(super.setFields(param) == false){
			return false;
		}

		if(super.validate(this.specType))
			return true;
		else
			return false;
	}
	
	/**
	 * 전문을 완성한다.
	 * @param api_no
	 * 			POS 간소화API번호
	 * @param api_code
	 * 			KCP 전문코드
	 * @return byte[]
	 * 			- 생성된 전문의 바이트 배열
	 *			- 전문구분값이 3이 아니면 null 반환
	 */
	public byte[] buildMessage( byte[] api_no, byte[] api_code ){
		// Only type 3 produces bytes here; every other type returns null, so callers must check
		// for null before sending.
		switch(specType)
		{
		case 3:
			// API number and code are set just before assembly so the header and body read the
			// values for this call.
			setApiInfo(api_no, api_code);
			return assemble();
		}
		
		return null; 
	}
	
	/**
	 * 전문구분값에 따라 전문을 구성한다.
	 * @return byte[]
	 * 			- 생성된 전문의 바이트 배열
	 */
	public byte[] assemble(){
		// Fixed 5 KB work buffer; the whole message, header plus body, must fit in it before
		// trimming.
		byte obuf[] = new byte[ 5 * 1024 ];			// 가변길이 [최대5K]
		byte i_data[] = new byte[1024];
		int  ilen = 0;
		int  olen = 0;
		
		// 전문 헤더
		ilen = writeHeader( obuf, olen );
		// writeHeader returns an absolute position, so adding it to olen, which is still 0, gives
		// the end of the header.
		olen += ilen;
		
		// 버전 정보부
		if(specType == 1)
		{
			ilen = writeVersionPart( obuf, olen );
			// Body writers also return absolute positions, so olen is replaced, not added to.
			olen = ilen;
		}
		// 키 교환부
		else if(specType == 2)
		{
			ilen = writeKeyPart( obuf, olen );
			olen = ilen;
		}
		// 거래 데이터부
		else if(specType == 3 || specType == 4)
		{
			ilen = writeDataBody( obuf, olen );
			olen = ilen;
		}
		
		// 헤더를 제외한 전문 길이를 계산하여 삽입.
		util.fillNumber(i_data, Integer.toString(olen-16).getBytes(), 4);
		// Offset 11 follows STX(1), business code(4), result flag(1), message type(4) and POS
		// mode(1). It overwrites the placeholder the header left there.
		util.putBytes(obuf, 11, i_data, 4);
		
		// MSG전문길이만큼 컷팅
		ilen = util.totalLength(obuf, olen);
		byte trimData[] = new byte[ilen];
		System.arraycopy(obuf, 0, trimData, 0, ilen);

		return trimData;
	}
	
	/**
	 * 전문 헤더부 작성
	 * @param buf
	 * 			전문 버퍼
	 * @param offset
	 * 			작성 시작 위치
	 * @return int
	 *			- 작성 후 위치
	 */
	public final int writeHeader( byte[] buf, int offset )
	{
		// Scratch buffer reused for every field; each fill sets only the width that is then
		// copied, so earlier contents beyond that width do not reach the message.
		byte[] o_data = new byte[1024];
		int ilen = 0;
		int olen = 0;
		
		// STX
		ilen = util.putByte( buf, offset, (byte)0x02 );
		olen += ilen;
		
		// 업무구분자
		util.fillText( o_data, getBusinessCode(), 4 );
		ilen = util.putBytes( buf, olen, o_data, 4 );
		olen = ilen;
		
		// 결과구분자
		util.fillText( o_data, getCpxFlag(), 1 );
		ilen = util.putBytes( buf, olen, o_data, 1 );
		olen = ilen;
		
		// Msg type
		if(specType == 3 || specType == 4)
		{
			// Only types 3 and 4 vary the message type: "N" or "n" gives KP00 and any other value
			// gives KP10. All other types always send KP00.
			if(new String(getMsgTypeFlag()).equals("N") || new String(getMsgTypeFlag()).equals("n"))
			{
				ilen = util.putBytes( buf, olen, "KP00".getBytes(), 4 );
				olen = ilen;
			}
			else
			{
				ilen = util.putBytes( buf, olen, "KP10".getBytes(), 4 );
				olen = ilen;
			}
		}
		else
		{
			ilen = util.putBytes( buf, olen, "KP00".getBytes(), 4 );
			olen = ilen;
		} 

		// POS Mode
		if(getPosMode().length == 0)
		{
			// An empty POS mode defaults to "2".
			util.fillText( o_data, "2".getBytes(), 1 );
		}
		else
		{
			util.fillText( o_data, getPosMode(), 1 );
		}
		ilen = util.putBytes( buf, olen, o_data, 1 );
		olen = ilen;

		// 전문길이 [최대4]
		util.fillNumber( o_data, null, 4 );
		ilen = util.putBytes( buf, olen, o_data, 4 );
		olen = ilen;

		// IPEK 발급 여부
		if(getIpekFlag().length == 0)
		{
			// An empty IPEK flag defaults to "N".
			util.fillText( o_data, "N".getBytes(), 1 );
		}
		else
		{
			util.fillText( o_data, getIpekFlag(), 1 );
		}

		ilen = util.putBytes( buf, olen, o_data, 1);
		olen = ilen;

		// 리더기 인증번호
		util.fillText(o_data, getReaderCert(), 12);
		ilen = util.putBytes( buf, olen, o_data, 12);
		olen = ilen;

		// 리더기 버전
		util.fillText(o_data, getReaderVersion(), 4);
		ilen = util.putBytes( buf, olen, o_data, 4);
		olen = ilen;

		// SW 인증번호
		util.fillText(o_data, getSwCert(), 12);
		ilen = util.putBytes( buf, olen, o_data, 12);
		olen = ilen;

		// SW 버전
		util.fillText(o_data, getSwVersion(), 4);
		ilen = util.putBytes( buf, olen, o_data, 4);
		olen = ilen;

		// 접수번호
		util.fillText( o_data, getTransCode(), 4 );
		ilen = util.putBytes( buf, olen, o_data, 4 );
		olen = ilen;

		// Encrypt flag, Device Mode
		byte field[] = getProcCode();
		if(new String(getEncryptFlag()).equals("Y") || new String(getEncryptFlag()).equals("y"))
		{
			// Byte value 50 is ASCII '2' and 51 is ASCII '3'. An explicit Y/y encrypt flag gives
			// '2'.
			field[3] = (byte) 50;
		}
		else if(getKeyInData().length > 1)
		{
			// Key-in data longer than one byte also gives '2' and sets the encrypt flag to "Y" as
			// a side effect, so later reads of the flag see Y.
			field[3] = (byte) 50;
			setEncryptFlag("Y".getBytes());
		}
		else
		{
			field[3] = (byte) 51;
		}
		
		if(getDeviceMode().length > 0)
		{
			// Only the first byte of the device mode is used; an empty device mode leaves byte 4
			// of the process code as it was.
			field[4] = getDeviceMode()[0];
		}
		ilen = util.putBytes( buf, olen, field, 6 );
		olen = ilen;
		
		// 단말기 ID
		util.fillText( o_data, getTermId(), 10 );
		ilen = util.putBytes( buf, olen, o_data, 10 );
		olen = ilen;
		
		// POS 접수번호
		util.fillText( o_data, getPosSerial(), 16 );
		ilen = util.putBytes( buf, olen, o_data, 16 );
		olen = ilen;
		
		// 단말 SN
		util.fillText( o_data, getReaderSerial(), 16 );
		ilen = util.putBytes( buf, olen, o_data, 16 );
		olen = ilen;
		
		// 단말기 중복 방지 번호 여부
		util.fillText( o_data, getUtransFlag(), 6 );
		// The 6-byte width here pairs with the response parser, which reads 1 byte at offset 100
		// and starts the body at 106.
		ilen = util.putField( buf, olen, o_data, 6 );
		olen = ilen;
		
		return olen;
	}
	
	/**
	* 버전 정보 요청 전문을 작성한다.
	* @param buf
	* 			전문 버퍼
	* @param offset
	* 			작성 시작 위치
	* @return int
	* 			- 작성 후 위치
	*/
	public final int writeVersionPart( byte[] buf, int offset )
	{
		byte[] o_data = new byte[1024];
		int ilen = 0;
		int olen = offset;
		
		// OS 구분
		util.fillText(o_data, getOsType(), 10);
		// Each putField returns the new absolute position, which the next field starts from.
		ilen = util.putField( buf, olen, o_data, 10 );		
		olen = ilen;
		
		// Protocol Version
		ilen = util.putField( buf, olen, getProtocolVersion(), getProtocolVersion().length );
		olen = ilen;
		
		// POS Version
		ilen = util.putField( buf, olen, getPosVersion(), getPosVersion().length );
		olen = ilen;
		
		// Version 번호 "VER..."
		byte[] versionData = ("VER"+ new String(getVersionText())).getBytes();
		ilen = util.putBytes( buf, olen, versionData, versionData.length);
		olen = ilen;
		
		// End flag[0x03]
		ilen = util.putByte( buf, olen, Util.ETX );
		olen = ilen;

		return olen;
	}
	
	/**
	* 키 교환 요청 전문을 작성한다.
	* @param buf
	* 			전문 버퍼
	* @param offset
	* 			작성 시작 위치
	* @return int
	* 			- 작성 후 위치
	*/
	public final int writeKeyPart( byte[] buf, int offset )
	{
		byte[] o_data = new byte[1024];
		String str;
		int ilen = 0;
		int olen = offset;
		
		// substring(0, 3) below throws if the process code is shorter than 3 bytes.
		str = new String(getProcCode());
		
		// OS 구분
		util.fillText(o_data, getOsType(), 10);
		ilen = util.putField( buf, olen, o_data, 10 );
		olen = ilen;
		
		// Byte OrderCode
		util.fillText( o_data, getByteOrder(), 2 );
		ilen = util.putField( buf, olen, o_data, 2 );
		olen = ilen;

		// 접근매체번호[512]
		if(str.substring(0, 3).equals("D04"))
		{
			util.fillText( o_data, getMediaNumber(), 512 );
			ilen = util.putField( buf, olen, o_data, 512 );
			olen = ilen;
			
			// 서명값
			ilen = util.putField( buf, olen, getSignValue(), getSignValue().length );
			olen = ilen;
		}

		// End flag[0x03]
		ilen = util.putByte( buf, olen, Util.ETX );
		olen = ilen;

		return olen;
	}
	
	/**
	* 거래 요청 전문을 작성한다.
	* @param buf
	* 			전문 버퍼
	* @param offset
	* 			작성 시작 위치
	* @return int
	* 			- 작성 후 위치
	*/
	public final int writeDataBody( byte[] buf, int offset )
	{
		byte[] o_data = new byte[1024];
		String str;
		int ilen = 0;
		int olen = offset;

		// The process code prefix picks how the unmanned terminal information is encoded below.
		str = new String(getProcCode());

		// 단말 사용자 구분자
		util.fillText( o_data, getUserType(), 2 );
		ilen = util.putField( buf, olen, o_data, 2 );
		olen = ilen;

		// 서명값
		ilen = util.putField( buf, olen, getSignValue(), getSignValue().length );
		olen = ilen;

		// 전자지갑 서명값
		ilen = util.putField( buf, olen, getWalletSign(), getWalletSign().length );
		olen = ilen;

		// Reserved1
		ilen = util.putField( buf, olen, getReserved1(), getReserved1().length );
		olen = ilen;

		// Reserved2
		ilen = util.putField( buf, olen, getReserved2(), getReserved2().length );
		olen = ilen;

		// 평가값기능여부
		util.fillText( o_data, getEvalFlag(), 2 );
		ilen = util.putField( buf, olen, o_data, 2 );
		olen = ilen;

		// Trans_no
		util.fillNumber(o_data, getTransNo(), 12);
		ilen = util.putField( buf, olen, o_data, 12);
		olen = ilen;

		// 결제금액
		util.fillNumber( o_data, getTotalAmount(), 12 );
		ilen = util.putField( buf, olen, o_data, 12 );
		olen = ilen;

		// 부가세요청금액
		util.fillNumber( o_data, getVatAmount(), 12 );
		ilen = util.putField( buf, olen, o_data, 12 );
		olen = ilen;

		// 비과세요청금액
		util.fillNumber( o_data, getDutyFreeAmount(), 12 );
		ilen = util.putField( buf, olen, o_data, 12 );
		olen = ilen;

		// 봉사료요청금액
		util.fillNumber( o_data, getServiceAmount(), 12 );
		ilen = util.putField( buf, olen, o_data, 12 );
		olen = ilen;

		// 단말기 승인고유 번호
		util.fillNumber( o_data, getApprovalId(), 12 );
		ilen = util.putField( buf, olen, o_data, 12 );
		olen = ilen;

		// Device info
		ilen = util.putField( buf, olen, getDeviceData(), getDeviceData().length );
		olen = ilen;

		// KeyExchangekey
		ilen = util.putField( buf, olen, getExchangeKey(), getExchangeKey().length );
		olen = ilen;

		// 두번째 KeyExchangekey
		ilen = util.putField( buf, olen, getSecondExchangeKey(), getSecondExchangeKey().length );
		olen = ilen;

		// 키교환결과값
		ilen = util.putField( buf, olen, getExchangeResult(), getExchangeResult().length );
		olen = ilen;

		// For "C06" the unmanned info is built from separate fields into 50 bytes and sent
		// Base64-encoded. Otherwise the raw unmanned info is sent as is.
		if(str.substring(0, 3).equals("C06"))
		{
			// 무인단말기 정보(Base64 변환) [1, 16, 8, 6, 6, 13]
			Base64 base64 = new Base64();
			// Reused for every sub-field; 16 is the widest one, the table number, so every fill
			// fits.
			byte[] b_data = new byte[16];
			// The widths 1+16+8+6+6+13 total exactly 50, at offsets 0, 1, 17, 25, 31 and 37.
			// Changing a width means shifting every later offset.
			byte[] i_data = new byte[50];  

			// Only the first byte of the line type is used; an empty value throws here.
			util.putByte(i_data, 0, getLineType()[0]);

			util.fillText(b_data,getTableNo(),16);
			util.putBytes(i_data, 1, b_data, 16);

			util.fillNumber(b_data, getTerminalType(), 8);
			util.putBytes(i_data, 17, b_data, 8);

			util.fillText(b_data,getLiquorCode(),6);
			util.putBytes(i_data, 25, b_data, 6);

			util.fillText(b_data,getMilkCode(),6);
			util.putBytes(i_data, 31, b_data, 6);

			util.fillText(b_data,getPrintOption(),13);
			util.putBytes(i_data, 37, b_data, 13);

			// 50 bytes encode to 68 Base64 characters (17 groups of 3 bytes, 4 characters each).
			str = base64.encode(i_data);
			ilen = util.putField( buf,olen, str.getBytes(), str.length());
			olen = ilen;
		}
		else
		{
			// 무인단말기 정보
			ilen = util.putField( buf,olen, getUnmannedInfo(), getUnmannedInfo().length );
			olen = ilen;
		}

		// KCP Model Code, POS serial No.
		ilen = util.putField( buf, olen, getModelInfo(), getModelInfo().length );
		olen = ilen;

		// 사업자 & 단말기 정보
		ilen = util.putField( buf, olen, getBusinessInfo(), getBusinessInfo().length );
		olen = ilen;

		// 화이트List 비밀키
		ilen = util.putField( buf, olen, getWhiteListKey(), getWhiteListKey().length );
		olen = ilen;

		// 암복호화 전문 단계
		ilen = util.putField( buf, olen, getCryptoStep(), getCryptoStep().length );
		olen = ilen;

		// 자동 Key교환 전문 존재 유무
		ilen = util.putField( buf, olen, getAutoKeyExchange(), getAutoKeyExchange().length );
		olen = ilen;
		 
		// 요청시각
		util.fillNumber( o_data, getRequestTime(), 9 );
		ilen = util.putField( buf, olen, o_data, 9 );
		olen = ilen;

		// 승인 / 취소 구분
		ilen = util.putField( buf, olen, getTransType(), getTransType().length );
		olen = ilen;

		// 취소 구분
		ilen = util.putField( buf, olen, getCancelType(), getCancelType().length );
		olen = ilen;

		// 원승인번호
		ilen = util.putField( buf, olen, getOrgApprovalNo(), getOrgApprovalNo().length );
		olen = ilen;

		// 주민/사업자번호
		ilen = util.putField( buf, olen, getIdNumber(), getIdNumber().length );
		olen = ilen;

		// 버전 텍스트
		ilen = util.putField( buf, olen, getVersionText(), getVersionText().length );
		olen = ilen;

		// Key in flag : Key in 데이터가 없으면 공백
		if(getKeyInData().length > 0)
		{
			// This marker is present only when key-in data exists; otherwise 8 spaces keep the
			// field width fixed.
			ilen = util.putField( buf, olen, "TN01YYRD".getBytes(), 8 );
			olen = ilen;
		}
		else
		{
			ilen = util.putField( buf, olen, "        ".getBytes(), 8 );
			olen = ilen;
		}
		
		// Key in 데이터
		ilen = util.putField( buf, olen, getKeyInData(), getKeyInData().length );
		olen = ilen;

		// The format yields a fixed 23 characters: 4, then 6, then ".", then 12. Longer build info
		// is cut and shorter input is space-padded.
		String buildInfo = String.format("%-4.4s%-6.6s.%-12.12s",  "JKCP", "260127", util.getBuildInfo());
		ilen = util.putField( buf, olen, buildInfo.getBytes(), buildInfo.length());
		olen = ilen;

		// 포인트카드 종류
		ilen = util.putField( buf, olen, getPointCardType(), getPointCardType().length );
		olen = ilen;

		// 용도구분
		ilen = util.putField( buf, olen, getUsageType(), getUsageType().length );
		olen = ilen;

		// KCP버전
		ilen = util.putField( buf, olen, getKcpVersion(), getKcpVersion().length );
		olen = ilen;

		// 단말 작업 코드
		ilen = util.putField( buf, olen, getWorkCode(), getWorkCode().length );
		olen = ilen;

		// 단말사번
		ilen = util.putField( buf, olen, getEmployeeNo(), getEmployeeNo().length );
		olen = ilen;

		// Ars Data Field
		ilen = util.putField( buf, olen, getArsData(), getArsData().length );
		olen = ilen;

		// GPS 정보를 전달하기 위한 제어 정보
		ilen = util.putField( buf, olen, getGpsControl(), getGpsControl().length );
		olen = ilen;

		// GPS 정보를 전달
		ilen = util.putBytes( buf, olen, getGpsData(), getGpsData().length );
		olen = ilen;

		// End flag[0x03]
		ilen = util.putByte( buf, olen, Util.ETX );
		olen = ilen;

		return olen;
	}


	
}
