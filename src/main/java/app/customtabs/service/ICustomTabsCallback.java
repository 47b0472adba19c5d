package app.customtabs.service;

import android.os.IInterface;

/**
 * The session callback that ICustomTabsService's calls carry as a binder.
 */
public interface ICustomTabsCallback extends IInterface {
}
