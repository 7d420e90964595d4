/*
 * Moves a ChannelSecondEntity through a Parcel as an identity key followed, on first occurrence
 * only, by its name and id. Writing and reading each keep one IdentityCollection per top-level
 * call. This lets a repeated instance be written once and restored as the same object.
 */
package com.solrenor.news.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChannelSecondEntity$$Parcelable implements Parcelable, ParcelWrapper<ChannelSecondEntity> {

	private ChannelSecondEntity channelSecondEntity;

	public static final Parcelable.Creator<ChannelSecondEntity$$Parcelable> CREATOR = new Creator<ChannelSecondEntity$$Parcelable>() {
		public ChannelSecondEntity$$Parcelable createFromParcel(Parcel parcel) {
			// A new IdentityCollection per parcel means identity sharing never spans separate
			// reads.
			return new ChannelSecondEntity$$Parcelable(read(parcel, new IdentityCollection()));
		}
		
		public ChannelSecondEntity$$Parcelable[] newArray(int size) {
			return new ChannelSecondEntity$$Parcelable[size];
		}
		
	};

	public ChannelSecondEntity$$Parcelable(ChannelSecondEntity entity) {
		channelSecondEntity = entity;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(channelSecondEntity, parcel, flags, new IdentityCollection());
	}

	public static void write(ChannelSecondEntity entity, Parcel parcel, int flags, IdentityCollection identityCollection) {
		// A result other than -1 means this instance was already written, so only its key is
		// emitted, with no field data.
		int key = identityCollection.getKey(entity);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			// The key returned by put is what read later matches against. Name then id must stay
			// in the same order as in read.
			parcel.writeInt(identityCollection.put(entity));
			parcel.writeString(entity.name);
			parcel.writeString(entity.id);
		}
	}

	public ChannelSecondEntity getParcel() {
		return channelSecondEntity;
	}

	public static ChannelSecondEntity read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		// A repeated key yields the stored instance. If that key is still only reserved, the
		// entity is part of a loop and reading stops with an exception.
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (ChannelSecondEntity) identityCollection.get(identity);
		} else {
			// Reserving first and placing the new object in the slot lets the reserved check
			// detect a loop while the fields are still being read.
			int reservation = identityCollection.reserve();
			ChannelSecondEntity entity = new ChannelSecondEntity();
			identityCollection.put(reservation, entity);
			entity.name = parcel.readString();
			entity.id = parcel.readString();
			// Mapping the writer's identity to the finished entity lets later references to the
			// same key resolve to this object.
			identityCollection.put(identity, entity);
			return entity;
		}
	}

}
