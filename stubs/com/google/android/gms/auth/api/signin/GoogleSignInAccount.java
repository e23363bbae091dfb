// Stand-in for a signed-in account: the email and name typed into the stand-in SignInActivity, an
// id derived from the email, and no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public final class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String id;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        // With no name typed, the part of the email before '@' stands in for it.
        this.displayName = displayName.isEmpty() ? email.replaceFirst("@.*", "") : displayName;
        UUID uuid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        this.id = Long.toUnsignedString(uuid.getMostSignificantBits());
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** First word of the display name. */
    public String getGivenName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    /** Rest of the display name after the first word, or "" if it is a single word. */
    public String getFamilyName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? "" : displayName.substring(space + 1).trim();
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
