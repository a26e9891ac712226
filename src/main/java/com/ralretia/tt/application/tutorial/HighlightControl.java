package com.ralretia.tt.application.tutorial;

import com.ralretia.ui.controls.PanelControl;
import com.ralretia.util.UIProperties;
import com.ralretia.views.View;

/**
 * A panel control that does not track mouse movement.
 *
 */
public class HighlightControl extends PanelControl {
    /**
     * Create a PanelControl inside of the specified father control, using the specified
     * view and the names of the UI and Text properties that are applied to this control.
     */
    public HighlightControl(View father, String name, UIProperties ui, UIProperties text) {
        super(father, name, ui, text);
    }

    /**
     * Both overrides return false so the highlight never tracks mouse movement, whether visible or
     * not.
     */
    public boolean trackMouseMovement() {
        return false;
    }

    public boolean trackMouseMovementInvisible() {
        return false;
    }
}
