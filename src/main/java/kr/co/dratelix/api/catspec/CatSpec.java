package kr.co.dratelix.api.catspec;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kr.co.dratelix.api.common.Util;

/**
 * Request values of a CAT message, kept as EUC-KR bytes under the caller's map keys. A getter
 * returns the stored array itself, or an empty array when the key was not given.
 */
public class CatSpec {

    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static final byte[] EMPTY = new byte[0];

    public Util packer = new Util();
    private final HashMap<String, byte[]> values = new HashMap<>();

    /**
     * 파라미터 저장
     *
     * @param aMap 파라미터
     * @return map이 null이면 false
     */
    public boolean loadParams(HashMap<?, ?> aMap) {
        if (aMap == null) {
            return false;
        }
        for (Map.Entry<?, ?> entry : aMap.entrySet()) {
            set(entry.getKey().toString(), entry.getValue().toString());
        }
        return true;
    }

    /**
     * 요청 종류 확인 (3: 승인, 5: 기타 요청, 6: 출력)
     */
    public boolean checkRequestType(int type) {
        return type == 3 || type == 5 || type == 6;
    }

    private byte[] get(String key) {
        return values.getOrDefault(key, EMPTY);
    }

    private void set(String key, String value) {
        values.put(key, value.getBytes(EUC_KR));
    }

    public void setPrintStyle(String value) { set("print_style", value); }
    public void setAlignment(String value) { set("alignment", value); }
    public void setHeight(String value) { set("height", value); }
    public void setLineCount(String value) { set("line_count", value); }
    public void setPrintData(String value) { set("print_data", value); }
    public void setImagePath(String value) { set("image_path", value); }

    public byte[] getAcquirerCode() { return get("acquirer_code"); }
    public byte[] getAlignment() { return get("alignment"); }
    public byte[] getAltCodeFlag() { return get("alt_code_flag"); }
    public byte[] getBuyerNationality() { return get("buyer_nationality"); }
    public byte[] getCardProgramId() { return get("card_program_id"); }
    public byte[] getCashReceiptTime() { return get("cash_receipt_time"); }
    public byte[] getConvertedDate() { return get("converted_date"); }
    public byte[] getConvertedTime() { return get("converted_time"); }
    public byte[] getDailyEndDate() { return get("daily_end_date"); }
    public byte[] getDailyEndTime() { return get("daily_end_time"); }
    public byte[] getDailyStartDate() { return get("daily_start_date"); }
    public byte[] getDailyStartTime() { return get("daily_start_time"); }
    public byte[] getDetailCount() { return get("detail_count"); }
    public byte[] getDetailFlag() { return get("detail_flag"); }
    public byte[] getDetailServiceFee() { return get("detail_service_fee"); }
    public byte[] getDetailTaxFree() { return get("detail_tax_free"); }
    public byte[] getDetailTitle() { return get("detail_title"); }
    public byte[] getDetailTotal() { return get("detail_total"); }
    public byte[] getDiscountAmount() { return get("discount_amount"); }
    public byte[] getDiscountTotal() { return get("discount_total"); }
    public byte[] getExchangeCardCompanyCode() { return get("exchange_card_company_code"); }
    public byte[] getExchangeCardNumber() { return get("exchange_card_number"); }
    public byte[] getExchangeDccFlag() { return get("exchange_dcc_flag"); }
    public byte[] getExchangeGoodsAmount() { return get("exchange_goods_amount"); }
    public byte[] getExchangeInstitutionNumber() { return get("exchange_institution_number"); }
    public byte[] getHeight() { return get("height"); }
    public byte[] getImagePath() { return get("image_path"); }
    public byte[] getInstallmentMonths() { return get("installment_months"); }
    public byte[] getLineCount() { return get("line_count"); }
    public byte[] getMerchantBusinessNumber() { return get("merchant_business_number"); }
    public byte[] getMerchantNumber() { return get("merchant_number"); }
    public byte[] getNonTaxableAmount() { return get("non_taxable_amount"); }
    public byte[] getOriginalCardCompanyNumber() { return get("original_card_company_number"); }
    public byte[] getOriginalTradeDate() { return get("original_trade_date"); }
    public byte[] getOriginalTradeTime() { return get("original_trade_time"); }
    public byte[] getPgBusinessNumber() { return get("pg_business_number"); }
    public byte[] getPgName() { return get("pg_name"); }
    public byte[] getPointAmount() { return get("point_amount"); }
    public byte[] getPosNumber() { return get("pos_number"); }
    public byte[] getPrintData() { return get("print_data"); }
    public byte[] getPrintSerial() { return get("print_serial"); }
    public byte[] getPrintStyle() { return get("print_style"); }
    public byte[] getPvReceiptNumber() { return get("pv_receipt_number"); }
    public byte[] getReserved1() { return get("reserved1"); }
    public byte[] getReserved2() { return get("reserved2"); }
    public byte[] getResultCode() { return get("result_code"); }
    public byte[] getResultMessage() { return get("result_message"); }
    public byte[] getSaleAmount() { return get("sale_amount"); }
    public byte[] getServiceAmount() { return get("service_amount"); }
    public byte[] getTaxFreeAmount() { return get("tax_free_amount"); }
    public byte[] getTaxableAmount() { return get("taxable_amount"); }
    public byte[] getTotalAmount() { return get("total_amount"); }
    public byte[] getTotalApprovedAmount() { return get("total_approved_amount"); }
    public byte[] getTotalServiceCharge() { return get("total_service_charge"); }
    public byte[] getTotalVat() { return get("total_vat"); }
    public byte[] getTradeCode() { return get("proc_code"); }
    public byte[] getTransactionId() { return get("tr_code"); }
    public byte[] getVanApprovalNumber() { return get("van_approval_number"); }
    public byte[] getVariableFormField() { return get("variable_form_field"); }
    public byte[] getVatAmount() { return get("vat_amount"); }
    public byte[] getVatIncludedFlag() { return get("vat_included_flag"); }
    public byte[] getWidth() { return get("width"); }
}
