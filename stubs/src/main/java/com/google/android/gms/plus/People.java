// Stand-in for Google Play services (not served): only the members this app calls.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

/** The signed-in stand-in user, who has no one in the circles visible to the app. */
public final class People {

    public static final class LoadPeopleResult {
        LoadPeopleResult() {
        }

        public Status getStatus() {
            return new Status(CommonStatusCodes.SUCCESS);
        }

        public PersonBuffer getPersonBuffer() {
            return new PersonBuffer();
        }
    }

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        // Any connected client gets the same fixed person here, while Play services returns the
        // signed-in account's profile.
        return client.isConnected() ? new Person("Test User", "1990-01-01", 0) : null;
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult());
    }
}
