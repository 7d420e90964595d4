/*
 * Sends a MediaEntity through a Parcel as an identity key plus, on first occurrence only,
 * isPlaying, the start and end times and the title. Reading follows the same order and returns the
 * earlier instance for a repeated key, so shared references survive a round trip.
 */
package com.solrenor.news.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MediaEntity$$Parcelable implements Parcelable, ParcelWrapper<MediaEntity> {

	private MediaEntity mediaEntity;

	public static final Parcelable.Creator<MediaEntity$$Parcelable> CREATOR = new Creator<MediaEntity$$Parcelable>() {
		public MediaEntity$$Parcelable createFromParcel(Parcel parcel) {
			return new MediaEntity$$Parcelable(read(parcel, new IdentityCollection()));
		}
		
		public MediaEntity$$Parcelable[] newArray(int size) {
			return new MediaEntity$$Parcelable[size];
		}
		
	};

	public MediaEntity$$Parcelable(MediaEntity entity) {
		mediaEntity = entity;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(mediaEntity, parcel, flags, new IdentityCollection());
	}

	public static void write(MediaEntity entity, Parcel parcel, int flags, IdentityCollection identityCollection) {
		// A non-negative key marks an instance already written in this pass, and only that key is
		// written for it.
		int key = identityCollection.getKey(entity);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			parcel.writeInt(identityCollection.put(entity));
			// Order after the key: isPlaying as an int of 1 or 0, startTime and endTime as longs,
			// then the title. read must mirror it exactly.
			parcel.writeInt(entity.isPlaying ? 1 : 0);
			parcel.writeLong(entity.startTime);
			parcel.writeLong(entity.endTime);
			parcel.writeString(entity.title);
		}
	}

	public MediaEntity getParcel() {
		return mediaEntity;
	}

	public static MediaEntity read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		// A repeated key returns the stored entry, but a key that is still only reserved points to
		// a loop and throws.
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (MediaEntity) identityCollection.get(identity);
		} else {
			// The empty entity is registered under the reservation before any field is read, so
			// the reserved check above can detect a loop.
			int reservation = identityCollection.reserve();
			MediaEntity entity = new MediaEntity();
			identityCollection.put(reservation, entity);
			entity.isPlaying = parcel.readInt() == 1;
			entity.startTime = parcel.readLong();
			entity.endTime = parcel.readLong();
			entity.title = parcel.readString();
			// The finished entity is stored under the writer's key for later references.
			identityCollection.put(identity, entity);
			return entity;
		}
	}

}
