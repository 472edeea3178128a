// Part of the replacement for the app's backend server: the calls of the browser part: home preferences and partner sites (issue 9).
package com.ralneno.stubs.backend;

import java.util.Map;

class BrowserApi implements BackendServer.Module {
    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) {
        return null;
    }
}
