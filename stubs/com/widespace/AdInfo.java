// Stand-in for the Widespace SDK (com.widespace.AdInfo): only its AdType, which names the kind of ad shown.
package com.widespace;

public class AdInfo {
    /** No ad is shown here, so no kind is needed. */
    public enum AdType {}
}
