// Part of the replacement for the app's backend server: the calls of the three Deals tabs and the data-usage upload (issue 6).
package com.ralneno.stubs.backend;

import java.util.Map;

class DealsApi implements BackendServer.Module {
    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) {
        return null;
    }
}
