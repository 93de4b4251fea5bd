/*
 * Serializable record of one outpatient registration that mixes string fields with two int flags.
 * The field names keep their underscores, so the accessors read getDoctor_name, setOrder_id and so
 * on.
 */
package com.ralvovo.gulou.bean;

import java.io.Serializable;

/**
 * 门诊挂号单（HIS 的字段名，带下划线）：挂号信息、价格和支付后的卡内余额。
 */
public class OutReservationHistoryBean implements Serializable {
    /**
     * request_date is kept as raw text; this class parses no date.
     */
    private String request_date;
    private String record_sn;
    private String doctor_sn;
    private String doctor_name;
    private String time_code;
    private String time_name;
    /**
     * clinic_flag and visit_flag are ints, so absent values read 0, while absent strings read
     * null.
     */
    private int clinic_flag;
    private String unit_type;
    /**
     * order_id and gh_sequence are strings, so leading zeros such as "007" are kept.
     */
    private String order_id;
    private String gh_sequence;
    /**
     * The price is text; nothing here converts it or relates it to balance.
     */
    private String charge_price;
    private String remark;
    /**
     * balance is a separate string, stored as given and not computed from charge_price here.
     */
    private String balance;
    private int visit_flag;

    public String getRequest_date() { return request_date; }
    public void setRequest_date(String request_date) { this.request_date = request_date; }
    public String getRecord_sn() { return record_sn; }
    public void setRecord_sn(String record_sn) { this.record_sn = record_sn; }
    public String getDoctor_sn() { return doctor_sn; }
    public void setDoctor_sn(String doctor_sn) { this.doctor_sn = doctor_sn; }
    public String getDoctor_name() { return doctor_name; }
    public void setDoctor_name(String doctor_name) { this.doctor_name = doctor_name; }
    public String getTime_code() { return time_code; }
    public void setTime_code(String time_code) { this.time_code = time_code; }
    public String getTime_name() { return time_name; }
    public void setTime_name(String time_name) { this.time_name = time_name; }
    public int getClinic_flag() { return clinic_flag; }
    public void setClinic_flag(int clinic_flag) { this.clinic_flag = clinic_flag; }
    public String getUnit_type() { return unit_type; }
    public void setUnit_type(String unit_type) { this.unit_type = unit_type; }
    public String getOrder_id() { return order_id; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public String getGh_sequence() { return gh_sequence; }
    public void setGh_sequence(String gh_sequence) { this.gh_sequence = gh_sequence; }
    public String getCharge_price() { return charge_price; }
    public void setCharge_price(String charge_price) { this.charge_price = charge_price; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public int getVisit_flag() { return visit_flag; }
    public void setVisit_flag(int visit_flag) { this.visit_flag = visit_flag; }
}
