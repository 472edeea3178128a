// Stand-in for the Facebook Android SDK 4.x (not served): only the members this app calls.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps title, description and URL but exposes no getters, unlike the SDK's ShareLinkContent,
 * which returns each.
 */
public final class ShareLinkContent {
    private final String contentTitle;
    private final String contentDescription;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        contentUrl = builder.contentUrl;
    }

    public static final class Builder {
        private String contentTitle;
        private String contentDescription;
        private Uri contentUrl;

        public Builder setContentTitle(String title) {
            contentTitle = title;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            contentUrl = url;
            return this;
        }

        public Builder setContentDescription(String description) {
            contentDescription = description;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
