/*
 * Lets an AnthologyEntity travel inside a Parcel. write emits an identity key first; only when the
 * object is met for the first time does it also write the fields in a fixed order. read consumes
 * that same order to rebuild the entity, and it returns the earlier instance when a key repeats.
 */
package com.solrenor.news.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AnthologyEntity$$Parcelable implements Parcelable, ParcelWrapper<AnthologyEntity> {

	private AnthologyEntity anthologyEntity;

	public static final Parcelable.Creator<AnthologyEntity$$Parcelable> CREATOR = new Creator<AnthologyEntity$$Parcelable>() {
		public AnthologyEntity$$Parcelable createFromParcel(Parcel parcel) {
			// Each createFromParcel starts a fresh IdentityCollection, so repeated references are
			// shared only within one parcel read.
			return new AnthologyEntity$$Parcelable(read(parcel, new IdentityCollection()));
		}
		
		public AnthologyEntity$$Parcelable[] newArray(int size) {
			return new AnthologyEntity$$Parcelable[size];
		}
		
	};

	public AnthologyEntity$$Parcelable(AnthologyEntity entity) {
		anthologyEntity = entity;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(anthologyEntity, parcel, flags, new IdentityCollection());
	}

	public static void write(AnthologyEntity entity, Parcel parcel, int flags, IdentityCollection identityCollection) {
		// getKey returns -1 for an object not yet written in this pass. Any other value means the
		// instance was already written, so only its key goes out.
		int key = identityCollection.getKey(entity);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			// put registers the entity and returns its new key, which read later uses to spot
			// repeats.
			parcel.writeInt(identityCollection.put(entity));
			// The field order here must match read exactly. Changing it on one side misaligns
			// every later value.
			parcel.writeInt(entity.num);
			parcel.writeString(entity.name);
			parcel.writeString(entity.id);
			// The boolean travels as an int: 1 for true, 0 for false.
			parcel.writeInt(entity.isChecked ? 1 : 0);
			parcel.writeString(entity.url);
		}
	}

	public AnthologyEntity getParcel() {
		return anthologyEntity;
	}

	public static AnthologyEntity read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		// A known key points either to a finished entity, which is returned as is, or to a
		// reserved slot still being built, which means a reference loop.
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (AnthologyEntity) identityCollection.get(identity);
		} else {
			// The slot is reserved and filled with the new instance before its fields are read, so
			// the loop check above can catch self-references.
			int reservation = identityCollection.reserve();
			AnthologyEntity entity = new AnthologyEntity();
			identityCollection.put(reservation, entity);
			entity.num = parcel.readInt();
			entity.name = parcel.readString();
			entity.id = parcel.readString();
			entity.isChecked = parcel.readInt() == 1;
			entity.url = parcel.readString();
			// Storing the entity under the writer's identity makes later occurrences of that key
			// return this same instance.
			identityCollection.put(identity, entity);
			return entity;
		}
	}

}
