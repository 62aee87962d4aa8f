/*
 * Plain holder for app-wide settings, read and written only through its getters and setters, with
 * no logic of its own. Lists, the map, the array and the nested objects are stored and returned by
 * reference, so changes made through a returned collection show up in this Config. Each accessor
 * mirrors exactly one field and keeps its snake-case name.
 */
package com.loopj.http.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 *
 *  配置信息
 */
public class Config implements Serializable {

    /**
     * Kept fixed so that serialized Configs still read back after compatible field changes; a
     * different value makes reading older data throw InvalidClassException.
     */
    private static final long serialVersionUID = 3075669225347060054L;
    private String tel;
    private boolean use_https;
    /**
     * Maps string keys to string values; null until setCategory runs.
     */
    private Map<String, String> category;
    /**
     * Each list is null until its setter runs, so callers must check before iterating.
     */
    private List<String> report;
    private List<String> rewards;
    private String bond_desc;
    /**
     * An array rather than a List, unlike the other text collections in this class.
     */
    private String[] ask_rule;
    private List<String> ask_allowed_gold;
    private String ask_placeholder;
    /**
     * Nested objects must each be Serializable themselves, or writing a Config throws
     * NotSerializableException.
     */
    private Subscribe_Rush subscribe_rush;
    private Subscribe subscribe_url;
    private StartLogo start;
    private Words words;
    private String bond_full_desc;
    private List<String> bond_list;
    private String service_deny_desc;
    private String service_exam_link;
    private List<String> points;
    private String rewards_grade_limit;
    private String grab_alert;
    private MechanicCommonBean mechanic;
    private List<String> register_bottom;
    /**
     * Stored as an int, while image_max_bytes is a long; a long can hold byte counts above
     * 2147483647, about 2 GB, which an int cannot.
     */
    private int image_max_size;
    private long image_max_bytes;
    private String bond_full_desc_link;
    private String order_report_desc;
    private String order_verify_desc;
    private String order_settle_desc;
    private OrderDetailBtn order_substep_desc;

    public int getImage_max_size() {
        return image_max_size;
    }

    public void setImage_max_size(int image_max_size) {
        this.image_max_size = image_max_size;
    }

    public long getImage_max_bytes() {
        return image_max_bytes;
    }

    public void setImage_max_bytes(long image_max_bytes) {
        this.image_max_bytes = image_max_bytes;
    }

    public List<String> getRegister_bottom() {
        return register_bottom;
    }

    public void setRegister_bottom(List<String> register_bottom) {
        this.register_bottom = register_bottom;
    }

    public MechanicCommonBean getMechanic() {
        return mechanic;
    }

    public void setMechanic(MechanicCommonBean mechanic) {
        this.mechanic = mechanic;
    }

    public String getGrab_alert() {
        return grab_alert;
    }

    public void setGrab_alert(String grab_alert) {
        this.grab_alert = grab_alert;
    }

    public String getRewards_grade_limit() {
        return rewards_grade_limit;
    }

    public void setRewards_grade_limit(String rewards_grade_limit) {
        this.rewards_grade_limit = rewards_grade_limit;
    }

    public List<String> getPoints() {
        return points;
    }

    public void setPoints(List<String> points) {
        this.points = points;
    }

    /**
     * Returns the array itself, not a copy, so assigning into its elements changes this Config.
     */
    public String[] getAsk_rule() {
        return ask_rule;
    }

    public void setAsk_rule(String[] ask_rule) {
        this.ask_rule = ask_rule;
    }

    public String getService_exam_link() {
        return service_exam_link;
    }

    public void setService_exam_link(String service_exam_link) {
        this.service_exam_link = service_exam_link;
    }

    public String getService_deny_desc() {
        return service_deny_desc;
    }

    public void setService_deny_desc(String service_deny_desc) {
        this.service_deny_desc = service_deny_desc;
    }

    public List<String> getBond_list() {
        return bond_list;
    }

    public void setBond_list(List<String> bond_list) {
        this.bond_list = bond_list;
    }

    public String getBond_full_desc() {
        return bond_full_desc;
    }

    public void setBond_full_desc(String bond_full_desc) {
        this.bond_full_desc = bond_full_desc;
    }

    public String getBond_full_desc_link() {
        return bond_full_desc_link;
    }

    public void setBond_full_desc_link(String bond_full_desc_link) {
        this.bond_full_desc_link = bond_full_desc_link;
    }

    public String getOrder_report_desc() {
        return order_report_desc;
    }

    public void setOrder_report_desc(String order_report_desc) {
        this.order_report_desc = order_report_desc;
    }

    public String getOrder_verify_desc() {
        return order_verify_desc;
    }

    public void setOrder_verify_desc(String order_verify_desc) {
        this.order_verify_desc = order_verify_desc;
    }

    public String getOrder_settle_desc() {
        return order_settle_desc;
    }

    public void setOrder_settle_desc(String order_settle_desc) {
        this.order_settle_desc = order_settle_desc;
    }

    public OrderDetailBtn getOrder_substep_desc() {
        return order_substep_desc;
    }

    public void setOrder_substep_desc(OrderDetailBtn order_substep_desc) {
        this.order_substep_desc = order_substep_desc;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Boolean getter uses the is prefix; the field is false until setUse_https sets it.
     */
    public boolean isUse_https() {
        return use_https;
    }

    public void setUse_https(boolean use_https) {
        this.use_https = use_https;
    }

    public List<String> getAsk_allowed_gold() {
        return ask_allowed_gold;
    }

    public List<String> getRewards() {
        return rewards;
    }

    public void setRewards(List<String> rewards) {
        this.rewards = rewards;
    }

    public String getAsk_placeholder() {
        return ask_placeholder;
    }

    public void setAsk_placeholder(String ask_placeholder) {
        this.ask_placeholder = ask_placeholder;
    }

    public void setAsk_allowed_gold(List<String> ask_allowed_gold) {
        this.ask_allowed_gold = ask_allowed_gold;
    }

    public Subscribe_Rush getSubscribe_rush() {
        return subscribe_rush;
    }

    public void setSubscribe_rush(Subscribe_Rush subscribe_rush) {
        this.subscribe_rush = subscribe_rush;
    }

    public Subscribe getSubscribe_url() {
        return subscribe_url;
    }

    public void setSubscribe_url(Subscribe subscribe_url) {
        this.subscribe_url = subscribe_url;
    }

    public StartLogo getStart() {
        return start;
    }

    public void setStart(StartLogo start) {
        this.start = start;
    }

    public Words getWords() {
        return words;
    }

    public void setWords(Words words) {
        this.words = words;
    }

    public List<String> getReport() {
        return report;
    }

    public void setReport(List<String> report) {
        this.report = report;
    }

    public String getBond_desc() {
        return bond_desc;
    }

    public void setBond_desc(String bond_desc) {
        this.bond_desc = bond_desc;
    }

    /**
     * Returns the stored map itself, or null if setCategory was never called.
     */
    public Map<String, String> getCategory() {
        return category;
    }

    public void setCategory(Map<String, String> category) {
        this.category = category;
    }

}
