// Stand-in for socialauth-android (not served): only the members this app calls.
package org.brickred.socialauth;

/** The signed-in user's profile. */
public class Profile {
    private final String fullName;
    private final String dob;
    private final String email;
    private final String gender;
    private final String location;

    /**
     * All five values are fixed here at creation, while socialauth's Profile has a no-argument
     * constructor and is filled through setters.
     */
    public Profile(String fullName, String dob, String email, String gender, String location) {
        this.fullName = fullName;
        this.dob = dob;
        this.email = email;
        this.gender = gender;
        this.location = location;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }
}
