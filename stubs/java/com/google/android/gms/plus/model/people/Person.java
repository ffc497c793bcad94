package com.google.android.gms.plus.model.people;

/** Stand-in for Google+'s person; the stand-in keeps an id and a name, and no profile details. */
public class Person {
    /** How a list of people is sorted. */
    public interface OrderBy {
        int BEST = 1;
    }

    private final String mId;
    private final String mDisplayName;

    public Person(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getBirthday() {
        return null;
    }

    public int getGender() {
        return 0;
    }

    public String getLanguage() {
        return null;
    }

    public String getNickname() {
        return null;
    }

    public int getPlusOneCount() {
        return 0;
    }

    public String getUrl() {
        return null;
    }

    public Image getImage() {
        return null;
    }

    @Override
    public String toString() {
        return mDisplayName;
    }

    public interface Image {
        String getUrl();
    }
}
