/*
 * Single-method callback through which ApiClient delivers each reply.
 */
package com.ralneno.theapp.services;

/**
 * Receives a reply on the main thread: the body as text, or null when the request failed.
 */
public interface ResponseCallback {

    void onResponse(String response);
}
