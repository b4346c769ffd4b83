/*
 * Builds outgoing byte frames for a card terminal from parameters loaded by the parent class, and
 * turns print requests into printer control byte sequences. After init, buildRequest is the entry
 * point. For request type 6 it emits raw printer commands chosen by the trade code. For other
 * types it writes a fixed header, an optional body or extra section, ETX, a two-byte length and a
 * checksum into one work buffer. getResultEntries parses multi-line tagged print text through
 * parseSpecLines, which reuses the same command writers by overwriting the shared print fields
 * line by line, while image lines go through loadPayloadFile and buildRasterPacket to become a
 * raster command held in the payload field.
 */
package kr.co.dratelix.api.catspec;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import kr.co.dratelix.api.common.MakeLog;
import kr.co.dratelix.api.common.Util;

public class CatSpecReq extends CatSpec {

    // --- 계산식 매직넘버 --- //
    // BMP 파일 헤더 크기
    public static int headerLength = 14;
    // BMP 정보 헤더 크기
    public static int dataOffset = 26 + headerLength;
    /**
     * Selects the frame layout in buildRequest: 3 adds the body section, 5 adds the extra section
     * and 6 produces printer commands only. Any other value gets the header and ETX alone.
     */
    public int requestType;
    // 전문결과
    public LinkedHashMap<String, byte[]> resultEntries;
    /**
     * Latest image command built by loadPayloadFile. Each successful load assigns a new array, so
     * references already handed out keep their contents.
     */
    public byte[] payload;

    /**
     * 요청 종류와 파라미터 설정
     *
     * @param type 요청 종류
     * @param aMap 파라미터
     * @return 성공여부
     */
    public boolean init(int type, HashMap<?, ?> aMap) {
        // The type is stored before validation, so it stays set even when init returns false.
        this.requestType = type;

        // Because of short-circuit evaluation, checkRequestType runs only after loadParams has
        // succeeded.
        if (!super.loadParams(aMap) || !super.checkRequestType(type)) {
            return false;
        }

        return true;
    }

    /**
     * 요청 구조 (전문 바이트 송신)
     * 
     * @return 전문 바이트
     */
    public byte[] buildRequest() {
        // Single work buffer for the whole frame; callers always get a trimmed copy, never this
        // array.
        byte[] data = new byte[4096];
        int dataIdx = 0;
        // 출력 명령 처리
        if (this.requestType == 6) {
            String code = new String(this.getTradeCode());
            // P00004 sends only the image payload, without header, ETX or checksum. A missing file
            // or rejected BMP makes loadPayloadFile return -1, which yields an empty array.
            if (code.equals("P00004")) {
                // P00004 전용 처리 (payload)
                int len = loadPayloadFile();
                if (len > 0) {
                    byte[] p = new byte[len];
                    System.arraycopy(payload, 0, p, 0, len);
                    return p;
                } else {
                    return new byte[0];
                }
            } else {
                // writeByCode returns 0 for a code it does not know, so an unrecognized print code
                // also yields an empty array.
                dataIdx = writeByCode(code, data);
                byte[] temp = new byte[dataIdx];
                System.arraycopy(data, 0, temp, 0, dataIdx);
                return temp;
            }
        }
        // 헤더 작성
        dataIdx = writeHeader(data);

        switch (this.requestType) {
            case 3:
                dataIdx = writeBody(data, dataIdx);
                // -1 can only come from the detail-amount block inside writeBody; the whole
                // request is then dropped as an empty array.
                if (dataIdx == -1)
                    return new byte[0];
                break;
            case 5:
                dataIdx = writeExtra(data, dataIdx);
                break;
        }
        // ETX
        dataIdx = this.packer.putByte(data, dataIdx, Util.ETX);

        // 데이터 길이 업데이트
        int offset = dataIdx - 3;
        // The length excludes STX and the two length bytes but includes ETX, and is stored high
        // byte first. For a header-only frame, 46 header bytes plus ETX give dataIdx 47, so 44 is
        // written as 0x00, 0x2C.
        data[1] = (byte) ((offset >> 8) & 0xFF);
        data[2] = (byte) (offset & 0xFF);

        // The value returned by appendChecksum is taken as the final frame length, so whatever it
        // adds after ETX inside data is included in the copy.
        byte[] sendData = new byte[this.packer.appendChecksum(data, dataIdx)];
        System.arraycopy(data, 0, sendData, 0, sendData.length);
        return sendData;
    }

    /**
     * 전문결과 반환
     * 
     * @return 전문결과
     */
    public LinkedHashMap<String, byte[]> getResultEntries() {
        // Created lazily because parseSpecLines puts into this map and would fail on null.
        if (this.resultEntries == null) {
            this.resultEntries = new LinkedHashMap<>();
        }
        // 정상 파싱된 경우 유지, 실패 시 초기화
        if (!this.parseSpecLines()) {
            this.resultEntries.clear();
        }
        return this.resultEntries;
    }

