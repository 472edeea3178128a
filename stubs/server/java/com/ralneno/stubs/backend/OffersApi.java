// Part of the replacement for the app's backend server: the calls of offers, offer details, install tracking, social tasks, in-progress and completed lists (issue 5).
package com.ralneno.stubs.backend;

import java.util.Map;

class OffersApi implements BackendServer.Module {
    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) {
        return null;
    }
}
