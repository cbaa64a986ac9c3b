/*
 * One schedule row held as a plain bean: payee details, org, settlement type, currencies and the
 * applied amount. deserialize builds one row from a JSON object. serializeList writes a whole list
 * as a JSON array. The split handler copies a row by pairing JSON.toJSONString with deserialize,
 * so a new field needs both a getter and a setter to survive that copy.
 */
package kd.tmc.psd.business.service.paysche.data.calc;

import java.math.BigDecimal;
import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * 排款计算行（一条排款数据），经JSON在页面间传递
 */
public class PayScheCalcModel {
    /**
     * Row key; it is matched against the grid's e_id when an amount in the grid changes.
     */
    private Long id;
    private String scheNumber;
    private Long orgId;
    private String payeeName;
    private String payeeBankNum;
    private String payeeBankName;
    private Long applySettlementTypeId;
    private Long applyCurrencyId;
    private Long currencyId;
    /**
     * The split handler adds these up across its rows and compares the total with the original
     * row's value.
     */
    private BigDecimal applyAmt;

    /**
     * Builds a new row from JSON object text; keys that match setters fill the fields.
     */
    public static PayScheCalcModel deserialize(String str) {
        return JSON.parseObject(str, PayScheCalcModel.class);
    }

    /**
     * Writes the list as a single JSON array, each element in the shape that deserialize reads.
     */
    public static String serializeList(List<PayScheCalcModel> list) {
        return JSON.toJSONString(list);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScheNumber() {
        return scheNumber;
    }

    public void setScheNumber(String scheNumber) {
        this.scheNumber = scheNumber;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayeeBankNum() {
        return payeeBankNum;
    }

    public void setPayeeBankNum(String payeeBankNum) {
        this.payeeBankNum = payeeBankNum;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public Long getApplySettlementTypeId() {
        return applySettlementTypeId;
    }

    public void setApplySettlementTypeId(Long applySettlementTypeId) {
        this.applySettlementTypeId = applySettlementTypeId;
    }

    public Long getApplyCurrencyId() {
        return applyCurrencyId;
    }

    public void setApplyCurrencyId(Long applyCurrencyId) {
        this.applyCurrencyId = applyCurrencyId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getApplyAmt() {
        return applyAmt;
    }

    public void setApplyAmt(BigDecimal applyAmt) {
        this.applyAmt = applyAmt;
    }
}
