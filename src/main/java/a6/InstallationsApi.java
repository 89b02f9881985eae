/*
 * Declares Task-based asynchronous getters for an installation id and a token, with an optional
 * forced refresh for the token.
 */
package a6;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationsApi {

  Task<String> getId();

  Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
