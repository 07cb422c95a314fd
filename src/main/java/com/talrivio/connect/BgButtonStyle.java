/*
 * Button whose background is wrapped in a stateful layer drawable that darkens it while pressed
 * and fades it while disabled. Every setBackground call wraps the given drawable. The constructors
 * clear the transformation method, so the text is shown as given instead of being transformed, for
 * example into capitals.
 */
package com.talrivio.connect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Custom style for button. Darkens the background when pressed and fades it when disabled.
 */
public class BgButtonStyle extends AppCompatButton {
    private class BgButtonStyleBackgroundDrawable extends LayerDrawable {
        /**
         * Alpha out of 255 used while disabled, which is about 39 percent opacity (100 / 255).
         */
        final int _disabledAlpha = 100;
        /**
         * The filter multiplies each colour channel by LTGRAY's 204/255 and adds 1, so a white
         * channel of 255 becomes 205.
         */
        final ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);

        private BgButtonStyleBackgroundDrawable(Drawable drawable) {
            super(new Drawable[]{drawable});
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view pass its drawable state here, which onStateChange
            // depends on.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            boolean enabled = false;
            boolean pressed = false;
            // Both flags are read from the state set; a button that is pressed but disabled is
            // treated as disabled.
            for (int state : stateSet) {
                if (state == android.R.attr.state_enabled) {
                    enabled = true;
                } else if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }
            // Mutated first so the filter and alpha do not spread to other drawables sharing the
            // same state. Full alpha is restored here, and only the disabled state fades it.
            mutate();
            setAlpha(255);
            if (enabled && pressed) {
                setColorFilter(this._pressedFilter);
            } else if (!enabled) {
                setColorFilter(null);
                setAlpha(this._disabledAlpha);
            } else {
                setColorFilter(null);
            }
            invalidateSelf();
            // The base LayerDrawable passes the state on to the wrapped drawable.
            return super.onStateChange(stateSet);
        }
    }

    public BgButtonStyle(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setTransformationMethod(null);
    }

    public BgButtonStyle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTransformationMethod(null);
    }

    public BgButtonStyle(Context context) {
        super(context);
        setTransformationMethod(null);
    }

    @Override
    public void setBackground(Drawable drawable) {
        // Every drawable handed in is wrapped, so the pressed and disabled effects apply to
        // whatever background is set.
        super.setBackground(new BgButtonStyleBackgroundDrawable(drawable));
    }
}
