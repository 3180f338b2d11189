/*
 * Holds an account's security status as a Parcelable: int flags for the payment password, ID card
 * and security question, the bound mail and phone strings, and a score. writeToParcel and
 * CREATOR.createFromParcel must handle the six fields in the same order, so a change to one needs
 * the same change to the other. Only the payment-password flag has a boolean reader. The ID-card
 * and security-question flags can be set, but they come back out only through the parcel and
 * toString.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;
import com.zaltatro.android.support.config.DebugConfig;

/**
 * 用来存放账户安全信息
 */
public class AccountSafetyInfo implements Parcelable {

    private int payPwdSetted;// 是否设置支付密码
    private int idcardSet;// 是否设置身份证
    private String bindMail;
    private String bindPhone;
    private int safetyQuestion;// 是否设置了密保问题
    private int safetyScore;// 账户安全分值

    public AccountSafetyInfo() {
        // 调试开关打开时输出 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public boolean isPayPwdSetted() {
        // Only the value 1 counts as set, so 0, 2 or any other value reads as false.
        return payPwdSetted == 1;
    }

    public void setPayPwdSetted(int payPwdSetted) {
        this.payPwdSetted = payPwdSetted;
    }

    public int getSafetyScore() {
        return safetyScore;
    }

    public void setSafetyScore(int safetyScore) {
        this.safetyScore = safetyScore;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getBindMail() {
        return bindMail;
    }

    public void setBindMail(String bindMail) {
        this.bindMail = bindMail;
    }

    public void setSafetyQuestion(int safetyQuestion) {
        this.safetyQuestion = safetyQuestion;
    }

    public void setIdcardSet(int idcardSet) {
        this.idcardSet = idcardSet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, only values in order. If this order and the read order
        // in CREATOR drift apart, values land silently in the wrong fields.
        dest.writeInt(payPwdSetted);
        dest.writeInt(idcardSet);
        dest.writeString(bindMail);
        dest.writeString(bindPhone);
        dest.writeInt(safetyQuestion);
        dest.writeInt(safetyScore);
    }

    @Override
    public String toString() {
        // Gives semicolon-separated label and value pairs with the raw ints, for example
        // "isPayPwdSetted;1;isSetidcard;0;bindmail;null;...". A null string prints as "null".
        return "isPayPwdSetted;" + this.payPwdSetted + ";isSetidcard;" + this.idcardSet + ";bindmail;" + this.bindMail + ";bindphone;"
                + this.bindPhone + ";safetyQues;" + this.safetyQuestion + ";safetyScore;" + safetyScore;
    }

    /**
     * The instance initializer of this anonymous class runs once, when CREATOR is built during
     * class initialization.
     */
    public static final Creator<AccountSafetyInfo> CREATOR = new Creator<AccountSafetyInfo>() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public AccountSafetyInfo[] newArray(int size) {
            return new AccountSafetyInfo[size];
        }

        @Override
        public AccountSafetyInfo createFromParcel(Parcel parcel) {
            // Goes through the no-argument constructor, so the debug print runs again for every
            // restored object. The private fields are assigned directly, which the enclosing class
            // allows.
            AccountSafetyInfo accountSafetyInfo = new AccountSafetyInfo();
            accountSafetyInfo.payPwdSetted = parcel.readInt();
            accountSafetyInfo.idcardSet = parcel.readInt();
            accountSafetyInfo.bindMail = parcel.readString();
            accountSafetyInfo.bindPhone = parcel.readString();
            accountSafetyInfo.safetyQuestion = parcel.readInt();
            accountSafetyInfo.safetyScore = parcel.readInt();
            return accountSafetyInfo;
        }
    };
}
