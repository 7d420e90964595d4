/*
 * Writes an OrderEntity into a Parcel and reads it back. There is one IdentityCollection for each
 * top-level write or CREATOR read. Each object is preceded by an identity int, and an object seen
 * again costs only that int. The fields go out as long, float, String, int, int, and read must
 * take them in that same order.
 */
package com.solrenor.news.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OrderEntity$$Parcelable implements Parcelable, ParcelWrapper<OrderEntity> {

    /**
     * Android finds this creator by name. A fresh table per read means identities are resolved
     * only within a single parcel.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<OrderEntity$$Parcelable> CREATOR = new Parcelable.Creator<OrderEntity$$Parcelable>() {
    public OrderEntity$$Parcelable createFromParcel(Parcel parcel) {
        return new OrderEntity$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public OrderEntity$$Parcelable[] newArray(int size) {
        return new OrderEntity$$Parcelable[size];
    }
    };
    private OrderEntity orderEntity$$0;

    public OrderEntity$$Parcelable(OrderEntity orderEntity$$2) {
        orderEntity$$0 = orderEntity$$2;
    }

    @SuppressWarnings("ConstantConditions")
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(orderEntity$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(OrderEntity orderEntity$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
        // getKey returns -1 for an object not yet in the table. In that case the new key from put
        // is written, followed by all five fields.
        int identity = identityCollection$$0.getKey(orderEntity$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
        } else {
            parcel$$1.writeInt(identityCollection$$0.put(orderEntity$$1));
            parcel$$1.writeLong(orderEntity$$1.date);
            parcel$$1.writeFloat(orderEntity$$1.price);
            parcel$$1.writeString(orderEntity$$1.id);
            parcel$$1.writeInt(orderEntity$$1.state);
            parcel$$1.writeInt(orderEntity$$1.type);
        }
    }

    public OrderEntity getParcel() {
        return orderEntity$$0;
    }

    public static OrderEntity read(Parcel parcel$$2, IdentityCollection identityCollection$$1) {
        int identity = parcel$$2.readInt();
        if (identityCollection$$1.containsKey(identity)) {
            // A known but still reserved identity marks an object under construction, which this
            // method rejects as a loop.
            if (identityCollection$$1.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (OrderEntity) identityCollection$$1.get(identity);
        } else {
            int key = identityCollection$$1.reserve();
            OrderEntity orderEntity$$3 = new OrderEntity();
            // The empty instance is registered before its fields are filled. It is then stored
            // again under the parcel's identity so later references return it.
            identityCollection$$1.put(key, orderEntity$$3);
            orderEntity$$3.date = parcel$$2.readLong();
            orderEntity$$3.price = parcel$$2.readFloat();
            orderEntity$$3.id = parcel$$2.readString();
            orderEntity$$3.state = parcel$$2.readInt();
            orderEntity$$3.type = parcel$$2.readInt();
            identityCollection$$1.put(identity, orderEntity$$3);
            return orderEntity$$3;
        }
    }

    /**
     * The contents bitmask is 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }
}
