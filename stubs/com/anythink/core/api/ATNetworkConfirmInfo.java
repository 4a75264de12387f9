// Stand-in for TopOn's download-confirm info (type only).
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
