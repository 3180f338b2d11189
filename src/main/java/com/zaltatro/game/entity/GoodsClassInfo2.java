/*
 * Models a points-exchange item: its type id, icon, title, points cost, remaining and total
 * counts, and HTML detail. fillFromJson fills it from a server object, and writeFields and
 * readFromParcel copy the same seven fields to and from a Parcel in one fixed order.
 * getNeedScoreText formats the cost for display. The class does not implement Parcelable itself;
 * writeFields is protected and readFromParcel is static, so a caller or subclass has to drive the
 * parcel round trip.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 积分商品
 */
public class GoodsClassInfo2{

    //积分商品类型ID
    protected int goodsClassId;
    //图标
    protected String iconUrl;
    //标题
    protected String className;
    //兑换所需积分
    protected int needScore;

    //剩余可兑换数量
    protected int balance;
    //总数量
    protected int totalNum;
    //详情内容(html)
    protected String goodDetail;

    public int getGoodsClassId() {
        return goodsClassId;
    }

    public void setGoodsClassId(int goodsClassId) {
        this.goodsClassId = goodsClassId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getNeedScore() {
        return needScore;
    }

    public void setNeedScore(int needScore) {
        this.needScore = needScore;
    }

    public void setGoodDetail(String goodDetail) {
        this.goodDetail = goodDetail;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * 超过一万时以万为单位，四舍五入精确到1位小数
     */
    public String getNeedScoreText(){
        // At or below 10000 the plain number is returned, so 10000 gives "10000". Above it the
        // cost is divided by 10000 as a float and rounded half-up to one decimal: 12345 gives
        // 1.2345, then "1.2万", and 15000 gives "1.5万".
        String needScoreText = "" + needScore;
        if(needScore > 10000){
            BigDecimal bg = new BigDecimal(needScore / 10000f);
            return bg.setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "万";

        }else {
            return needScoreText;
        }
    }


    /**
     * Clamps a negative balance to 0 and stores the clamp back into the field, so a later
     * writeFields or toString also sees 0.
     */
    public int getBalance() {
        if(balance < 0){
            balance = 0;
        }
        return balance;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getGoodDetail() {
        return goodDetail;
    }

    public GoodsClassInfo2() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * The write order must match readFromParcel field for field; changing or adding a field in one
     * without the other shifts every later read.
     */
    protected void writeFields(Parcel dest, int flags) {
        dest.writeInt(this.goodsClassId);
        dest.writeString(this.iconUrl);
        dest.writeString(this.className);
        dest.writeInt(this.needScore);

        dest.writeInt(this.balance);
        dest.writeInt(this.totalNum);
        dest.writeString(this.goodDetail);
    }

    public static void readFromParcel(GoodsClassInfo2 goodsClassInfo, Parcel source) {
        goodsClassInfo.goodsClassId = source.readInt();
        goodsClassInfo.iconUrl = source.readString();
        goodsClassInfo.className = source.readString();
        goodsClassInfo.needScore = source.readInt();

        goodsClassInfo.balance = source.readInt();
        goodsClassInfo.totalNum = source.readInt();
        goodsClassInfo.goodDetail = source.readString();
    }

    /**
     * Missing keys fall back to optInt's 0 and optString's empty string, so a partial object still
     * yields an item with zero cost and counts. The balance is stored as received, including a
     * negative value.
     */
    public static void fillFromJson(GoodsClassInfo2 classInfo, JSONObject json) {
        classInfo.setGoodsClassId(json.optInt("itemtypeid"));
        classInfo.setNeedScore(json.optInt("cost"));
        classInfo.setBalance(json.optInt("num"));

        classInfo.setGoodDetail(json.optString("detailhtml"));
        classInfo.setClassName(json.optString("title"));
        classInfo.setIconUrl(json.optString("image"));
        classInfo.setTotalNum(json.optInt("totalnum"));
    }

    @Override
    public String toString() {
        return "BaseGoodsClassInfo{" +
                "goodsClassId=" + goodsClassId +
                ", iconUrl='" + iconUrl + '\'' +
                ", className='" + className + '\'' +
                ", needScore=" + needScore +
                ", balance=" + balance +
                ", totalNum=" + totalNum +
                ", goodDetail='" + goodDetail + '\'' +
                '}';
    }
}
