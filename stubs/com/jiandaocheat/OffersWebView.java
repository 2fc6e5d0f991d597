/*
 * Stand-in for the third-party offer-wall SDK's ad bar view (com.jiandaocheat), which cannot be had here.
 * The app only names a subclass of it; nothing is shown.
 */
package com.jiandaocheat;

public class OffersWebView {
}