    /**
     * 헤더 영역 작성
     * 
     * @param data 작성 데이터
     * @return 작성 후 인덱스
     */
    public final int writeHeader(byte[] data) {
        // The header is a fixed 46 bytes: STX, 2 length bytes, one constant byte, a 4-byte
        // transaction ID, a 6-byte trade code, a 10-byte print serial and a 22-byte filler. Each
        // fixed-width field is first formatted into fieldBuf at its width and then copied.
        int dataIndex = 0;

        byte[] fieldBuf = new byte[2048];
        // STX
        dataIndex = packer.putByte(data, dataIndex, (byte) 2);
        // 데이터 길이
        packer.fillNumber(fieldBuf, null, 2);
        // fillNumber with null only reserves the two length bytes; buildRequest overwrites them
        // once the end of the frame is known.
        dataIndex = packer.putBytes(data, dataIndex, fieldBuf, 2);
        dataIndex = packer.putByte(data, dataIndex, (byte) -48);
        // 거래 고유번호
        packer.fillText(fieldBuf, getTransactionId(), 4);
        dataIndex = packer.putBytes(data, dataIndex, fieldBuf, 4);
        // 전문전송구분
        byte[] tradeCode = getTradeCode().clone();
        // With the alternate-code flag Y or y on a type 3 request, the fourth character of the
        // trade code is replaced with '2'. Only this copy changes; the stored code stays.
        if (this.requestType == 3 && (new String(getAltCodeFlag()).equals("Y") || new String(getAltCodeFlag()).equals("y"))) {
            tradeCode[3] = '2';
        }
        packer.fillText(fieldBuf, tradeCode, 6);
        dataIndex = packer.putBytes(data, dataIndex, fieldBuf, 6);
        // 영수증번호
        packer.fillText(fieldBuf, getPrintSerial(), 10); // print_serial
        dataIndex = packer.putBytes(data, dataIndex, fieldBuf, 10);
        // 공백 영역
        packer.fillText(fieldBuf, null, 22);
        dataIndex = packer.putBytes(data, dataIndex, fieldBuf, 22);
        // Always 46 here, which is where writeBody or writeExtra continue.
        return dataIndex;
    }

    /**
     * 금액 상세 영역 작성 (공급가/부가세 계산)
     * 
     * @param data 작성 데이터
     * @return 작성 후 인덱스, 오류 시 -1
     */
    public final int writeCountFields(byte[] data) {
        // Blank inputs count as 0. Any other non-numeric text makes Integer.parseInt throw
        // NumberFormatException, which this method does not catch.
        int count;
        if (new String(getDetailCount()).trim().isEmpty()) {
            count = 0;
        } else {
            count = Integer.parseInt(new String(getDetailCount()).trim());
        }
        int total;
        if (new String(getDetailTotal()).trim().isEmpty()) {
            total = 0;
        } else {
            total = Integer.parseInt(new String(getDetailTotal()).trim());
        }
        int supply = 0;
        int vat = 0;
        int taxFree;
        if (new String(getDetailTaxFree()).trim().isEmpty()) {
            taxFree = 0;
        } else {
            taxFree = Integer.parseInt(new String(getDetailTaxFree()).trim());
        }
        int serviceFee;
        if (new String(getDetailServiceFee()).trim().isEmpty()) {
            serviceFee = 0;
        } else {
            serviceFee = Integer.parseInt(new String(getDetailServiceFee()).trim());
        }
        // A detail block is produced only when both the count and the total are non-zero;
        // otherwise -1 is returned and writeBody aborts the request.
        if (count != 0 && total != 0) {
            // Only an exact uppercase Y counts as VAT-included here.
            if (new String(getVatIncludedFlag()).equals("Y")) {
                if (!isSpecialCode()) {
                    if (serviceFee > 0) {
                        return -1;
                    }
                    // The taxable part is split at 10/11 with truncation, and the cast to long
                    // keeps taxable*10 from overflowing int. With total 10000 and tax-free 0,
                    // supply is 100000/11 = 9090 and VAT 910; total 11000 gives 10000 and 1000.
                    // Non-special codes refuse any service fee in this mode.
                    int taxable = total - taxFree;
                    supply = (int) ((long) taxable * 10 / 11);
                    vat = taxable - supply;
                } else {
                    // For special codes the service fee is removed before the split and kept out
                    // of VAT. With total 12000, fee 1000 and tax-free 0, supply is 11000*10/11 =
                    // 10000 and VAT is 12000-10000-1000 = 1000.
                    int taxable = total - taxFree;
                    supply = (int) ((long) (taxable - serviceFee) * 10 / 11);
                    vat = taxable - supply - serviceFee;
                }
            } else if (!isSpecialCode()) {
                if (taxFree > 0 || serviceFee > 0) {
                    return -1;
                }
            } else if (taxFree > 0) {
                return -1;
            }
            String supplyText;
            // Zero is sent as an empty field rather than as "0".
            if (supply == 0) {
                supplyText = "";
            } else {
                supplyText = Integer.toString(supply);
            }
            String vatText;
            if (vat == 0) {
                vatText = "";
            } else {
                vatText = Integer.toString(vat);
            }
            // Each computed amount must fit the 9-character fields below; a longer value fails
            // with -1.
            if (supplyText.length() <= 9 && vatText.length() <= 9) {
                // The block starts at index 0 of data, so the returned index is also the block
                // length. It holds the marker "0002", the title as a text field, four
                // sub-separators, then six fields padded to width 9, with the service fee last via
                // putPaddedBytes.
                int mIdx = packer.putBytes(data, 0, "0002".getBytes(), "0002".getBytes().length);
                mIdx = packer.putTextField(data, mIdx, getDetailTitle(), getDetailTitle().length);
                mIdx = packer.putByte(data, mIdx, Util.SUB_FS);
                mIdx = packer.putByte(data, mIdx, Util.SUB_FS);
                mIdx = packer.putByte(data, mIdx, Util.SUB_FS);
                mIdx = packer.putByte(data, mIdx, Util.SUB_FS);
                mIdx = packer.putPaddedField(data, mIdx, getDetailCount(), getDetailCount().length, 9);
                mIdx = packer.putPaddedField(data, mIdx, getDetailTotal(), getDetailTotal().length, 9);
                mIdx = packer.putPaddedField(data, mIdx, supplyText.getBytes(), supplyText.getBytes().length, 9);
                mIdx = packer.putPaddedField(data, mIdx, vatText.getBytes(), vatText.getBytes().length, 9);
                mIdx = packer.putPaddedField(data, mIdx, getDetailTaxFree(), getDetailTaxFree().length, 9);
                return packer.putPaddedBytes(data, mIdx, getDetailServiceFee(), getDetailServiceFee().length, 9);
            }
            return -1;
        }
        return -1;
    }

