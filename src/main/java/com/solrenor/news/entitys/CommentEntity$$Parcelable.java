/*
 * Carries a CommentEntity through a Parcel. The writer emits an identity key and, for an instance
 * not seen before, its seven fields. The reader decodes that key and either returns a previously
 * rebuilt instance or reads the same seven fields in the same order. Each top-level write or read
 * shares a single IdentityCollection across the whole pass.
 */
package com.solrenor.news.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommentEntity$$Parcelable implements Parcelable, ParcelWrapper<CommentEntity> {

	private CommentEntity commentEntity;

	public static final Parcelable.Creator<CommentEntity$$Parcelable> CREATOR = new Creator<CommentEntity$$Parcelable>() {
		public CommentEntity$$Parcelable createFromParcel(Parcel parcel) {
			// Identity tracking starts fresh for every parcel, so instances are shared only within
			// one read.
			return new CommentEntity$$Parcelable(read(parcel, new IdentityCollection()));
		}
		
		public CommentEntity$$Parcelable[] newArray(int size) {
			return new CommentEntity$$Parcelable[size];
		}
		
	};

	public CommentEntity$$Parcelable(CommentEntity entity) {
		commentEntity = entity;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		write(commentEntity, parcel, flags, new IdentityCollection());
	}

	public static void write(CommentEntity entity, Parcel parcel, int flags, IdentityCollection identityCollection) {
		// getKey gives -1 for an unseen entity. For a seen one, the existing key alone is written
		// and the fields are skipped.
		int key = identityCollection.getKey(entity);
		if (key != -1) {
			parcel.writeInt(key);
		} else {
			// Layout after the key: long publishDate, then the id, screenname and portrait
			// strings, int thumbsupCount, isChecked as int, and the content string. read must
			// follow exactly this order and these types.
			parcel.writeInt(identityCollection.put(entity));
			parcel.writeLong(entity.publishDate);
			parcel.writeString(entity.id);
			parcel.writeString(entity.screenname);
			parcel.writeString(entity.portrait);
			parcel.writeInt(entity.thumbsupCount);
			// isChecked is encoded as 1 or 0 and decoded by comparing with 1.
			parcel.writeInt(entity.isChecked ? 1 : 0);
			parcel.writeString(entity.content);
		}
	}

	public CommentEntity getParcel() {
		return commentEntity;
	}

	public static CommentEntity read(Parcel parcel, IdentityCollection identityCollection) {
		int identity = parcel.readInt();
		// Known keys return the stored comment, unless the key is still reserved, which signals an
		// instance loop.
		if (identityCollection.containsKey(identity)) {
			if (identityCollection.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (CommentEntity) identityCollection.get(identity);
		} else {
			// The reservation holds the new, still-empty comment while its fields are read.
			int reservation = identityCollection.reserve();
			CommentEntity entity = new CommentEntity();
			identityCollection.put(reservation, entity);
			entity.publishDate = parcel.readLong();
			entity.id = parcel.readString();
			entity.screenname = parcel.readString();
			entity.portrait = parcel.readString();
			entity.thumbsupCount = parcel.readInt();
			entity.isChecked = parcel.readInt() == 1;
			entity.content = parcel.readString();
			// Binding the writer's identity to the rebuilt comment makes any later occurrence of
			// that key return this same instance.
			identityCollection.put(identity, entity);
			return entity;
		}
	}

}
