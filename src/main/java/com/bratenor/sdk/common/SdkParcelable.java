/*
 * Gives the SDK's parcelable types shared helpers that encode booleans, enums and nested objects
 * as ints followed by their payload. It also provides a factory that turns a reading constructor
 * into a Parcelable.Creator. Nothing in the Parcel labels a field, so a subclass's writer and
 * reader must call the helpers in the same order.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Base of the SDK data objects that travel in Parcels between the engine and its clients. Each
 * subclass writes its fields in writeToParcel and reads them back, in the same order, in its
 * Parcel constructor, which its CREATOR calls.
 */
abstract class SdkParcelable implements Parcelable
{
	@Override
	public int describeContents()
	{
		return 0;
	}

	/** Reads one object from a Parcel: a subclass's Parcel constructor. */
	interface Reader<T>
	{
		T read(Parcel in);
	}

	static <T> Creator<T> creator(Class<T> type, Reader<T> reader)
	{
		return new Creator<T>()
		{
			@Override
			public T createFromParcel(Parcel in) { return reader.read(in); }

			// newArray builds an array of the real class by reflection, so the cast to T[] holds;
			// an Object[] would fail its cast at the caller with ClassCastException.
			@Override
			@SuppressWarnings("unchecked")
			public T[] newArray(int size) { return (T[]) Array.newInstance(type, size); }
		};
	}

	static void writeBool(Parcel out, boolean value) { out.writeInt(value ? 1 : 0); }

	static boolean readBool(Parcel in) { return in.readInt() != 0; }

	/** Writes an enum by ordinal, -1 for null. */
	static void writeEnum(Parcel out, Enum<?> value) { out.writeInt(value == null ? -1 : value.ordinal()); }

	static <E extends Enum<E>> E readEnum(Parcel in, E[] values)
	{
		int ordinal = in.readInt();
		// A negative value means null; any other value indexes values directly, so an ordinal at
		// or past values.length throws ArrayIndexOutOfBoundsException.
		return ordinal < 0 ? null : values[ordinal];
	}

	/** Writes a nested object, or only a marker for null (Parcel.writeTypedObject needs API 23). */
	static void writeObject(Parcel out, Parcelable value, int flags)
	{
		writeBool(out, value != null);
		if (value != null)
		{
			value.writeToParcel(out, flags);
		}
	}

	static <T> T readObject(Parcel in, Creator<T> creator) { return readBool(in) ? creator.createFromParcel(in) : null; }
}
