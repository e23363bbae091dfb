// Stand-in for the Google sign-in screen: asks for an email and a name (no layout XML) and hands
// them back; also holds the GoogleSignInApi stand-in that opens this screen and reads its answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class SignInActivity extends Activity {
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EMAIL";
    private static final String EXTRA_NAME = "com.google.android.gms.auth.api.signin.NAME";

    public static final GoogleSignInApi API = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInActivity.class);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) return new GoogleSignInResult(null, new Status(16, "sign-in cancelled"));
            String email = trimmed(data.getStringExtra(EXTRA_EMAIL));
            // Success here needs only a non-blank typed email. Google's own sign-in instead has
            // the user pick and sign in to an existing Google account, so no verified identity or
            // token stands behind the account made here.
            if (email.isEmpty()) return new GoogleSignInResult(null, new Status(13, "no email given"));
            GoogleSignInAccount account = new GoogleSignInAccount(email, trimmed(data.getStringExtra(EXTRA_NAME)));
            return new GoogleSignInResult(account, new Status(0, "signed in"));
        }
    };

    private static String trimmed(String s) {
        return s == null ? "" : s.trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email);
        EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        root.addView(name);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            Intent data = new Intent()
                    .putExtra(EXTRA_EMAIL, email.getText().toString())
                    .putExtra(EXTRA_NAME, name.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        });
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancel, half);
        buttons.addView(ok, new LinearLayout.LayoutParams(half));
        root.addView(buttons);
        setContentView(root);
    }
}
