package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play services' DataBuffer: the items of one answer. */
public abstract class DataBuffer<T> implements Iterable<T> {
    private final List<T> mItems;

    protected DataBuffer(List<T> items) {
        // Holds its own copy of the items and has no close(), unlike the library's buffer, which
        // is closed after use.
        mItems = new ArrayList<T>(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public T get(int position) {
        return mItems.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return mItems.iterator();
    }
}
