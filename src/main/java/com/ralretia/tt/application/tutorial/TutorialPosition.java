package com.ralretia.tt.application.tutorial;

/**
 * The supported balloon positions. Note that for a balloon to make sense that it should point to something, so it is
 * not intended to be used for positioning tutorial balloons at all time on screen limits. However for situations when
 * such anchor is not possible or needed, they can be positioned on screen borders.
 *
 */
public enum TutorialPosition {
    /**
     * Center is the only value not tied to a screen border; none of these point at a control.
     */
    Center, TopBorder, RightBorder, BottomBorder, LeftBorder;
}
