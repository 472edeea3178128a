// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.plus.model.people;

public class Person {
    private final String displayName;
    private final String birthday;
    private final int circledByCount;

    public Person(String displayName, String birthday, int circledByCount) {
        this.displayName = displayName;
        this.birthday = birthday;
        this.circledByCount = circledByCount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getCircledByCount() {
        return circledByCount;
    }
}
