// Stand-in for the RongCloud IM SDK (not served by any registry): the base of message contents, kept in memory.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

	// The stand-in has no wire format; a content that has one overrides this.
	public byte[] encode() {
		return new byte[0];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(encode());
	}
}
