// Part of the replacement for the app's backend server: the calls of the profile and settings screen (issue 8).
package com.ralneno.stubs.backend;

import java.util.Map;

class ProfileApi implements BackendServer.Module {
    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) {
        return null;
    }
}
