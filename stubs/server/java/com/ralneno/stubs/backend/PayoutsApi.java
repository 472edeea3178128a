// Part of the replacement for the app's backend server: the calls of recharge and payouts (issue 7).
package com.ralneno.stubs.backend;

import java.util.Map;

class PayoutsApi implements BackendServer.Module {
    @Override
    public Object answer(BackendServer server, String name, Map<String, String> form) {
        return null;
    }
}
