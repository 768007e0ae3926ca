// Small stand-in for androidx.appcompat's AppCompatActivity (the library ships only as an AAR).
// Themes come from the platform (android:Theme.*), not from AppCompat.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
