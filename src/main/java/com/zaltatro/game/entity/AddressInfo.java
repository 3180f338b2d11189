/*
 * Holds a delivery contact as a Parcelable: the contact's name, phone number, the
 * province/city/district part of the address and the detailed street part. isComplete tells
 * whether all four were filled in. writeToParcel and CREATOR.createFromParcel handle the four
 * strings in one fixed order, and that order must stay the same on both sides.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;
import com.zaltatro.android.support.config.DebugConfig;

public class AddressInfo implements Parcelable {

    private String name; // 联系人姓名
    private String tel; // 联系电话
    private String addressPrev; // 收货地址(省市区)
    private String addressInfo; // 具体的街道、小区、门牌号

    public AddressInfo(){
        // 调试开关打开时输出 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Returns true only when every field is non-null and has something left after trimming. A tel
     * of "  " or an empty addressInfo makes the whole address incomplete.
     */
    public boolean isComplete() {
        if(name!=null && tel!=null && addressPrev!=null && addressInfo!=null &&
           name.trim().length()>0 && tel.trim().length()>0 && addressPrev.trim().length()>0 && addressInfo.trim().length()>0){
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAddressPrev() {
        return addressPrev;
    }

    public void setAddressPrev(String addressPrev) {
        this.addressPrev = addressPrev;
    }

    public String getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(String addressInfo) {
        this.addressInfo = addressInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of the strings may be null; writeString and readString carry null through as null.
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeString(addressPrev);
        dest.writeString(addressInfo);
    }

    @Override
    public String toString() {
        // Prints each value raw, so a field that was never set shows as "null".
        return "AddressInfo{" +
                " name=" + name +
                ", tel=" + tel +
                ", addressPrev=" + addressPrev +
                ", addressInfo=" + addressInfo +
                "}";
    }

    /**
     * The instance initializer runs once, when CREATOR is built during class initialization.
     */
    public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>(){
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }

        @Override
        public AddressInfo createFromParcel(Parcel source) {
            // Goes through the no-argument constructor, so the debug print also runs for each
            // restored object.
            AddressInfo data = new AddressInfo();
            data.name = source.readString();
            data.tel = source.readString();
            data.addressPrev = source.readString();
            data.addressInfo = source.readString();
            return data;
        }

    };
}
