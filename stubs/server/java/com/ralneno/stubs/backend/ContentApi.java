// Part of the replacement for the app's backend server: the calls of news, the SOAP article service, ATMs and the standalone recharge (issue 10).
package com.ralneno.stubs.backend;

import java.util.Map;

class ContentApi implements BackendServer.Module {
    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) {
        return null;
    }
}
