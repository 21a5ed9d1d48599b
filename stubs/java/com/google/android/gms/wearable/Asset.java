// Stand-in for the Play services Wear Asset, written for this project's build and tests; it is not
// the library's code. It carries its bytes itself and travels in Intent extras as a Parcelable.
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A blob of bytes attached to a data item (for this project, the watch face background image).
 */
public final class Asset implements Parcelable {

    private final byte[] datos;

    private Asset(byte[] datos) {
        this.datos = datos;
    }

    /** Makes an asset holding a copy of the given bytes. */
    public static Asset createFromBytes(byte[] datos) {
        if (datos == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(datos.clone());
    }

    /** Copy of the bytes, for DataApi.getFdForAsset. */
    byte[] bytes() {
        return datos.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destino, int flags) {
        destino.writeByteArray(datos);
    }

    public static final Parcelable.Creator<Asset> CREATOR = new Parcelable.Creator<Asset>() {
        @Override
        public Asset createFromParcel(Parcel origen) {
            return new Asset(origen.createByteArray());
        }

        @Override
        public Asset[] newArray(int tamano) {
            return new Asset[tamano];
        }
    };
}