    /**
     * 교환/일별거래 영역 추가 작성
     * 
     * @param data      작성 데이터
     * @param dataIndex 데이터 시작 인덱스
     * @return 작성 후 인덱스
     */
    public final int writeExtra(byte[] data, int dataIndex) {
        // Only E00011, E00008 to E00010 and E00013 add a section, each starting with FS; any other
        // code returns dataIndex unchanged.
        String tradeCode = new String(getTradeCode());
        if (tradeCode.equals("E00011")) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);

            dataIndex = packer.putField(data, dataIndex, getOriginalCardCompanyNumber(), getOriginalCardCompanyNumber().length); // 원거래 카드회사번호
            dataIndex = packer.putField(data, dataIndex, getExchangeInstitutionNumber(), getExchangeInstitutionNumber().length); // 교환거래 기관번호
            dataIndex = packer.putField(data, dataIndex, getExchangeCardCompanyCode(), getExchangeCardCompanyCode().length); // 교환거래 카드사코드
            dataIndex = packer.putField(data, dataIndex, getExchangeCardNumber(), getExchangeCardNumber().length); // 교환거래 카드번호
            dataIndex = packer.putField(data, dataIndex, getExchangeGoodsAmount(), getExchangeGoodsAmount().length); // 교환물품가액
            // The last field of each section is written with putBytes instead of putField, the
            // same way writeBody ends, and ETX follows it in buildRequest.
            dataIndex = packer.putBytes(data, dataIndex, getExchangeDccFlag(), getExchangeDccFlag().length); // 교환거래 DCC 지원 여부
        } else if (tradeCode.equals("E00008") ||
                tradeCode.equals("E00009") ||
                tradeCode.equals("E00010")) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);

            dataIndex = packer.putField(data, dataIndex, getDailyStartDate(), getDailyStartDate().length); // 일별거래 시작일자
            dataIndex = packer.putField(data, dataIndex, getDailyStartTime(), getDailyStartTime().length); // 일별거래 시작시간
            dataIndex = packer.putField(data, dataIndex, getDailyEndDate(), getDailyEndDate().length); // 일별거래 종료일자
            dataIndex = packer.putField(data, dataIndex, getDailyEndTime(), getDailyEndTime().length); // 일별거래 종료시간

            // For the daily range codes, the merchant number closes the section after the start
            // and end date and time.
            dataIndex = packer.putBytes(data, dataIndex, getMerchantNumber(), getMerchantNumber().length); // 가맹점번호
        } else if (tradeCode.equals("E00013")) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);

            dataIndex = packer.putField(data, dataIndex, getTotalApprovedAmount(), getTotalApprovedAmount().length); // 총 판매승인금액
        }
        return dataIndex;
    }

    /**
     * 본문 필드 영역 작성
     * 
     * @param data      작성 데이터
     * @param dataIndex 데이터 시작 인덱스
     * @return 작성 후 인덱스, 오류 시 -1
     */
    public final int writeBody(byte[] data, int dataIndex) {
        // fieldBuf is reused for every amount: fillNumber rewrites its first 9 bytes each time,
        // and only those 9 are copied.
        byte[] fieldBuf = new byte[2048];
        // FS separates the body from the 22-byte header filler.
        dataIndex = packer.putByte(data, dataIndex, Util.FS);

        dataIndex = packer.putField(data, dataIndex, getAcquirerCode(), getAcquirerCode().length); // 카드사발급/매입사코드
        dataIndex = packer.putField(data, dataIndex, getMerchantNumber(), getMerchantNumber().length); // 가맹점번호
        dataIndex = packer.putField(data, dataIndex, getTotalApprovedAmount(), getTotalApprovedAmount().length); // 총 판매승인금액
        dataIndex = packer.putField(data, dataIndex, getTotalAmount(), getTotalAmount().length); // 총 거래금액
        dataIndex = packer.putField(data, dataIndex, getVatIncludedFlag(), getVatIncludedFlag().length);

        // 빈 금액 필드는 구분자만 작성
        if (getSaleAmount().length == 0) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);
        } else {
            packer.fillNumber(fieldBuf, getSaleAmount(), 9);
            dataIndex = packer.putField(data, dataIndex, fieldBuf, 9);
        }
        if (getVatAmount().length == 0) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);
        } else {
            packer.fillNumber(fieldBuf, getVatAmount(), 9);
            dataIndex = packer.putField(data, dataIndex, fieldBuf, 9);
        }
        if (getServiceAmount().length == 0) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);
        } else {
            packer.fillNumber(fieldBuf, getServiceAmount(), 9);
            dataIndex = packer.putField(data, dataIndex, fieldBuf, 9);
        }
        if (getTaxFreeAmount().length == 0) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);
        } else {
            packer.fillNumber(fieldBuf, getTaxFreeAmount(), 9);
            dataIndex = packer.putField(data, dataIndex, fieldBuf, 9);
        }
        if (getDiscountAmount().length == 0) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);
        } else {
            packer.fillNumber(fieldBuf, getDiscountAmount(), 9);
            dataIndex = packer.putField(data, dataIndex, fieldBuf, 9);
        }
        dataIndex = packer.putField(data, dataIndex, getPvReceiptNumber(), getPvReceiptNumber().length); // P-V 접수번호
        dataIndex = packer.putField(data, dataIndex, getPosNumber(), getPosNumber().length); // POS번호
        dataIndex = packer.putField(data, dataIndex, getPgBusinessNumber(), getPgBusinessNumber().length); // PG 사업자번호
        dataIndex = packer.putField(data, dataIndex, getMerchantBusinessNumber(), getMerchantBusinessNumber().length); // 가맹점 사업자번호
        dataIndex = packer.putField(data, dataIndex, getPgName(), getPgName().length); // PG 명
        dataIndex = packer.putField(data, dataIndex, getVariableFormField(), getVariableFormField().length); // 가변 서식용 필드
        if (getPointAmount().length == 0) {
            dataIndex = packer.putByte(data, dataIndex, Util.FS);
        } else {
            packer.fillNumber(fieldBuf, getPointAmount(), 9);
            dataIndex = packer.putField(data, dataIndex, fieldBuf, 9);
        }
        dataIndex = packer.putField(data, dataIndex, getReserved1(), getReserved1().length); // 필드 예비 1
        dataIndex = packer.putField(data, dataIndex, getReserved2(), getReserved2().length); // 필드 예비 2
        dataIndex = packer.putField(data, dataIndex, getPrintStyle(), getPrintStyle().length);
        dataIndex = packer.putField(data, dataIndex, getTotalVat(), getTotalVat().length); // 총 부가세
        dataIndex = packer.putField(data, dataIndex, getTotalServiceCharge(), getTotalServiceCharge().length); // 총 봉사료
        dataIndex = packer.putField(data, dataIndex, getInstallmentMonths(), getInstallmentMonths().length); // 할부 개월수
        dataIndex = packer.putField(data, dataIndex, getResultCode(), getResultCode().length); // 결과코드
        dataIndex = packer.putField(data, dataIndex, getResultMessage(), getResultMessage().length); // 결과 메시지
        dataIndex = packer.putField(data, dataIndex, getOriginalTradeDate(), getOriginalTradeDate().length); // 최초거래일자
        dataIndex = packer.putField(data, dataIndex, getOriginalTradeTime(), getOriginalTradeTime().length); // 최초거래시간
        dataIndex = packer.putField(data, dataIndex, getConvertedDate(), getConvertedDate().length); // 일자 변환
        dataIndex = packer.putField(data, dataIndex, getConvertedTime(), getConvertedTime().length); // 시간 변환

        // 금액 상세 영역
        byte[] detailBlock = new byte[256];
        // Holds whichever detail block is built. Its length stays 0 unless one of the three codes
        // below applies.
        int detailLength = 0;
        String tradeCode = new String(getTradeCode());

        // Only these three trade codes carry a detail block. With the detail flag Y in any case,
        // the computed block is used; otherwise a short block is built with marker "0001", the
        // title and three sub-separators. A failing computed block aborts the body with -1.
        if (tradeCode.equals("E00017") ||
                tradeCode.equals("E00018") ||
                tradeCode.equals("E00025")) {
            if (new String(getDetailFlag()).equalsIgnoreCase("Y")) {
                detailLength = this.writeCountFields(detailBlock);
                if (detailLength == -1) {
                    return -1;
                }
            } else {
                int mIdx = 0;

                mIdx = packer.putBytes(detailBlock, mIdx, "0001".getBytes(), "0001".getBytes().length);
                mIdx = packer.putTextField(detailBlock, mIdx, getDetailTitle(), getDetailTitle().length);
                mIdx = packer.putByte(detailBlock, mIdx, Util.SUB_FS);
                mIdx = packer.putByte(detailBlock, mIdx, Util.SUB_FS);
                mIdx = packer.putByte(detailBlock, mIdx, Util.SUB_FS);
                detailLength = mIdx;
            }
        }

        // For other trade codes detailLength stays 0, so only an empty field is written. The field
        // position is kept.
        dataIndex = packer.putField(data, dataIndex, detailBlock, detailLength);
        // ---------------------------------------------------

        dataIndex = packer.putField(data, dataIndex, getVanApprovalNumber(), getVanApprovalNumber().length); // VAN사 발급 승인번호
        dataIndex = packer.putField(data, dataIndex, getCashReceiptTime(), getCashReceiptTime().length); // 현금영수증 거래시간
        dataIndex = packer.putField(data, dataIndex, getTaxableAmount(), getTaxableAmount().length); // 과세 물품가액
        dataIndex = packer.putField(data, dataIndex, getNonTaxableAmount(), getNonTaxableAmount().length); // 비과세 물품가액
        dataIndex = packer.putField(data, dataIndex, getDiscountTotal(), getDiscountTotal().length); // 할인(쿠폰) 합

        dataIndex = packer.putField(data, dataIndex, getBuyerNationality(), getBuyerNationality().length); // 구매자 국적

        dataIndex = packer.putField(data, dataIndex, new byte[0], 0); // 빈 필드

        // The card program ID ends the body, and the returned index is where buildRequest writes
        // ETX.
        dataIndex = packer.putBytes(data, dataIndex, getCardProgramId(), getCardProgramId().length); // 카드 프로그램ID
        return dataIndex;
    }

    // ---------------------------------------------------------------------------
    // 이하 파싱 로직 및 그림 처리 로직
    // ---------------------------------------------------------------------------

    /**
     * 'E00018' 이거나, 'E00025' 이면서 가맹점번호가 'C01'로 시작하는지 여부
     *
     * @return 해당 여부
     */
    public final boolean isSpecialCode() {
        // The result switches writeCountFields to the service-fee-aware split and to its separate
        // validation rules.
        String tradeCode = new String(getTradeCode());
        if (tradeCode.equals("E00018")) {
            return true;
        } else if (tradeCode.equals("E00025")) {
            String merchantNumber = new String(getMerchantNumber());
            if (merchantNumber.startsWith("C01")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches one print command code to its writer, starting at offset 0 of buf, and returns
     * the number of bytes written. P00004 fills payload instead of buf and returns its length or
     * -1; buildRequest intercepts that code before reaching here. Unknown codes return 0.
     */
    public final int writeByCode(String code, byte[] buf) {
        int offset = 0;
        switch (code) {
            case "P00000":
                offset = writeInitialize(buf, offset);
                break;
            case "P00001":
                offset = writeText(buf, offset);
                break;
            case "P00002":
                offset = writeBarcode(buf, offset);
                break;
            case "P00003":
                offset = writeQrCode(buf, offset);
                break;
            case "P00004":
                offset = loadPayloadFile(); // Payload 파일 로드
                break;
            case "P00005":
                offset = writeLineBreaks(buf, offset);
                break;
            case "P00006":
                offset = writeCut(buf, offset);
                break;
            case "P00007":
                offset = writeDrawerKick(buf, offset);
                break;
            default:
                break;
        }
        return offset;
    }

    /*
     * 프린터 초기화 (ESC @)
     */
    public final int writeInitialize(byte[] buf, int offset) {
        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        offset = this.packer.putByte(buf, offset, (byte) 0x40); // 40
        return offset;
    }

    /*
     * 텍스트 출력 (ESC !)
     */
    public final int writeText(byte[] buf, int offset) {
        // The print style text is parsed and sent as the ESC ! mode byte; the byte cast keeps only
        // the low 8 bits of larger values.
        int printMode = Util.toInt(new String(getPrintStyle()));

        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        offset = this.packer.putByte(buf, offset, (byte) 0x21); // 21
        offset = this.packer.putByte(buf, offset, (byte) printMode);
        offset = this.packer.putBytes(buf, offset, getPrintData(), getPrintData().length); // 데이터

        int count;
        // 출력할 줄 수
        if ((count = Util.toIntOrDefault(new String(getLineCount()), 1)) > 0) {
            for (int i = 0; i < count; i++) {
                offset = this.packer.putByte(buf, offset, (byte) 0x0D); // 0D
                offset = this.packer.putByte(buf, offset, (byte) 0x0A); // 0A
            }
        }
        return offset;
    }

    /*
     * 바코드 출력
     */
    public final int writeBarcode(byte[] buf, int offset) {

        // 가운데 정렬
        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        // Centering is set before the barcode and reset to left alignment at the end, so following
        // output is not affected.
        offset = this.packer.putByte(buf, offset, (byte) 0x61); // 61
        offset = this.packer.putByte(buf, offset, (byte) 0x01); // 01

        offset = this.packer.putByte(buf, offset, (byte) 0x1D); // 1D
        offset = this.packer.putByte(buf, offset, (byte) 0x48); // 48

        int hriPosition;

        // The alignment field is used as the GS H text-position value. Only 0 to 3 are sent as
        // given; anything else sends 0, so "2" sends 02 and "7" sends 00.
        if ((hriPosition = Util.toInt(new String(getAlignment()))) >= 0 && hriPosition < 4) {
            offset = this.packer.putByte(buf, offset, (byte) (hriPosition)); // 00 / 01 / 02 / 03
        } else {
            offset = this.packer.putByte(buf, offset, (byte) 0x00); // 유효하지 않은 값일 시
        }

        int barcodeHeight = 100;
        int requestedHeight;
        int maxHeight = 255;

        // The height stays 100 unless the parsed value is 1 to 255: 80 is used, while 300 or 0
        // leaves 100.
        if (((requestedHeight = Util.toIntOrDefault(new String(getHeight()), barcodeHeight)) > 0) && (requestedHeight < maxHeight + 1)) {
            barcodeHeight = requestedHeight;
        }

        offset = this.packer.putByte(buf, offset, (byte) 0x1D); // 1D
        offset = this.packer.putByte(buf, offset, (byte) 0x68); // 68
        offset = this.packer.putByte(buf, offset, (byte) (barcodeHeight)); // 1~255 (기본 100)

        offset = this.packer.putByte(buf, offset, (byte) 0x1D); // 1D
        offset = this.packer.putByte(buf, offset, (byte) 0x6B); // 6B
        // Styles 1, 2 and 3 map to three GS k system bytes; any other style uses the same byte as
        // style 3.
        int barcodeType = Util.toInt(new String(getPrintStyle()));

        if (barcodeType == 1) {
            offset = this.packer.putByte(buf, offset, (byte) 0x45); // 45
        } else if (barcodeType == 2) {
            offset = this.packer.putByte(buf, offset, (byte) 0x48); // 48
        } else if (barcodeType == 3) {
            offset = this.packer.putByte(buf, offset, (byte) 0x49); // 49
        } else {
            offset = this.packer.putByte(buf, offset, (byte) 0x49); // 49
        }
        int dataLength = getPrintData().length;
        // The length is a single byte, so 300 data bytes send a count of 44 while all 300 bytes
        // are still written.
        offset = this.packer.putByte(buf, offset, (byte) dataLength);
        offset = this.packer.putBytes(buf, offset, getPrintData(), dataLength);

        // 한 줄 출력 개행
        offset = this.packer.putByte(buf, offset, (byte) 0x0D); // 0D
        offset = this.packer.putByte(buf, offset, (byte) 0x0A); // 0A
        // 왼쪽 정렬
        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        offset = this.packer.putByte(buf, offset, (byte) 0x61); // 61
        offset = this.packer.putByte(buf, offset, (byte) 0x00); // 00
        return offset;
    }

    /**
     * 2차원 코드 출력
     */
    public final int writeQrCode(byte[] buf, int offset) {
        int defaultAlignment = 1;
        // The alignment, with 1 passed as the fallback, is sent unchecked as the ESC a argument.
        int lineup = Util.toIntOrDefault(new String(getAlignment()), defaultAlignment);
        int height;
        int width;

        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        offset = this.packer.putByte(buf, offset, (byte) 0x61); // 61
        offset = this.packer.putByte(buf, offset, (byte) lineup);

        height = Util.toInt(new String(getHeight()));
        width = Util.toInt(new String(getWidth()));

        int size;
        size = getPrintData().length;

        // Height and width go out as single bytes after FS Q, followed by the data length low byte
        // first: 300 bytes gives 44 then 1.
        offset = this.packer.putByte(buf, offset, (byte) 0x1C); // 1C
        offset = this.packer.putByte(buf, offset, (byte) 0x51); // 51
        offset = this.packer.putByte(buf, offset, (byte) (height));
        offset = this.packer.putByte(buf, offset, (byte) (width));

        offset = this.packer.putByte(buf, offset, (byte) (size % 256)); // 길이 하위 바이트
        offset = this.packer.putByte(buf, offset, (byte) (size / 256)); // 길이 상위 바이트
        offset = this.packer.putBytes(buf, offset, getPrintData(), size); // 데이터

        // 왼쪽 정렬
        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        offset = this.packer.putByte(buf, offset, (byte) 0x61); // 61
        offset = this.packer.putByte(buf, offset, (byte) 0x00); // 00
        return offset;
    }

    /**
     * 개행
     */
    public final int writeLineBreaks(byte[] buf, int offset) {
        int count;

        // 개행할 줄 수
        count = Util.toInt(new String(getLineCount()));
        for (int i = 0; i < count; i++) {
            offset = this.packer.putByte(buf, offset, (byte) 0x0D); // 0D
            offset = this.packer.putByte(buf, offset, (byte) 0x0A); // 0A
        }
        return offset;
    }

    /**
     * 절취
     */
    public final int writeCut(byte[] buf, int offset) {
        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        offset = this.packer.putByte(buf, offset, (byte) 0x69); // 69
        return offset;
    }

    /**
     * 캐시 드로어
     */
    public final int writeDrawerKick(byte[] buf, int offset) {
        offset = this.packer.putByte(buf, offset, (byte) 0x1B); // 1B
        offset = this.packer.putByte(buf, offset, (byte) 0x70); // 70
        offset = this.packer.putByte(buf, offset, (byte) 0x01); // 01
        offset = this.packer.putByte(buf, offset, (byte) 0x32); // 32
        offset = this.packer.putByte(buf, offset, (byte) 0x32); // 32
        return offset;
    }

    public final int loadPayloadFile() {
        int dataIndex = 0;
        // The path bytes are decoded as EUC-KR. The file must exist, otherwise an error is logged
        // and -1 returned.
        String fileName = new String(getImagePath(), Charset.forName("EUC-KR"));
        File file = new File(fileName);
        if (!file.exists()) {
            MakeLog.write("[JAR->CAT]", "=== [ERROR] [" + fileName + "] 파일 이미지 없음");
            return -1;
        }

        // 이미지 처리 (BMP 파일)
        byte[] rasterData = Util.readFile(fileName);
        byte[] realData = buildRasterPacket(rasterData, (byte) 48);
        // An empty result means the BMP failed one of the checks in buildRasterPacket.
        if (realData.length == 0) {
            MakeLog.write("[JAR->CAT]", "=== [ERROR] [" + fileName + "] 이미지 형식 오류");
            return -1;
        }

        // Six extra bytes hold the ESC a centering before the raster data and the left alignment
        // after it, so the returned length equals payload.length.
        payload = new byte[realData.length + 6];

        // 가운데 정렬
        dataIndex = this.packer.putByte(payload, dataIndex, (byte) 0x1B); // 1B
        dataIndex = this.packer.putByte(payload, dataIndex, (byte) 0x61); // 61
        dataIndex = this.packer.putByte(payload, dataIndex, (byte) 0x01); // 01
        // 데이터
        dataIndex = this.packer.putBytes(payload, dataIndex, realData, realData.length);

        // 왼쪽 정렬
        dataIndex = this.packer.putByte(payload, dataIndex, (byte) 0x1B); // 1B
        dataIndex = this.packer.putByte(payload, dataIndex, (byte) 0x61); // 61
        dataIndex = this.packer.putByte(payload, dataIndex, (byte) 0x00); // 00
        return dataIndex;
    }

    /**
     * 전문 구조 (텍스트) 파싱
     * 
     * @return 성공여부
     */
    public final boolean parseSpecLines() {
        // Set only by a [Q] line, to stop the loop after the current line.
        boolean end = false;
        byte[] tmpData = new byte[2048];
        byte[] tmp = null;
        try {

            int result = 0;
            // The whole print data is decoded as EUC-KR and split on newline, so a CR before each
            // newline stays at the end of the line text. The setters below overwrite print data,
            // but the split array is already taken.
            String[] dataArr = new String(getPrintData(), Charset.forName("EUC-KR")).split("\n");
            for (int i = 0; i < dataArr.length; i++) {
                // All shared print fields are cleared for each line, so no value from a previous
                // line reaches the writers.
                setPrintStyle("");
                setAlignment("");
                setHeight("");
                setLineCount("");
                setPrintData("");
                setImagePath("");
                result = 0;
                // Lines shorter than 3 characters are skipped, and unknown tags write nothing.
                if (!dataArr[i].isEmpty() && dataArr[i].length() >= 3) {
                    switch (dataArr[i].substring(0, 3)) {
                        case "[S]":
                            tmp = new byte[2];
                            result = writeInitialize(tmp, 0);
                            break;
                        case "[T]":
                            // Layout is "[T]", 3 style characters, then the text: "[T]000Hello"
                            // gives style "000" and text "Hello". A line shorter than 6 characters
                            // throws, and the whole parse fails.
                            String textStyle = dataArr[i].substring(3, 6);
                            String textData = dataArr[i].substring(6);
                            setPrintStyle(textStyle);
                            setPrintData(textData);
                            result = writeText(tmpData, 0);
                            tmp = new byte[result];
                            System.arraycopy(tmpData, 0, tmp, 0, result);
                            break;
                        case "[I]":
                            setImagePath(dataArr[i].substring(3));
                            // [I] takes the rest of the line as the path with style cleared, while
                            // [i] first takes one style character. A failed load returns -1, so
                            // nothing is stored. Keeping the payload reference is enough because
                            // each load builds a new array.
                            result = loadPayloadFile();
                            tmp = payload;
                            break;
                        case "[i]":
                            String imageStyle = dataArr[i].substring(3, 4);
                            String imagePath = dataArr[i].substring(4);
                            setPrintStyle(imageStyle);
                            setImagePath(imagePath);
                            result = loadPayloadFile();
                            tmp = payload;
                            break;
                        case "[B]":
                            // Fixed layout of style, alignment, 3-digit height, then data:
                            // "[B]10080123456" gives style 1, alignment 0, height "080" and data
                            // "123456".
                            String barcodeStyle = dataArr[i].substring(3, 4);
                            String barcodeAlign = dataArr[i].substring(4, 5);
                            String barcodeHeight = dataArr[i].substring(5, 8);
                            String barcodeData = dataArr[i].substring(8);
                            setPrintStyle(barcodeStyle);
                            setAlignment(barcodeAlign);
                            setHeight(barcodeHeight);
                            setPrintData(barcodeData);
                            result = writeBarcode(tmpData, 0);
                            tmp = new byte[result];
                            System.arraycopy(tmpData, 0, tmp, 0, result);
                            break;
                        case "[L]":
                            // Two-character line count: "[L]03" gives three CR LF pairs.
                            setLineCount(dataArr[i].substring(3, 5));
                            result = writeLineBreaks(tmpData, 0);
                            tmp = new byte[result];
                            System.arraycopy(tmpData, 0, tmp, 0, result);
                            break;
                        case "[C]":
                            tmp = new byte[2];
                            result = writeCut(tmp, 0);
                            break;
                        case "[Q]":
                            end = true;
                            break;
                    }
                    if (result > 0) {
                        String key = i + "," + result;
                        resultEntries.put(key, tmp);
                    }
                    if (end) {
                        break;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            MakeLog.write("[JAR->CAT]", "=== error2 [" + e.toString() + "]");
            return false;
        }
    }

    // --- 그림 드로잉을 위한 유틸리티 --- //
    /**
     * BMP 파일 데이터를 래스터 이미지 명령(GS v 0)으로 변환
     */
    public final byte[] buildRasterPacket(byte[] binData, byte rasterMode) {
        byte[] palette = new byte[128];
        byte[] size_arr = new byte[4];
        byte[] data_addr = new byte[4];
        byte[] width_arr = new byte[4];
        byte[] height_arr = new byte[4];
        byte[] retVal = new byte[22001];
        // The input must be at least 54 bytes (the 14-byte file header plus the 40 counted by
        // dataOffset) before any header field is read.
        if (binData == null || binData.length < headerLength + dataOffset) {
            return new byte[0];
        }
        Arrays.fill(palette, (byte) 0x00);
        // Offsets 2, 10, 18 and 22 hold the file size, pixel data start, width and height;
        // bytesToInt converts each 4-byte slice.
        System.arraycopy(binData, 2, size_arr, 0, 4); // 파일 크기
        System.arraycopy(binData, 10, data_addr, 0, 4); // 비트맵 데이터 시작 주소
        System.arraycopy(binData, headerLength + 4, width_arr, 0, 4); // 가로 픽셀
        System.arraycopy(binData, headerLength + 8, height_arr, 0, 4); // 세로 픽셀
        int fileSize = this.packer.bytesToInt(size_arr);
        int dataAddr = this.packer.bytesToInt(data_addr);
        int widthPixels = this.packer.bytesToInt(width_arr);
        int heightPixels = this.packer.bytesToInt(height_arr);

        // 색상 팔레트 복사
        int paletteLen = dataAddr - (headerLength + dataOffset);
        // Rejects a palette that would not fit the 128-byte palette buffer, a data start past the
        // end of the file, a negative width, and a zero or negative row count, which is also the
        // divisor below.
        if (paletteLen < 0 || paletteLen > palette.length || dataAddr > binData.length
                || widthPixels < 0 || heightPixels <= 0) {
            return new byte[0];
        }
        System.arraycopy(binData, headerLength + dataOffset, palette, 0, paletteLen);

        // 첫 팔레트 색이 흰색이 아니면 비트 반전
        int invert;
        // If the first palette entry's first three bytes are all 255, bits are copied as they are;
        // otherwise every byte is inverted.
        if ((palette[0] & 0xFF) == 255 && (palette[1] & 0xFF) == 255 && (palette[2] & 0xFF) == 255) {
            invert = 0;
        } else {
            invert = 1;
        }

        // The output begins with GS v 0 and the mode byte, followed by 2 bytes of width in bytes
        // and 2 of height in dots, giving 8 bytes before the raster rows.
        retVal[0] = 0x1D; // GS
        retVal[1] = 0x76; // v
        retVal[2] = 0x30; // 0
        retVal[3] = rasterMode;

        // 사이즈 계산
        int widthBytes = widthPixels / 8;
        int rowPadding;
        int rowBytes = (fileSize - dataAddr) / heightPixels;
        if (rowBytes > widthBytes) {
            rowPadding = rowBytes - widthBytes;
        } else {
            rowPadding = 0;
        }
        System.arraycopy(this.packer.intToBytes(widthBytes), 0, retVal, 4, 2); // x 바이트
        System.arraycopy(this.packer.intToBytes(heightPixels), 0, retVal, 6, 2); // y 픽셀

        int stride = widthBytes + rowPadding;
        // The result must fit the 22001-byte buffer and every source row must lie inside the file.
        // At 48 bytes wide this allows up to 458 rows, since 48*458+8 = 21992.
        if ((long) widthBytes * heightPixels + 8 > retVal.length
                || (long) heightPixels * stride + dataAddr > binData.length) {
            return new byte[0];
        }
        // Starts one stride past the last stored row and steps back before each copy, so the row
        // stored last in the BMP becomes the first output row.
        int rowStart = heightPixels * stride + dataAddr;
        // BMP는 아래 행부터 저장되므로 마지막 행부터 복사
        for (int i = 0; i < heightPixels; i++) {
            rowStart -= stride;
            System.arraycopy(copyMaybeInverted(binData, rowStart, widthBytes, invert), 0,
                    retVal, widthBytes * i + 8, widthBytes);
        }

        // Only the 8 header bytes plus widthBytes*heightPixels raster bytes are returned.
        byte[] tempVal = new byte[widthBytes * heightPixels + 8];
        System.arraycopy(retVal, 0, tempVal, 0, tempVal.length);
        return tempVal;
    }

    /**
     * 지정 구간 복사 (invert가 1이면 비트 반전)
     */
    public final byte[] copyMaybeInverted(byte[] source, int startOffset, int length,
            int invert) {

        byte[] result = new byte[length];

        for (int i = 0; i < length; i++) {
            // Bytes are copied one at a time from startOffset, and XOR 0xFF is applied only when
            // invert is exactly 1. buildRasterPacket has already checked that the range lies
            // inside source.
            byte value = source[startOffset + i];
            if (invert == 1) {

                value ^= 0xFF;
            }
            result[i] = value;
        }

        return result;
    }

}
