/*
 * Moves a WelcomeEntity through an Android Parcel as an identity int followed by pic and url as
 * strings, read back in that same order. writeToParcel and the CREATOR each use a fresh
 * IdentityCollection. The static write and read can instead share a caller's table.
 */
package com.solrenor.news.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class WelcomeEntity$$Parcelable implements Parcelable, ParcelWrapper<WelcomeEntity> {

    /**
     * Android locates this creator by name. Each createFromParcel resolves identities only within
     * its own parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<WelcomeEntity$$Parcelable> CREATOR = new Parcelable.Creator<WelcomeEntity$$Parcelable>() {
    public WelcomeEntity$$Parcelable createFromParcel(Parcel parcel) {
        return new WelcomeEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public WelcomeEntity$$Parcelable[] newArray(int size) {
        return new WelcomeEntity$$Parcelable[size];
    }
    };
    private WelcomeEntity welcomeEntity$$0;

    public WelcomeEntity$$Parcelable(WelcomeEntity welcomeEntity$$2) {
        welcomeEntity$$0 = welcomeEntity$$2;
    }

    @SuppressWarnings("ConstantConditions")
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(welcomeEntity$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(WelcomeEntity welcomeEntity$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        // A result of -1 means the object is new to this table. Otherwise only the existing key is
        // written as a back-reference.
        int identity = identityCollection$$0.getKey(welcomeEntity$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
        } else {
            // The key assigned by put is written before the strings so read can register the
            // rebuilt object under it.
            parcel$$1.writeInt(identityCollection$$0.put(welcomeEntity$$1));
            parcel$$1.writeString(welcomeEntity$$1.pic);
            parcel$$1.writeString(welcomeEntity$$1.url);
        }
    }

    public WelcomeEntity getParcel() {
        return welcomeEntity$$0;
    }

    public static WelcomeEntity read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        int identity = parcel$$2.readInt();
        if (identityCollection$$1.containsKey(identity)) {
            // The identity is present but only reserved, meaning its object is still being built,
            // so reading stops with an exception.
            if (identityCollection$$1.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (WelcomeEntity) identityCollection$$1.get(identity);
        } else {
            // Registers the instance before its fields are read. After filling it, the method
            // stores it under the parcel's identity so repeat references return it.
            int key = identityCollection$$1.reserve();
            WelcomeEntity welcomeEntity$$3 = new WelcomeEntity();
            identityCollection$$1.put(key, welcomeEntity$$3);
            welcomeEntity$$3.pic = parcel$$2.readString();
            welcomeEntity$$3.url = parcel$$2.readString();
            identityCollection$$1.put(identity, welcomeEntity$$3);
            return welcomeEntity$$3;
        }
    }

    /**
     * Nothing here carries file descriptors, so the bitmask is 0.
     */
    public int describeContents() {
        return 0;
    }
}
