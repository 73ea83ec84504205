/*
 * Rebuilds Poem instances and arrays from a Parcel for Poem's CREATOR, delegating all reading to
 * Poem's Parcel constructor.
 */
package me.calveren.poems.app.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PoemCreator implements Parcelable.Creator<Poem> {
    @Override
    public Poem createFromParcel(Parcel in) {
        return new Poem(in);
    }

    @Override
    public Poem[] newArray(int size) {
        return new Poem[size];
    }
}
