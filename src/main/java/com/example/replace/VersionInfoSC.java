/*
 * Holds the parsed list of versions. Each entry is a Parcelable record of version code, name,
 * download URL, remark and forced-update flag, so it can be passed in an Intent or a Bundle.
 */
package com.example.replace;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * upgrade.js 的内容. version_upgrade 的第一项是最新版本.
 */
public class VersionInfoSC {

	private List<Version> version_upgrade;

	public List<Version> getVersion_upgrade() {
		return version_upgrade;
	}

	public void setVersion_upgrade(List<Version> version_upgrade) {
		this.version_upgrade = version_upgrade;
	}

	public static class Version implements Parcelable {
		private int verCode;
		private String verName;
		private String appUrl;
		private String remark;
		/**
		 * 强制更新
		 */
		private boolean constraint;

		public Version() {
		}

		/**
		 * Fields must be read in exactly the order writeToParcel writes them: an int, three
		 * strings, then the flag as an int. Any mismatch shifts every later value.
		 */
		protected Version(Parcel in) {
			verCode = in.readInt();
			verName = in.readString();
			appUrl = in.readString();
			remark = in.readString();
			// Any nonzero int reads as true, which matches the 1 or 0 that writeToParcel stores.
			constraint = in.readInt() != 0;
		}

		/**
		 * The platform looks up this static CREATOR field to rebuild Version objects from a
		 * Parcel.
		 */
		public static final Creator<Version> CREATOR = new Creator<Version>() {
			@Override
			public Version createFromParcel(Parcel in) {
				return new Version(in);
			}

			@Override
			public Version[] newArray(int size) {
				return new Version[size];
			}
		};

		@Override
		public int describeContents() {
			// 0 means the record holds no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(verCode);
			dest.writeString(verName);
			dest.writeString(appUrl);
			dest.writeString(remark);
			dest.writeInt(constraint ? 1 : 0);
		}

		public int getVerCode() {
			return verCode;
		}

		public void setVerCode(int verCode) {
			this.verCode = verCode;
		}

		public String getVerName() {
			return verName;
		}

		public void setVerName(String verName) {
			this.verName = verName;
		}

		public String getAppUrl() {
			return appUrl;
		}

		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public boolean isConstraint() {
			return constraint;
		}

		public void setConstraint(boolean constraint) {
			this.constraint = constraint;
		}
	}
}
