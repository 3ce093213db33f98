// Stand-in for XPopup's PopupAnimation enum (the stand-in popup shows without animation).
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter
}
