/*
 * The logged-in user's profile, tokens and hospital binding, kept in one mutable holder.
 */
package com.ralvovo.gulou.bean;

/**
 * 登录用户（登录、注册、第三方登录返回的 data）。hospitalId 为 null 表示未绑定医院；sex：1 女，2 男。
 */
public class UserBean {
    private String id;
    /**
     * token and bbsToken are separate strings, both stored as received.
     */
    private String token;
    private String bbsToken;
    private String phone;
    private String nickName;
    private String imgUrl;
    /**
     * An int, so an absent sex reads 0, which is neither 1 nor 2.
     */
    private int sex;
    private String birthDay;
    private String userSign;
    private String realName;
    /**
     * idNo and visitCard are plain strings with no format check.
     */
    private String idNo;
    private String visitCard;
    /**
     * A boxed Long, so null can mean no hospital is bound; check for null before unboxing, since
     * unboxing a null throws.
     */
    private Long hospitalId;
    /**
     * The nested hospital object is separate from hospitalId, and nothing here keeps the two in
     * step.
     */
    private HospitalBean hospital;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getBbsToken() { return bbsToken; }
    public void setBbsToken(String bbsToken) { this.bbsToken = bbsToken; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getBirthDay() { return birthDay; }
    public void setBirthDay(String birthDay) { this.birthDay = birthDay; }
    public String getUserSign() { return userSign; }
    public void setUserSign(String userSign) { this.userSign = userSign; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getIdNo() { return idNo; }
    public void setIdNo(String idNo) { this.idNo = idNo; }
    public String getVisitCard() { return visitCard; }
    public void setVisitCard(String visitCard) { this.visitCard = visitCard; }
    public Long getHospitalId() { return hospitalId; }
    public void setHospitalId(Long hospitalId) { this.hospitalId = hospitalId; }
    public HospitalBean getHospital() { return hospital; }
    public void setHospital(HospitalBean hospital) { this.hospital = hospital; }
}
