/* Stand-in for the channel SDK (com.bzsuper.sdk), which no registry serves: only what the plug-in calls. */
package com.bzsuper.sdk;

public class InitResult {
}
