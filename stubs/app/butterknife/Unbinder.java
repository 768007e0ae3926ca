// Small stand-in for the Butter Knife runtime (com.jakewharton:butterknife ships only as an AAR):
// what ButterKnife.bind returns; unbind() clears the bindings.
package butterknife;

import androidx.annotation.UiThread;

public interface Unbinder {
    @UiThread
    void unbind();

    Unbinder EMPTY = () -> { };
}
