/*
 * Extends the goods-class record of GoodsClassInfo2 with a state and a point count, filled from
 * JSON or moved through a Parcel. Parceling writes the parent's fields first through writeFields
 * and then state and points. createFromParcel reads them back in that same sequence through
 * GoodsClassInfo2.readFromParcel, so the parent's write and read helpers must stay in step.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeGoodsClassInfo extends GoodsClassInfo2 implements Parcelable {
	private int state;
	private int points;

	public ExchangeGoodsClassInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * Returns points as plain digits up to and including 10000. Above that it divides by 10000,
	 * rounds to one decimal with half-up (mode 4) and appends 万. For example, 12345 becomes 1.2345
	 * and then "1.2万", while exactly 10000 stays "10000".
	 */
	public String getPointsText() {
		String text = "" + this.points;
		if (this.points > 10000) {
			BigDecimal bigDecimal = new BigDecimal(this.points / 10000.0F);
			bigDecimal = bigDecimal.setScale(1, 4);

			text = bigDecimal.toString() + "万";
		}
		return text;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeFields(dest, flags);
		dest.writeInt(this.state);
		dest.writeInt(this.points);
	}

	public static final Creator<ExchangeGoodsClassInfo> CREATOR = new Creator<ExchangeGoodsClassInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public ExchangeGoodsClassInfo[] newArray(int size) {
			return new ExchangeGoodsClassInfo[size];
		}

		@Override
		public ExchangeGoodsClassInfo createFromParcel(Parcel in) {
			ExchangeGoodsClassInfo obj = new ExchangeGoodsClassInfo();
			GoodsClassInfo2.readFromParcel(obj, in);

			obj.state = in.readInt();
			obj.points = in.readInt();

			return obj;
		}
	};

	/**
	 * Returns null for a null object. Otherwise the parent's fillFromJson fills the shared fields,
	 * and optInt reads "status" into state and "youbi" into points, giving 0 when a key is
	 * missing.
	 */
	public static ExchangeGoodsClassInfo fromJson(JSONObject obj) throws JSONException {
		ExchangeGoodsClassInfo info = null;
		if (obj != null) {
			info = new ExchangeGoodsClassInfo();
			GoodsClassInfo2.fillFromJson(info, obj);
			info.setState(obj.optInt("status"));
			info.setPoints(obj.optInt("youbi"));
		}
		return info;
	}

	@Override
	public String toString() {
		// Only state is added to the parent's text; points is not shown.
		return super.toString() + "ExchangeGoodsClassInfo{" + "state=" + this.state + '}';
	}
}
