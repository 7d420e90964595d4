/*
 * Turns a NewsEntity into an Android Parcel and rebuilds it, so a news item can be passed as a
 * Parcelable. writeToParcel and the CREATOR each start a fresh IdentityCollection, then hand off
 * to the static write and read. Other wrappers can also call write and read directly, sharing
 * their own table. Both AnthologyEntity lists go to AnthologyEntity$$Parcelable with that same
 * table. write and read must visit the fields in exactly the same order and with the same types.
 */
package com.solrenor.news.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NewsEntity$$Parcelable implements Parcelable, ParcelWrapper<NewsEntity> {

    /**
     * Android looks up this field by name when unparcelling. Each createFromParcel starts with an
     * empty IdentityCollection, so shared references are kept only within one parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<NewsEntity$$Parcelable> CREATOR = new Parcelable.Creator<NewsEntity$$Parcelable>() {
    public NewsEntity$$Parcelable createFromParcel(Parcel parcel) {
        return new NewsEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public NewsEntity$$Parcelable[] newArray(int size) {
        return new NewsEntity$$Parcelable[size];
    }
    };
    private NewsEntity newsEntity$$0;

    public NewsEntity$$Parcelable(NewsEntity newsEntity$$2) {
        newsEntity$$0 = newsEntity$$2;
    }

    /**
     * Starts a new identity table for every top-level write, matching the fresh table the CREATOR
     * uses when reading.
     */
    @SuppressWarnings("ConstantConditions")
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(newsEntity$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes an identity int first, then the fields only on first sight of the object. If the same
     * NewsEntity is reached again through the same table, only its key is written, one int in
     * total.
     */
    public static void write(NewsEntity newsEntity$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        int identity = identityCollection$$0.getKey(newsEntity$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
        } else {
            // put assigns the key for this new object, and the reader stores its rebuilt instance
            // under that number.
            parcel$$1.writeInt(identityCollection$$0.put(newsEntity$$1));
            parcel$$1.writeString(newsEntity$$1.gaoqingUrl);
            parcel$$1.writeString(newsEntity$$1.thumbnail);
            parcel$$1.writeInt(newsEntity$$1.isCollection);
            parcel$$1.writeString(newsEntity$$1.advPic);
            // A null list is written as length -1 and an empty list as 0, so read can restore null
            // rather than an empty ArrayList.
            if (newsEntity$$1.videos == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(newsEntity$$1.videos.size());
                for (AnthologyEntity anthologyEntity$$1$$0 : newsEntity$$1.videos) {
                    AnthologyEntity$$Parcelable.write(anthologyEntity$$1$$0, parcel$$1, flags, identityCollection$$0);
                }
            }
            parcel$$1.writeString(newsEntity$$1.source);
            if (newsEntity$$1.anthologys == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(newsEntity$$1.anthologys.size());
                for (AnthologyEntity anthologyEntity$$1$$1 : newsEntity$$1.anthologys) {
                    AnthologyEntity$$Parcelable.write(anthologyEntity$$1$$1, parcel$$1, flags, identityCollection$$0);
                }
            }
            // The remaining scalars must keep this sequence, because read consumes them in the
            // same order; moving one shifts every later value.
            parcel$$1.writeString(newsEntity$$1.title);
            parcel$$1.writeInt(newsEntity$$1.type);
            parcel$$1.writeString(newsEntity$$1.content);
            parcel$$1.writeString(newsEntity$$1.url);
            parcel$$1.writeLong(newsEntity$$1.createAt);
            parcel$$1.writeString(newsEntity$$1.biaoqingUrl);
            parcel$$1.writeString(newsEntity$$1.commentCount);
            parcel$$1.writeString(newsEntity$$1.liuchangUrl);
            parcel$$1.writeInt(newsEntity$$1.playCount);
            parcel$$1.writeString(newsEntity$$1.pauseads);
            parcel$$1.writeString(newsEntity$$1.startads);
            parcel$$1.writeString(newsEntity$$1.id);
            parcel$$1.writeInt(newsEntity$$1.shichang);
        }
    }

    public NewsEntity getParcel() {
        return newsEntity$$0;
    }

    /**
     * Reads one identity int, then either returns an instance already rebuilt from this parcel or
     * builds a new one field by field in write's order.
     */
    public static NewsEntity read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        int identity = parcel$$2.readInt();
        if (identityCollection$$1.containsKey(identity)) {
            // An identity that is known but only reserved belongs to an object still being built,
            // and this method treats that as a loop it cannot resolve.
            if (identityCollection$$1.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (NewsEntity) identityCollection$$1.get(identity);
        } else {
            // The new instance is placed in the table before its nested lists are read, so it is
            // already held there while child entities are rebuilt.
            int key = identityCollection$$1.reserve();
            NewsEntity newsEntity$$3 = new NewsEntity();
            identityCollection$$1.put(key, newsEntity$$3);
            newsEntity$$3.gaoqingUrl = parcel$$2.readString();
            newsEntity$$3.thumbnail = parcel$$2.readString();
            newsEntity$$3.isCollection = parcel$$2.readInt();
            newsEntity$$3.advPic = parcel$$2.readString();
            int length$$0 = parcel$$2.readInt();
            ArrayList<AnthologyEntity> list$$0;
            // Example: a length of -1 gives null, and a length of 2 gives a two-element list with
            // each entity read through the shared table.
            if (length$$0 < 0) {
                list$$0 = null;
            } else {
                list$$0 = new ArrayList<AnthologyEntity>(length$$0);
                for (int $i$$0 = 0; $i$$0 < length$$0; $i$$0++) {
                    list$$0.add((AnthologyEntity) AnthologyEntity$$Parcelable.read(parcel$$2, identityCollection$$1));
                }
            }
            newsEntity$$3.videos = list$$0;
            newsEntity$$3.source = parcel$$2.readString();
            int length$$1 = parcel$$2.readInt();
            ArrayList<AnthologyEntity> list$$1;
            if (length$$1 < 0) {
                list$$1 = null;
            } else {
                list$$1 = new ArrayList<AnthologyEntity>(length$$1);
                for (int $i$$1 = 0; $i$$1 < length$$1; $i$$1++) {
                    list$$1.add((AnthologyEntity) AnthologyEntity$$Parcelable.read(parcel$$2, identityCollection$$1));
                }
            }
            newsEntity$$3.anthologys = list$$1;
            newsEntity$$3.title = parcel$$2.readString();
            newsEntity$$3.type = parcel$$2.readInt();
            newsEntity$$3.content = parcel$$2.readString();
            newsEntity$$3.url = parcel$$2.readString();
            newsEntity$$3.createAt = parcel$$2.readLong();
            newsEntity$$3.biaoqingUrl = parcel$$2.readString();
            newsEntity$$3.commentCount = parcel$$2.readString();
            newsEntity$$3.liuchangUrl = parcel$$2.readString();
            newsEntity$$3.playCount = parcel$$2.readInt();
            newsEntity$$3.pauseads = parcel$$2.readString();
            newsEntity$$3.startads = parcel$$2.readString();
            newsEntity$$3.id = parcel$$2.readString();
            newsEntity$$3.shichang = parcel$$2.readInt();
            // Files the finished object under the identity read from the parcel, so later
            // back-references to that number return this same instance.
            identityCollection$$1.put(identity, newsEntity$$3);
            return newsEntity$$3;
        }
    }

    /**
     * No file descriptors are written, so the contents bitmask is 0.
     */
    public int describeContents() {
        return 0;
    }
}
